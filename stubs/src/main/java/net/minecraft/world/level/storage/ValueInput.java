// Stand-in for the host class net.minecraft.world.level.storage.ValueInput.
package net.minecraft.world.level.storage;

public interface ValueInput {
    float getFloatOr(String key, float fallback);

    String getStringOr(String key, String fallback);
}
