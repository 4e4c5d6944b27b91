// Stand-in for the host class net.minecraft.world.entity.Relative.
package net.minecraft.world.entity;

public enum Relative {
}
