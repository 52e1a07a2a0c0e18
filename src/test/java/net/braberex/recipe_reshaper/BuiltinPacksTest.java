/*
 * Runs one data reload over an empty test folder and checks the built-in packs. It checks the
 * enabled pack list in its exact order, then one sample recipe from each built-in pack, matched on
 * its full description line. Last, it checks that the vanilla recipes the packs replace are gone
 * while unrelated vanilla recipes stay.
 */
package net.braberex.recipe_reshaper;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The built-in packs: registered at start, enabled by default, each reshaping the vanilla recipes.
 */
class BuiltinPacksTest {
    @Test
    void theSevenPacksAreEnabledAndEachReshapesTheVanillaRecipes(@TempDir Path dir) {
        // The temp folder gets no files, so every recipe seen comes from the built-in packs or
        // vanilla.
        final TestPack.Reloaded reloaded = new TestPack(dir).reload();

        // The whole list is compared, so a renamed, added or reordered pack fails here; vanilla is
        // expected last.
        assertEquals(List.of(
                "recipe_reshaper:2x2_slabs-stairs-blocks", "recipe_reshaper:2x2_logs_to_wooden_slabs_and_stairs",
                "recipe_reshaper:2x2_panes_and_bars", "recipe_reshaper:2x2_signs", "recipe_reshaper:more_buttons",
                "recipe_reshaper:conflict_resolution", "recipe_reshaper:fixed_inconsistencies", "vanilla"
        ), Main.enabledPacks(List.of()));
        // Each line is id, shape, cells, count, output, group and category. Shaped cells are
        // listed row by row, with ", " between cells and " / " between rows; "_" is an empty slot
        // and "|" joins the items of one cell. So "2x2 [minecraft:stone, _ / ...]" has its empty
        // slot at the top right.
        final List<String> expected = List.of(
                "recipe_reshaper:minecraft/stone_slab_2x2 shaped 2x1 [minecraft:stone, minecraft:stone] -> 4 minecraft:stone_slab group=stone_slab category=building",
                "recipe_reshaper:minecraft/stone_stairs_2x2 shaped 2x2 [minecraft:stone, _ / minecraft:stone, minecraft:stone] -> 2 minecraft:stone_stairs group=stone_stairs category=building",
                "recipe_reshaper:minecraft/quartz_block_from_slabs shaped 1x2 [minecraft:quartz_slab / minecraft:quartz_slab] -> 1 minecraft:quartz_block group=quartz_block category=building",
                "recipe_reshaper:minecraft/oak_slab_from_logs shaped 2x1 [[minecraft:oak_log|minecraft:oak_wood|minecraft:stripped_oak_log|minecraft:stripped_oak_wood], [minecraft:oak_log|minecraft:oak_wood|minecraft:stripped_oak_log|minecraft:stripped_oak_wood]] -> 16 minecraft:oak_slab group=wooden_slab category=building",
                "recipe_reshaper:minecraft/glass_pane_2x2 shaped 2x2 [minecraft:glass, _ / minecraft:glass, minecraft:glass] -> 8 minecraft:glass_pane group=glass_pane category=misc",
                "recipe_reshaper:minecraft/oak_sign_2x2 shaped 2x2 [minecraft:oak_planks, minecraft:oak_planks / _, minecraft:stick] -> 1 minecraft:oak_sign group=wooden_sign category=misc",
                "recipe_reshaper:minecraft/stone_button_more shapeless [minecraft:stone] -> 4 minecraft:stone_button group=stone_button category=redstone",
                "recipe_reshaper:minecraft/stone_pressure_plate_from_slabs shaped 2x2 [minecraft:stone_slab, minecraft:stone_slab / minecraft:stone_slab, minecraft:stone_slab] -> 1 minecraft:stone_pressure_plate group=stone_pressure_plate category=redstone",
                "recipe_reshaper:minecraft/chiseled_stone_bricks_from_slabs shaped 2x1 [minecraft:stone_brick_slab, minecraft:stone_brick_slab] -> 1 minecraft:chiseled_stone_bricks group=chiseled_stone_bricks category=building",
                "recipe_reshaper:minecraft/nether_brick_fence_3x shaped 3x2 [minecraft:nether_bricks, minecraft:nether_brick, minecraft:nether_bricks / minecraft:nether_bricks, minecraft:nether_brick, minecraft:nether_bricks] -> 3 minecraft:nether_brick_fence group=nether_brick_fence category=misc"
        );
        // The id is the text before the first space of each expected line.
        for (final String line : expected) {
            // A missing recipe fails with the whole expected line as its message, so the failing
            // pack can be seen at once.
            assertEquals(line, reloaded.recipe(line.substring(0, line.indexOf(' '))).orElseThrow(() -> new AssertionError(line)));
        }
        // The moved vanilla recipes are gone; planks from logs and the wooden fence stay.
        for (final String moved : List.of("stone_slab", "stone_stairs", "glass_pane", "oak_sign", "stone_button",
                "stone_pressure_plate", "chiseled_stone_bricks", "nether_brick_fence")) {
            // Each of these ids must be missing from the key index after the reload; the id is
            // passed as the failure message.
            assertTrue(reloaded.recipe("minecraft:" + moved).isEmpty(), moved);
        }
        // Logs also feed the generated oak slab recipe, yet the vanilla planks recipe must remain.
        assertTrue(reloaded.recipe("minecraft:oak_planks").isPresent());
        assertTrue(reloaded.recipe("minecraft:oak_fence").isPresent());
    }
}
