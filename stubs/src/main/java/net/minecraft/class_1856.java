// Stand-in for the game (part of stubs/): Minecraft's Ingredient, under its intermediary name.
package net.minecraft;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An ingredient (Ingredient): the items one crafting slot accepts, in the order written. Two
 * ingredients are equal when they accept the same set of items.
 */
public final class class_1856 {
    /**
     * Reads an ingredient as recipes write it (CODEC): an item id, or a non-empty list of item ids.
     * The stand-in has no tags.
     */
    public static final Codec<class_1856> field_46095 = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_1856, T>> decode(final DynamicOps<T> ops, final T input) {
            final DataResult<class_1856> ingredient;
            // A tag such as "#minecraft:planks" fails here as a bad item id; the game reads it as
            // every item of that tag.
            if (ops.getStringValue(input).isSuccess()) {
                ingredient = class_1792.CODEC.parse(ops, input).map(class_1856::method_8101);
            } else if (ops.getStream(input).isSuccess()) {
                ingredient = class_1792.CODEC.listOf().parse(ops, input).flatMap(items -> items.isEmpty()
                        ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined")
                        : DataResult.success(new class_1856(items)));
            } else {
                ingredient = DataResult.error(() -> "Not an item id or a list of item ids: " + input);
            }
            return ingredient.map(value -> Pair.of(value, input));
        }
    };

    private final ImmutableList<class_6880<class_1792>> entries;
    private final ImmutableSet<class_1792> itemSet;

    private class_1856(final List<class_1792> items) {
        this.entries = items.stream().map(class_1792::getRegistryEntry).collect(ImmutableList.toImmutableList());
        this.itemSet = ImmutableSet.copyOf(items);
    }

    /** The ingredient of one item (ofItem). */
    public static class_1856 method_8101(final class_1792 item) {
        return new class_1856(List.of(item));
    }

    /** The ingredient of several items, in this order (stand-in extra; the game's ofItems). */
    public static class_1856 ofItems(final List<class_1792> items) {
        if (items.isEmpty()) {
            throw new IllegalArgumentException("An ingredient needs at least one item");
        }
        return new class_1856(items);
    }

    /** The entries of the items this ingredient accepts, in order (getMatchingItems). */
    public Stream<class_6880<class_1792>> method_8105() {
        return entries.stream();
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof class_1856 other && itemSet.equals(other.itemSet);
    }

    @Override
    public int hashCode() {
        return itemSet.hashCode();
    }

    /** {@code Ingredient[a, b]}. */
    @Override
    public String toString() {
        return entries.stream().map(entry -> entry.comp_349().toString())
                .collect(Collectors.joining(", ", "Ingredient[", "]"));
    }
}
