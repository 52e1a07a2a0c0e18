/*
 * Sealed contract shared by the shaped and shapeless source patterns. It covers matching a recipe
 * entry into an ingredient mapping, filtering ingredients by id substrings, and reporting removal
 * behavior along with the recipe ids collected for ALWAYS removal. Assembler decodes either
 * pattern's data and builds the matching implementation. RemovalBehavior is read from a single
 * removal_behavior string or from the older remove and always_remove booleans.
 */
package net.braberex.recipe_reshaper.reshaper.pattern.source;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1792;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3542;
import net.minecraft.class_5699;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.reshaper.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.AbstractRecipePattern;
import net.braberex.recipe_reshaper.reshaper.pattern.RecipePattern;
import net.braberex.recipe_reshaper.util.CodecUtil;

import org.jetbrains.annotations.ApiStatus;

public sealed interface SourcePattern extends RecipePattern permits
    ShapedSourcePattern, ShapelessSourcePattern
{
    /**
     * Returns true as soon as any item from method_8105 has an id string, as given by
     * class_7923.field_41178.method_10221, that contains the substring. An ingredient that yields
     * no items gives false.
     */
    static boolean ingredientContainsSubstring(class_1856 ingredient, String substring) {
        for (class_6880<class_1792> item : ingredient.method_8105().toList()) {

            String idString = class_7923.field_41178.method_10221(item.comp_349()).toString();
            if (idString.contains(substring)) return true;
        }
        return false;
    }

    ImmutableMap<Character, Pair<String, Boolean>> getIdSubstrings();
    Optional<? extends IngredientMapping<?>> generateIngredientMapping(
        class_8786<? extends class_1860<?>> recipe, ImmutableSet<Character> tokens
    );

    /**
     * A token without an entry is always allowed. Otherwise the containment result must differ
     * from the negate flag. With negate false the id must contain the substring, and with ("iron",
     * true) an ingredient whose id contains "iron" is rejected.
     */
    default boolean substringsAllow(char token, class_1856 ingredient) {
        Pair<String, Boolean> stringAndNegate = this.getIdSubstrings().get(token);
        if (stringAndNegate == null) return true;

        Boolean negate = stringAndNegate.getSecond();
        String substring = stringAndNegate.getFirst();

        return ingredientContainsSubstring(ingredient, substring) != negate;
    }


    Stream<class_2960> streamIdsToAlwaysRemove();

    RemovalBehavior removalBehavior();

    sealed interface Assembler permits
        ShapedSourcePattern.Data, ShapelessSourcePattern.Data
    {
        /**
         * mapEither puts the shaped codec on the left and the shapeless codec on the right.
         * Encoding switches on the sealed type to choose the side.
         */
        MapCodec<Assembler> CODEC = Codec.mapEither(
                ShapedSourcePattern.Data.CODEC,
                ShapelessSourcePattern.Data.CODEC
        ).xmap(Either::unwrap, assembler -> switch (assembler) {
            case ShapedSourcePattern.Data shaped -> Either.left(shaped);
            case ShapelessSourcePattern.Data shapeless -> Either.right(shapeless);
        });

        DataResult<? extends SourcePattern> assemble(
                final Set<Character> tokenSet,
                final ImmutableMap<Character, class_1856> commonIngredients,
                final ImmutableMap<Character, Pair<String, Boolean>> idSubstringsByToken
        );
    }

    record Data(RemovalBehavior removalBehavior) {
        public static final MapCodec<Data> CODEC = RemovalBehavior.CODEC
            .xmap(Data::new, Data::removalBehavior);
        /**
         * Accepts integers 0 to 99. A value that fails to decode falls back to 0, which both
         * patterns treat as no output-count check.
         */
        private static final Codec<Integer> OUTPUT_COUNT_CODEC = class_5699.method_48766(0, 99).orElse(0);
        public static final MapCodec<AbstractRecipePattern.CommonData> COMMON_CODEC = AbstractRecipePattern.CommonData.codecOf(OUTPUT_COUNT_CODEC);
    }

    enum RemovalBehavior implements class_3542 {
        /**
         * Each pair is (remove, always_remove) and is used when encoding with the boolean codec.
         * NEVER writes remove=false, ALWAYS writes always_remove=true, and NORMAL writes neither.
         */
        NEVER(new Pair<>(Optional.of(false), Optional.empty())),
        ALWAYS(new Pair<>(Optional.empty(), Optional.of(true))),
        NORMAL(new Pair<>(Optional.empty(), Optional.empty()));

        /**
         * Reads the constant's lowercase name from the removal_behavior field.
         */
        private static final MapCodec<RemovalBehavior> DIRECT_CODEC =
            class_3542.method_28140(RemovalBehavior::values).fieldOf(Keys.REMOVAL_BEHAVIOR);
        @Deprecated(forRemoval = true)
        @ApiStatus.ScheduledForRemoval(inVersion = "Minecraft 1.22")
        private static final MapCodec<RemovalBehavior> BOOL_COMBO_CODEC = Codec.mapPair(
                class_3542.class_8808.BOOL.optionalFieldOf(Keys.REMOVE),
                class_3542.class_8808.BOOL.optionalFieldOf(Keys.ALWAYS_REMOVE)
        ).flatXmap(
                removeAndAlwaysRemove -> {
                    // A missing remove defaults to true and a missing always_remove defaults to
                    // false, so an object with neither decodes as NORMAL. always_remove=true with
                    // remove=false is an error, and remove=false alone gives NEVER.
                    final boolean remove = removeAndAlwaysRemove.getFirst().orElse(true);
                    final boolean alwaysRemove = removeAndAlwaysRemove.getSecond().orElse(false);
                    if (alwaysRemove) {
                        if (!remove) {
                            return DataResult.error(() -> "\"%s\" (%s) contradicts \"%s\" (%s)"
                                .formatted(Keys.ALWAYS_REMOVE, true, Keys.REMOVE, false));
                        } else return DataResult.success(ALWAYS);
                    } else if (remove) return DataResult.success(NORMAL);
                    else return DataResult.success(NEVER);
                }, CodecUtil.successOf(RemovalBehavior::getBoolRepresentation)
        );
        /**
         * Combined through CodecUtil.withAlternative, with DIRECT_CODEC passed first and the
         * boolean form second.
         */
        public static final MapCodec<RemovalBehavior> CODEC =
            CodecUtil.withAlternative(DIRECT_CODEC, BOOL_COMBO_CODEC);

        private final String name;
        private final Pair<Optional<Boolean>, Optional<Boolean>> boolRepresentation;

        RemovalBehavior(Pair<Optional<Boolean>, Optional<Boolean>> boolRepresentation) {
            this.boolRepresentation = boolRepresentation;
            // The lowercase constant name, for example "normal" for NORMAL, returned by
            // method_15434.
            this.name = this.name().toLowerCase();
        }

        @Override
        public String method_15434() {
            return this.name;
        }

        public Pair<Optional<Boolean>, Optional<Boolean>> getBoolRepresentation() {
            return boolRepresentation;
        }
    }

    /**
     * Field names shared by the direct and boolean removal codecs and by the contradiction error
     * message.
     */
    interface Keys {
        String REMOVAL_BEHAVIOR = "removal_behavior";
        String REMOVE = "remove";
        String ALWAYS_REMOVE = "always_remove";
    }
}
