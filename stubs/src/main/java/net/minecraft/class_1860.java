// Stand-in for the game (part of stubs/): Minecraft's Recipe, under its intermediary name.
package net.minecraft;

/**
 * A recipe (Recipe).
 *
 * @param <T> what the recipe reads its input from (unused by the stand-in)
 */
public interface class_1860<T> {
    /** The recipe's type (getType). */
    class_3956<? extends class_1860<T>> method_17716();

    /** The recipe book group, empty for none (stand-in extra; the game's getGroup). */
    String getGroup();
}
