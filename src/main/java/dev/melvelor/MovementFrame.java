/*
 * Holds a single movement sample: its due tick and sequence, the owning player and layer, the
 * dimension, position, rotations, pose flags and an equipment update.
 */
package dev.melvelor;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A timed movement sample for a particular shadow layer.
 */
record MovementFrame(
        long dueTick,
        long sequence,
        UUID owner,
        int layer,
        ResourceKey<Level> dimension,
        Vec3 position,
        float yaw,
        float pitch,
        float bodyYaw,
        float headYaw,
        Pose pose,
        boolean sneaking,
        boolean sprinting,
        boolean swimming,
        boolean idle,
        EquipmentSnapshot equipmentUpdate
) {
    /**
     * Creates a new key on every call. Because records compare by value, two frames with the same
     * owner and layer give equal keys.
     */
    ShadowKey shadowKey() {
        return new ShadowKey(owner, layer);
    }
}
