/*
 * Exposes the private recipes field of class_1863, so the reload hook can reach the recipe map it
 * rewrites.
 */
package net.braberex.recipe_reshaper.mixin.accessor;

import net.minecraft.class_10289;
import net.minecraft.class_1863;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1863.class)
public interface RecipeManagerAccessor {
    @Accessor("recipes")
    class_10289 recipe_reshaper$getRecipes();
}
