// Stand-in for the host class net.minecraft.core.Registry: values by key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();

    /**
     * A repeated key silently replaces the entry here; Minecraft's registry throws instead.
     */
    public void register(ResourceKey<T> key, T value) {
        entries.put(key, new Holder.Reference<>(key, value));
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(entries.get(key));
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing key " + key));
    }
}
