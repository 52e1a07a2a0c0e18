/*
 * Abstract base for shaped patterns, which keep the grid as a flat row-major token array with its
 * width and height. The nested Data decodes the common fields and a "pattern" list of rows from
 * one map object. createFlatPattern then flattens that list and checks each token against a token
 * set.
 */
package net.braberex.recipe_reshaper.reshaper.pattern;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_1856;
import net.braberex.recipe_reshaper.mixin.accessor.ShapedRecipePatterDataAccessor;
import net.braberex.recipe_reshaper.util.StringUtil;

public abstract class ShapedPattern extends AbstractRecipePattern {
    /**
     * Row-major: the cell at (row, col) sits at row * width + col, and spaces mark empty cells.
     */
    protected final Character[] pattern;
    public final int width, height;

    public ShapedPattern(Character[] pattern, Character outputToken, int outputCount, int width, int height, ImmutableMap<Character, class_1856> commonIngredients) {
        super(outputToken, outputCount, commonIngredients);

        this.height = height;
        this.width = width;

        this.pattern = pattern;
    }

    public static final class Data {
        private static final MapCodec<ImmutableList<String>> PATTERN_CODEC;

        static {
            // Reuses the codec obtained through the accessor and turns the decoded list into an
            // ImmutableList; encoding passes it back unchanged.
            PATTERN_CODEC = ShapedRecipePatterDataAccessor.recipe_reshaper$getPATTERN_CODEC()
                .xmap(ImmutableList::copyOf, Function.identity())
                .fieldOf("pattern");
        }

        public static MapCodec<Data> codecOf(MapCodec<AbstractRecipePattern.CommonData> commonCodec) {
            return Codec.mapPair(commonCodec, PATTERN_CODEC)
                .xmap(
                    commonAndPattern -> new Data(commonAndPattern.getFirst(), commonAndPattern.getSecond()),
                    shaped -> new Pair<>(shaped.common, shaped.pattern)
                );
        }

        private final CommonData common;
        private final ImmutableList<String> pattern;
        private final int width, height;

        /**
         * Width is taken from the first row, so every row is expected to have that length or
         * charAt in createFlatPattern will throw.
         */
        private Data(CommonData common, ImmutableList<String> pattern) {
            this.common = common;
            this.pattern = pattern;

            this.width = pattern.getFirst().length();
            this.height =  pattern.size();
        }

        public CommonData common() {
            return common;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        /**
         * Errors are collected rather than stopping at the first, then joined into one message.
         * For rows ["AB", " C"] the result is [A, B, ' ', C], and only A, B, C and the output
         * token are cross-referenced.
         */
        public DataResult<Character[]> createFlatPattern(Set<Character> tokenSet, boolean expandSet) {
            final int numIngredients = width * height;
            final Character[] flatPattern = new Character[numIngredients];

            List<String> errors = new LinkedList<>();

            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    char token = pattern.get(row).charAt(col);
                    if (token != ' ') { // space isn't possible as token
                        CommonData.crossReferenceTokenSet(tokenSet, expandSet, token).ifPresent(errors::add);
                    }
                    // Spaces are still stored so later cells keep their grid positions.
                    flatPattern[row * width + col] = token;
                }
            }

            // The output token is checked even when it does not appear in the grid.
            CommonData.crossReferenceTokenSet(tokenSet, expandSet, common.outputToken()).ifPresent(errors::add);

            return errors.isEmpty()
                ? DataResult.success(flatPattern)
                : DataResult.error(() -> StringUtil.lineJoin(errors));
        }
    }
}
