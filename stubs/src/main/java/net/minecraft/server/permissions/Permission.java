// Stand-in for the host class net.minecraft.server.permissions.Permission: a permission level.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
