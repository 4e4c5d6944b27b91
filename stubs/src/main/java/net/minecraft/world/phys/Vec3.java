// Stand-in for the host class net.minecraft.world.phys.Vec3.
package net.minecraft.world.phys;

import java.util.Locale;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Vec3 other) {
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public String toString() {
        // Prints two decimals, unlike Minecraft's parenthesised, comma-separated full values.
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }
}
