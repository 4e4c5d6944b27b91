// Stand-in for the host class net.minecraft.world.entity.EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    TRIGGERED,
    COMMAND
}
