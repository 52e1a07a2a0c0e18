/*
 * Holds a shaped recipe pattern as a flat row-major array of tokens plus its width and height. The
 * nested Assembler takes the pattern as a list of row strings and checks that it is non-empty and
 * rectangular. Its makePattern flattens the rows and passes every non-space token, and then the
 * output token, through crossReferenceTokenSet.
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1856;

public abstract class ShapedPattern extends RecipePattern  {

    /**
     * Index is row * width + column. Blank cells stay as ' ' rather than null.
     */
    protected final Character[] pattern;

    public final int width, height;

    /**
     * flatPattern is expected to hold width * height entries in row-major order, as makePattern
     * builds them; the constructor does not check this.
     */
    protected ShapedPattern(Character[] flatPattern, Character outputToken, int outputCount, int width, int height, ImmutableMap<Character, class_1856> commonIngredients) {
        super(outputToken, outputCount, commonIngredients);
        this.height = height;
        this.width = width;

        this.pattern = flatPattern;
    }

    public static abstract class Assembler extends RecipePattern.Assembler {
        protected final List<String> strPattern;
        protected final int width, height;

        /**
         * Here only the first row is checked for emptiness. Unequal row lengths are caught later,
         * in makePattern.
         */
        public Assembler(List<String> strPattern, char outputToken, Integer outputCount) {
            super(outputToken, outputCount);
            this.strPattern = strPattern;

            if (this.strPattern.isEmpty())
                throw new IllegalArgumentException("Argument `strPattern` must not contain empty arrays.");
            this.height = this.strPattern.size();

            if (this.strPattern.get(0).isEmpty())
                throw new IllegalArgumentException("Argument `strPattern` must not contain empty strings.");
            // width is taken from the first row; other rows must match it
            this.width = this.strPattern.get(0).length();
        }

        // Flatten the pattern rows into a single array and cross-reference the used characters with the token set
        protected Character[] makePattern(Set<Character> tokenSet, boolean expandSet) {

            // Example: rows "ab" and "c " give width 2 and height 2, the flat array [a, b, c, '
            // '], and cross-referencing of a, b and c.
            final int numIngredients = width * height;
            final Character[] flatPattern = new Character[numIngredients];

            for (int iRow = 0; iRow < height; ++iRow) {
                // The throw can come after earlier rows were already cross-referenced, so with
                // expandSet the token set may already be changed.
                if (strPattern.get(iRow).length() != width) {
                    throw new IllegalArgumentException("Argument `patterns` must contain strings of the same length.");
                }

                for (int iCol = 0; iCol < width; ++iCol) {
                    final char token = strPattern.get(iRow).charAt(iCol);
                    if (token != ' ') crossReferenceTokenSet(tokenSet, expandSet, token);
                    flatPattern[iRow * width + iCol] = token;
                }
            }
            // The output token is cross-referenced even when it does not appear in the grid.
            crossReferenceTokenSet(tokenSet, expandSet, outputToken);

            return flatPattern;
        }
    }
}
