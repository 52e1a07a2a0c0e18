// Stand-in for the game (part of stubs/): Minecraft's CommandManager, under its intermediary name.
package net.minecraft;

/** The command manager (CommandManager); only its environment type is used. */
public final class class_2170 {
    private class_2170() {
    }

    /** Which server the commands are for (RegistrationEnvironment). */
    public enum class_5364 {
        /** Both (ALL). */
        ALL,
        /** The dedicated server (DEDICATED). */
        DEDICATED,
        /** The integrated server (INTEGRATED). */
        INTEGRATED
    }
}
