/*
 * Keeps class_1856 values in insertion order and treats two as duplicates when they match the same
 * items, because each value is stored inside an IngredientWrapper that compares item sets. Adds
 * and removes accept either raw or wrapped values. The set converts to one class_1856 only when it
 * holds exactly one entry.
 */
package net.braberex.recipe_reshaper.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;

import net.minecraft.class_1856;

public class IngredientSet extends LinkedHashSet<IngredientWrapper> implements IngredientConvertible {
    public IngredientSet() { }

    public IngredientSet(class_1856 ingredient) {
        this();
        add(ingredient);
    }

    public IngredientSet(Collection<class_1856> ingredients) {
        this();
        addAllIngredients(ingredients);
    }

    public IngredientSet(IngredientSet ingredientSet) {
        super(ingredientSet);
    }

    /**
     * The value is wrapped first, so an ingredient matching the same items as one already held
     * returns false and is not stored.
     */
    public boolean add(class_1856 ingredient) {
        return add(new IngredientWrapper(ingredient));
    }

    public boolean addAllIngredients(Collection<class_1856> ingredients) {
        boolean changed = false;

        for (class_1856 ingredient : ingredients) changed |= add(ingredient);

        return changed;
    }

    /**
     * Copies this set, then keeps only the entries whose item sets also appear in other; neither
     * input is changed.
     */
    public IngredientSet getIntersection(IngredientSet other) {
        IngredientSet intersection = new IngredientSet(this);
        intersection.retainAll(other);
        return intersection;
    }

    @Override
    public boolean remove(Object o) {
        if (o instanceof IngredientWrapper wrappedIngredient) return super.remove(wrappedIngredient);
        if (o instanceof class_1856 ingredient) return super.remove(new IngredientWrapper(ingredient));
        return false;
    }

    @Override
    public Optional<class_1856> tryAsIngredient() {
        return getSingleIngredient().map(IngredientWrapper::asIngredient);
    }

    public Optional<IngredientWrapper> getSingleIngredient() {
        return size() == 1 ? Optional.of(iterator().next()) : Optional.empty();
    }
}
