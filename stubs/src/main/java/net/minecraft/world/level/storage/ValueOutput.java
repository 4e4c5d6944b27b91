// Stand-in for the host class net.minecraft.world.level.storage.ValueOutput.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putFloat(String key, float value);

    void putString(String key, String value);
}
