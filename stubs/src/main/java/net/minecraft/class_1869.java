// Stand-in for the game (part of stubs/): Minecraft's ShapedRecipe, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

/** A shaped crafting recipe (ShapedRecipe): a grid of ingredients and a result. */
public class class_1869 implements class_3955 {
    /**
     * Reads a {@code minecraft:crafting_shaped} recipe: {@code "group"} (default empty),
     * {@code "category"} (default misc), {@code "key"}, {@code "pattern"}, {@code "result"}
     * (stand-in extra; the game's Serializer CODEC).
     */
    public static final MapCodec<class_1869> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(class_1869::getGroup),
            class_7710.field_40252.optionalFieldOf("category", class_7710.field_40251).forGetter(class_1869::getCategory),
            class_8957.CODEC.forGetter(recipe -> recipe.raw),
            class_1799.CODEC.fieldOf("result").forGetter(class_1869::getResult)
    ).apply(instance, class_1869::new));

    /**
     * The game's shaped recipe also reads "show_notification" (default true); this stub ignores
     * that key, so it is neither checked nor kept.
     */
    private final String group;
    private final class_7710 category;
    private final class_8957 raw;
    private final class_1799 result;

    /** A shaped recipe making {@code result} from the grid {@code raw}. */
    public class_1869(final String group, final class_7710 category, final class_8957 raw, final class_1799 result) {
        this.group = group;
        this.category = category;
        this.raw = raw;
        this.result = result;
    }

    /** The grid's width (getWidth). */
    public int method_8150() {
        return raw.width();
    }

    /** The grid's height (getHeight). */
    public int method_8158() {
        return raw.height();
    }

    /** The grid's slots, row-major, empty for an empty slot (getIngredients). */
    public List<Optional<class_1856>> method_61693() {
        return raw.ingredients();
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public class_7710 getCategory() {
        return category;
    }

    @Override
    public class_1799 getResult() {
        return result;
    }
}
