/*
 * Builds a shapeless class_1867 and its id from a token mapping. countPattern pairs counts with
 * tokens. tryGenerateRecipeAndId resolves each token through ResultPattern.getResultIngredient,
 * repeats the ingredient count times as singleton-stack copies, and then chooses the output item.
 * The id and group are derived the same way as on the shaped side. Assembler keeps a single
 * pattern string and the settings until assemble turns it into countPattern with
 * createCountPattern(tokenSet, false).
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1867;
import net.minecraft.class_2371;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_3955;
import net.minecraft.class_7710;
import net.minecraft.class_7923;
import net.braberex.recipe_reshaper.reshapers.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ResultPattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ShapelessPattern;
import net.braberex.recipe_reshaper.util.RecipeReshaperUtil;

import org.jetbrains.annotations.Nullable;

public class ShapelessResultPattern extends ShapelessPattern implements ResultPattern {
    public final String idSuffix;
    @Nullable
    public final String group;
    public final class_7710 category;

    /**
     * Public, unlike the shaped counterpart, and it takes the count multimap directly.
     */
    public ShapelessResultPattern(ImmutableMultimap<Integer, Character> countPattern, Character outputToken, int outputCount, String idSuffix, ImmutableMap<Character, class_1856> commonIngredients, @Nullable String group, class_7710 category) {
        super(countPattern, outputToken, outputCount, commonIngredients);
        this.idSuffix = idSuffix;
        this.group = group;
        this.category = category;
    }

    @Override
    public Optional<class_3545<? extends class_3955, class_2960>> tryGenerateRecipeAndId(IngredientMapping<?> ingredientMapping) {
        // For example, entries (3,'a') and (1,'b') become pairs (A,3) and (B,1), which are
        // expanded below into A, A, A, B.
        final List<class_3545<class_1856, Integer>> ingredientCounts = new ArrayList<>();
        // Each multimap entry pairs one count with one token, and several tokens may share a count
        // key.
        for (final Map.Entry<Integer, Character> countPair : this.countPattern.entries()) {
            final int count = countPair.getKey();
            final char token = countPair.getValue();

            final Optional<class_1856> optIngredient = ResultPattern.getResultIngredient(ingredientMapping, this.commonIngredients, token);
            // If any token fails to resolve, no recipe is produced.
            if (optIngredient.isEmpty()) return Optional.empty();
            else ingredientCounts.add(new class_3545<>(optIngredient.get(), count));
        }

        // each occurrence gets its own copy of the ingredient with singleton stacks
        final class_2371<class_1856> ingredients = class_2371.method_10212(
                class_1856.field_9017,
                ingredientCounts.stream().flatMap(ingredientCount ->
                        Stream.generate(() -> RecipeReshaperUtil.copyWithSingletonStacks(ingredientCount.method_15442()))
                                .limit(ingredientCount.method_15441())
                ).toArray(class_1856[]::new)
        );

        // An empty chooseOutput leaves the whole result empty even when every ingredient resolved.
        return chooseOutput(ingredientMapping).map(output -> {
            // The stack size comes from outputCount alone, not from any ingredient count.
            final class_1799 outputStack = new class_1799(output, this.outputCount);
            final class_2960 id = RecipeReshaperUtil.reshapeId(class_7923.field_41178.method_10221(output), this.idSuffix);
            // The local group shadows the field. A null field falls back to the path of the output
            // item's registry id.
            final String group = this.group == null ? class_7923.field_41178.method_10221(output).method_12832() : this.group;
            return new class_3545<>(new class_1867(group, this.category, outputStack, ingredients), id);
        });
    }

    public static class Assembler extends ShapelessPattern.Assembler implements ResultPattern.Assembler {
        public final int outputCount;
        public final String idSuffix;
        @Nullable
        public final String group;
        public final class_7710 category;

        public Assembler(String strPattern, char outputToken, int outputCount, String idSuffix, @Nullable String group, class_7710 category) {
            super(strPattern, outputToken, outputCount);
            this.outputCount = outputCount;
            this.idSuffix = idSuffix;
            this.group = group;
            this.category = category;
        }

        @Override
        public ShapelessResultPattern assemble(Set<Character> tokenSet, ImmutableMap<Character, class_1856> commonIngredients) {
            final ImmutableMultimap<Integer, Character> countPattern = this.createCountPattern(tokenSet, false);
            // The token set and common ingredients given here are fixed into the new pattern.
            return new ShapelessResultPattern(countPattern, outputToken, outputCount, idSuffix, commonIngredients, group, category);
        }
    }
}
