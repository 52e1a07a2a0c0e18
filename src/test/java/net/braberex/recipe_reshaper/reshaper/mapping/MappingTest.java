/*
 * Tests how IngredientMapping.mergeMappings combines OrderedMapping and UnorderedMapping values,
 * and how UnorderedMapping.reduce narrows the set behind each token. The helpers build every
 * mapping over the same TOKENS, with ids in the "test" namespace. They resolve a token through the
 * mapping's nested optionals down to a class_1856. Each test builds fresh mappings, merges or
 * reduces them, then checks the merged count, the resolved value per token, or reduce's boolean.
 */
package net.braberex.recipe_reshaper.reshaper.mapping;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.braberex.recipe_reshaper.util.IngredientConvertible;
import net.braberex.recipe_reshaper.util.IngredientSet;
import net.braberex.recipe_reshaper.util.IngredientWrapper;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules by which ordered and unordered mappings merge and unordered mappings reduce.
 */
class MappingTest {
    /**
     * Every mapping here is built over these three tokens. '#' carries the shared input, and 'S'
     * and 'T' carry outputs, so a token that a helper leaves out stays unmapped.
     */
    private static final ImmutableSet<Character> TOKENS = ImmutableSet.of('#', 'S', 'T');

    /**
     * The assertions compare two values built from the same path with equals, so they rely on
     * repeated calls for one id being equal.
     */
    private static class_1856 ingredient(String path) {
        return class_1856.method_8101(class_7923.field_41178.get(class_2960.method_60655("test", path)));
    }

    /**
     * Maps only the two given tokens. With three TOKENS, the third stays unmapped, which the merge
     * tests use to see whether the other mapping filled it.
     */
    private static OrderedMapping ordered(String source, char token, String path, char outputToken, String output) {
        final OrderedMapping mapping = new OrderedMapping(TOKENS, class_2960.method_60655("test", source));
        mapping.put(token, new IngredientWrapper(ingredient(path)));
        mapping.put(outputToken, new IngredientWrapper(ingredient(output)));
        return mapping;
    }

    /**
     * An empty result at any of the three steps gives empty, so an unmapped token and one that
     * cannot be turned into a class_1856 look the same here.
     */
    private static Optional<class_1856> resolved(IngredientMapping<?> mapping, char token) {
        return mapping.get(token).flatMap(emptyable -> emptyable.get()).flatMap(IngredientConvertible::tryAsIngredient);
    }

    private static List<IngredientMapping<?>> merge(IngredientMapping<?>... mappings) {
        // Copies the varargs into an ArrayList so mergeMappings receives a mutable list rather
        // than List.of's unmodifiable one.
        return IngredientMapping.mergeMappings(new ArrayList<>(List.of(mappings)));
    }

    @Test
    void orderedMappingsWithEqualIngredientsMergeAndFillEachOthersUnmappedTokens() {
        // Both map '#' to stone, so they merge into one mapping that holds slab's 'S' and stairs'
        // 'T'.
        final List<IngredientMapping<?>> merged = merge(
                ordered("slab", '#', "stone", 'S', "stone_slab"),
                ordered("stairs", '#', "stone", 'T', "stone_stairs"));

        assertEquals(1, merged.size());
        assertEquals(Optional.of(ingredient("stone_slab")), resolved(merged.getFirst(), 'S'));
        assertEquals(Optional.of(ingredient("stone_stairs")), resolved(merged.getFirst(), 'T'));
        // The sources are expected in argument order: slab first, then stairs.
        assertEquals(List.of("test:slab", "test:stairs"), merged.getFirst().streamSourcesToRemove().map(Object::toString).toList());
    }

    @Test
    void orderedMappingsWithConflictingIngredientsStayApart() {
        // stone and granite differ under '#', so no merge happens. The first mapping's 'T' then
        // stays empty.
        final List<IngredientMapping<?>> merged = merge(
                ordered("slab", '#', "stone", 'S', "stone_slab"),
                ordered("stairs", '#', "granite", 'T', "granite_stairs"));

        assertEquals(2, merged.size());
        assertTrue(merged.getFirst().get('T').isEmpty());
    }

    @Test
    void orderedAndUnorderedMappingsMergeToTheIntersection() {
        // The set {stone, granite} contains the ordered stone, so the merge is expected to narrow
        // '#' to stone and to yield an UnorderedMapping.
        final UnorderedMapping unordered = new UnorderedMapping(TOKENS, class_2960.method_60655("test", "planks"));
        unordered.put('#', new IngredientSet(List.of(ingredient("stone"), ingredient("granite"))));

        final List<IngredientMapping<?>> merged = merge(ordered("slab", '#', "stone", 'S', "stone_slab"), unordered);

        assertEquals(1, merged.size());
        assertTrue(merged.getFirst() instanceof UnorderedMapping);
        assertEquals(Optional.of(ingredient("stone")), resolved(merged.getFirst(), '#'));
        assertEquals(Optional.of(ingredient("stone_slab")), resolved(merged.getFirst(), 'S'));
    }

    @Test
    void unorderedMappingsWithDisjointSetsStayApart() {
        final UnorderedMapping first = new UnorderedMapping(TOKENS);
        first.put('#', new IngredientSet(ingredient("stone")));
        final UnorderedMapping second = new UnorderedMapping(TOKENS);
        second.put('#', new IngredientSet(ingredient("granite")));

        // {stone} and {granite} share nothing, so both mappings survive.
        assertEquals(2, merge(first, second).size());
    }

    @Test
    void reduceWithANegatedSubstringFiltersATokenAndPropagatesTheElimination() {
        final UnorderedMapping mapping = new UnorderedMapping(TOKENS);
        final List<class_1856> logs = List.of(ingredient("oak_log"), ingredient("stripped_oak_log"));
        mapping.put('#', new IngredientSet(logs));
        mapping.put('S', new IngredientSet(logs));

        // The test expects true to drop entries containing "stripped": '#' keeps oak_log. That
        // elimination then removes oak_log from 'S', leaving stripped_oak_log.
        assertTrue(mapping.reduce(ImmutableMap.of('#', new Pair<>("stripped", true))));
        assertEquals(Optional.of(ingredient("oak_log")), resolved(mapping, '#'));
        assertEquals(Optional.of(ingredient("stripped_oak_log")), resolved(mapping, 'S'));
    }

    @Test
    void reduceFailsWhenEliminationEmptiesAnotherSet() {
        final UnorderedMapping mapping = new UnorderedMapping(TOKENS);
        mapping.put('#', new IngredientSet(List.of(ingredient("oak_log"), ingredient("birch_log"))));
        mapping.put('S', new IngredientSet(ingredient("oak_log")));

        // With false, the test expects '#' to keep only oak_log, which contains "oak". Removing
        // oak_log from 'S' empties that set, so reduce returns false.
        assertFalse(mapping.reduce(ImmutableMap.of('#', new Pair<>("oak", false))));
    }
}
