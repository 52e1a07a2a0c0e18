// Stand-in for the game (part of stubs/): Minecraft's ShapelessRecipe, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** A shapeless crafting recipe (ShapelessRecipe): ingredients in any slots and a result. */
public class class_1867 implements class_3955 {
    /** 1 to 9 ingredients. */
    private static final Codec<List<class_1856>> INGREDIENTS_CODEC = class_1856.field_46095.listOf().validate(list -> {
        if (list.isEmpty()) {
            return DataResult.error(() -> "No ingredients for shapeless recipe");
        }
        if (list.size() > 9) {
            return DataResult.error(() -> "Too many ingredients for shapeless recipe. The maximum is: 9");
        }
        return DataResult.success(list);
    });

    /**
     * Reads a {@code minecraft:crafting_shapeless} recipe: {@code "group"} (default empty),
     * {@code "category"} (default misc), {@code "result"}, {@code "ingredients"} (stand-in extra;
     * the game's Serializer CODEC).
     */
    public static final MapCodec<class_1867> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(class_1867::getGroup),
            class_7710.field_40252.optionalFieldOf("category", class_7710.field_40251).forGetter(class_1867::getCategory),
            class_1799.CODEC.fieldOf("result").forGetter(class_1867::getResult),
            INGREDIENTS_CODEC.fieldOf("ingredients").forGetter(class_1867::getIngredients)
    ).apply(instance, class_1867::new));

    private final String group;
    private final class_7710 category;
    private final class_1799 result;
    private final List<class_1856> ingredients;

    /** A shapeless recipe making {@code result} from {@code ingredients}. */
    public class_1867(final String group, final class_7710 category, final class_1799 result, final List<class_1856> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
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

    /** The ingredients, in the order written (stand-in extra, for the server start's listing). */
    public List<class_1856> getIngredients() {
        return ingredients;
    }
}
