// Stand-in for Fabric Loader (part of stubs/): finds the mods on the class path and makes their entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/** The loader: every fabric.mod.json that the class loader of the stand-ins sees, read once. */
public final class FabricLoaderImpl implements FabricLoader {

    /** The class loader that finds mods and loads their entrypoints: the one of the class path. */
    static final ClassLoader LOADER = FabricLoaderImpl.class.getClassLoader();

    /** The one loader, which reads the mods when first used (by the agent, or by a caller without it). */
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** The mods by id, in class path order. */
    private final Map<String, ModContainerImpl> mods = new LinkedHashMap<>();

    private FabricLoaderImpl() {
        try {
            for (final URL url : Collections.list(LOADER.getResources("fabric.mod.json"))) {
                final ModContainerImpl mod = ModContainerImpl.read(url);
                // A second copy of a mod id is only reported and skipped here; Fabric Loader
                // instead stops the launch with a duplicate mod error.
                if (mods.putIfAbsent(mod.id(), mod) != null) {
                    System.err.println("[FabricLoader] Mod " + mod.id() + " is on the class path twice; using "
                            + mods.get(mod.id()).root() + ", not " + mod.root());
                }
            }
        } catch (final IOException e) {
            throw new UncheckedIOException("Could not read the mods' fabric.mod.json files", e);
        }
    }

    /** The mod with the given id, if one was found. */
    @Override
    public Optional<ModContainer> getModContainer(final String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Every mod found, in class path order. */
    @Override
    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods.values());
    }

    /** The mixin config resources of every mod, in class path order, each with the id of its mod. */
    Map<String, String> getMixinConfigs() {
        final Map<String, String> configs = new LinkedHashMap<>();
        for (final ModContainerImpl mod : mods.values()) {
            for (final String config : mod.mixinConfigs()) {
                configs.putIfAbsent(config, mod.id());
            }
        }
        return configs;
    }

    /** New instances of the classes named under {@code entrypoints.<key>}, mod by mod. */
    @Override
    public <T> List<T> getEntrypoints(final String key, final Class<T> type) {
        final List<T> entrypoints = new ArrayList<>();
        for (final ModContainerImpl mod : mods.values()) {
            for (final String name : mod.entrypoints().getOrDefault(key, List.of())) {
                try {
                    final Class<?> entrypoint = Class.forName(name, true, LOADER);
                    entrypoints.add(type.cast(entrypoint.getConstructor().newInstance()));
                } catch (final ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Could not create the " + key + " entrypoint " + name
                            + " of mod " + mod.id() + " as a " + type.getName(), e);
                }
            }
        }
        return entrypoints;
    }
}
