// Stand-in for Fabric Loader (part of stubs/): the "main" entrypoint type of a mod.
package net.fabricmc.api;

/** A mod's "main" entrypoint, run once when the game starts. */
@FunctionalInterface
public interface ModInitializer {

    /** Called once at start, before the game loads its data. */
    void onInitialize();
}
