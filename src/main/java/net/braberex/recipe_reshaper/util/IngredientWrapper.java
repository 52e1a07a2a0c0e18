/*
 * Holds a class_1856 with a snapshot of its matched items taken at construction, so equality and
 * hashing compare item sets rather than ingredient objects.
 */
package net.braberex.recipe_reshaper.util;

import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1856;

public class IngredientWrapper implements IngredientConvertible {
    private final class_1856 ingredient;
    /**
     * Computed once in the constructor, and equals and hashCode use only this field, so two
     * wrappers around different ingredients with the same items are equal.
     */
    private final ImmutableSet<class_1792> matchingItems;

    public IngredientWrapper(class_1856 ingredient) {
        this.ingredient = ingredient;
        this.matchingItems = IngredientUtil.copyItems(ingredient);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IngredientWrapper ingredientWrapper && matchingItems.equals(ingredientWrapper.matchingItems);
    }

    @Override
    public int hashCode() {
        return matchingItems.hashCode();
    }

    @Override
    public Optional<class_1856> tryAsIngredient() {
        return Optional.of(asIngredient());
    }

    public class_1856 asIngredient() {
        return ingredient;
    }
}
