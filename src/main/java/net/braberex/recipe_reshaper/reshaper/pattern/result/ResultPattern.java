/*
 * Builds crafting recipes whose output item is inferred from an ingredient. Implementations
 * resolve each pattern token through getIngredient, which checks common ingredients first and then
 * the mapping. They build their own recipe inputs and then call the default tryGenerateRecipe.
 * That method picks one output item from the ingredient bound to the output token, using
 * chooseOutputImpl and HEURISTICS, names the recipe with reshapeId and wraps it with a registry
 * key. generateRecipesAndRemovals runs this for each mapping, stores the recipes under unique ids
 * and collects the source ids to remove, while Data and Assembler decode the configuration that
 * builds shaped or shapeless implementations.
 */
package net.braberex.recipe_reshaper.reshaper.pattern.result;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_3955;
import net.minecraft.class_5321;
import net.minecraft.class_5699;
import net.minecraft.class_7710;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.RecipeReshaper;
import net.braberex.recipe_reshaper.reshaper.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.AbstractRecipePattern;
import net.braberex.recipe_reshaper.reshaper.pattern.RecipePattern;
import net.braberex.recipe_reshaper.util.Emptyable;
import net.braberex.recipe_reshaper.util.IngredientConvertible;
import net.braberex.recipe_reshaper.util.IngredientUtil;
import net.braberex.recipe_reshaper.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

import oshi.util.Memoizer;

public sealed interface ResultPattern<R extends class_3955> extends RecipePattern permits ShapedResultPattern, ShapelessResultPattern {
    // applied in order; each one narrows the candidates to those with the lowest score
    ImmutableList<ToIntFunction<class_2960>> HEURISTICS = ImmutableList.of(
            id -> id.method_12836().equals("minecraft") ? 0 : 1,
            id -> StringUtils.countMatches(id.method_12832(), '_'),
            id -> id.method_12832().endsWith("_block") ? 0 : 1,
            id -> id.method_12832().startsWith("block_of_") ? 0 : 1
    );

    /**
     * Picks one item from those the ingredient matches. A single match wins at once. Otherwise
     * each distinct item is keyed by its registry id, and HEURISTICS keep only the lowest scorers
     * until one is left. Example: minecraft:iron_block and another namespace's iron_block score 0
     * and 1 on the first heuristic, so the minecraft one is chosen. If ties remain after the last
     * heuristic, or nothing matched, the error lists every matching item, not just the survivors.
     */
    private static DataResult<class_1792> chooseOutputImpl(class_1856 ingredient) {
        final List<class_1792> matchingItems = IngredientUtil.streamItems(ingredient).toList();
        if (matchingItems.size() == 1) return DataResult.success(matchingItems.getFirst());

        ImmutableMap<class_2960, class_1792> candidates = matchingItems.stream()
                .distinct()
                .collect(ImmutableMap.toImmutableMap(class_7923.field_41178::method_10221, Function.identity()));
        // Holds the entries tied for the lowest score of the current heuristic; it is reused
        // across heuristics and cleared after each round.
        final List<Map.Entry<class_2960, class_1792>> selectedCandidates = new LinkedList<>();
        for (final var heuristic : HEURISTICS) {
            int min = Integer.MAX_VALUE;
            for (final var candidate : candidates.entrySet()) {
                final var result = heuristic.applyAsInt(candidate.getKey());
                // Using <= keeps ties, while a strictly lower score first drops everything
                // collected so far, so after the loop only entries at the minimum remain.
                if (result <= min) {
                    if (result < min) {
                        min = result;
                        selectedCandidates.clear();
                    }

                    selectedCandidates.add(candidate);
                }
            }

            // Only reached when candidates is empty, meaning the ingredient matched nothing; every
            // heuristic then falls through to the error below.
            if (selectedCandidates.isEmpty()) continue;
            if (selectedCandidates.size() == 1) {
                final var outputItem = selectedCandidates.getFirst().getValue();
                RecipeReshaper.LOGGER.info("Chose {} as {}", class_7923.field_41178.method_10221(outputItem), PRIMARY_ITEM_MESSAGE);
                return DataResult.success(outputItem);
            }

            // Narrows the pool so the next heuristic only breaks ties among the survivors of this
            // one.
            candidates = ImmutableMap.copyOf(selectedCandidates);
            selectedCandidates.clear();
        }

        return DataResult.error(() -> ("could not infer %s; possibilities were:\n%s")
                .formatted(PRIMARY_ITEM_MESSAGE, matchingItems.stream().map(class_7923.field_41178::method_10221).toList())
        );
    }

    /**
     * Resolves a token with a three-way result. Optional.empty() means the token cannot be
     * resolved and the caller gives up. An empty Emptyable means the mapping gave an empty value
     * for the token, and a filled Emptyable carries the ingredient. An entry in commonIngredients
     * takes precedence; the mapping is only asked when the common map has no entry for the key.
     */
    private static <I extends IngredientConvertible> Optional<Emptyable<class_1856>> getIngredient(
            final IngredientMapping<I> ingredientMapping,
            final ImmutableMap<Character, class_1856> commonIngredients,
            final char key
    ) {
        final class_1856 commonIngredient = commonIngredients.get(key);
        if (commonIngredient == null) {
            final Optional<Emptyable<I>> mappedIngredient = ingredientMapping.get(key);
            if (mappedIngredient.isEmpty()) return Optional.empty();

            final Optional<I> emptyableIngredient = mappedIngredient.orElseThrow().get();
            if (emptyableIngredient.isEmpty()) return Optional.of(Emptyable.empty());

            // A failed tryAsIngredient counts as unresolvable, not as an empty slot.
            final Optional<class_1856> resolvedIngredient = emptyableIngredient.orElseThrow().tryAsIngredient();
            if (resolvedIngredient.isEmpty()) return Optional.empty();

            return Optional.of(Emptyable.of(resolvedIngredient));
        } else return Optional.of(Emptyable.of(commonIngredient));
    }

    /**
     * Builds to_<a>_<b> from output.method_7947() and StringUtil.idPathOf of the registry id of
     * output.method_7909(); both getDescriptiveId implementations append it after their input
     * description.
     */
    static String toDescriptiveIdSuffix(final class_1799 output) {
        return "to_%s_%s".formatted(
                output.method_7947(),
                StringUtil.idPathOf(class_7923.field_41178.method_10221(output.method_7909()))
        );
    }

    /**
     * Shared by the success log and the error message of chooseOutputImpl.
     */
    String PRIMARY_ITEM_MESSAGE = "primary item for ingredient that became output";

    /**
     * Moves a recipe id into RecipeReshaper.NAMESPACE, keeping the old namespace as the first path
     * segment and appending getIdSuffix() as written. Example: minecraft:stick with suffix _x
     * becomes NAMESPACE:minecraft/stick_x.
     */
    default class_2960 reshapeId(final class_2960 oldId) {
        return class_2960.method_60655(
                RecipeReshaper.NAMESPACE,
                oldId.method_12836() + '/' + oldId.method_12832() + getIdSuffix()
        );
    }

    String getIdSuffix();
    Optional<String> getGroup();
    class_7710 getCategory();
    int getOutputCount();

    /**
     * Fallback id used by generateRecipesAndRemovals when the reshaped id is already taken, built
     * from the recipe's own contents.
     */
    class_2960 getDescriptiveId(final R recipe);
    Optional<class_8786<R>> tryGenerateRecipe(IngredientMapping<?> ingredientMapping, class_2960 reshaperId);

    /**
     * Second half of recipe generation that both implementations share. The output item comes from
     * chooseOutput and the stack size from getOutputCount. The recipe id is reshapeId applied to
     * the output item's registry id, not to the reshaper id, so two mappings that infer the same
     * output produce the same id. representInput is only evaluated if an error is logged.
     */
    default Optional<class_8786<R>> tryGenerateRecipe(
            final IngredientMapping<?> ingredientMapping,
            final class_2960 reshaperId,
            final RecipeFactory<R> recipeFactory,
            final Supplier<CharSequence> representInput
    ) {
        return chooseOutput(ingredientMapping, representInput, reshaperId).map(outputItem -> {
            final var outputStack = new class_1799(outputItem, getOutputCount());
            final var outputId = class_7923.field_41178.method_10221(outputItem);

            final class_2960 recipeId = reshapeId(outputId);
            // With no configured group, the output id's path is used, e.g. iron_block for
            // minecraft:iron_block.
            final String group = getGroup().orElse(outputId.method_12832());

            return new class_8786<>(
                    class_5321.method_29179(class_7924.field_52178, recipeId),
                    recipeFactory.create(group, getCategory(), outputStack)
            );
        });
    }

    /**
     * Mappings that yield no recipe add neither a recipe nor removal ids to the returned pair.
     */
    default Pair<Map<class_2960, class_8786<?>>, List<class_2960>> generateRecipesAndRemovals(
            final List<? extends IngredientMapping<?>> ingredientMappings,
            final class_2960 reshaperId
    ) {
        final var recipesById = new HashMap<class_2960, class_8786<?>>();
        final var idsToRemove = new LinkedList<class_2960>();

        for (final var ingredientMapping : ingredientMappings) {
            tryGenerateRecipe(ingredientMapping, reshaperId).ifPresent(recipeHolder -> {
                final R recipe = recipeHolder.comp_1933();
                final var id = recipeHolder.comp_1932().method_29177();

                // Removal ids are added whenever a recipe was generated, even if that recipe is
                // then dropped as a duplicate below, and the list may contain repeats.
                idsToRemove.addAll(ingredientMapping.streamSourcesToRemove().toList());

                final var notDuplicate = Predicate.<class_2960>not(recipesById::containsKey);

                // Keeps the reshaped id if it is free, otherwise tries getDescriptiveId, and drops
                // the recipe without any log if both are taken. A new holder is built so that its
                // key matches the map key when the descriptive id is used.
                Optional.of(id)
                        .filter(notDuplicate)
                        .or(() -> Optional.of(getDescriptiveId(recipe)))
                        .filter(notDuplicate)
                        .ifPresent(uniqueId -> recipesById.put(
                                uniqueId,
                                new class_8786<>(class_5321.method_29179(class_7924.field_52178, uniqueId), recipe)
                        ));
            });
        }
        return new Pair<>(recipesById, idsToRemove);
    }

    /**
     * Gives implementations getIngredient with this pattern's common ingredients already supplied.
     */
    default Optional<Emptyable<class_1856>> resolveIngredient(
            final IngredientMapping<?> ingredientMapping,
            final char token
    ) {
        return getIngredient(ingredientMapping, getCommonIngredients(), token);
    }

    /**
     * An unresolvable output token yields empty without logging. An output token bound to an empty
     * slot, or a chooseOutputImpl failure, logs an error with the reshaper id and the indented
     * input before yielding empty.
     */
    private Optional<class_1792> chooseOutput(
            final IngredientMapping<?> ingredientMapping,
            final Supplier<CharSequence> representInput,
            final class_2960 reshaperId
    ) {
        // Memoized so the indented input is built at most once, and only when one of the error
        // logs below needs it.
        Supplier<CharSequence> representIndentedInput = Memoizer.memoize(
                () -> StringUtil.tabIndent(representInput.get())
        );

        // Emptyable::get leaves a nested Optional; the flatMap unwraps it and logs when the inner
        // value is empty.
        return getIngredient(ingredientMapping, getCommonIngredients(), getOutputToken())
                .map(Emptyable::get)
                .flatMap(ingredient -> {
                    if (ingredient.isEmpty()) {
                        RecipeReshaper.LOGGER.error(
                                "Reshaper \"{}\" generated empty output ingredient for input:\n{}",
                                reshaperId,
                                representIndentedInput.get()
                        );
                    }

                    return ingredient;
                })
                .map(ResultPattern::chooseOutputImpl)
                .flatMap(dataResult -> dataResult.ifError(error -> RecipeReshaper.LOGGER.error(
                            "Reshaper \"{}\" failed to generate recipe for input:\n{}\n{}",
                            reshaperId,
                            representIndentedInput.get(),
                            StringUtil.tabIndent("Cause: " + error.message())
                    )).resultOrPartial()
                );
    }

    /**
     * Result-specific configuration: id_suffix is required, group is optional and category falls
     * back to DEFAULT_CATEGORY when absent.
     */
    @SuppressWarnings("unused")
    record Data(String idSuffix, Optional<String> group, class_7710 category) {
        public interface Keys {
            String ID_SUFFIX = "id_suffix";
            String GROUP = "group";
            String CATEGORY = "category";
        }

        /**
         * Rejects any suffix that class_2960.method_20208 refuses, so a bad id_suffix fails at
         * decode time rather than when ids are built.
         */
        private static final Codec<String> ID_SUFFIX_CODEC = class_5699.field_41759.validate(
                string -> class_2960.method_20208(string) ?
                        DataResult.success(string) :
                        DataResult.error(() -> "Non [a-z0-9/._-] character in " + Keys.ID_SUFFIX)
        );

        public static final class_7710 DEFAULT_CATEGORY = class_7710.field_40251;

        public static final MapCodec<Data> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ID_SUFFIX_CODEC.fieldOf(Keys.ID_SUFFIX).forGetter(Data::idSuffix),
                Codec.STRING.optionalFieldOf(Keys.GROUP).forGetter(Data::group),
                class_7710.field_40252.optionalFieldOf(Keys.CATEGORY, DEFAULT_CATEGORY).forGetter(Data::category)
        ).apply(instance, Data::new));

        /**
         * Output count codec built with the bounds 1 and 99; COMMON_CODEC passes it to
         * AbstractRecipePattern.CommonData so both pattern kinds share it.
         */
        private static final Codec<Integer> OUTPUT_COUNT_CODEC = class_5699.method_48766(1, 99);

        public static final MapCodec<AbstractRecipePattern.CommonData> COMMON_CODEC =
                AbstractRecipePattern.CommonData.codecOf(OUTPUT_COUNT_CODEC);
    }

    /**
     * Decoded configuration for either pattern kind; assemble turns it into a ResultPattern once
     * the token set and common ingredients are known.
     */
    sealed interface Assembler permits ShapedResultPattern.Data, ShapelessResultPattern.Data {
        /**
         * Decoding tries the shaped form first and falls back to the shapeless one; encoding picks
         * the side by the sealed type, so the switch needs no default branch.
         */
        MapCodec<Assembler> CODEC = Codec.mapEither(ShapedResultPattern.Data.CODEC, ShapelessResultPattern.Data.CODEC)
                .xmap(Either::unwrap, assembler -> switch (assembler) {
                    case ShapedResultPattern.Data shaped -> Either.left(shaped);
                    case ShapelessResultPattern.Data shapeless -> Either.right(shapeless);
                });

        DataResult<? extends ResultPattern<?>> assemble(
                final Set<Character> tokenSet,
                final ImmutableMap<Character, class_1856> commonIngredients
        );
    }

    @FunctionalInterface
    interface RecipeFactory<R extends class_3955> {
        R create(String group, class_7710 category, class_1799 output);
    }
}
