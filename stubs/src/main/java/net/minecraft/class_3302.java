// Stand-in for the game (part of stubs/): Minecraft's ResourceReloader, under its intermediary name.
package net.minecraft;

/** Something that reloads from the data packs (ResourceReloader). */
public interface class_3302 {
    /**
     * Reloads from the enabled packs, synchronously (stand-in's own reload method; the game's is
     * asynchronous).
     */
    void reload(class_3300 manager);
}
