/*
 * Hooks the server's reloadable resources so that a reshaper data manager is created with them and
 * reloads just before the recipe manager held in field_25337. The hook then rewrites that
 * manager's recipe tables. After method_61248 finishes, every loaded recipe is passed to the
 * reshaper manager for checking, and each recipe type's recipes are replaced by the generated and
 * filtered set. The by-type and by-key tables are then both rebuilt from one id-keyed map, so they
 * hold the same recipes.
 */
package net.braberex.recipe_reshaper.mixin;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1860;
import net.minecraft.class_1863;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3302;
import net.minecraft.class_3956;
import net.minecraft.class_5321;
import net.minecraft.class_5350;
import net.minecraft.class_7225;
import net.minecraft.class_7699;
import net.minecraft.class_7780;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.mixin.accessor.RecipeManagerAccessor;
import net.braberex.recipe_reshaper.mixin.accessor.RecipeMapAccessor;
import net.braberex.recipe_reshaper.reshaper.Reshaper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_5350.class, priority = 250)
abstract class ServerReloadableResourcesMixin {
    @Shadow @Final private class_1863 field_25337;
    /**
     * Created at the end of the constructor. getReloaders and postTagUpdate both read it, so both
     * rely on the constructor having finished.
     */
    @Unique
    private Reshaper.Data.Manager reshaperManager;

    /**
     * Builds a copy of the recipe that keeps the old key's registry part, but its id gets "_" plus
     * the recipe type's string form appended. For example, id a:b becomes a:b_ followed by that
     * type string.
     */
    @Unique
    private static class_8786<?> withTypeSuffixedId(class_8786<?> recipe) {
        final class_5321<class_1860<?>> oldKey = recipe.comp_1932();
        final class_2960 newId = oldKey.method_29177().method_48331("_" + recipe.comp_1933().method_17716());
        return new class_8786<>(class_5321.method_29179(oldKey.method_58273(), newId), recipe.comp_1933());
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void initFields(
            class_7780<?> layeredRegistryManager,
            class_7225.class_7874 lookupProvider,
            class_7699 featureFlags,
            class_2170.class_5364 environment,
            List<?> pendingTagLoads,
            int functionPermissionLevel,
            CallbackInfo ci
    ) {
        // Passes on the lookup provider given to the constructor, so reshaper data is decoded with
        // the same registry lookups.
        reshaperManager = new Reshaper.Data.Manager(lookupProvider, Reshaper.Data.CODEC, Reshaper.Data.Manager.TYPE);
    }

    /**
     * Inserts the reshaper manager directly before the recipe manager and returns an immutable
     * copy of the list. If the recipe manager is not in the list, it throws.
     */
    @ModifyReturnValue(method = "getReloaders", at = @At("RETURN"))
    private List<class_3302> addReshaperManagerPreRecipes(List<class_3302> reloaders) {
        final var mutableReloaders = new ArrayList<>(reloaders);
        // Fast path for the expected position. reloaders.get(2) needs at least three reloaders,
        // otherwise it throws before the general scan below is reached.
        if (reloaders.get(2) == field_25337) {
            mutableReloaders.add(2, reshaperManager);
            return List.copyOf(mutableReloaders);
        } else {
            // Inserting at i shifts the recipe manager to i+1, and the method returns at once, so
            // the grown list is never scanned further.
            for (int i = 0; i < mutableReloaders.size(); ++i) {
                if (mutableReloaders.get(i) == field_25337) {
                    mutableReloaders.add(i, reshaperManager);
                    return List.copyOf(mutableReloaders);
                }
            }
        }

        throw new IllegalStateException("Could not find recipe manager!");
    }

    /**
     * Runs at the end of method_61248. Every recipe must pass through checkRecipe before
     * generateAndRemoveRecipes runs, because generation reads what checking recorded and then
     * clears it.
     */
    @Inject(method = "method_61248", at = @At("TAIL"))
    private void postTagUpdate(CallbackInfo ci) {
        final RecipeMapAccessor accessibleRecipeMap = (RecipeMapAccessor) ((RecipeManagerAccessor) field_25337).recipe_reshaper$getRecipes();
        accessibleRecipeMap.recipe_reshaper$getByKey().forEach((key, recipeHolder) -> reshaperManager.checkRecipe(recipeHolder));

        final Multimap<class_3956<?>, class_8786<?>> recipesByType = accessibleRecipeMap.recipe_reshaper$getByType();

        // rebuild the recipe map from each type's generated recipes, keyed by id
        final Map<class_5321<class_1860<?>>, class_8786<?>> recipesById = new HashMap<>((int) (recipesByType.size() * 1.5));

        // recipesById is sized at 1.5 times the old count, which is above the roughly 1.33 times
        // that HashMap's 0.75 load factor needs. Refilling it with as many recipes as before
        // therefore triggers no rehash.
        for (Map.Entry<class_3956<?>, Collection<class_8786<?>>> entry : recipesByType.asMap().entrySet()) {
            final class_3956<?> type = entry.getKey();
            final Collection<class_8786<?>> recipes = entry.getValue();

            final Iterable<class_8786<?>> newRecipes = reshaperManager.generateAndRemoveRecipes(type, recipes);
            for (class_8786<?> newRecipe : newRecipes) {
                final class_5321<class_1860<?>> recipeKey = newRecipe.comp_1932();

                // Ids are unique within one type's output, so a hit means another type produced
                // the same key. Example: types A and B both yield x, so the first x becomes x_A
                // and the new one x_B. A third type C yielding x then finds no plain x and keeps x
                // unsuffixed.
                if (recipesById.containsKey(recipeKey)) {
                    // mark both conflicting recipes by suffixing their ids with their types
                    class_8786<?> conflict = recipesById.remove(recipeKey);
                    class_8786<?> uniqueConflictRecipe = withTypeSuffixedId(conflict);
                    recipesById.put(uniqueConflictRecipe.comp_1932(), uniqueConflictRecipe);

                    class_8786<?> uniqueNewRecipe = withTypeSuffixedId(newRecipe);
                    recipesById.put(uniqueNewRecipe.comp_1932(), uniqueNewRecipe);
                } else {
                    recipesById.put(recipeKey, newRecipe);
                }
            }
        }

        final ImmutableMultimap.Builder<class_3956<?>, class_8786<?>> recipesByTypeBuilder = ImmutableMultimap.builder();
        // byType is derived from the final map and groups each recipe under its own type, so both
        // tables contain exactly the same recipes.
        recipesById.forEach((id, recipe) -> recipesByTypeBuilder.put(recipe.comp_1933().method_17716(), recipe));
        accessibleRecipeMap.recipe_reshaper$setByType(recipesByTypeBuilder.build());

        // Both fields are replaced with immutable maps through the @Mutable setters.
        accessibleRecipeMap.recipe_reshaper$setByKey(ImmutableMap.copyOf(recipesById));
    }
}
