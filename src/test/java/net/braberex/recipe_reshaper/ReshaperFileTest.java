/*
 * Checks that a broken reshaper file is skipped, with the reason logged. Each test makes one text
 * replacement in a valid reshaper, reloads it beside a wand recipe, and expects the wand kept and
 * no sideways recipe generated. Files that fail to decode log a parse error. A file that decodes
 * but refers to a token no source pattern has logs an error under the reshaper's id instead.
 */
package net.braberex.recipe_reshaper;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reading reshaper files: an error in one is logged with the reshaper's id and the file is skipped.
 */
class ReshaperFileTest {
    /**
     * Gem over rod, the single recipe the sideways reshaper would match.
     */
    private static final String WAND = """
            {"type": "minecraft:crafting_shaped", "pattern": ["#", "X"],
             "key": {"#": "test:gem", "X": "test:rod"}, "result": {"id": "test:wand"}}""";
    /** Valid as it is: lays the wand sideways and removes its source. */
    private static final String SIDEWAYS_WANDS = """
            {"common_ingredients": {"X": "test:rod"},
             "source_family": [{"pattern": ["#", "X"], "output_token": "W", "output_count": 1, "removal_behavior": "normal"}],
             "result_family": [{"pattern": ["#X"], "output_token": "W", "output_count": 2, "id_suffix": "_sideways",
                                "category": "equipment"}]}""";

    /** Reloads with SIDEWAYS_WANDS changed by one replacement, and checks that it was skipped. */
    private static void assertSkipped(Path dir, String target, String replacement, String logged, String error) {
        // String.replace swaps every occurrence of the target.
        final String reshaper = SIDEWAYS_WANDS.replace(target, replacement);
        // Ensures the target was found; otherwise a valid file would be reloaded and the test
        // would fail for the wrong reason.
        assertNotEquals(SIDEWAYS_WANDS, reshaper);
        final TestPack.Reloaded reloaded = new TestPack(dir).recipe("test:wand", WAND).reshaper("test:broken", reshaper).reload();

        assertTrue(reloaded.log().contains(logged), reloaded.log());
        assertTrue(reloaded.log().contains(error), reloaded.log());
        // A skipped reshaper removes nothing, so the wand source stays and no result is generated.
        assertTrue(reloaded.ids().contains("test:wand"));
        assertFalse(reloaded.ids().contains("recipe_reshaper:test/wand_sideways"));
    }

    /**
     * Decoding failures carry the data loader's parse message with the file id.
     */
    private static void assertUnparsable(Path dir, String target, String replacement, String error) {
        assertSkipped(dir, target, replacement, "Couldn't parse data file 'test:broken'", error);
    }

    @Test
    void aResultTokenThatNoSourcePatternHas(@TempDir Path dir) {
        // Prepends a result pattern using token 'Y', which passes decoding but fails the source
        // token check.
        assertSkipped(dir, "\"result_family\": [", """
                "result_family": [{"pattern": ["WY"], "output_token": "W", "output_count": 1, "id_suffix": "_y"},""",
                "Error(s) in reshaper \"test:broken\"", "Token 'Y' is in no source pattern");
    }

    @Test
    void moreThanNineShapelessEntries(@TempDir Path dir) {
        // "#aaaaaaaaa" holds ten tokens, one more than the nine cells of a 3x3 grid.
        assertUnparsable(dir, "\"source_family\": [", """
                "source_family": [{"pattern": "#aaaaaaaaa", "output_token": "W", "output_count": 1},""",
                "too many entries (10), 9 is maximum");
    }

    @Test
    void anIdSuffixWithACharacterAnIdCannotHold(@TempDir Path dir) {
        // An uppercase letter lies outside the allowed id characters.
        assertUnparsable(dir, "_sideways", "_Sideways", "Non [a-z0-9/._-] character in id_suffix");
    }

    @Test
    void alwaysRemoveTrueWithRemoveFalse(@TempDir Path dir) {
        // Both older keys given at once must agree; here they conflict.
        assertUnparsable(dir, "\"removal_behavior\": \"normal\"", "\"remove\": false, \"always_remove\": true",
                "\"always_remove\" (true) contradicts \"remove\" (false)");
    }

    @Test
    void anUnknownCategory(@TempDir Path dir) {
        // "tools" is not among the recipe category names the codec accepts.
        assertUnparsable(dir, "\"equipment\"", "\"tools\"", "Unknown element name: tools");
    }
}
