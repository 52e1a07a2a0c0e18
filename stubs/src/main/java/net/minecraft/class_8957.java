// Stand-in for the game (part of stubs/): Minecraft's RawShapedRecipe, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * The grid of a shaped recipe (RawShapedRecipe): width, height and one optional ingredient per
 * slot, row-major (empty for an empty slot), plus the pattern and key it was read from, if any.
 */
public final class class_8957 {
    /**
     * Reads {@code "key"} and {@code "pattern"} of a shaped recipe into a grid, trimming empty
     * outer rows and columns as the game does (stand-in extra; the game's CODEC).
     */
    public static final MapCodec<class_8957> CODEC = class_8958.CODEC.flatXmap(
            class_8957::fromData,
            raw -> raw.data.<DataResult<class_8958>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Cannot encode unpacked recipe"))
    );

    private final int width;
    private final int height;
    private final List<Optional<class_1856>> ingredients;
    private final Optional<class_8958> data;

    /** A grid of {@code width} by {@code height} slots, {@code ingredients} row-major. */
    public class_8957(final int width, final int height, final List<Optional<class_1856>> ingredients, final Optional<class_8958> data) {
        if (ingredients.size() != width * height) {
            throw new IllegalArgumentException("A " + width + "x" + height + " grid needs " + width * height
                    + " slots, not " + ingredients.size());
        }
        this.width = width;
        this.height = height;
        this.ingredients = List.copyOf(ingredients);
        this.data = data;
    }

    /** The width (stand-in extra; the game's getWidth). */
    public int width() {
        return width;
    }

    /** The height (stand-in extra; the game's getHeight). */
    public int height() {
        return height;
    }

    /** The slots, row-major (stand-in extra; the game's getIngredients). */
    public List<Optional<class_1856>> ingredients() {
        return ingredients;
    }

    /**
     * Builds the grid from a pattern and key: every symbol of the pattern must be in the key and
     * every key symbol must be used.
     */
    private static DataResult<class_8957> fromData(final class_8958 data) {
        final List<String> rows = removePadding(data.pattern());
        if (rows.isEmpty()) {
            return DataResult.error(() -> "Invalid pattern: empty pattern not allowed");
        }
        final int width = rows.getFirst().length();
        final List<Optional<class_1856>> slots = new ArrayList<>(width * rows.size());
        final Set<Character> unused = new LinkedHashSet<>(data.key().keySet());
        for (final String row : rows) {
            for (int i = 0; i < row.length(); i++) {
                final char symbol = row.charAt(i);
                if (symbol == ' ') {
                    slots.add(Optional.empty());
                } else {
                    final class_1856 ingredient = data.key().get(symbol);
                    if (ingredient == null) {
                        return DataResult.error(() -> "Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    }
                    unused.remove(symbol);
                    slots.add(Optional.of(ingredient));
                }
            }
        }
        if (!unused.isEmpty()) {
            return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        }
        return DataResult.success(new class_8957(width, rows.size(), slots, Optional.of(data)));
    }

    /** The pattern without its all-empty outer rows and columns (none left if all are empty). */
    private static List<String> removePadding(final List<String> pattern) {
        int firstColumn = Integer.MAX_VALUE;
        int lastColumn = -1;
        int firstRow = -1;
        int lastRow = -1;
        for (int row = 0; row < pattern.size(); row++) {
            final String line = pattern.get(row);
            final int first = firstSymbol(line);
            if (first < line.length()) {
                firstColumn = Math.min(firstColumn, first);
                lastColumn = Math.max(lastColumn, line.stripTrailing().length() - 1);
                if (firstRow < 0) {
                    firstRow = row;
                }
                lastRow = row;
            }
        }
        if (firstRow < 0) {
            return List.of();
        }
        final List<String> rows = new ArrayList<>();
        for (int row = firstRow; row <= lastRow; row++) {
            rows.add(pattern.get(row).substring(firstColumn, lastColumn + 1));
        }
        return rows;
    }

    /** The index of the first non-space character, or the length if there is none. */
    private static int firstSymbol(final String line) {
        int i = 0;
        while (i < line.length() && line.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    /**
     * The pattern rows and key of a shaped recipe as written in data (Data).
     *
     * @param key the ingredient of each symbol
     * @param pattern the rows
     */
    public record class_8958(Map<Character, class_1856> key, List<String> pattern) {
        /** 1 to 3 rows of the same width, 1 to 3 (PATTERN_CODEC). */
        private static final Codec<List<String>> PATTERN_CODEC = Codec.STRING.listOf().comapFlatMap(rows -> {
            if (rows.size() > 3) {
                return DataResult.error(() -> "Invalid pattern: too many rows, 3 is maximum");
            }
            if (rows.isEmpty()) {
                return DataResult.error(() -> "Invalid pattern: empty pattern not allowed");
            }
            final int width = rows.getFirst().length();
            for (final String row : rows) {
                if (row.length() > 3) {
                    return DataResult.error(() -> "Invalid pattern: too many columns, 3 is maximum");
                }
                if (row.length() != width) {
                    return DataResult.error(() -> "Invalid pattern: each row must be the same width");
                }
            }
            if (width == 0) {
                return DataResult.error(() -> "Invalid pattern: empty rows not allowed");
            }
            return DataResult.success(rows);
        }, Function.identity());

        /** A key symbol: one character, not the space (KEY_ENTRY_CODEC). */
        private static final Codec<Character> KEY_ENTRY_CODEC = Codec.STRING.comapFlatMap(symbol -> {
            if (symbol.length() != 1) {
                return DataResult.error(() -> "Invalid key entry: '" + symbol + "' is an invalid symbol (must be 1 character only).");
            }
            if (" ".equals(symbol)) {
                return DataResult.error(() -> "Invalid key entry: ' ' is a reserved symbol.");
            }
            return DataResult.success(symbol.charAt(0));
        }, String::valueOf);

        /** Reads {@code "key"} and {@code "pattern"} (CODEC). */
        public static final MapCodec<class_8958> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                class_5699.method_53703(KEY_ENTRY_CODEC, class_1856.field_46095).fieldOf("key").forGetter(class_8958::key),
                PATTERN_CODEC.fieldOf("pattern").forGetter(class_8958::pattern)
        ).apply(instance, class_8958::new));
    }
}
