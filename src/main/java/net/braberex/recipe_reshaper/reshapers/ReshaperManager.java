/*
 * Loads reshaper definitions through the apply hook of class_4309, parsing each JSON file into a
 * RecipeReshaper and storing all of them in reshapersByType, keyed by recipe type. The static
 * readers turn the JSON into source and result pattern assemblers, telling shaped patterns (array)
 * from shapeless ones (string) in one shared array. After loading, checkRecipe forwards existing
 * recipes to the reshapers of their type, and getAndRemoveRecipes merges generated recipes into a
 * type's recipe collection and drops removed ids. Both read reshapersByType, which stays an empty
 * multimap until apply first runs.
 */
package net.braberex.recipe_reshaper.reshapers;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3518;
import net.minecraft.class_3695;
import net.minecraft.class_3956;
import net.minecraft.class_4309;
import net.minecraft.class_5455;
import net.minecraft.class_7710;
import net.minecraft.class_8786;
import net.minecraft.class_9695;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.ShapedResultPattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.ShapedSourcePattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.ShapelessResultPattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.ShapelessSourcePattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ResultPattern;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.SourcePattern;
import net.braberex.recipe_reshaper.util.RecipeReshaperUtil;

import org.apache.commons.lang3.function.TriFunction;
import org.jetbrains.annotations.Nullable;

public class ReshaperManager extends class_4309 {
    public static final class_7710 DEFAULT_CATEGORY = class_7710.field_40251;
    /**
     * Maps each category's method_15434 name to the category; toImmutableMap throws if two
     * categories share a name.
     */
    public static final ImmutableMap<String, class_7710> CATEGORIES_BY_NAME = Arrays.stream(class_7710.values())
        .collect(ImmutableMap.toImmutableMap(class_7710::method_15434, x -> x));
    /**
     * Readable list of every category name used in the unknown-category warning, built once in the
     * static block below.
     */
    private static final String CRAFTING_CATEGORY_LIST_MESSAGE;

    /**
     * Replaced as a whole on every apply, so readers see either the old or the new set of
     * reshapers.
     */
    protected ImmutableMultimap<class_3956<?>, RecipeReshaper> reshapersByType = ImmutableMultimap.of();

    static {
        final StringBuilder messageBuilder = new StringBuilder();

        final List<String> categories = Stream.of(class_7710.values())
            .map(class_7710::method_15434)
            .toList();

        // All names but the last get a trailing comma, and the last is prefixed with "or": for
        // names a, b and c the message is "a, b, or c"; with a single name it is just "or a".
        for (final String nonLastCategory : categories.subList(0, categories.size() - 1)) {
            messageBuilder.append(nonLastCategory).append(", ");
        }
        messageBuilder.append("or ").append(categories.get(categories.size() - 1));

        CRAFTING_CATEGORY_LIST_MESSAGE = messageBuilder.toString();
    }

    /**
     * JSON key names read from a reshaper file and its pattern objects.
     */
    public interface Keys {
        String SOURCE_FAMILY = "source_family";
        String RESULT_FAMILY = "result_family";

        String COMMON_INGREDIENTS = "common_ingredients";
        String ID_SUBSTRINGS = "id_substrings";

        String REMOVE = "remove";
        String ALWAYS_REMOVE = "always_remove";
        String OUTPUT_TOKEN = "output_token";
        String PATTERN = "pattern";
        String ID_SUFFIX = "id_suffix";
        String OUTPUT_COUNT = "output_count";
        String GROUP = "group";
        String CATEGORY = "category";
    }

    public ReshaperManager(Gson gson, String dataType) {
        super(gson, dataType);
    }

    /**
     * ImmutableMultimap.get returns an empty collection for an unknown type, so recipes whose type
     * has no reshaper are ignored.
     */
    public void checkRecipe(class_1860<class_9695> recipe, class_2960 id, class_5455 registryManager) {
        this.reshapersByType.get(recipe.method_17716())
            .forEach(reshaper -> reshaper.checkRecipe(recipe, id, registryManager));
    }

    public Iterable<class_8786<?>> getAndRemoveRecipes(class_3956<?> type, Collection<class_8786<?>> recipes, class_5455 registryManager) {
        // Existing recipes are indexed by their comp_1932 id; two holders with the same id throw
        // an IllegalStateException naming both.
        final Map<class_2960, class_8786<?>> recipesById = recipes.stream()
            .collect(Collectors.toMap(class_8786::comp_1932, Function.identity(), (left, right) -> { throw new IllegalStateException("Recipe holders have same id:" + System.lineSeparator() + left + System.lineSeparator() + right); }, HashMap::new));

        final List<class_2960> idsToRemove = new LinkedList<>();
        // Every reshaper of this type generates in turn; generated recipes overwrite any existing
        // recipe with the same id.
        this.reshapersByType.get(type).stream()
            .map(reshaper -> reshaper.generateRecipes(registryManager))
            .forEach(recipeMapAndIdsToRemove -> {
                idsToRemove.addAll(recipeMapAndIdsToRemove.method_15441());
                recipesById.putAll(recipeMapAndIdsToRemove.method_15442());
            });

        // Removals run only after all reshapers have added their recipes, so an id removed by any
        // reshaper is dropped even if another reshaper generated it.
        idsToRemove.forEach(recipesById::remove);
        return recipesById.values();
    }

    /**
     * Builds a fresh multimap from every prepared file and swaps it in at the end, discarding
     * reshapers from the previous load.
     */
    protected void apply(Map<class_2960, JsonElement> prepared, class_3300 manager, class_3695 profiler) {
        final ImmutableMultimap.Builder<class_3956<?>, RecipeReshaper> reshaperListBuilder = ImmutableMultimap.builder();

        // Each file is parsed on its own: a JsonSyntaxException or IllegalArgumentException logs
        // the file id and message and skips only that reshaper, while the rest still load.
        prepared.forEach((id, element) -> {
            try {
                final JsonObject jsonObject = class_3518.method_15295(element, id.toString());

                final JsonElement commonIngredientElement = jsonObject.get(Keys.COMMON_INGREDIENTS);
                // Absent optional sections stay null here; the RecipeReshaper constructor turns a
                // null common ingredient map into an empty one.
                final Map<Character, class_1856> charCommonMap = commonIngredientElement == null ? null :
                    readCharXMap(commonIngredientElement, Keys.COMMON_INGREDIENTS, "common", ReshaperManager::readIngredient);

                final JsonElement idSubstringsElement = jsonObject.get(Keys.ID_SUBSTRINGS);
                final Map<Character, String> idSubstrings = idSubstringsElement == null ? null :
                    readCharXMap(idSubstringsElement, Keys.ID_SUBSTRINGS, "substring", (obj, string) -> string);

                final SourceFamily.Assembler sourceAssembler = new SourceFamily.Assembler(
                    readSourcePatterns(class_3518.method_15261(jsonObject, Keys.SOURCE_FAMILY), id)
                );

                final JsonElement resultFamilyElement = jsonObject.get(Keys.RESULT_FAMILY);
                // A missing result_family leaves the assembler null, giving a reshaper that only
                // removes recipes.
                final ResultFamily.Assembler resultAssembler = resultFamilyElement == null ?
                    null :
                    new ResultFamily.Assembler(
                        readResultPatterns(class_3518.method_15252(resultFamilyElement, Keys.RESULT_FAMILY), id)
                    );

                final RecipeReshaper reshaper = new RecipeReshaper(sourceAssembler, resultAssembler, charCommonMap, idSubstrings);
                // getTypeForMapping supplies the multimap key that checkRecipe and
                // getAndRemoveRecipes later look up.
                reshaperListBuilder.put(reshaper.getTypeForMapping(), reshaper);
            } catch (JsonSyntaxException | IllegalArgumentException exception) {
                net.braberex.recipe_reshaper.RecipeReshaper.LOGGER.error("Error in recipe reshaper \"{}\": {}", id, exception.getMessage());
            }
        });

        this.reshapersByType = reshaperListBuilder.build();
    }

    // shaped- and shapeless-Patterns are sort of different, so this gives them open arms in a single array argument
    protected static List<SourcePattern.Assembler> readSourcePatterns(JsonArray sourcePatterns, class_2960 reshaperId) {
        // Both readers return SourcePattern.Assembler subtypes, so readPatternArray collects them
        // into one list in file order.
        return readPatternArray(sourcePatterns,
            (jsonObject, patternObject, shapedReshaperId) -> readShapedSourcePattern(jsonObject, patternObject, shapedReshaperId),
            (shapelessString, patternObject, shapelessReshaperId) -> readShapelessSourcePattern(shapelessString, patternObject, shapelessReshaperId),
            reshaperId
        );
    }

    protected static List<ResultPattern.Assembler> readResultPatterns(JsonArray resultPatterns, class_2960 reshaperId) throws JsonSyntaxException {
        return readPatternArray(resultPatterns,
            (jsonObject, patternObject, shapedReshaperId) -> readShapedResultPattern(jsonObject, patternObject, shapedReshaperId),
            (shapelessString, patternObject, shapelessReshaperId) -> readShapelessResultPattern(shapelessString, patternObject, shapelessReshaperId),
            reshaperId
        );
    }

    /**
     * Each element must be a JSON object whose pattern key decides the reader: an array goes to
     * shapedReader, a string to shapelessReader, and anything else throws. The returned list keeps
     * the order of the elements.
     */
    protected static <A, Shaped extends A, Shapeless extends A>List<A> readPatternArray(JsonArray family,
        TriFunction<JsonArray, JsonObject, class_2960, Shaped> shapedReader,
        TriFunction<String, JsonObject, class_2960, Shapeless> shapelessReader,
        class_2960 reshaperId
    ) {
        final List<A> patternAssemblers = new LinkedList<>();

        for (final JsonElement element : family) {
            final JsonObject patternObject = class_3518.method_15295(element, "pattern in " + tickWrap(Keys.SOURCE_FAMILY));
            final JsonElement patternElement = getPatternElement(patternObject);

            if (patternElement.isJsonArray()) {
                patternAssemblers.add(shapedReader.apply(patternElement.getAsJsonArray(), patternObject, reshaperId));
            } else if (patternElement.isJsonPrimitive() && patternElement.getAsJsonPrimitive().isString()) {
                patternAssemblers.add(shapelessReader.apply(patternElement.getAsString(), patternObject, reshaperId));
            } else {
                throw new JsonSyntaxException("Expected " + tickWrap(Keys.PATTERN) + " to be a JsonArray or String, was " + class_3518.method_15266(patternElement));
            }
        }

        return patternAssemblers;
    }

    /**
     * Source patterns read output_count as optional with a default of 0, unlike result patterns.
     */
    protected static ShapedSourcePattern.Assembler readShapedSourcePattern(JsonArray shapedPatternArray, JsonObject patternObject, class_2960 reshaperId) throws JsonSyntaxException {
        return new ShapedSourcePattern.Assembler(
            readShapedPattern(shapedPatternArray),
            readOutputToken(patternObject),
            readOutputCount(patternObject, false),
            readRemove(patternObject, reshaperId)
        );
    }

    protected static ShapelessSourcePattern.Assembler readShapelessSourcePattern(String shapelessPatternString, JsonObject patternObject, class_2960 reshaperId) {
        return new ShapelessSourcePattern.Assembler(
            shapelessPatternString,
            readOutputToken(patternObject),
            readOutputCount(patternObject, false),
            readRemove(patternObject, reshaperId)
        );
    }

    protected static ShapedResultPattern.Assembler readShapedResultPattern(JsonArray patternArray, JsonObject patternObject, class_2960 reshaperId) {
        // Result patterns require output_count and id_suffix, and also carry an optional group and
        // a crafting category.
        return new ShapedResultPattern.Assembler(
            readShapedPattern(patternArray),
            readOutputToken(patternObject),
            readOutputCount(patternObject, true),
            class_3518.method_15265(patternObject, Keys.ID_SUFFIX),
            readGroup(patternObject),
            readCraftingCategory(patternObject, reshaperId)
        );
    }

    protected static ResultPattern.Assembler readShapelessResultPattern(String shapelessPatternString, JsonObject patternObject, class_2960 reshaperId) {
        return new ShapelessResultPattern.Assembler(
            shapelessPatternString,
            readOutputToken(patternObject),
            readOutputCount(patternObject, true),
            class_3518.method_15265(patternObject, Keys.ID_SUFFIX),
            readGroup(patternObject),
            readCraftingCategory(patternObject, reshaperId)
        );
    }

    /**
     * Throws when pattern is absent, so the type checks in readPatternArray always receive an
     * element.
     */
    protected static JsonElement getPatternElement(JsonObject patternObject) {
        final JsonElement patternElement = patternObject.get(Keys.PATTERN);

        if (patternElement == null) {
            throw new JsonSyntaxException("Missing " + tickWrap(Keys.PATTERN) + ", expected string or array");
        }
        return patternElement;
    }

    /**
     * The first row fixes the width and every later row must match it, e.g. ["ab", "cd"] is
     * accepted while ["ab", "c"] throws; an empty array yields an empty list.
     */
    protected static List<String> readShapedPattern(JsonArray jsonArray) {
        final List<String> shapedPattern = new LinkedList<>();

        // Integer rather than int so null can mark that no row has been read yet.
        Integer rowLen = null;
        for (final JsonElement patternRowElement : jsonArray) {
            final String row = class_3518.method_15287(patternRowElement, Keys.PATTERN);

            if (rowLen == null) {
                rowLen = row.length();
            } else if (rowLen != row.length()) {
                throw new JsonSyntaxException("Found differing string lengths in shaped pattern string array but all must be of same length");
            }

            shapedPattern.add(row);
        }

        return shapedPattern;
    }

    protected static char readOutputToken(JsonObject patternObject) {
        // The output_token string is converted to a single char by
        // RecipeReshaperUtil.stringToChar.
        return RecipeReshaperUtil.stringToChar(class_3518.method_15265(patternObject, Keys.OUTPUT_TOKEN), Keys.OUTPUT_TOKEN);
    }

    /**
     * always_remove true returns ALWAYS, throws if remove is false, and logs a warning if remove
     * is also true. always_remove false or absent falls through to remove, which defaults to true:
     * true gives NORMAL, false gives NEVER.
     */
    protected static SourcePattern.RemovalBehavior readRemove(JsonObject patternObject, class_2960 reshaperId) {
        if (patternObject.has(Keys.ALWAYS_REMOVE)) {
            final boolean alwaysRemove = class_3518.method_15268(patternObject.get(Keys.ALWAYS_REMOVE), Keys.ALWAYS_REMOVE);

                if (alwaysRemove) {
                    if (patternObject.has(Keys.REMOVE)) { // remove and alwaysRemove both exist
                        if (!class_3518.method_15270(patternObject, Keys.REMOVE)) { // remove and alwaysRemove both exist and conflict
                            throw new JsonSyntaxException(tickWrap(Keys.ALWAYS_REMOVE) + " and " + tickWrap(Keys.REMOVE) + " contradict each other");
                        } else { // remove and alwaysRemove both exist and remove is redundant
                            net.braberex.recipe_reshaper.RecipeReshaper.LOGGER.warn("In \"{}\": {} is redundant when {} is true.",
                                reshaperId, tickWrap(Keys.REMOVE), tickWrap(Keys.ALWAYS_REMOVE)
                            );
                        }
                    }

                    return SourcePattern.RemovalBehavior.ALWAYS;
                }
        }

        final boolean normalRemove = class_3518.method_15258(patternObject, Keys.REMOVE, true);
        return normalRemove ? SourcePattern.RemovalBehavior.NORMAL : SourcePattern.RemovalBehavior.NEVER;
    }

    private static String tickWrap(String string) {
        return "`" + string + "`";
    }

    protected static int readOutputCount(JsonObject patternObject, boolean required) {
        // With required false a missing output_count reads as 0.
        return required ? class_3518.method_15260(patternObject, Keys.OUTPUT_COUNT) : class_3518.method_15282(patternObject, Keys.OUTPUT_COUNT, 0);
    }

    /**
     * Each key of the object is converted to one char by stringToChar, and each value is read as a
     * string and handed, together with its element, to xFunction; the map stores the results by
     * char.
     */
    protected static <X> Map<Character, X> readCharXMap(JsonElement charXMapElement, String name, String shortName, BiFunction<JsonElement, String, X> xFunction) {
        final JsonObject jsonObject = class_3518.method_15295(charXMapElement, name);
        final Map<Character, X> charXMap = new HashMap<>();

        jsonObject.entrySet().forEach(entry -> {
            final char key = RecipeReshaperUtil.stringToChar(entry.getKey(), shortName + " token");

            charXMap.put(key, xFunction.apply(
                entry.getValue(),
                class_3518.method_15287(entry.getValue(), shortName + " ingredient")
            ));
        });

        return charXMap;
    }

    /**
     * A string beginning with "#" becomes a tag ingredient without the "#", e.g. "#foo:bar" reads
     * tag foo:bar, and any other string is read as an item. An object uses its tag key if present
     * and otherwise its item key. An array reads each element recursively and flattens their
     * method_8105 entries into one class_1856; any other JSON type throws.
     */
    protected static class_1856 readIngredient(JsonElement element, String name) {
        if (class_3518.method_15286(element)) {
            final String ingredientString = class_3518.method_15287(element, name);

            return ingredientString.startsWith("#") ?
                RecipeReshaperUtil.ingredientFromTagString(ingredientString.substring(1)) :
                RecipeReshaperUtil.ingredientFromItemString(ingredientString);
        }

        if (element.isJsonObject()) {
            final JsonObject jsonObject = element.getAsJsonObject();
            final JsonElement stringElement = jsonObject.get("tag");

            return stringElement == null ?
                RecipeReshaperUtil.ingredientFromItemString(class_3518.method_15265(jsonObject, "item")) :
                RecipeReshaperUtil.ingredientFromTagString(class_3518.method_15287(stringElement, name));
        }

        if (element.isJsonArray()) {
            final List<class_1799> subStacks = new LinkedList<>();

            for (final JsonElement subElement : element.getAsJsonArray()) {
                // Nested arrays recurse as well, so any depth is flattened into the same single
                // list.
                subStacks.addAll(Arrays.asList(readIngredient(subElement, name).method_8105()));
            }

            return class_1856.method_26964(subStacks.stream());
        }

        // unexpectedTypeException only builds the exception, so callers throw it themselves.
        throw unexpectedTypeException(name, element, "string, object or array");
    }

    @Nullable
    protected static String readGroup(JsonObject patternObject) {
        // Returns null when group is absent.
        return class_3518.method_15253(patternObject, Keys.GROUP, null);
    }

    /**
     * A missing category gives DEFAULT_CATEGORY silently, a non-string value throws, and an
     * unknown name logs a warning listing the valid names and then falls back to DEFAULT_CATEGORY.
     */
    private static class_7710 readCraftingCategory(JsonObject patternObject, class_2960 reshaperId) {
        final JsonElement categoryElement = patternObject.get(Keys.CATEGORY);
        if (categoryElement != null) {
            if (!class_3518.method_15286(categoryElement)) {
                throw unexpectedTypeException(Keys.CATEGORY, categoryElement, "string");
            } else {
                final String categoryString = categoryElement.getAsString();
                final class_7710 category = CATEGORIES_BY_NAME.get(categoryString);

                if (category != null) return category;

                final StringBuilder errMsgBuilder = new StringBuilder();
                errMsgBuilder.append("Found unrecognized value for ").append(tickWrap(Keys.CATEGORY))
                    .append(": ").append(categoryString).append(". Expected ")
                    .append(CRAFTING_CATEGORY_LIST_MESSAGE)
                    .append(". Using default value of ")
                    .append(tickWrap(DEFAULT_CATEGORY.method_15434()))
                    .append(" instead.");

                net.braberex.recipe_reshaper.RecipeReshaper.LOGGER.warn("In \"{}\": {}", reshaperId, errMsgBuilder);
            }
        }

        return DEFAULT_CATEGORY;
    }

    /**
     * Returns rather than throws, so callers write throw unexpectedTypeException(...) and the
     * compiler sees that the branch ends.
     */
    public static JsonSyntaxException unexpectedTypeException(String key, JsonElement element, String expectedType) {
        return new JsonSyntaxException("Expected " + tickWrap(key) + " to be a " + expectedType + ", was " + class_3518.method_15266(element));
    }
}
