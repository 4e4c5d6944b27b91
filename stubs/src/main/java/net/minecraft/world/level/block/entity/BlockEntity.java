// Stand-in for the host class net.minecraft.world.level.block.entity.BlockEntity; no block here has one.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
