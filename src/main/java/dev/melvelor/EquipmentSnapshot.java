package dev.melvelor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.ItemStack;

/**
 * The four armour slots and both hands of a player at one moment. The stacks are copied, so later
 * changes to the live items do not alter the snapshot.
 */
final class EquipmentSnapshot {
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND
    };

    /** Indexed like SLOTS. */
    private final ItemStack[] stacks = new ItemStack[SLOTS.length];

    private EquipmentSnapshot() {
    }

    static EquipmentSnapshot capture(ServerPlayer player) {
        EquipmentSnapshot snapshot = new EquipmentSnapshot();
        for (int index = 0; index < SLOTS.length; index++) {
            snapshot.stacks[index] = player.getItemBySlot(SLOTS[index]).copy();
        }
        return snapshot;
    }

    /**
     * False for a null snapshot, so the first capture always counts as a change.
     */
    boolean sameAs(EquipmentSnapshot other) {
        if (other == null) {
            return false;
        }
        for (int index = 0; index < SLOTS.length; index++) {
            if (!ItemStack.matches(stacks[index], other.stacks[index])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each slot gets its own copy, so one snapshot can dress several shadows.
     */
    void apply(Mannequin mannequin) {
        for (int index = 0; index < SLOTS.length; index++) {
            mannequin.setItemSlot(SLOTS[index], stacks[index].copy());
        }
    }
}
