// Stand-in for the game (part of stubs/): Minecraft's RegistryEntry, under its intermediary name.
package net.minecraft;

/**
 * A registry entry (RegistryEntry): a handle to one value.
 *
 * @param <T> the kind of value
 */
public interface class_6880<T> {
    /** The value (value). */
    T comp_349();

    /** An entry that holds {@code value} directly (of). */
    static <T> class_6880<T> method_40223(final T value) {
        return new Direct<>(value);
    }

    /**
     * An entry holding its value directly (Direct); equal when the values are.
     *
     * @param comp_349 the value
     */
    record Direct<T>(T comp_349) implements class_6880<T> {
    }
}
