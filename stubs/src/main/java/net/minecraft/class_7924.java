// Stand-in for the game (part of stubs/): Minecraft's RegistryKeys, under its intermediary name.
package net.minecraft;

/** Keys of the game's registries (RegistryKeys). */
public final class class_7924 {
    /** The recipe registry's key, {@code minecraft:recipe} (RECIPE). */
    public static final class_5321<class_2378<class_1860<?>>> field_52178 =
            class_5321.method_29180(class_2960.method_60655("minecraft", "recipe"));

    private class_7924() {
    }
}
