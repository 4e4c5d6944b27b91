// Stand-in for the host class net.minecraft.world.item.ItemStack: an item and its components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.item == second.item && first.components.equals(second.components);
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        // Emptiness here depends on the item only; this stub keeps no count, while Minecraft also
        // counts a zero-size stack as empty.
        return item == Items.AIR;
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
