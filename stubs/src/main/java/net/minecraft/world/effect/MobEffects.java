// Stand-in for the host class net.minecraft.world.effect.MobEffects.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Only nausea and slowness exist here.
 */
public final class MobEffects {
    public static final Holder<MobEffect> NAUSEA = effect("nausea");
    public static final Holder<MobEffect> SLOWNESS = effect("slowness");

    private MobEffects() {
    }

    private static Holder<MobEffect> effect(String name) {
        return new Holder.Reference<>(ResourceKey.create(Registries.MOB_EFFECT, name), new MobEffect(name));
    }
}
