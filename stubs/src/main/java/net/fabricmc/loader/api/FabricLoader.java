// Stand-in for Fabric Loader (part of stubs/): the loader's public entry point.
package net.fabricmc.loader.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** The loader: the mods found on the class path and their entrypoints. */
public interface FabricLoader {

    /** The one loader of this process. */
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The mod with the given id, if one was found. */
    Optional<ModContainer> getModContainer(String id);

    /** Every mod found, in class path order. */
    Collection<ModContainer> getAllMods();

    /**
     * New instances of the classes named under {@code entrypoints.<key>} of every mod's fabric.mod.json,
     * mod by mod in class path order; each must be a {@code type} with a public no-argument constructor.
     */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
