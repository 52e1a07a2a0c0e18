// Stand-in for the game (part of stubs/): Minecraft's CraftingRecipe, under its intermediary name.
package net.minecraft;

/** A crafting recipe (CraftingRecipe), of type {@link class_3956#field_17545}. */
public interface class_3955 extends class_1860<Object> {
    /** Always the crafting type (getType). */
    @Override
    default class_3956<class_3955> method_17716() {
        return class_3956.field_17545;
    }

    /** The recipe book category (stand-in extra; the game's getCategory). */
    class_7710 getCategory();

    /** What the recipe makes (stand-in extra, for the server start's listing). */
    class_1799 getResult();
}
