package net.braberex.recipe_reshaper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_5350;
import net.minecraft.server.Main;
import net.braberex.recipe_reshaper.mixin.accessor.RecipeManagerAccessor;
import net.braberex.recipe_reshaper.mixin.accessor.RecipeMapAccessor;

/**
 * A data pack of a test's own in a folder, and the server's data reload run over it with the mod
 * loaded by the agent, as the server start does.
 */
final class TestPack {
    private final Path root;

    TestPack(Path root) {
        this.root = root;
    }

    /**
     * Adds a recipe file, e.g. recipe("test:wand", "{...}").
     */
    TestPack recipe(String id, String json) {
        return file(id, "recipe", json);
    }

    /**
     * Adds a reshaper file, e.g. reshaper("test:wands", "{...}").
     */
    TestPack reshaper(String id, String json) {
        return file(id, "recipe_reshapers", json);
    }

    private TestPack file(String id, String directory, String json) {
        // An id without ':' gives an ArrayIndexOutOfBoundsException on the next line; a path with
        // '/' makes subfolders.
        final String[] namespaceAndPath = id.split(":");
        // For example, recipe("test:wand", ...) writes data/test/recipe/wand.json.
        final Path file = root.resolve("data/%s/%s/%s.json".formatted(namespaceAndPath[0], directory, namespaceAndPath[1]));
        try {
            Files.createDirectories(file.getParent());
            // Writing the same id twice replaces the earlier file.
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * Runs one reload over the built-in packs, the vanilla pack and this pack, keeping what was
     * logged meanwhile.
     */
    Reloaded reload() {
        final PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final class_5350 contents;
        try {
            // Auto-flushing, so nothing is left in the PrintStream's buffer when the log is read.
            System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
            contents = Main.reload(List.of(root));
        } finally {
            // Restored in finally, so a reload that throws does not leave System.out redirected
            // for later tests.
            System.setOut(out);
        }
        // These casts hold only where the mod's accessor mixins were applied to the recipe
        // classes.
        final RecipeMapAccessor recipes = (RecipeMapAccessor) ((RecipeManagerAccessor) contents.getRecipeManager()).recipe_reshaper$getRecipes();
        return new Reloaded(recipes, log.toString(StandardCharsets.UTF_8));
    }

    /**
     * The recipe map after a reload, read through the mod's accessors, and the log lines.
     */
    record Reloaded(RecipeMapAccessor recipes, String log) {
        /**
         * The readable line of the recipe under the id, as the server start prints it.
         */
        Optional<String> recipe(String id) {
            // Empty when no key has this id.
            return recipes.recipe_reshaper$getByKey().entrySet().stream()
                    .filter(entry -> entry.getKey().method_29177().toString().equals(id))
                    .map(entry -> Main.describe(entry.getValue()))
                    .findFirst();
        }

        /**
         * The ids of every recipe in the key index.
         */
        Set<String> ids() {
            return recipes.recipe_reshaper$getByKey().keySet().stream()
                    .map(key -> key.method_29177().toString())
                    .collect(Collectors.toSet());
        }
    }
}
