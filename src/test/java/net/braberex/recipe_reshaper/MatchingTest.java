/*
 * Checks how a recipe is matched to a source pattern. Each test writes gem-over-handle wand
 * recipes, or a shapeless dust recipe, and one reshaper into a temp pack. It then reloads and
 * checks which generated ids appear and which sources are removed. Output count 0 acts as a
 * wildcard, a common ingredient must equal the recipe's cell, and a '!' id substring excludes
 * items from a token.
 */
package net.braberex.recipe_reshaper;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Matching recipes against source patterns: output count, common ingredients, negated id substrings.
 */
class MatchingTest {
    /** A shaped recipe: the gem over the handle. */
    private static String wand(String wand, String handle, int count) {
        // The handle and the result count vary between tests; the gem cell is always test:gem.
        return """
                {"type": "minecraft:crafting_shaped", "pattern": ["#", "X"], "key": {"#": "test:gem", "X": "%s"},
                 "result": {"id": "test:%s", "count": %d}}""".formatted(handle, wand, count);
    }

    /** Lays wands made of a gem over a rod sideways, for wands made in the given count. */
    private static String sidewaysWands(int count) {
        // count sets only the source pattern's output_count; the result is always 2 wands with the
        // gem beside the rod.
        return """
                {"common_ingredients": {"X": "test:rod"},
                 "source_family": [{"pattern": ["#", "X"], "output_token": "W", "output_count": %d}],
                 "result_family": [{"pattern": ["#X"], "output_token": "W", "output_count": 2, "id_suffix": "_sideways"}]}"""
                .formatted(count);
    }

    /**
     * The recipe makes 7 wands, and a source count of 0 still matches it.
     */
    @Test
    void outputCountZeroMatchesAnyCount(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir)
                .recipe("test:wand", wand("wand", "test:rod", 7)).reshaper("test:sideways", sidewaysWands(0))
                .reload();

        assertTrue(reloaded.ids().contains("recipe_reshaper:test/wand_sideways"), reloaded.log());
        // The match also removes the source, as the default removal applies.
        assertFalse(reloaded.ids().contains("test:wand"));
    }

    /**
     * The club's handle is test:stick, not the common ingredient test:rod, so the club never
     * matches.
     */
    @Test
    void aCommonIngredientThatDiffersRejectsAShapedSource(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir)
                .recipe("test:wand", wand("wand", "test:rod", 1)).recipe("test:club", wand("club", "test:stick", 1))
                .reshaper("test:sideways", sidewaysWands(1))
                .reload();

        assertTrue(reloaded.ids().contains("recipe_reshaper:test/wand_sideways"), reloaded.log());
        assertFalse(reloaded.ids().contains("recipe_reshaper:test/club_sideways"));
        // An unmatched recipe is left in place.
        assertTrue(reloaded.ids().contains("test:club"));
    }

    @Test
    void aNegatedIdSubstringFiltersATokenOfAShapelessSource(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir)
                .recipe("test:dust", """
                        {"type": "minecraft:crafting_shapeless", "ingredients": ["test:coal", "test:gem"],
                         "result": {"id": "test:dust", "count": 2}}""")
                // "a" and "b" could each be either ingredient: "!coal" leaves "a" the gem only
                .reshaper("test:rich_dust", """
                        {"id_substrings": {"a": "!coal"},
                         "source_family": [{"pattern": "ab", "output_token": "D", "output_count": 2}],
                         "result_family": [{"pattern": "aab", "output_token": "D", "output_count": 3, "id_suffix": "_rich"}]}""")
                .reload();

        // "a" is the gem and "b" is the coal, so "aab" becomes gem, gem, coal. The count 3 comes
        // from the result pattern.
        assertEquals("recipe_reshaper:test/dust_rich shapeless [test:gem, test:gem, test:coal] -> 3 test:dust group=dust category=misc",
                reloaded.recipe("recipe_reshaper:test/dust_rich").orElseThrow(), reloaded.log());
    }
}
