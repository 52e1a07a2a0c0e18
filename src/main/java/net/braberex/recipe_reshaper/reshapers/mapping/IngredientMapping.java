/*
 * Maps a fixed set of tokens to values of type `I` and records the source recipe ids to remove
 * when the mapping is used. Each token starts unmapped, with a null slot in `TokenMapping`. `map`
 * fills or narrows a slot. `tryMergeImpl` combines two mappings token by token on a copy, and
 * `mergeMappings` uses it to fold a list of mappings together. Subclasses supply how two values
 * merge, how a mapping is copied and how a foreign mapping type is accepted. The space token is
 * reserved for the empty value and is never stored.
 */
package net.braberex.recipe_reshaper.reshapers.mapping;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.braberex.recipe_reshaper.util.IngredientConvertible;

import org.apache.commons.lang3.mutable.MutableObject;

//a mapping of a token to an ingredient (or set of ingredients)
public abstract class IngredientMapping<I extends IngredientConvertible> {
    protected final TokenMapping<I> map;
    /**
     * Collects the source ids of this mapping and of every mapping merged into it.
     */
    protected final List<class_2960> sourcesToRemove;

    public IngredientMapping(ImmutableSet<Character> tokens) {
        // Space is rejected here because `get` and `map` handle ' ' themselves and never look it
        // up in the token map.
        if (tokens.contains(' ')) throw new IllegalArgumentException("IngredientMapping received token ' ' (space)");
        this.map = new TokenMapping<>(tokens);
        this.sourcesToRemove = new LinkedList<>();
    }

    public IngredientMapping(ImmutableSet<Character> tokens, List<class_2960> sourcesToRemove) {
        this(tokens);
        this.sourcesToRemove.addAll(sourcesToRemove);
    }

    public IngredientMapping(ImmutableSet<Character> tokens, class_2960 sourceToRemove) {
        this(tokens);
        this.sourcesToRemove.add(sourceToRemove);
    }

    public IngredientMapping(IngredientMapping<I> ingredientMapping) {
        // The copy gets new `MutableObject` holders, so putting values into it leaves the
        // original's slots alone. The stored values themselves are the same objects.
        this.map = new TokenMapping<>(ingredientMapping.map);
        this.sourcesToRemove = new LinkedList<>(ingredientMapping.sourcesToRemove);
    }

    public List<class_2960> getSourcesToRemove() {
        // Returns a new list, so callers cannot change this mapping's own list.
        return new LinkedList<>(this.sourcesToRemove);
    }

    /**
     * Greedy fold: each remaining mapping tries, in order, to absorb every later one, and its
     * merged result is used for the next try. Absorbed entries are set to null in the caller's
     * list, so they are skipped later and never output. For [A, B, C], where A merges with C but
     * not with B, the result is [A+C, B]. The list passed in must allow `set`.
     */
    public static List<IngredientMapping<?>> mergeMappings(List<IngredientMapping<?>> mappings) {
        List<IngredientMapping<?>> mergedMappings = new LinkedList<>();

        for (int i = 0, mappingsSize = mappings.size(); i < mappingsSize; i++) {
            IngredientMapping<?> mappingA = mappings.get(i);
            if (mappingA == null) continue;

            for (int j = i + 1; j < mappingsSize; j++) {
                IngredientMapping<?> mappingB = mappings.get(j);
                if (mappingB == null) continue;

                try {
                    Optional<? extends IngredientMapping<?>> mergedMapping = mappingA.tryMerge(mappingB);
                    if (mergedMapping.isPresent()) {
                        mappingA = mergedMapping.get();
                        mappings.set(j, null);
                    }
                } catch (ClassCastException e) { //guards call to tryMerge
                    // Subclass `tryMerge` implementations cast the other mapping. A failed cast is
                    // reported here with the class of the mapping that could not be merged.
                    throw new IllegalArgumentException("Unrecognized IngredientMapping class: " + mappingB.getClass());
                }
            }

            mergedMappings.add(mappingA);
        }

        return mergedMappings;
    }

    protected abstract Optional<? extends IngredientMapping<?>> tryMerge(IngredientMapping<?> other) throws ClassCastException;

    public final I get(Character token) {
        // The space token always reads as the empty value, whatever is stored.
        if (token == ' ') return getEmpty();
        return getImpl(token);
    }

    protected abstract I getEmpty();

    protected abstract I getImpl(Character token);

    protected abstract IngredientMapping<I> copy();

    /**
     * Only `this`'s tokens are visited, and `other.map.get` throws if `other` lacks one of them.
     * The first token whose values cannot merge returns empty and discards the copy, so `this` is
     * never changed. Tokens mapped only in `this` keep their value, and tokens mapped in neither
     * stay unmapped.
     */
    protected final Optional<IngredientMapping<I>> tryMergeImpl(IngredientMapping<I> other) {
        IngredientMapping<I> thisCopy = this.copy();

        for (Character token : this.map.tokens) {
            //loop through all tokens, comparing ingredient lists. must all match for merge to occur.
            //if only other is mapped to this token, add it ot thisCopy; the map is empty here and will be completed by the other

            I thisI = thisCopy.map.get(token);
            boolean thisMapped = (thisI != null);

            I otherI = other.map.get(token);
            boolean otherMapped = (otherI != null);

            if (thisMapped && otherMapped) {
                Optional<I> mergedI = this.getMergedValue(thisI, otherI);
                if (mergedI.isPresent()) {
                    thisCopy.merge(token, mergedI.get(), other.sourcesToRemove);
                } else {
                    return Optional.empty();
                }
            } else if (!thisMapped && otherMapped) {
                // Only the other side has a value, so it is taken as is.
                thisCopy.merge(token, otherI, other.sourcesToRemove);
            }
        }

        return Optional.of(thisCopy);
    }

    private void merge(Character token, I ingredient, List<class_2960> sourceIds) {
        this.map.put(token, ingredient);
        this.sourcesToRemove.addAll(sourceIds);
    }

    protected abstract Optional<I> getMergedValue(I thisIngredient, I otherIngredient);

    public final boolean map(Character token, I value) {
        // The space token stores nothing. Its result comes from `method_8103` on the value's
        // ingredient.
        if (token == ' ') return value.getAsIngredient().method_8103();

        // An unmapped slot simply takes the value. A mapped one keeps the merged value, and if the
        // merge fails it keeps its old value and returns false.
        if (this.map.get(token) == null) this.map.put(token, value);
        else {
            Optional<I> merged = this.getMergedValue(this.map.get(token), value);
            if (merged.isPresent()) this.map.put(token, merged.get());
            else return false;
        }

        return true;
    }

    /**
     * The key set is fixed when the object is built. Each key holds a `MutableObject` so values
     * can be replaced inside the immutable map, and a null value means the token is unmapped.
     */
    protected static class TokenMapping<I> {
        private final ImmutableMap<Character, MutableObject<I>> delegate;
        public final ImmutableSet<Character> tokens;

        public TokenMapping(ImmutableSet<Character> tokens) {
            // `Collectors.toMap` would throw on duplicate keys, but the tokens come from a set.
            // Every holder starts out null.
            this.delegate = ImmutableMap.copyOf(tokens.stream().collect(Collectors.toMap(c -> c, c -> new MutableObject<>())));
            this.tokens = tokens;
        }

        protected TokenMapping(TokenMapping<I> tokenMapping) {
            ImmutableMap.Builder<Character, MutableObject<I>> delegateBuilder = ImmutableMap.builder();
            for (Map.Entry<Character, MutableObject<I>> entry : tokenMapping.delegate.entrySet()) {
                delegateBuilder.put(entry.getKey(), new MutableObject<>(entry.getValue().getValue()));
            }
            this.delegate = delegateBuilder.build();

            this.tokens = tokenMapping.tokens;
        }


        public I get(Character token) {
            return this.getMutableI(token).getValue();
        }

        public void put(Character token, I value) {
            MutableObject<I> mutable = this.getMutableI(token);
            mutable.setValue(value);
        }

        private MutableObject<I> getMutableI(Character token) {
            MutableObject<I> value = this.delegate.get(token);
            // An unknown token throws instead of returning null, so callers can tell it apart from
            // a known but unmapped token.
            if (value == null) throw new IllegalArgumentException("Received unrecognized token: " + token);

            return value;
        }
    }
}
