// Stand-in for the host class net.minecraft.world.damagesource.DamageTypes.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Only three of the game's damage types exist here.
 */
public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = ResourceKey.create(Registries.DAMAGE_TYPE, "generic");
    public static final ResourceKey<DamageType> MAGIC = ResourceKey.create(Registries.DAMAGE_TYPE, "magic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = ResourceKey.create(Registries.DAMAGE_TYPE, "player_attack");

    private DamageTypes() {
    }
}
