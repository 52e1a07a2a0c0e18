/*
 * Gives read access to the private result and ingredients fields of class_1867. No setter is
 * declared, so neither field can be replaced through this interface.
 */
package net.braberex.recipe_reshaper.mixin.accessor;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1867;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1867.class)
public interface ShapelessRecipeAccessor {
	@Accessor("result")
	class_1799 recipe_reshaper$getResult();

	@Accessor("ingredients")
	List<class_1856> recipe_reshaper$getIngredients();
}
