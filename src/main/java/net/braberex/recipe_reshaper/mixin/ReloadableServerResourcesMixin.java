/*
 * Adds a reshaper data manager, loaded from the "recipe_reshapers" data directory, to server
 * resource reloading, and uses it to rewrite the loaded recipe set. The manager is built at the
 * end of construction and inserted into the reload listener list directly ahead of the recipe
 * manager. After components and static registry tags are updated, every loaded recipe is passed to
 * the manager to check. Each recipe type's recipes are then replaced by the manager's generated
 * set, and fresh by-type and by-key maps are installed in the recipe manager.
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

import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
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

@Mixin(value = ReloadableServerResources.class, priority = 250)
abstract class ReloadableServerResourcesMixin {
    /**
     * Created in the constructor and shared by the listener list and the post-tag rewrite, so both
     * see the same loaded reshaper data.
     */
    @Unique
    private Reshaper.Data.Manager reshaperManager;

    @Shadow @Final private RecipeManager recipes;

    @Unique
    private static RecipeHolder<?> withTypeSuffixedId(RecipeHolder<?> recipe) {
        ResourceKey<Recipe<?>> oldKey = recipe.id();
        Identifier newId = oldKey.identifier().withSuffix("_" + recipe.value().getType());
        return new RecipeHolder<>(ResourceKey.create(oldKey.registryKey(), newId), recipe.value());
    }

    /**
     * Injected at TAIL so the field is set before anything can ask this object for its listeners.
     */
    @Inject(
            method = "<init>",
            at = @At("TAIL")
    )
    private void initFields(
            LayeredRegistryAccess<RegistryLayer> fullLayers,
            HolderLookup.Provider loadingContext,
            FeatureFlagSet enabledFeatures,
            Commands.CommandSelection commandSelection,
            List<Registry.PendingTags<?>> postponedTags,
            PermissionSet functionCompilationPermissions,
            List<DataComponentInitializers.PendingComponents<?>> newComponents,
            CallbackInfo ci
    ) {
        this.reshaperManager = new Reshaper.Data.Manager(
                loadingContext,
                Reshaper.Data.CODEC,
                "recipe_reshapers"
        );
    }

    @SuppressWarnings("MixinAnnotationTarget")
    @ModifyReturnValue(
            method = "listeners",
            at = @At("RETURN")
    )
    private List<PreparableReloadListener> addReshaperManagerPreRecipes(List<PreparableReloadListener> reloaders) {
        // Works on a copy because the returned list may be immutable, then returns an immutable
        // copy in the same way.
        ArrayList<PreparableReloadListener> mutableReloaders = new ArrayList<>(reloaders);

        // Fast path for the usual layout where the recipe manager sits at index 2; inserting there
        // shifts it to 3 and puts the reshaper manager directly before it.
        if (reloaders.get(2) == this.recipes) {
            mutableReloaders.add(2, this.reshaperManager);
            return List.copyOf(mutableReloaders);
        }

        // Fallback scan, comparing by identity, for any other listener order.
        for (int i = 0; i < mutableReloaders.size(); i++) {
            if (mutableReloaders.get(i) == this.recipes) {
                mutableReloaders.add(i, this.reshaperManager);
                return List.copyOf(mutableReloaders);
            }
        }

        // With no recipe manager in the list there is nowhere to anchor the reshaper manager, so
        // reloading fails here.
        throw new IllegalStateException("Could not find recipe manager!");
    }

    @Inject(
            method = "updateComponentsAndStaticRegistryTags",
            at = @At("TAIL")
    )
    private void postTagUpdate(CallbackInfo ci) {
        RecipeMapAccessor accessibleRecipeMap = (RecipeMapAccessor) ((RecipeManagerAccessor) this.recipes)
                .recipe_reshaper$getRecipes();

        // Every recipe is checked before any type is rewritten, so the checks see the set as
        // loaded.
        accessibleRecipeMap.recipe_reshaper$getByKey().forEach((key, recipe) ->
                this.reshaperManager.checkRecipe(recipe)
        );

        final var typedRecipes = accessibleRecipeMap.recipe_reshaper$getByType();
        // Sized at 1.5 times the total recipe count; for example, 1000 recipes give an initial
        // capacity of 1500.
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> allRecipesByKey = new HashMap<>((int) (typedRecipes.size() * 1.5));

        for (var entry : typedRecipes.asMap().entrySet()) {
            RecipeType<?> type = entry.getKey();
            Collection<RecipeHolder<?>> recipes = entry.getValue();
            // Returns the recipes this type should keep, after the manager has removed and added
            // recipes.
            Iterable<RecipeHolder<?>> newRecipes = reshaperManager.generateAndRemoveRecipes(type, recipes);
            for (RecipeHolder<?> newRecipe : newRecipes) {
                ResourceKey<Recipe<?>> recipeKey = newRecipe.id();
                // Example: two recipes with id x:y, of types A and B, end up under x:y_A and
                // x:y_B, with the string forms of A and B used as the suffixes. A third x:y
                // arriving later finds no entry under x:y and is stored without a suffix.
                if (allRecipesByKey.containsKey(recipeKey)) {
                    // id clash across types: give both recipes type-suffixed ids
                    RecipeHolder<?> conflict = allRecipesByKey.remove(recipeKey);
                    RecipeHolder<?> uniqueConflictRecipe = withTypeSuffixedId(conflict);
                    allRecipesByKey.put(uniqueConflictRecipe.id(), uniqueConflictRecipe);
                    RecipeHolder<?> uniqueNewRecipe = withTypeSuffixedId(newRecipe);
                    allRecipesByKey.put(uniqueNewRecipe.id(), uniqueNewRecipe);
                } else {
                    allRecipesByKey.put(recipeKey, newRecipe);
                }
            }
        }

        ImmutableMultimap.Builder<RecipeType<?>, RecipeHolder<?>> recipesByTypeBuilder = ImmutableMultimap.builder();
        // Groups each recipe by its own getType rather than by the bucket it came from.
        for (RecipeHolder<?> recipe : allRecipesByKey.values()) {
            recipesByTypeBuilder.put(recipe.value().getType(), recipe);
        }

        // Both maps are built from allRecipesByKey, so the by-type and by-key views hold the same
        // recipes.
        accessibleRecipeMap.recipe_reshaper$setByType(recipesByTypeBuilder.build());
        accessibleRecipeMap.recipe_reshaper$setByKey(ImmutableMap.copyOf(allRecipesByKey));
    }
}
