// Stand-in for the game (part of stubs/): Minecraft's RegistryWrapper, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

/** A view of a registry (RegistryWrapper); only its nested lookup is used. */
public interface class_7225 {
    /** A lookup of all registries (WrapperLookup), handed to data reading. */
    interface class_7874 {
        /** The ops to read data through (getOps); the stand-in's are {@code ops} themselves. */
        default <V> DynamicOps<V> method_57093(final DynamicOps<V> ops) {
            // The game wraps these ops in RegistryOps.
            return ops;
        }
    }
}
