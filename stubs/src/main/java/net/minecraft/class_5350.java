// Stand-in for the game (part of stubs/): Minecraft's DataPackContents, under its intermediary name.
package net.minecraft;

import java.util.List;

/**
 * The server's data pack contents (DataPackContents): the reloaders of one data reload. As in the
 * game, the list of reloaders holds the recipe manager at index 2, after the tag and loot
 * loaders (which the stand-in leaves empty).
 */
public class class_5350 {
    private final class_3302 tagLoader = new Unused("tags");
    private final class_3302 lootLoader = new Unused("loot");
    /** The recipe manager (recipeManager). */
    private final class_1863 field_25337;

    /** The contents for one reload; only {@code registries} is used. */
    public class_5350(final class_7780<?> dynamicRegistries, final class_7225.class_7874 registries, final class_7699 enabledFeatures,
                      final class_2170.class_5364 environment, final List<?> pendingTagLoads, final int functionPermissionLevel) {
        this.field_25337 = new class_1863(registries);
    }

    /** The reloaders, in the order they run: tags, loot, recipes (getContents). */
    public List<class_3302> getReloaders() {
        return List.of(tagLoader, lootLoader, field_25337);
    }

    /** The step after the reloaders ran and tags were applied (the game's refresh); nothing here. */
    public void method_61248() {
    }

    /** The recipe manager (stand-in extra; the game's getRecipeManager). */
    public class_1863 getRecipeManager() {
        return field_25337;
    }

    /**
     * A reloader standing for one the stand-in does not have.
     *
     * @param name what it stands for
     */
    private record Unused(String name) implements class_3302 {
        /** Does nothing. */
        @Override
        public void reload(final class_3300 manager) {
        }
    }
}
