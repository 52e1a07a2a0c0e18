/*
 * Keeps one ingredient slot for each token of a fixed token set, plus an ordered, duplicate-free
 * set of identifiers that are collected as mappings are combined. A subclass supplies the
 * ingredient merge rule, the lookup and the copy. The public put and tryMergeImpl both go through
 * mergeIngredients, so two values for one token are only kept if that rule combines them.
 * mergeMappings folds a list of mappings by calling tryMerge on pairs of them.
 */
package net.braberex.recipe_reshaper.reshaper.mapping;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.braberex.recipe_reshaper.util.Emptyable;
import net.braberex.recipe_reshaper.util.IngredientConvertible;

import org.apache.commons.lang3.mutable.MutableObject;

public abstract sealed class IngredientMapping<I extends IngredientConvertible> permits OrderedMapping, UnorderedMapping {

    /**
     * Keys are fixed at construction; reading or writing a token outside the set throws
     * IllegalArgumentException.
     */
    protected final TokenMap<I> ingredientPossibilities;
    protected final Set<class_2960> sourcesToRemove;

    public IngredientMapping(ImmutableSet<Character> tokens) {
        // Space is reserved: get answers it directly with an empty Emptyable and never looks it up
        // in the map.
        if (tokens.contains(' '))
            throw new IllegalArgumentException("IngredientMapping received empty token ' ' (space)");

        ingredientPossibilities = new TokenMap<>(tokens);
        sourcesToRemove = new LinkedHashSet<>();
    }

    public IngredientMapping(ImmutableSet<Character> tokens, Collection<class_2960> sourcesToRemove) {
        this(tokens);
        this.sourcesToRemove.addAll(sourcesToRemove);
    }

    public IngredientMapping(ImmutableSet<Character> tokens, class_2960 sourceToRemove) {
        this(tokens);
        this.sourcesToRemove.add(sourceToRemove);
    }

    /**
     * TokenMap.copyOf makes new holders, so filling slots in the copy leaves the source unchanged,
     * while the ingredient objects themselves are shared.
     */
    public IngredientMapping(IngredientMapping<I> ingredientMapping) {
        ingredientPossibilities = TokenMap.copyOf(ingredientMapping.ingredientPossibilities);
        sourcesToRemove = new LinkedHashSet<>(ingredientMapping.sourcesToRemove);
    }

    public Stream<class_2960> streamSourcesToRemove() {
        return sourcesToRemove.stream();
    }

    /**
     * The fold is greedy and mutates the input list, which must support set. Each surviving
     * mapping absorbs every later one it merges with, and each absorbed one is nulled so it is
     * skipped later. Null entries are skipped. For [A, B, C] where only A and C merge, the result
     * is [A+C, B].
     */
    public static List<IngredientMapping<?>> mergeMappings(List<IngredientMapping<?>> mappings) {
        final List<IngredientMapping<?>> mergedMappings = new LinkedList<>();

        final int mappingsSize = mappings.size();
        for (int i = 0; i < mappingsSize; i++) {
            IngredientMapping<?> iMapping = mappings.get(i);
            if (iMapping != null)  {
                for (int j = i + 1; j < mappingsSize; j++) {
                    IngredientMapping<?> jMapping = mappings.get(j);
                    if (jMapping != null) {
                        final Optional<? extends IngredientMapping<?>> mergedMapping = iMapping.tryMerge(jMapping);
                        if (mergedMapping.isPresent()) {
                            iMapping = mergedMapping.get();
                            mappings.set(j, null);
                        }
                    }
                }

                mergedMappings.add(iMapping);
            }
        }

        return mergedMappings;
    }
    
    protected abstract Optional<? extends IngredientMapping<?>> tryMerge(IngredientMapping<?> other);

    /**
     * Three outcomes: space gives a present empty Emptyable, a mapped token gives its ingredient,
     * and an unmapped token gives Optional.empty.
     */
    public final Optional<Emptyable<I>> get(char token) {
        if (token == ' ') return Optional.of(Emptyable.empty());

        final Optional<I> ingredient = getImpl(token);
        return ingredient.isEmpty()
            ? Optional.empty()
            : Optional.of(Emptyable.of(ingredient));
    }

    protected abstract Optional<I> getImpl(char token);

    protected abstract IngredientMapping<I> copy();

    /**
     * Works on a copy, so a failed merge leaves this mapping untouched. Only this mapping's tokens
     * are visited, and other must recognize each of them or its get throws. When a token is taken
     * from other, other's sources are added as well.
     */
    protected final Optional<IngredientMapping<I>> tryMergeImpl(IngredientMapping<I> other) {
        final IngredientMapping<I> thisCopy = copy();

        for (Character token : ingredientPossibilities.getTokens()) {
            final Optional<I> ours = thisCopy.ingredientPossibilities.get(token);
            final boolean thisMapped = ours.isPresent();

            final Optional<I> theirs = other.ingredientPossibilities.get(token);
            final boolean otherMapped = theirs.isPresent();

            // If both sides map a token and mergeIngredients refuses, the whole merge fails. A
            // token mapped only here keeps its value from the copy.
            if (thisMapped && otherMapped) {
                final Optional<I> merged = mergeIngredients(ours.orElseThrow(), theirs.orElseThrow());
                if (merged.isPresent()) {
                    thisCopy.put(token, merged.get(), other.sourcesToRemove);
                } else {
                    return Optional.empty();
                }
            } else if (otherMapped) {
                thisCopy.put(token, theirs.orElseThrow(), other.sourcesToRemove);
            }
        }

        return Optional.of(thisCopy);
    }

    private void put(char token, I ingredient, Collection<class_2960> sourcesToRemove) {
        ingredientPossibilities.put(token, ingredient);
        this.sourcesToRemove.addAll(sourcesToRemove);
    }

    protected abstract Optional<I> mergeIngredients(I first, I second);

    /**
     * Returns false and leaves the slot unchanged when the existing ingredient can't be merged
     * with the new one; an empty slot simply takes the new one.
     */
    public final boolean put(Character token, I ingredient) {
        final Optional<I> current = ingredientPossibilities.get(token);
        if (current.isPresent()) {
            final Optional<I> merged = mergeIngredients(current.orElseThrow(), ingredient);
            if (merged.isPresent()) {
                ingredientPossibilities.put(token, merged.orElseThrow());
                return true;
            } else {
                return false;
            }
        } else {
            ingredientPossibilities.put(token, ingredient);
            return true;
        }
    }

    /**
     * Each token owns one mutable holder in an immutable map; a null value means unmapped.
     */
    protected static final class TokenMap<I> {
        private final ImmutableMap<Character, MutableObject<I>> delegate;

        public static <I> TokenMap<I> copyOf(TokenMap<I> map) {
            return new TokenMap<>(map.delegate.entrySet().stream().collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, entry -> new MutableObject<>(entry.getValue().getValue()))));
        }

        public TokenMap(ImmutableSet<Character> tokens) {
            this(tokens.stream().collect(ImmutableMap.toImmutableMap(Function.identity(), token -> new MutableObject<>())));
        }

        private TokenMap(ImmutableMap<Character, MutableObject<I>> delegate) {
            this.delegate = delegate;
        }

        public ImmutableSet<Character> getTokens() {
            return delegate.keySet();
        }

        public Optional<I> get(char token) {
            return Optional.ofNullable(getMutable(token).getValue());
        }

        public void put(char token, I i) {
            final MutableObject<I> value = getMutable(token);
            value.setValue(i);
        }

        private MutableObject<I> getMutable(char token) {
            final MutableObject<I> value = this.delegate.get(token);
            if (value == null) throw new IllegalArgumentException("Received unrecognized token: " + token);
            return value;
        }
    }
}
