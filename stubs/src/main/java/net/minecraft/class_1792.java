// Stand-in for the game (part of stubs/): Minecraft's Item, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * An item (Item). The item registry ({@link class_7923#field_41178}) makes one per id, the first
 * time the id is named; items compare by identity.
 */
public final class class_1792 {
    /** The id of the empty item, which no ingredient or stack may name. */
    private static final class_2960 AIR = class_2960.method_60655("minecraft", "air");

    /**
     * Reads an item from its id string ({@code "minecraft:stick"} or {@code "stick"}), refusing
     * {@code minecraft:air} (stand-in extra, for the recipe codecs).
     */
    public static final Codec<class_1792> CODEC = class_2960.CODEC.flatXmap(
            id -> AIR.equals(id)
                    ? DataResult.error(() -> "Item must not be minecraft:air")
                    : DataResult.success(class_7923.field_41178.get(id)),
            item -> DataResult.success(class_7923.field_41178.method_10221(item))
    );

    final class_2960 id;
    private final class_6880<class_1792> entry;

    /** Only the item registry makes items. */
    class_1792(final class_2960 id) {
        this.id = id;
        this.entry = class_6880.method_40223(this);
    }

    /** This item's one registry entry (stand-in extra; the game's getRegistryEntry). */
    public class_6880<class_1792> getRegistryEntry() {
        return entry;
    }

    /** The item's id. */
    @Override
    public String toString() {
        return id.toString();
    }
}
