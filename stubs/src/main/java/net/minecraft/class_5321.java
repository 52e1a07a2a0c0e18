// Stand-in for the game (part of stubs/): Minecraft's RegistryKey, under its intermediary name.
package net.minecraft;

/**
 * A registry key (RegistryKey): the id of a registry plus the id of a value in it.
 *
 * @param <T> the kind of value the key names
 */
public final class class_5321<T> {
    /** The id of the registry of registries (stand-in extra). */
    public static final class_2960 ROOT = class_2960.method_60655("minecraft", "root");

    private final class_2960 registry;
    private final class_2960 value;

    /**
     * Each call makes a new key; the game interns keys, so there equal keys are also the same
     * object.
     */
    private class_5321(final class_2960 registry, final class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** The key of {@code value} in the registry that {@code registry} names (of). */
    public static <T> class_5321<T> method_29179(final class_5321<? extends class_2378<T>> registry, final class_2960 value) {
        return new class_5321<>(registry.value, value);
    }

    /** The key of a registry itself, in the root registry (ofRegistry). */
    public static <T> class_5321<class_2378<T>> method_29180(final class_2960 registry) {
        return new class_5321<>(ROOT, registry);
    }

    /** The value's id (getValue). */
    public class_2960 method_29177() {
        return value;
    }

    /** The key of the registry this key belongs to (getRegistryRef). */
    public class_5321<class_2378<T>> method_58273() {
        return method_29180(registry);
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof class_5321<?> other && registry.equals(other.registry) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + value.hashCode();
    }

    /** {@code ResourceKey[registry / value]}, as the game writes it. */
    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + ']';
    }
}
