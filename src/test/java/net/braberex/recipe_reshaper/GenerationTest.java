/*
 * Checks recipe generation where the reshaper's result output token is a source cell that may hold
 * several items. The item picked from that cell names and fills the generated recipe. The tests
 * cover which item wins, a tie that yields nothing, and two recipes whose generated ids would be
 * the same. Each test writes wand recipes plus one reshaper into a temp pack, reloads once, and
 * reads ids and the log from the result.
 */
package net.braberex.recipe_reshaper;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Generating recipes: the output item picked among several by the heuristics, and ids that clash.
 */
class GenerationTest {
    /** Turns "gem over rod makes a wand" back into "wand beside rod makes 2 gems". */
    private static final String WAND_TO_GEM = """
            {"common_ingredients": {"X": "test:rod"},
             "source_family": [{"pattern": ["#", "X"], "output_token": "W", "output_count": 1}],
             "result_family": [{"pattern": ["WX"], "output_token": "#", "output_count": 2, "id_suffix": "_back"}]}""";

    /** A wand recipe: the gem cell (an item id or a JSON list of them) over the rod. */
    private static String wand(String wand, String gem) {
        // gem is inserted unquoted, so the caller passes valid JSON: a quoted id or a JSON array
        // of ids.
        return """
                {"type": "minecraft:crafting_shaped", "pattern": ["#", "X"], "key": {"#": %s, "X": "test:rod"},
                 "result": {"id": "test:%s"}}""".formatted(gem, wand);
    }

    /**
     * Keeps only ids in the mod's namespace that end with the suffix the reshaper adds, which
     * leaves out the input wand recipes.
     */
    private static Set<String> generatedIds(TestPack.Reloaded reloaded) {
        return reloaded.ids().stream().filter(id -> id.startsWith("recipe_reshaper:") && id.endsWith("_back"))
                .collect(Collectors.toSet());
    }

    /**
     * The expected ids give the winners. minecraft:red_ore beats test:ore, and tin_ingot beats
     * shiny_tin_block. raw_zinc_block and block_of_zinc both have two underscores, and
     * raw_zinc_block wins. block_of_gold wins over gold_nugget_pile, which also has two.
     */
    @Test
    void theHeuristicsPickTheOutputItemInTheirOrder(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir).reshaper("test:wand_to_gem", WAND_TO_GEM)
                // each later heuristic would pick the other item
                .recipe("test:by_namespace", wand("wand_a", "[\"test:ore\", \"minecraft:red_ore\"]"))
                .recipe("test:by_underscores", wand("wand_b", "[\"minecraft:shiny_tin_block\", \"minecraft:tin_ingot\"]"))
                .recipe("test:by_block_suffix", wand("wand_c", "[\"minecraft:block_of_zinc\", \"minecraft:raw_zinc_block\"]"))
                .recipe("test:by_block_prefix", wand("wand_d", "[\"minecraft:gold_nugget_pile\", \"minecraft:block_of_gold\"]"))
                .reload();

        // A generated id is the mod namespace, then the chosen item's namespace and path, then
        // id_suffix, e.g. red_ore plus "_back".
        assertEquals(Set.of("recipe_reshaper:minecraft/red_ore_back", "recipe_reshaper:minecraft/tin_ingot_back",
                "recipe_reshaper:minecraft/raw_zinc_block_back", "recipe_reshaper:minecraft/block_of_gold_back"),
                generatedIds(reloaded), reloaded.log());
        // The wand becomes the first cell and the chosen item the output, with count 2 from the
        // result pattern. The group is the item path, red_ore, and the category falls back to
        // misc.
        assertEquals("recipe_reshaper:minecraft/red_ore_back shaped 2x1 [test:wand_a, test:rod] -> 2 minecraft:red_ore group=red_ore category=misc",
                reloaded.recipe("recipe_reshaper:minecraft/red_ore_back").orElseThrow());
    }

    /**
     * minecraft:iron_a and minecraft:iron_b share a namespace, have one underscore each and carry
     * no block affix, so no order separates them.
     */
    @Test
    void aTieLeftByEveryHeuristicIsLoggedAndGivesNoRecipe(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir).reshaper("test:wand_to_gem", WAND_TO_GEM)
                .recipe("test:tied", wand("wand", "[\"minecraft:iron_a\", \"minecraft:iron_b\"]"))
                .reload();

        // The failure is logged under the reshaper's id, and reloading goes on without a recipe.
        assertTrue(reloaded.log().contains("Reshaper \"test:wand_to_gem\" failed to generate recipe"), reloaded.log());
        assertTrue(reloaded.log().contains("could not infer primary item"), reloaded.log());
        assertEquals(Set.of(), generatedIds(reloaded));
    }

    /**
     * Both wands have the single gem cell, so both would get test/gem_back; one of them keeps that
     * id.
     */
    @Test
    void aSecondRecipeOnTheSameIdTakesItsDescriptiveId(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir).reshaper("test:wand_to_gem", WAND_TO_GEM)
                .recipe("test:wand", wand("wand", "\"test:gem\"")).recipe("test:staff", wand("staff", "\"test:gem\""))
                .reload();

        // which of the two comes second depends on the order the recipes were checked in
        final String descriptive = "recipe_reshaper:shaped_2x1_test..%s_/_test..rod_to_2_test..gem";
        final Set<String> ids = reloaded.ids();
        assertTrue(ids.contains("recipe_reshaper:test/gem_back"), reloaded.log());
        // Boolean inequality acts as exclusive or: exactly one descriptive id must exist, never
        // both or neither.
        assertTrue(ids.contains(descriptive.formatted("wand")) != ids.contains(descriptive.formatted("staff")), ids::toString);
        final String second = ids.contains(descriptive.formatted("wand")) ? "wand" : "staff";
        // The descriptive id spells out the recipe. In the shape, cells and output, ':' becomes
        // "..", and the rows are joined by "_/_".
        final String id = descriptive.formatted(second);
        // Apart from its id, the renamed recipe is built the same way as the one kept under
        // gem_back.
        assertEquals(id + " shaped 2x1 [test:" + second + ", test:rod] -> 2 test:gem group=gem category=misc",
                reloaded.recipe(id).orElseThrow());
    }
}
