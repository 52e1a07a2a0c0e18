// Stand-in for the Fabric API resource loader (part of stubs/): registry of mods' built-in packs.
package net.fabricmc.fabric.api.resource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;

/** Keeps the built-in packs that mods register, for the server's start to enable. */
public final class ResourceManagerHelper {

    /** A registered built-in pack: its id, its folder (inside a zip file system for a jar) and its activation. */
    public record BuiltinPack(class_2960 id, Path root, ResourcePackActivationType activationType) {
    }

    /** Registered packs, in registration order. */
    private static final List<BuiltinPack> PACKS = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {
    }

    /**
     * Registers the folder {@code resourcepacks/<id path>} of the mod as a built-in pack.
     * Returns false, and keeps nothing, if the mod has no such folder.
     */
    public static boolean registerBuiltinResourcePack(final class_2960 id, final ModContainer container,
            final ResourcePackActivationType activationType) {
        final Optional<Path> root = container.findPath("resourcepacks/" + id.method_12832()).filter(Files::isDirectory);
        root.ifPresent(path -> PACKS.add(new BuiltinPack(id, path, activationType)));
        return root.isPresent();
    }

    /** Stand-in's own: the registered packs, in registration order. */
    public static List<BuiltinPack> getBuiltinPacks() {
        return List.copyOf(PACKS);
    }
}
