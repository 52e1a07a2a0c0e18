/*
 * Checks which matched source recipes are removed after generation. Normal removes only the
 * sources a generated recipe was built from. Always removes every match, even without a result
 * family. Never keeps the sources. Each removal mode is also written with its older boolean keys,
 * so both spellings are exercised.
 */
package net.braberex.recipe_reshaper;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Removing matched sources by removal behavior, given by "removal_behavior" or the older keys.
 */
class RemovalTest {
    /**
     * Shard over rod; tests derive other recipes by text replacement of items or the output.
     */
    private static final String WAND = """
            {"type": "minecraft:crafting_shaped", "pattern": ["#", "X"],
             "key": {"#": "test:shard", "X": "test:rod"}, "result": {"id": "test:wand"}}""";

    /** A reshaper of gem-over-rod wands whose one source pattern has the removal keys given. */
    private static String wands(String removal, String resultFamily) {
        // The removal keys follow output_count after the comma the template supplies. resultFamily
        // is either empty or begins with its own comma, which closes the object correctly either
        // way.
        return """
                {"common_ingredients": {"X": "test:rod"},
                 "source_family": [{"pattern": ["#", "X"], "output_token": "W", "output_count": 1, %s}]%s}"""
                .formatted(removal, resultFamily);
    }

    /**
     * The shards recipe matches "c" (crystal makes 3 shards, token "#"), and the wand matches "#"
     * over "X". Chained together, they give a wand straight from crystal over rod.
     */
    @Test
    void normalRemovesOnlySourcesAResultWasGeneratedFrom(@TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir)
                .recipe("test:shards", """
                        {"type": "minecraft:crafting_shapeless", "ingredients": ["test:crystal"],
                         "result": {"id": "test:shard", "count": 3}}""")
                .recipe("test:wand", WAND)
                .recipe("test:staff", WAND.replace("test:shard", "test:pebble").replace("test:wand", "test:staff"))
                // the staff's pebble comes from no crystal, so "c" has nothing for the staff
                .reshaper("test:crystal_wands", """
                        {"common_ingredients": {"X": "test:rod"},
                         "source_family": [{"pattern": "c", "output_token": "#", "output_count": 3},
                                           {"pattern": ["#", "X"], "output_token": "W", "output_count": 1}],
                         "result_family": [{"pattern": ["c", "X"], "output_token": "W", "output_count": 1, "id_suffix": "_direct"}]}""")
                .reload();

        assertEquals("recipe_reshaper:test/wand_direct shaped 1x2 [test:crystal / test:rod] -> 1 test:wand group=wand category=misc",
                reloaded.recipe("recipe_reshaper:test/wand_direct").orElseThrow(), reloaded.log());
        // Both sources used for wand_direct are removed.
        assertFalse(reloaded.ids().contains("test:wand"));
        assertFalse(reloaded.ids().contains("test:shards"));
        // The staff matches the wand pattern but produces nothing, so normal removal keeps it.
        assertTrue(reloaded.ids().contains("test:staff"));
        assertFalse(reloaded.ids().contains("recipe_reshaper:test/staff_direct"));
    }

    /**
     * Both the named behavior and the older always_remove key must act alike.
     */
    @ParameterizedTest
    @ValueSource(strings = {"\"removal_behavior\": \"always\"", "\"always_remove\": true"})
    void alwaysRemovesEveryMatchedSourceEvenWithoutAResultFamily(String removal, @TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir)
                .recipe("test:wand", WAND).recipe("test:club", WAND.replace("test:rod", "test:stick"))
                .reshaper("test:no_wands", wands(removal, ""))
                .reload();

        // The wand matches and is removed even though nothing is generated from it.
        assertFalse(reloaded.ids().contains("test:wand"), reloaded.log());
        // The club's stick differs from the common rod, so it is not matched and stays.
        assertTrue(reloaded.ids().contains("test:club"));
    }

    /**
     * Both never and the older remove false must keep the source.
     */
    @ParameterizedTest
    @ValueSource(strings = {"\"removal_behavior\": \"never\"", "\"remove\": false"})
    void neverKeepsTheSourceOfAGeneratedRecipe(String removal, @TempDir Path dir) {
        final TestPack.Reloaded reloaded = new TestPack(dir).recipe("test:wand", WAND)
                .reshaper("test:sideways_wands", wands(removal, """
                        ,
                         "result_family": [{"pattern": ["#X"], "output_token": "W", "output_count": 2, "id_suffix": "_sideways"}]"""))
                .reload();

        // Generation still happens; only the removal is skipped.
        assertTrue(reloaded.ids().contains("recipe_reshaper:test/wand_sideways"), reloaded.log());
        assertTrue(reloaded.ids().contains("test:wand"));
    }
}
