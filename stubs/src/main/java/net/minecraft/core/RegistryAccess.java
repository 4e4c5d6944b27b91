// Stand-in for the host class net.minecraft.core.RegistryAccess: holds the damage type registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only the damage type registry exists here, so lookupOrThrow throws for any other key;
 * Minecraft's holds many registries.
 */
public final class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        Registry<DamageType> damageTypes = new Registry<>();
        for (String name : List.of("generic", "magic", "fall", "player_attack", "mob_attack", "arrow",
                "in_fire", "lava", "drown", "starve", "cactus", "out_of_world")) {
            damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, name), new DamageType(name));
        }
        registries.put(Registries.DAMAGE_TYPE, damageTypes);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry " + key);
        }
        return (Registry<T>) registry;
    }
}
