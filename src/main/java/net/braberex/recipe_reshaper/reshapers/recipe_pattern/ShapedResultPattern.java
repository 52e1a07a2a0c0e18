/*
 * Turns a mapping from pattern tokens to ingredients into a shaped class_1869 together with a
 * class_2960 id. The nested Assembler holds the row strings, output token, count, id suffix, group
 * and category until assemble receives the token set and common ingredients, then builds the flat
 * token array with makePattern(tokenSet, false). tryGenerateRecipeAndId resolves every cell of
 * that array through ResultPattern.getResultIngredient and then picks the output through
 * chooseOutput. If any cell or the output fails to resolve, it returns an empty Optional instead
 * of a partial recipe.
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1869;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_3955;
import net.minecraft.class_7710;
import net.minecraft.class_7923;
import net.minecraft.class_8957;
import net.braberex.recipe_reshaper.reshapers.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ResultPattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ShapedPattern;
import net.braberex.recipe_reshaper.util.RecipeReshaperUtil;

import org.jetbrains.annotations.Nullable;

public class ShapedResultPattern extends ShapedPattern implements ResultPattern {
    public final String idSuffix;

    @Nullable
    public final String group;
    public final class_7710 category;

    /**
     * Private, so instances come only from Assembler.assemble, which supplies the width and height
     * that match the flat array's length.
     */
    private ShapedResultPattern(Character[] flatPattern, Character outputToken, int outputCount, int width, int height, String idSuffix, ImmutableMap<Character, class_1856> commonIngredients, @Nullable String group, class_7710 category) {
        super(flatPattern, outputToken, outputCount, width, height, commonIngredients);
        this.idSuffix = idSuffix;
        this.group = group;
        this.category = category;
    }

    @Override
    public Optional<class_3545<? extends class_3955, class_2960>> tryGenerateRecipeAndId(IngredientMapping<?> ingredientMapping) {
        final int numIngredients = this.pattern.length;
        // The list is prefilled with class_1856.field_9017 to the pattern's length, so index i can
        // be set directly and cell i of the pattern becomes ingredient i.
        final class_2371<class_1856> ingredients = class_2371.method_10213(numIngredients, class_1856.field_9017);
        for (int i = 0; i < numIngredients; ++i) {
            final Optional<class_1856> optIngredient = ResultPattern.getResultIngredient(ingredientMapping, this.commonIngredients, this.pattern[i]);
            // A single token the mapping cannot resolve discards the whole recipe.
            if (optIngredient.isEmpty()) return Optional.empty();

            ingredients.set(i, optIngredient.get());
        }

        // Even with every cell resolved, an empty chooseOutput still yields an empty result.
        return chooseOutput(ingredientMapping).map(outputItem -> {
            final class_1799 outputStack = new class_1799(outputItem, this.outputCount);
            // The id is derived from the output item's registry id plus idSuffix, so different
            // suffixes give separate ids for the same output item.
            final class_2960 id = RecipeReshaperUtil.reshapeId(class_7923.field_41178.method_10221(outputItem), this.idSuffix);
            // without an explicit group, recipes are grouped by the output item's path
            final String finalGroup = group == null ? class_7923.field_41178.method_10221(outputItem).method_12832() : group;
            // The width and height stored in ShapedPattern shape the flat ingredient list, in the
            // same order as makePattern produced the tokens.
            return new class_3545<>(new class_1869(finalGroup, this.category, new class_8957(width, height, ingredients, Optional.empty()), outputStack), id);
        });
    }

    /**
     * Keeps the constructor arguments until assemble is called, because the token set and common
     * ingredients arrive only at that point.
     */
    public static class Assembler extends ShapedPattern.Assembler implements ResultPattern.Assembler {
        public final int outputCount;
        public final String idSuffix;
        @Nullable
        public final String group;
        public final class_7710 category;

        public Assembler(List<String> pattern, Character outputToken, int outputCount, String idSuffix, @Nullable String group, class_7710 category) {
            super(pattern, outputToken, outputCount);
            this.outputCount = outputCount;
            this.idSuffix = idSuffix;
            this.group = group;
            this.category = category;
        }

        @Override
        public ShapedResultPattern assemble(Set<Character> tokenSet, ImmutableMap<Character, class_1856> commonIngredients) {
            // Passes false to makePattern, whereas ShapedSourcePattern.Assembler passes true.
            return new ShapedResultPattern(makePattern(tokenSet, false), outputToken, outputCount, width, height, idSuffix, commonIngredients, group, category);
        }
    }
}
