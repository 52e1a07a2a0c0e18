// Stand-in for the Fabric API resource loader (part of stubs/): how a built-in pack starts out.
package net.fabricmc.fabric.api.resource;

/** Whether a mod's built-in pack is enabled when the game starts. */
public enum ResourcePackActivationType {
    /** Off until a player enables it. */
    NORMAL,
    /** On by default; a player may switch it off. */
    DEFAULT_ENABLED,
    /** Always on. */
    ALWAYS_ENABLED;

    /** True if the pack starts enabled. */
    public boolean isEnabledByDefault() {
        return this != NORMAL;
    }
}
