// Stand-in for the game (part of stubs/): Minecraft's ServerRecipeManager, under its intermediary name.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The recipe manager (ServerRecipeManager), a reloader: on reload it reads the shaped and
 * shapeless crafting recipes of {@code data/<namespace>/recipe/}; recipes of other types are
 * skipped, a file that fails to decode is logged and skipped.
 */
public class class_1863 implements class_3302 {
    private static final Logger LOGGER = LogManager.getLogger();

    /** The recipe files. */
    private static final class_7654 FINDER = class_7654.method_45114("recipe");

    /** The recipe codec of each type the stand-in knows. */
    private static final Map<class_2960, MapCodec<? extends class_1860<?>>> CODECS = Map.of(
            class_2960.method_60655("minecraft", "crafting_shaped"), class_1869.CODEC,
            class_2960.method_60655("minecraft", "crafting_shapeless"), class_1867.CODEC
    );

    /** A recipe by its {@code "type"}; empty for a type the stand-in does not know. */
    private static final Codec<Optional<class_1860<?>>> RECIPE_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Optional<class_1860<?>>, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getMap(input).flatMap(map -> {
                final T type = map.get("type");
                if (type == null) {
                    return DataResult.<Optional<class_1860<?>>>error(() -> "No key type in " + input);
                }
                return ops.getStringValue(type).flatMap(class_2960::parse).flatMap(typeId -> {
                    final MapCodec<? extends class_1860<?>> codec = CODECS.get(typeId);
                    // An unknown type is skipped and logged only at debug level; in the game, the
                    // type is not in the recipe serializer registry, so the file fails to decode
                    // and an error is logged.
                    if (codec == null) {
                        return DataResult.success(Optional.<class_1860<?>>empty());
                    }
                    return codec.decode(ops, map).map(recipe -> Optional.<class_1860<?>>of(recipe));
                });
            }).map(recipe -> Pair.of(recipe, input));
        }
    };

    /** The game's order of ids: by path, then by namespace. */
    private static final Comparator<class_2960> ID_ORDER =
            Comparator.comparing(class_2960::method_12832).thenComparing(class_2960::method_12836);

    private final class_7225.class_7874 registries;
    private class_10289 recipes = class_10289.EMPTY;

    /** A recipe manager reading data through {@code registries}. */
    public class_1863(final class_7225.class_7874 registries) {
        this.registries = registries;
    }

    /** Reads every recipe file and replaces the recipes with them. */
    @Override
    public void reload(final class_3300 manager) {
        final Map<class_2960, Optional<class_1860<?>>> files = new TreeMap<>(ID_ORDER);
        class_4309.load(manager, FINDER, registries.method_57093(JsonOps.INSTANCE), RECIPE_CODEC, files);
        final List<class_8786<?>> entries = new ArrayList<>();
        files.forEach((id, recipe) -> recipe.ifPresentOrElse(
                value -> entries.add(new class_8786<>(class_5321.method_29179(class_7924.field_52178, id), value)),
                () -> LOGGER.debug("Skipped recipe {}: not a type the stand-in reads", id)
        ));
        recipes = class_10289.of(entries);
        LOGGER.info("Loaded {} recipes", entries.size());
    }

    /** The recipes (stand-in extra, for the server start). */
    public class_10289 getRecipes() {
        return recipes;
    }
}
