package net.braberex.recipe_reshaper.reshaper.pattern;

import com.google.common.collect.ImmutableMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1856;
import net.braberex.recipe_reshaper.util.CodecUtil;

/**
 * The output token, output count and common ingredients that shaped and shapeless patterns share.
 */
public abstract class AbstractRecipePattern implements RecipePattern {
    protected final Character outputToken;
    protected final int outputCount;
    protected final ImmutableMap<Character, class_1856> commonIngredients;

    protected AbstractRecipePattern(Character outputToken, int outputCount, ImmutableMap<Character, class_1856> commonIngredients) {
        this.outputToken = outputToken;
        this.outputCount = outputCount;
        this.commonIngredients = commonIngredients;
    }

    @Override
    public Character getOutputToken() {
        return outputToken;
    }

    @Override
    public ImmutableMap<Character, class_1856> getCommonIngredients() {
        return commonIngredients;
    }

    /**
     * The "output_token" and "output_count" that every pattern requires.
     */
    public record CommonData(Character outputToken, int outputCount) {
        /**
         * The count codec is a parameter, so each pattern kind can set its own allowed range.
         */
        public static MapCodec<CommonData> codecOf(Codec<Integer> outputCountCodec) {
            return RecordCodecBuilder.mapCodec(instance -> instance.group(
                    CodecUtil.TOKEN_CODEC.fieldOf("output_token").forGetter(CommonData::outputToken),
                    outputCountCodec.fieldOf("output_count").forGetter(CommonData::outputCount)
            ).apply(instance, CommonData::new));
        }

        /**
         * A source pattern (expandSet) adds the token to the set; for a result pattern, a token
         * that no source pattern has gives an error message.
         */
        public static Optional<String> crossReferenceTokenSet(Set<Character> tokenSet, boolean expandSet, char token) {
            if (expandSet) {
                // Source assemblers share one set and add to it here, so this branch has no error
                // case.
                tokenSet.add(token);
                return Optional.empty();
            }

            // This check is correct only after every source pattern is assembled, because the
            // source patterns fill the set.
            return tokenSet.contains(token)
                ? Optional.empty()
                : Optional.of("Token '" + token + "' is in no source pattern");
        }
    }
}
