/*
 * Exposes the private result field of class_1869 for reading only; no setter is declared.
 */
package net.braberex.recipe_reshaper.mixin.accessor;

import net.minecraft.class_1799;
import net.minecraft.class_1869;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1869.class)
public interface ShapedRecipeAccessor {
	@Accessor("result")
	class_1799 recipe_reshaper$getResult();
}
