/*
 * Describes patterns that read existing recipes into ingredient mappings, plus a per-token id
 * filter. Each token may map to a substring and a negate flag. An ingredient agrees when any of
 * its matching stacks has a registry id containing the substring, with the result inverted when
 * the flag is true. Implementations also supply the ids to always remove and a RemovalBehavior,
 * and Assembler builds one from the token set, common ingredients and substring map.
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_9695;
import net.braberex.recipe_reshaper.reshapers.mapping.IngredientMapping;

public interface SourcePattern {
    Optional<? extends IngredientMapping<?>> generateIngredientMap(
            class_1860<? extends class_9695> recipe,
            class_2960 id,
            ImmutableSet<Character> commonTokens,
            class_5455 registryManager
    );

    /**
     * Tokens with no entry in the map always agree. Example: 'x' mapped to ("planks", true)
     * rejects an ingredient whose ids include "oak_planks", since true != true is false.
     */
    default boolean agreesWithSubstrings(char token, class_1856 ingredient) {
        final ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap = getIdSubstringMap();
        final class_3545<String, Boolean> stringAndNegate = idSubstringMap.get(token);

        if (stringAndNegate != null) {
            final Boolean negate = stringAndNegate.method_15441();
            final String subsString = stringAndNegate.method_15442();
            return ingredientContainsSubstring(ingredient, subsString) != negate;
        } else return true;
    }
    /**
     * Returns true at the first registry id containing the substring. An ingredient with no
     * matching stacks yields false.
     */
    static boolean ingredientContainsSubstring(class_1856 ingredient, String substring) {
        for (class_1799 stack: ingredient.method_8105())
            if (class_7923.field_41178.method_10221(stack.method_7909()).toString().contains(substring))
                return true;
        return false;
    }

    ImmutableMap<Character, class_3545<String, Boolean>> getIdSubstringMap();

    List<class_2960> getIdsToAlwaysRemove();
    RemovalBehavior removalBehavior();

    interface Assembler {
        SourcePattern assemble(
                Set<Character> tokenSet,
                ImmutableMap<Character, class_1856> commonIngredients,
                ImmutableMap<Character, class_3545<String, Boolean>> idSubstringMap
        );
    }

    enum RemovalBehavior {
        NEVER, ALWAYS, NORMAL
    }
}
