/*
 * Compares and lists the items a class_1856 matches by streaming its holders from method_8105 and
 * unwrapping each one with comp_349.
 */
package net.braberex.recipe_reshaper.util;

import com.google.common.collect.ImmutableSet;

import java.util.stream.Stream;

import net.minecraft.class_1792;
import net.minecraft.class_1856;
import net.minecraft.class_6880;

public final class IngredientUtil {
    private IngredientUtil() { }

    /**
     * The identity check short-circuits; otherwise order and duplicates are ignored because both
     * sides collapse into an ImmutableSet, so items [a, b] equal [b, a].
     */
    public static boolean areEquivalent(class_1856 left, class_1856 right) {
        return left == right || copyItems(left).equals(copyItems(right));
    }

    public static ImmutableSet<class_1792> copyItems(class_1856 ingredient) {
        return streamItems(ingredient).collect(ImmutableSet.toImmutableSet());
    }

    public static Stream<class_1792> streamItems(class_1856 ingredient) {
        return ingredient.method_8105().map(class_6880::comp_349);
    }
}
