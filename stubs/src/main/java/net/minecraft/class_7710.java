// Stand-in for the game (part of stubs/): Minecraft's CraftingRecipeCategory, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.Codec;

/** A crafting recipe's recipe book category (CraftingRecipeCategory). */
public enum class_7710 implements class_3542 {
    /** BUILDING, {@code "building"}. */
    field_40248("building"),
    /** REDSTONE, {@code "redstone"}. */
    field_40249("redstone"),
    /** EQUIPMENT, {@code "equipment"}. */
    field_40250("equipment"),
    /** MISC, {@code "misc"}. */
    field_40251("misc");

    /** Reads a category from its name (CODEC). */
    public static final Codec<class_7710> field_40252 = class_3542.method_28140(class_7710::values);

    private final String name;

    class_7710(final String name) {
        this.name = name;
    }

    /** The name data writes (asString). */
    @Override
    public String method_15434() {
        return name;
    }
}
