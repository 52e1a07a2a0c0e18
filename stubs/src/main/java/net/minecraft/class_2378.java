// Stand-in for the game (part of stubs/): Minecraft's Registry, under its intermediary name.
package net.minecraft;

/**
 * A registry (Registry) of values of one kind, each with an id.
 *
 * @param <T> the kind of value
 */
public interface class_2378<T> {
    /** The id of a value (getId). */
    class_2960 method_10221(T value);

    /** The value with an id (stand-in extra; the item registry makes it on first use). */
    T get(class_2960 id);
}
