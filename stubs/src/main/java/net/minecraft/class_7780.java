// Stand-in for the game (part of stubs/): Minecraft's CombinedDynamicRegistries, under its intermediary name.
package net.minecraft;

/**
 * The game's registries in layers (CombinedDynamicRegistries); a type for
 * {@link class_5350}'s constructor only.
 *
 * @param <T> the layer type
 */
public final class class_7780<T> {
    /** No registries (stand-in extra). */
    public class_7780() {
    }
}
