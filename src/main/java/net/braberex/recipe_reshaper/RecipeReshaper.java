/*
 * On mod initialization, registers seven built-in resource packs from this mod's own container,
 * each enabled by default. The outer class only holds a logger and the namespace string; the
 * nested Init class is the entry point that does the work.
 */
package net.braberex.recipe_reshaper;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecipeReshaper {
	public static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Used both as the mod id looked up in the loader and as the first argument naming every pack,
	 * so changing it changes both.
	 */
	public static final String NAMESPACE = "recipe_reshaper";

	public static class Init implements ModInitializer {
		public void onInitialize() {
			// If no container is found under NAMESPACE, ifPresent skips the block and no pack is
			// registered, with no error.
			FabricLoader.getInstance().getModContainer(NAMESPACE).ifPresent(container -> {
				// Each call passes a pack name, the container holding the pack files, and
				// DEFAULT_ENABLED so the pack starts active.
				ResourceManagerHelper.registerBuiltinResourcePack(
						new class_2960(NAMESPACE, "2x2_slabs-stairs-blocks"), container,
						ResourcePackActivationType.DEFAULT_ENABLED
				);
				ResourceManagerHelper.registerBuiltinResourcePack(
						new class_2960(NAMESPACE, "2x2_logs_to_wooden_slabs_and_stairs"), container,
						ResourcePackActivationType.DEFAULT_ENABLED
				);
				ResourceManagerHelper.registerBuiltinResourcePack(
						new class_2960(NAMESPACE, "2x2_panes_and_bars"), container,
						ResourcePackActivationType.DEFAULT_ENABLED
				);
				ResourceManagerHelper.registerBuiltinResourcePack(
						new class_2960(NAMESPACE, "2x2_signs"), container,
						ResourcePackActivationType.DEFAULT_ENABLED
				);
				ResourceManagerHelper.registerBuiltinResourcePack(
						new class_2960(NAMESPACE, "more_buttons"), container,
						ResourcePackActivationType.DEFAULT_ENABLED
				);
				ResourceManagerHelper.registerBuiltinResourcePack(
						new class_2960(NAMESPACE, "conflict_resolution"), container,
						ResourcePackActivationType.DEFAULT_ENABLED
				);
				ResourceManagerHelper.registerBuiltinResourcePack(
						new class_2960(NAMESPACE, "fixed_inconsistencies"), container,
						ResourcePackActivationType.DEFAULT_ENABLED
				);
			});

		}
	}
}
