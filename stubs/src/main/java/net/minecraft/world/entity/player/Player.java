// Stand-in for the host class net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(EntityTypes.PLAYER, level);
        this.profile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.name());
    }

    public abstract boolean isSpectator();

    @Override
    public boolean isPickable() {
        return super.isPickable() && !isSpectator();
    }

    /** A bare-handed hit: one point of damage. */
    public void attack(Entity target) {
        System.out.println("[world] " + profile.name() + " attacks #" + target.getId() + " " + target.getType());
        if (target instanceof LivingEntity living) {
            // Fixed one point of damage, unlike Minecraft, which derives it from attack attributes
            // and the held weapon.
            living.hurtServer((ServerLevel) level, damageSources().playerAttack(this), 1.0F);
        }
    }

    public InteractionResult interactOn(Entity target, InteractionHand hand, Vec3 location) {
        System.out.println("[world] " + profile.name() + " interacts with #" + target.getId() + " " + target.getType());
        // Always succeeds without asking the target, unlike Minecraft.
        return InteractionResult.SUCCESS;
    }
}
