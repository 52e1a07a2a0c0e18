/*
 * Checks the whole reshaping job at a data reload. A shaped and a shapeless recipe are each
 * matched by a reshaper and replaced by a generated recipe. The recipe map's two indexes must stay
 * in step. A reshaper that fails to parse is skipped while the other still runs.
 */
package net.braberex.recipe_reshaper;

import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The reshaping job: reshaper files of a data pack reshape its recipes at a data reload.
 */
class ReshapingTest {
    private static final String WAND = """
            {"type": "minecraft:crafting_shaped", "pattern": ["#", "X"],
             "key": {"#": "test:gem", "X": "test:rod"}, "result": {"id": "test:wand"}}""";
    private static final String DUST = """
            {"type": "minecraft:crafting_shapeless", "ingredients": ["test:gem", "test:coal", "test:gem"],
             "result": {"id": "test:dust", "count": 3}}""";
    private static final String SIDEWAYS_WANDS = """
            {"common_ingredients": {"X": "test:rod"},
             "source_family": [{"pattern": ["#", "X"], "output_token": "W", "output_count": 1}],
             "result_family": [{"pattern": ["#X"], "output_token": "W", "output_count": 2,
                                "id_suffix": "_sideways", "group": "magic", "category": "equipment"}]}""";
    /**
     * id_substrings limits "b" to ids containing "coal"; "aab" with count 3 then matches DUST's
     * two gems and one coal.
     */
    private static final String HALF_DUST = """
            {"id_substrings": {"b": "coal"},
             "source_family": [{"pattern": "aab", "output_token": "D", "output_count": 3}],
             "result_family": [{"pattern": "ab", "output_token": "D", "output_count": 2, "id_suffix": "_half"}]}""";

    @Test
    void reshapesShapedAndShapelessRecipesAndRemovesTheirSources(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir)
                .recipe("test:wand", WAND).recipe("test:dust", DUST)
                .reshaper("test:sideways_wands", SIDEWAYS_WANDS).reshaper("test:half_dust", HALF_DUST)
                .reload();

        // The group and category set in the result pattern override the defaults.
        assertEquals("recipe_reshaper:test/wand_sideways shaped 2x1 [test:gem, test:rod] -> 2 test:wand group=magic category=equipment",
                reloaded.recipe("recipe_reshaper:test/wand_sideways").orElseThrow());
        // Without a group or category, the dust result takes group "dust", the output path, and
        // category misc.
        assertEquals("recipe_reshaper:test/dust_half shapeless [test:gem, test:coal] -> 2 test:dust group=dust category=misc",
                reloaded.recipe("recipe_reshaper:test/dust_half").orElseThrow());
        assertFalse(reloaded.ids().contains("test:wand"));
        assertFalse(reloaded.ids().contains("test:dust"));
        // Both indexes must hold the same recipe set, so removals and additions must reach both.
        assertEquals(ImmutableSet.copyOf(reloaded.recipes().recipe_reshaper$getByKey().values()),
                ImmutableSet.copyOf(reloaded.recipes().recipe_reshaper$getByType().values()));
    }

    @Test
    void aReshaperWithAnErrorIsLoggedAndSkippedWhileAnotherStillReshapes(@TempDir Path dir) {
        // Inserting a space makes the shapeless pattern use the reserved empty token, which
        // TOKEN_CODEC rejects.
        final TestPack.Reloaded reloaded = new TestPack(dir)
                .recipe("test:wand", WAND).recipe("test:dust", DUST)
                .reshaper("test:sideways_wands", SIDEWAYS_WANDS)
                .reshaper("test:broken", HALF_DUST.replace("\"aab\"", "\"a ab\""))
                .reload();

        assertTrue(reloaded.log().contains("Couldn't parse data file 'test:broken'"), reloaded.log());
        assertTrue(reloaded.log().contains("(space) is the reserved symbol"), reloaded.log());
        assertTrue(reloaded.ids().contains("recipe_reshaper:test/wand_sideways"));
        // With the broken reshaper skipped, the dust source is neither matched nor removed.
        assertTrue(reloaded.ids().contains("test:dust"));
    }
}
