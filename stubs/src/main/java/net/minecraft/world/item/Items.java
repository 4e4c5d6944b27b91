// Stand-in for the host class net.minecraft.world.item.Items: items by name; a few are blocks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Items {
    private static final Set<String> BLOCKS = Set.of("stone", "dirt", "cobblestone", "oak_planks", "glass", "sand");
    private static final Map<String, Item> BY_NAME = new HashMap<>();
    public static final Item AIR = byName("air");
    public static final Item PLAYER_HEAD = byName("player_head");

    private Items() {
    }

    public static Item byName(String name) {
        return BY_NAME.computeIfAbsent(name, key -> new Item(key, BLOCKS.contains(key)));
    }
}
