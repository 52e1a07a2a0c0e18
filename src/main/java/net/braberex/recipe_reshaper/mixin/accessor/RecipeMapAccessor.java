/*
 * Gives read and write access to the byType multimap and byKey map of class_10289. The setters
 * carry @Mutable, which lets them assign fields that would otherwise be final.
 */
package net.braberex.recipe_reshaper.mixin.accessor;

import com.google.common.collect.Multimap;

import java.util.Map;

import net.minecraft.class_10289;
import net.minecraft.class_1860;
import net.minecraft.class_3956;
import net.minecraft.class_5321;
import net.minecraft.class_8786;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10289.class)
public interface RecipeMapAccessor {
    @Accessor("byType")
    Multimap<class_3956<?>, class_8786<?>> recipe_reshaper$getByType();

    @Accessor("byType")
    @Mutable
    void recipe_reshaper$setByType(Multimap<class_3956<?>, class_8786<?>> byType);

    /**
     * The reload hook reads byKey to check every recipe, then replaces both tables with the
     * setters.
     */
    @Accessor("byKey")
    Map<class_5321<class_1860<?>>, class_8786<?>> recipe_reshaper$getByKey();

    @Accessor("byKey")
    @Mutable
    void recipe_reshaper$setByKey(Map<class_5321<class_1860<?>>, class_8786<?>> byKey);
}
