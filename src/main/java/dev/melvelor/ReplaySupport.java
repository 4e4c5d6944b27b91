/*
 * Static helpers for replays. One builds a fake player that takes a recorded player's place, one
 * picks the entity an echoed action hits, and the rest play the REVERSE_PORTAL particles and
 * amethyst sounds for echo, warning, trail, fracture, instability, phase-change and paradox
 * moments. The effect helpers differ only in particle count, spread, speed, sound, volume and
 * pitch.
 */
package dev.melvelor;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ReplaySupport {
    private ReplaySupport() {
    }

    /**
     * Builds a name-based UUID from "melvelor:" plus the owner, so the same owner always gets the
     * same fake profile. The fake player is then moved, turned, set to sneak or not, and given the
     * snapshot's game mode.
     */
    static FakePlayer preparePlayer(ServerLevel level, EchoAction.PlayerSnapshot snapshot) {
        UUID fakeId = UUID.nameUUIDFromBytes(("melvelor:" + snapshot.owner()).getBytes(StandardCharsets.UTF_8));
        FakePlayer fakePlayer = FakePlayer.get(level, new GameProfile(fakeId, "MelveLor"));
        fakePlayer.absSnapTo(snapshot.position().x, snapshot.position().y, snapshot.position().z, snapshot.yaw(), snapshot.pitch());
        fakePlayer.setShiftKeyDown(snapshot.sneaking());

        // Start with empty hands, then place only the snapshot's held item.
        fakePlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        fakePlayer.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // Gives the fake player a copy of the held item, so anything done to its stack does not
        // change the snapshot.
        fakePlayer.setItemInHand(snapshot.hand(), snapshot.heldItem().copy());
        fakePlayer.gameMode.changeGameModeForPlayer(snapshot.gameType());
        return fakePlayer;
    }

    /**
     * Grows the box by 0.25 on every side and keeps living, pickable entities that are neither
     * fake players nor mannequins. It returns the one nearest the box centre by squared distance,
     * or an empty Optional if none is found.
     */
    static Optional<Entity> findTarget(ServerLevel level, Entity excluded, AABB area) {
        Vec3 origin = area.getCenter();
        return level.getEntities(excluded, area.inflate(0.25), entity -> entity.isAlive()
                        && entity.isPickable()
                        && !(entity instanceof FakePlayer)
                        && !(entity instanceof Mannequin))
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(origin)));
    }

    /**
     * Sends 18 particles 0.8 blocks above the position and plays the resonate sound at volume
     * 0.65.
     */
    static void playEchoEffect(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 0.8D, position.z, 18, 0.35D, 0.55D, 0.35D, 0.04D);
        level.playSound(null, position.x, position.y, position.z,
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.65F, 1.35F);
    }


    /**
     * A quieter, higher-pitched version of the echo effect: 8 particles with a narrower spread and
     * the chime sound.
     */
    static void playWarningEffect(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 0.8D, position.z,
                8, 0.2D, 0.35D, 0.2D, 0.015D);
        level.playSound(null, position.x, position.y, position.z,
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35F, 1.75F);
    }

    /**
     * Sends a single particle and plays no sound.
     */
    static void playMovementTrail(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 0.8D, position.z,
                1, 0.08D, 0.15D, 0.08D, 0.005D);
    }

    static void playFractureEffect(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 0.8D, position.z,
                14, 0.30D, 0.55D, 0.30D, 0.08D);
        level.playSound(null, position.x, position.y, position.z,
                SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.45F, 1.60F);
    }

    /**
     * The severe form uses 24 particles with a wider spread and a louder, lower-pitched sound; the
     * mild form uses 10 particles.
     */
    static void playInstabilityEffect(ServerLevel level, Vec3 position, boolean severe) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 0.9D, position.z,
                severe ? 24 : 10, severe ? 0.65D : 0.35D, 0.7D, severe ? 0.65D : 0.35D, severe ? 0.08D : 0.025D);
        level.playSound(null, position.x, position.y, position.z,
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, severe ? 0.80F : 0.35F, severe ? 0.70F : 1.15F);
    }

    /**
     * CONVERGENCE and COMPLETE count as severe and get 80 particles instead of 36. COMPLETE uses
     * the cluster-break sound, and CONVERGENCE gets the lowest pitch, 0.55.
     */
    static void playPhaseChangeEffect(ServerLevel level, Vec3 position, TimelinePhase phase) {
        boolean severe = phase == TimelinePhase.CONVERGENCE || phase == TimelinePhase.COMPLETE;
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 1.0D, position.z,
                severe ? 80 : 36, 0.80D, 1.00D, 0.80D, severe ? 0.16D : 0.09D);
        level.playSound(null, position.x, position.y, position.z,
                phase == TimelinePhase.COMPLETE ? SoundEvents.AMETHYST_CLUSTER_BREAK : SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, severe ? 1.0F : 0.65F,
                phase == TimelinePhase.CONVERGENCE ? 0.55F : 0.90F);
    }

    /**
     * Sends 42 fast particles with a wide spread and plays a loud, low cluster-break sound.
     */
    static void playParadoxEffect(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, position.x, position.y + 0.9D, position.z,
                42, 0.55D, 0.75D, 0.55D, 0.18D);
        level.playSound(null, position.x, position.y, position.z,
                SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.9F, 0.55F);
    }
}
