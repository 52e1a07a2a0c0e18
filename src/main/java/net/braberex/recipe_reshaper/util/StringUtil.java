/*
 * Formats class_1856 values and class_2960 ids as text, either for display or as path-like names.
 * Each matched item is mapped through the registry class_7923.field_41178 to its id, and the id's
 * namespace and path are joined with a chosen delimiter. Also indents and joins lines for
 * multi-line output.
 */
package net.braberex.recipe_reshaper.util;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class StringUtil {
    private StringUtil() { }

    public static final String LINE_TAB = System.lineSeparator() + '\t';

    /**
     * This is a zero-width match at the start of each line that has at least one character, so
     * tabIndent puts a tab only before non-empty lines; for example, "a\n\nb" becomes
     * "\ta\n\n\tb".
     */
    private static final Pattern NON_EMPTY_LINE_START = Pattern.compile("^(?=.)", Pattern.MULTILINE);

    private static final String DEFAULT_ID_DELIM = ":";
    private static final String PATH_ID_DELIM = "..";

    public static String toPrintableString(class_1856 ingredient) {
        return toString(ingredient, ", ", DEFAULT_ID_DELIM,"[", "]");
    }

    public static String toString(class_1856 ingredient, String itemDelim, String idDelim) {
        return toStringImpl(ingredient, idDelim, Collectors.joining(itemDelim));
    }

    public static String toString(
        class_1856 ingredient, String itemDelim, String idDelim,
        String prefix, String suffix
    ) {
        return toStringImpl(ingredient, idDelim, Collectors.joining(itemDelim, prefix, suffix));
    }

    private static String toStringImpl(
        class_1856 ingredient, String idDelim, Collector<CharSequence, ?, String> collector
    ) {
        return IngredientUtil.streamItems(ingredient)
            .map(class_7923.field_41178::method_10221)
            .map(id -> toString(id, idDelim))
            .collect(collector);
    }

    public static String toString(class_2960 id, String delim) {
        return id.method_12836() + delim + id.method_12832();
    }

    /**
     * Each empty Optional becomes "empty", and entries are joined with "_/_"; for example, two
     * entries with the second absent give "<items>_/_empty".
     */
    public static String idPathOf(Stream<Optional<class_1856>> ingredients) {
        return ingredients.map(emptyableIngredient ->
            emptyableIngredient.map(StringUtil::idPathOf).orElse("empty")
        ).collect(Collectors.joining("_/_"));
    }

    /**
     * Items are joined with "/", and each namespace and path is joined with "..", so a single item
     * minecraft:stone gives "minecraft..stone".
     */
    public static String idPathOf(class_1856 ingredient) {
        return toString(ingredient, "/", PATH_ID_DELIM);
    }

    public static String idPathOf(class_2960 id) {
        return toString(id, PATH_ID_DELIM);
    }

    public static CharSequence tabIndent(CharSequence string) {
        return NON_EMPTY_LINE_START.matcher(string).replaceAll("\t");
    }

    public static String lineJoin(List<? extends CharSequence> lines) {
        return lines.stream().collect(Collectors.joining(System.lineSeparator()));
    }
}
