/*
 * Exposes the recipesByType multimap and the recipes id map of the mixin target class_1863 through
 * getter and setter accessors; @Mutable on the setters lets them assign the fields even if they
 * are declared final, so callers can swap in whole new collections.
 */
package net.braberex.recipe_reshaper.mixin;

import com.google.common.collect.Multimap;

import java.util.Map;

import net.minecraft.class_1863;
import net.minecraft.class_2960;
import net.minecraft.class_3956;
import net.minecraft.class_8786;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1863.class)
public interface RecipeManagerAccessor {
    @Accessor("recipesByType")
    Multimap<class_3956<?>, class_8786<?>> recipe_reshaper$getRecipesByType();

    @Accessor("recipesByType")
    @Mutable
    void recipe_reshaper$setRecipesByType(Multimap<class_3956<?>, class_8786<?>> recipesByType);

    @Accessor("recipes")
    Map<class_2960, class_8786<?>> recipe_reshaper$getRecipes();

    @Accessor("recipes")
    @Mutable
    void recipe_reshaper$setRecipes(Map<class_2960, class_8786<?>> recipes);
}
