/*
 * Lets a value present itself as a single class_1856, or as nothing when it cannot.
 */
package net.braberex.recipe_reshaper.util;

import java.util.Optional;

import net.minecraft.class_1856;

public interface IngredientConvertible {
    Optional<class_1856> tryAsIngredient();
}
