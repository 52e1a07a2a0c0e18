// Stand-in for the game (part of stubs/): Minecraft's RecipeEntry, under its intermediary name.
package net.minecraft;

/**
 * A recipe with its key (RecipeEntry). As in the game, two entries are equal when their keys are.
 *
 * @param comp_1932 the key (id)
 * @param comp_1933 the recipe (value)
 * @param <T> the kind of recipe
 */
public record class_8786<T extends class_1860<?>>(class_5321<class_1860<?>> comp_1932, T comp_1933) {
    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof class_8786<?> other && comp_1932.equals(other.comp_1932);
    }

    @Override
    public int hashCode() {
        return comp_1932.hashCode();
    }

    /** The recipe's id. */
    @Override
    public String toString() {
        return comp_1932.method_29177().toString();
    }
}
