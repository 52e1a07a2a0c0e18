// Stand-in for the game (part of stubs/): Minecraft's Registries, under its intermediary name.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The game's registries (Registries); only the items here. */
public final class class_7923 {
    /** The item registry (ITEM): it makes the item of an id the first time the id is named. */
    public static final class_2378<class_1792> field_41178 = new ItemRegistry();

    private class_7923() {
    }

    /** One item per id, made on first use. */
    private static final class ItemRegistry implements class_2378<class_1792> {
        private final Map<class_2960, class_1792> items = new ConcurrentHashMap<>();

        /** The id the item was made for. */
        @Override
        public class_2960 method_10221(final class_1792 item) {
            return item.id;
        }

        /** The item of {@code id}, made now if it is the first time. */
        @Override
        public class_1792 get(final class_2960 id) {
            // The game's item registry returns air for unknown ids.
            return items.computeIfAbsent(id, class_1792::new);
        }
    }
}
