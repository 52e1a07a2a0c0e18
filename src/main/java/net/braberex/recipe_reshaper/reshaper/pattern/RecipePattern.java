/*
 * Exposes a pattern's output token and its shared ingredients keyed by token.
 */
package net.braberex.recipe_reshaper.reshaper.pattern;

import com.google.common.collect.ImmutableMap;

import net.minecraft.class_1856;

public interface RecipePattern {
    Character getOutputToken();

    ImmutableMap<Character, class_1856> getCommonIngredients();
}
