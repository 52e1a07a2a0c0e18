// Stand-in for the game (part of stubs/): Minecraft's Profiler, under its intermediary name.
package net.minecraft;

/** A profiler (Profiler); the stand-in measures nothing. */
public interface class_3695 {
    /** A profiler that does nothing (stand-in extra; the game's DummyProfiler). */
    class_3695 NONE = new class_3695() {
    };
}
