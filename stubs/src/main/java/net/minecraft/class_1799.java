// Stand-in for the game (part of stubs/): Minecraft's ItemStack, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** An item stack (ItemStack): a count of one item. */
public final class class_1799 {
    /**
     * Reads a stack as recipe results are written, {@code {"id": "minecraft:oak_slab", "count": 6}},
     * the count 1 to 99 and 1 when absent (stand-in extra, for the recipe codecs).
     */
    public static final Codec<class_1799> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_1792.CODEC.fieldOf("id").forGetter(class_1799::method_7909),
            class_5699.method_48766(1, 99).optionalFieldOf("count", 1).forGetter(class_1799::method_7947)
    ).apply(instance, class_1799::new));

    private final class_1792 item;
    /**
     * Final in this stub, unlike the game's ItemStack, which is mutable (setCount, increment).
     */
    private final int count;

    /** A stack of {@code count} of {@code item}. */
    public class_1799(final class_1792 item, final int count) {
        this.item = item;
        this.count = count;
    }

    /** The count (getCount). */
    public int method_7947() {
        return count;
    }

    /** The item (getItem). */
    public class_1792 method_7909() {
        return item;
    }

    /** {@code count item}, e.g. {@code 6 minecraft:oak_slab}. */
    @Override
    public String toString() {
        return count + " " + item;
    }
}
