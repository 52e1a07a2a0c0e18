// Stand-in for the game (part of stubs/): Minecraft's PreparedRecipes, under its intermediary name.
package net.minecraft;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;

/** The loaded recipes (PreparedRecipes), indexed by type and by key. */
public class class_10289 {
    /** No recipes (stand-in extra; the game's EMPTY). */
    public static final class_10289 EMPTY = new class_10289(ImmutableMultimap.of(), ImmutableMap.of());

    private final Multimap<class_3956<?>, class_8786<?>> byType;
    private final Map<class_5321<class_1860<?>>, class_8786<?>> byKey;

    private class_10289(final Multimap<class_3956<?>, class_8786<?>> byType, final Map<class_5321<class_1860<?>>, class_8786<?>> byKey) {
        this.byType = byType;
        this.byKey = byKey;
    }

    /** Both indexes of these recipes, immutable (stand-in extra; the game's of). */
    public static class_10289 of(final Iterable<class_8786<?>> recipes) {
        final ImmutableMultimap.Builder<class_3956<?>, class_8786<?>> byType = ImmutableMultimap.builder();
        final ImmutableMap.Builder<class_5321<class_1860<?>>, class_8786<?>> byKey = ImmutableMap.builder();
        for (final class_8786<?> recipe : recipes) {
            byType.put(recipe.comp_1933().method_17716(), recipe);
            byKey.put(recipe.comp_1932(), recipe);
        }
        return new class_10289(byType.build(), byKey.buildOrThrow());
    }

    /** The recipes by type (stand-in extra, for the server start). */
    public Multimap<class_3956<?>, class_8786<?>> byType() {
        return byType;
    }

    /** The recipes by key (stand-in extra, for the server start). */
    public Map<class_5321<class_1860<?>>, class_8786<?>> byKey() {
        return byKey;
    }
}
