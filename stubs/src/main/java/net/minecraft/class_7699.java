// Stand-in for the game (part of stubs/): Minecraft's FeatureSet, under its intermediary name.
package net.minecraft;

/** The enabled feature flags (FeatureSet); a type for {@link class_5350}'s constructor only. */
public final class class_7699 {
    /** No flags (stand-in extra; the game's empty). */
    public static final class_7699 EMPTY = new class_7699();

    private class_7699() {
    }
}
