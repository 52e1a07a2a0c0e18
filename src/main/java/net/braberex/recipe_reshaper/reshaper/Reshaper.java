/*
 * Turns decoded reshaper JSON into reshapers and applies them to recipes during a reload. Data
 * decodes one file, assemble builds its source family and optional result family, and Manager
 * files each assembled reshaper under getType. Each reload must call the Manager's method_18788
 * first, then checkRecipe for every recipe so source families record matches, then
 * generateAndRemoveRecipes once per type. That last call asks each reshaper for new recipes and
 * for ids to drop, and afterwards clears the recorded mappings.
 */
package net.braberex.recipe_reshaper.reshaper;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_3956;
import net.minecraft.class_4309;
import net.minecraft.class_5699;
import net.minecraft.class_7225;
import net.minecraft.class_7654;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.RecipeReshaper;
import net.braberex.recipe_reshaper.reshaper.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.util.CodecUtil;
import net.braberex.recipe_reshaper.util.StringUtil;

import org.jetbrains.annotations.Nullable;

public final class Reshaper {
    public static final char EMPTY_TOKEN = ' ';
    public static final String EMPTY_TOKEN_STRING = String.valueOf(EMPTY_TOKEN);

    public final class_2960 id;

    private final SourceFamily sourceFamily;
    /**
     * Null when the data has no result_family. Such a reshaper contributes only its source
     * family's always-remove ids.
     */
    @Nullable
    private final ResultFamily resultFamily;

    private Reshaper(class_2960 id, SourceFamily sourceFamily, @Nullable ResultFamily resultFamily) {
        this.id = id;
        this.sourceFamily = sourceFamily;
        this.resultFamily = resultFamily;
    }

    void check(class_8786<? extends class_1860<?>> recipe) {
        sourceFamily.check(recipe);
    }

    /**
     * Returns the generated recipes keyed by id, together with the ids to remove. clearMappings
     * runs only after the mappings have been read, so it has to stay the last step.
     */
    public Pair<Map<class_2960, class_8786<?>>, List<class_2960>> generateRecipesAndRemovals() {
        final List<IngredientMapping<?>> ingredientMaps = sourceFamily.getMergedMappings();
        final Map<class_2960, class_8786<?>> recipesById = new HashMap<>();
        final List<class_2960> idsToRemove = sourceFamily.streamIdsToAlwaysRemove()
                .collect(Collectors.toCollection(LinkedList::new));

        if (resultFamily != null) {
            var recipesAndRemovals = resultFamily.generateRecipesAndRemovals(ingredientMaps, id);
            recipesById.putAll(recipesAndRemovals.getFirst());
            idsToRemove.addAll(recipesAndRemovals.getSecond());
        }

        sourceFamily.clearMappings();
        return new Pair<>(recipesById, idsToRemove);
    }

    /**
     * Always returns field_17545, so the Manager files every reshaper under that one type.
     * checkRecipe and generateAndRemoveRecipes find no reshapers for any other type.
     */
    public class_3956<?> getType() {
        return class_3956.field_17545;
    }

    public record Data(
            ImmutableMap<Character, class_1856> commonIngredients,
            ImmutableMap<Character, String> idSubstrings,
            SourceFamily.Data sourceFamilyData,
            Optional<ResultFamily.Data> resultFamilyData
    ) {
        private static final Codec<ImmutableMap<Character, class_1856>> COMMON_INGREDIENTS_CODEC = class_5699.method_53703(
                        CodecUtil.TOKEN_CODEC,
                        class_1856.field_46095
                ).xmap(ImmutableMap::copyOf, Function.identity());

        private static final Codec<ImmutableMap<Character, String>> ID_SUBSTRINGS_CODEC = class_5699.method_53703(
                        CodecUtil.TOKEN_CODEC,
                        class_5699.field_41759
                ).xmap(ImmutableMap::copyOf, Function.identity());

        /**
         * common_ingredients and id_substrings default to empty maps and result_family may be
         * absent. source_family is required, so a file without it fails to decode.
         */
        public static final Codec<Data> CODEC = RecordCodecBuilder.<Data>mapCodec(instance -> instance.group(
                COMMON_INGREDIENTS_CODEC.optionalFieldOf(Keys.COMMON_INGREDIENTS, ImmutableMap.of()).forGetter(Data::commonIngredients),
                ID_SUBSTRINGS_CODEC.optionalFieldOf(Keys.ID_SUBSTRINGS, ImmutableMap.of()).forGetter(Data::idSubstrings),
                SourceFamily.Data.CODEC.fieldOf(Keys.SOURCE_FAMILY).forGetter(Data::sourceFamilyData),
                ResultFamily.Data.CODEC.optionalFieldOf(Keys.RESULT_FAMILY).forGetter(Data::resultFamilyData)
        ).apply(instance, Data::new)).codec();

        /**
         * Errors from assembling the source family end the chain here. The result family is
         * assembled only on success, using the source family's tokens and the common ingredients,
         * and its errors also fail the whole result.
         */
        public DataResult<Reshaper> assemble(class_2960 id) {
            return sourceFamilyData.assemble(commonIngredients, idSubstrings)
                    .flatMap(sourceFamily ->
                        resultFamilyData.map(data -> data.assemble(sourceFamily.tokens, commonIngredients)
                                    .map(resultFamily -> new Reshaper(id, sourceFamily, resultFamily))
                        ).orElseGet(() -> DataResult.success(new Reshaper(id, sourceFamily, null)))
            );
        }

        public static final class Manager extends class_4309<Data> {
            public static final String TYPE = "recipe_reshapers";

            /**
             * Null until the first method_18788 call. checkRecipe and generateAndRemoveRecipes
             * dereference it, so both need a completed load.
             */
            private ImmutableMultimap<class_3956<?>, Reshaper> reshapersByType;

            public Manager(class_7225.class_7874 provider, Codec<Data> codec, String dataType) {
                super(provider.method_57093(JsonOps.INSTANCE), codec, class_7654.method_45114(dataType));
            }

            @Override
            protected void method_18788(Map<class_2960, Data> cache, class_3300 manager, class_3695 profiler) {
                final ImmutableMultimap.Builder<class_3956<?>, Reshaper> reshapersByTypeBuilder = ImmutableMultimap.builder();

                cache.entrySet().stream()
                        .flatMap(entry -> {
                            final class_2960 id = entry.getKey();
                            // A failed assembly is logged with its id and the indented error text.
                            // resultOrPartial still keeps a partial reshaper if one was produced,
                            // and otherwise the entry is dropped.
                            return entry.getValue().assemble(id)
                                    .ifError(error -> RecipeReshaper.LOGGER.error(
                                            "Error(s) in reshaper \"{}\":\n{}",
                                            id, StringUtil.tabIndent(error.message())
                                    )).resultOrPartial().stream();
                            }
                        )
                        .forEach(reshaper -> reshapersByTypeBuilder.put(reshaper.getType(), reshaper));

                reshapersByType = reshapersByTypeBuilder.build();
            }

            public void checkRecipe(class_8786<? extends class_1860<?>> recipe) {
                // ImmutableMultimap.get returns an empty collection for a type with no reshapers,
                // so such recipes pass through unchecked.
                reshapersByType.get(recipe.comp_1933().method_17716()).forEach(reshaper -> reshaper.check(recipe));
            }

            public Iterable<class_8786<?>> generateAndRemoveRecipes(class_3956<?> type, Collection<class_8786<?>> recipes) {
                // Keys the incoming recipes by plain id. Two recipes with the same id throw
                // instead of one silently replacing the other.
                final Map<class_2960, class_8786<?>> recipesById = recipes.stream()
                        .collect(Collectors.toMap(recipe -> recipe.comp_1932().method_29177(), Function.identity(), (left, right) -> {
                            throw new IllegalStateException("Recipe holders have same id:\n\t%s\n\t%s".formatted(left, right));
                        }, HashMap::new));
                final List<class_2960> idsToRemove = new LinkedList<>();

                // Additions from every reshaper are applied before any removal. An id that one
                // reshaper removes is therefore dropped even if another reshaper generated it, and
                // later reshapers overwrite earlier ones that use the same id.
                reshapersByType.get(type).stream()
                        .map(Reshaper::generateRecipesAndRemovals)
                        .forEach(recipeMapAndIds2Remove -> {
                            recipesById.putAll(recipeMapAndIds2Remove.getFirst());
                            idsToRemove.addAll(recipeMapAndIds2Remove.getSecond());
                        });

                idsToRemove.forEach(recipesById::remove);
                // Returns the values view of this local HashMap, so the order is unspecified.
                return recipesById.values();
            }
        }
    }

    /**
     * JSON field names read by Data.CODEC.
     */
    public interface Keys {
        String ID_SUBSTRINGS = "id_substrings";
        String COMMON_INGREDIENTS = "common_ingredients";
        String SOURCE_FAMILY = "source_family";
        String RESULT_FAMILY = "result_family";
    }
}
