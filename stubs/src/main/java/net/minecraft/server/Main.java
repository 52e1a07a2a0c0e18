// Stand-in for the game (part of stubs/): the dedicated server's start, cut down to one data reload.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1867;
import net.minecraft.class_1869;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3955;
import net.minecraft.class_5350;
import net.minecraft.class_7225;
import net.minecraft.class_7699;
import net.minecraft.class_7780;
import net.minecraft.class_7923;
import net.minecraft.class_8786;

/**
 * The dedicated server's start (Main), as far as data goes: runs the mods' "main" entrypoints,
 * enables the built-in packs that mods registered as enabled, then the vanilla pack, then the data
 * pack folders given as arguments (later wins), runs one data reload and lists what it loaded.
 */
public final class Main {
    /** The folder of the stand-in's vanilla data pack, among the stubs' resources. */
    private static final String VANILLA_PACK = "vanilla";

    /** Whether the mods' "main" entrypoints ran in this JVM. */
    private static boolean modsInitialized;

    private Main() {
    }

    /**
     * Reloads with the data pack folders (or zip files) given as arguments, then prints the
     * enabled packs and every recipe loaded, one line each, recipes sorted by id.
     */
    public static void main(final String[] args) {
        // The game's server takes its data packs from the world folder, not from its arguments,
        // and goes on to load a world; this stub only reloads data and prints it.
        final List<Path> dataPacks = Arrays.stream(args).map(Path::of).toList();
        final class_5350 contents = reload(dataPacks);
        final List<String> packs = enabledPacks(dataPacks);
        final List<class_8786<?>> recipes = contents.getRecipeManager().getRecipes().byKey().values().stream()
                .sorted(Comparator.comparing(recipe -> recipe.comp_1932().method_29177(), class_2960::compare))
                .toList();
        System.out.println("Enabled packs (" + packs.size() + "):");
        packs.forEach(pack -> System.out.println("  " + pack));
        System.out.println("Recipes (" + recipes.size() + "):");
        recipes.forEach(recipe -> System.out.println("  " + describe(recipe)));
    }

    /**
     * Runs one data reload: the mods' "main" entrypoints (once per JVM), a {@code class_5350}
     * over the enabled packs, each of its reloaders in list order, then {@code method_61248()}.
     */
    public static class_5350 reload(final List<Path> dataPacks) {
        final class_3300 manager = new class_3300(packs(dataPacks).stream().map(Pack::root).toList());
        final class_5350 contents = new class_5350(new class_7780<>(), new class_7225.class_7874() { }, class_7699.EMPTY,
                class_2170.class_5364.DEDICATED, List.of(), 2);
        // Each reloader runs whole, one after another on this thread, in list order. The game's
        // reload runs its reloaders' stages concurrently on executors, so this order does not hold
        // there.
        for (final class_3302 reloader : contents.getReloaders()) {
            reloader.reload(manager);
        }
        contents.method_61248();
        return contents;
    }

    /**
     * The names of the enabled packs in load order: the built-in packs registered as enabled by
     * default (their id), "vanilla", then each data pack (its file name).
     */
    public static List<String> enabledPacks(final List<Path> dataPacks) {
        return packs(dataPacks).stream().map(Pack::name).toList();
    }

    /**
     * One line for a recipe: id, {@code shaped WxH [row / row]} or {@code shapeless [...]}, then
     * {@code -> count item group=... category=...}. Empty slots are "_", an ingredient of several
     * items is {@code [a|b]}.
     */
    public static String describe(final class_8786<?> recipe) {
        final class_1860<?> value = recipe.comp_1933();
        final String shape = switch (value) {
            case class_1869 shaped -> "shaped " + shaped.method_8150() + "x" + shaped.method_8158() + " [" + rows(shaped) + "]";
            case class_1867 shapeless -> shapeless.getIngredients().stream().map(Main::describe)
                    .collect(Collectors.joining(", ", "shapeless [", "]"));
            default -> value.method_17716() + " " + value.getClass().getName();
        };
        final StringBuilder line = new StringBuilder(recipe.comp_1932().method_29177().toString()).append(' ').append(shape);
        if (value instanceof class_3955 crafting) {
            final class_1799 result = crafting.getResult();
            line.append(" -> ").append(result.method_7947()).append(' ')
                    .append(class_7923.field_41178.method_10221(result.method_7909()))
                    .append(" group=").append(crafting.getGroup())
                    .append(" category=").append(crafting.getCategory().method_15434());
        }
        return line.toString();
    }

    /** The grid's rows, cells joined by ", ", rows by " / ". */
    private static String rows(final class_1869 recipe) {
        final int width = recipe.method_8150();
        final List<Optional<class_1856>> slots = recipe.method_61693();
        final List<String> rows = new ArrayList<>();
        for (int row = 0; row < recipe.method_8158(); row++) {
            rows.add(slots.subList(row * width, (row + 1) * width).stream()
                    .map(slot -> slot.map(Main::describe).orElse("_"))
                    .collect(Collectors.joining(", ")));
        }
        return String.join(" / ", rows);
    }

    /** An ingredient: its item id, or {@code [a|b]} for several items. */
    private static String describe(final class_1856 ingredient) {
        final List<String> ids = ingredient.method_8105()
                .map(entry -> class_7923.field_41178.method_10221(entry.comp_349()).toString())
                .toList();
        return ids.size() == 1 ? ids.getFirst() : ids.stream().collect(Collectors.joining("|", "[", "]"));
    }

    /** The enabled packs, in load order; runs the mods' entrypoints first if they have not run. */
    private static List<Pack> packs(final List<Path> dataPacks) {
        initializeMods();
        final List<Pack> packs = new ArrayList<>();
        for (final ResourceManagerHelper.BuiltinPack pack : ResourceManagerHelper.getBuiltinPacks()) {
            if (pack.activationType().isEnabledByDefault()) {
                packs.add(new Pack(pack.id().toString(), pack.root()));
            }
        }
        packs.add(new Pack(VANILLA_PACK, vanillaRoot()));
        for (final Path dataPack : dataPacks) {
            packs.add(new Pack(dataPack.toAbsolutePath().normalize().getFileName().toString(), packRoot(dataPack)));
        }
        return packs;
    }

    /** Runs every mod's "main" entrypoint, once per JVM, as Fabric does at game start. */
    private static synchronized void initializeMods() {
        if (!modsInitialized) {
            modsInitialized = true;
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        }
    }

    /** The root of the vanilla pack, a folder of the stubs' class path entry (folder or jar). */
    private static Path vanillaRoot() {
        final URL mcmeta = Main.class.getResource("/" + VANILLA_PACK + "/pack.mcmeta");
        if (mcmeta == null) {
            throw new IllegalStateException("The vanilla data pack is missing from the class path");
        }
        try {
            final URI uri = mcmeta.toURI();
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (final FileSystemAlreadyExistsException e) {
                    // already open: Path.of finds it
                }
            }
            return Path.of(uri).getParent();
        } catch (final URISyntaxException | IOException e) {
            throw new IllegalStateException("Cannot open the vanilla data pack at " + mcmeta, e);
        }
    }

    /** The root of a data pack: the folder itself, or the root of a zip file. */
    private static Path packRoot(final Path dataPack) {
        if (Files.isDirectory(dataPack)) {
            return dataPack;
        }
        if (Files.isRegularFile(dataPack)) {
            try {
                final FileSystem zip = FileSystems.newFileSystem(dataPack);
                return zip.getPath("/");
            } catch (final IOException e) {
                throw new UncheckedIOException("Cannot open data pack " + dataPack, e);
            }
        }
        throw new IllegalArgumentException("No data pack at " + dataPack);
    }

    /**
     * An enabled pack.
     *
     * @param name its name in the listing
     * @param root the folder holding its {@code data/}
     */
    private record Pack(String name, Path root) {
    }
}
