// Stand-in for Fabric Loader (part of stubs/): a loaded mod and where its files are.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/** A mod found on the class path through its fabric.mod.json. */
public interface ModContainer {

    /** The mod's id from its fabric.mod.json (stand-in's own shortcut for getMetadata().getId()). */
    String getId();

    /** The mod's roots: the folder holding its fabric.mod.json, or the root of its jar (a zip file system). */
    List<Path> getRootPaths();

    /** The file or folder at the given path ("a/b", '/'-separated) in the first root that has it. */
    Optional<Path> findPath(String file);
}
