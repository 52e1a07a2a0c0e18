package net.braberex.recipe_reshaper.mixin.accessor;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.class_8957;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the game's codec of shaped pattern rows (1 to 3 rows of equal width 1 to 3), so reshaper
 * patterns are checked as recipe patterns are.
 */
@Mixin(class_8957.class_8958.class)
public interface ShapedRecipePatterDataAccessor {
	@Accessor("PATTERN_CODEC")
	static Codec<List<String>> recipe_reshaper$getPATTERN_CODEC() {
		// Mixin replaces this body with a read of the field, so the throw runs only if the
		// accessor was not applied.
		throw new AssertionError();
	}
}
