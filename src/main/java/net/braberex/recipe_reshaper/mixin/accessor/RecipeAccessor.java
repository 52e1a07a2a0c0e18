package net.braberex.recipe_reshaper.mixin.accessor;

import net.minecraft.class_1867;
import net.minecraft.class_1869;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Mixin interface applied to both recipe classes; it declares no members.
 */
@SuppressWarnings("unused")
@Mixin({class_1867.class, class_1869.class})
public interface RecipeAccessor {}
