// Stand-in for the game (part of stubs/): Minecraft's RecipeType, under its intermediary name.
package net.minecraft;

/**
 * A recipe type (RecipeType); its string is its path, as in the game (e.g. {@code crafting}).
 *
 * @param <T> the recipes of this type
 */
public interface class_3956<T extends class_1860<?>> {
    /** Crafting recipes, {@code minecraft:crafting} (CRAFTING). */
    class_3956<class_3955> field_17545 = create("crafting");

    /** A type whose {@code toString()} is {@code id}. */
    private static <T extends class_1860<?>> class_3956<T> create(final String id) {
        return new class_3956<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
