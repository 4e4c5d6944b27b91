/*
 * Hooks Fabric server events so that what a real player does, whether breaking, using a block,
 * item or entity, attacking, shooting, or taking damage, becomes an EchoAction and goes to
 * MelveLorMod.SCHEDULER. Each action carries a PlayerSnapshot taken at that moment, and targets
 * are saved as positions, hit data or bounding boxes rather than as the entities themselves. A
 * player's death goes to MelveLorMod.RUNS and clears that player's pending damage echoes. A
 * disconnect drops the player's movement state by UUID. register is the single entry point, and
 * every other method serves its lambdas.
 */
package dev.melvelor;

import java.util.Optional;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Turns a real player's actions into EchoActions and hands them to the scheduler, which checks
 * capture and the event toggles. Fake players, the replaying one among them, are never recorded.
 * Every callback returns PASS, so the game goes on as before.
 */
final class EchoRecorder {
    private EchoRecorder() {
    }

    /**
     * Each call adds one more listener to every event, so a second call would schedule each action
     * twice.
     */
    static void register() {
        // AFTER runs only once the block is actually gone, so a cancelled break is never recorded;
        // the main hand is snapshotted because the callback gives no hand.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) ->
                realPlayer(player).ifPresent(owner -> schedule(owner, new EchoAction.BlockBreak(
                        level.dimension(), snapshot(owner, InteractionHand.MAIN_HAND), pos))));
        // The hit result is copied field by field into a BlockHitSnapshot, so the replay aims at
        // the same location, face and block position even after the original hit object is gone.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            realPlayer(player).ifPresent(owner -> schedule(owner, new EchoAction.BlockUse(
                    level.dimension(), snapshot(owner, hand), new EchoAction.BlockHitSnapshot(hit.getLocation(),
                    hit.getDirection(), hit.getBlockPos(), hit.isInside(), hit.isWorldBorderHit()))));
            return InteractionResult.PASS;
        });
        // Only the target's bounding box is stored, so the replay hits whatever stands in that
        // area when it is due, not necessarily the same entity.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            realPlayer(player).ifPresent(owner -> schedule(owner, new EchoAction.Attack(
                    level.dimension(), snapshot(owner, hand), entity.getBoundingBox())));
            return InteractionResult.PASS;
        });
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            realPlayer(player).ifPresent(owner -> schedule(owner, new EchoAction.EntityUse(
                    level.dimension(), snapshot(owner, hand), entity.getBoundingBox())));
            return InteractionResult.PASS;
        });
        // The item is not stored separately; it is whatever the snapshot reads from the given hand
        // at the moment of use.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            realPlayer(player).ifPresent(owner -> schedule(owner, new EchoAction.ItemUse(
                    level.dimension(), snapshot(owner, hand))));
            return InteractionResult.PASS;
        });
        // The saved data keeps the projectile's position, motion and rotation for the replay.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // ENTITY_LOAD fires for every entity added to any level, so the instanceof check
            // limits recording to projectiles.
            if (entity instanceof Projectile projectile) {
                // getOwner can be null, for example for a projectile fired by a dispenser;
                // realPlayer turns null into an empty Optional, so nothing is scheduled.
                realPlayer(projectile.getOwner()).ifPresent(owner -> {
                    // The registry-aware output lets registry-backed fields serialise, and the
                    // DISCARDING reporter drops any problems met while saving instead of failing.
                    TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
                    projectile.saveWithoutId(output);
                    schedule(owner, new EchoAction.ProjectileSpawn(level.dimension(), snapshot(owner, InteractionHand.MAIN_HAND),
                            projectile.position(), projectile.getType(), output.buildResult()));
                });
            }
        });
        // The level comes from the owner because this callback has none; damageTaken is the amount
        // after reductions, and a damage type held without a key is recorded as GENERIC.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) ->
                realPlayer(entity).ifPresent(owner -> schedule(owner, new EchoAction.DamageTaken(
                        owner.level().dimension(), snapshot(owner, InteractionHand.MAIN_HAND),
                        source.typeHolder().unwrapKey().orElse(DamageTypes.GENERIC), damageTaken))));
        // Pending damage echoes are dropped on death, so the respawned player is not hurt again by
        // damage from the previous life.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> realPlayer(entity).ifPresent(owner -> {
            MelveLorMod.RUNS.playerDied(owner);
            MelveLorMod.SCHEDULER.clearDamageFor(owner.getUUID());
        }));
        // No real-player check is made here, so the movement state of any disconnecting
        // connection's player is dropped by UUID.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                MelveLorMod.MOVEMENT.playerLeft(handler.player.getUUID()));
    }

    /**
     * The held item is the one in the given hand; the game type is the player's own.
     */
    static EchoAction.PlayerSnapshot snapshot(ServerPlayer player, InteractionHand hand) {
        // Position, both rotations, sneaking and game mode are read at capture time, so the replay
        // reproduces the pose and not the later state.
        return new EchoAction.PlayerSnapshot(player.getUUID(), player.position(), player.getYRot(), player.getXRot(),
                player.isShiftKeyDown(), player.gameMode.getGameModeForPlayer(), hand, player.getItemInHand(hand));
    }

    /**
     * A FakePlayer is also a ServerPlayer, so it has to be excluded explicitly; otherwise the
     * replaying player's actions would be scheduled again and echo forever.
     */
    private static Optional<ServerPlayer> realPlayer(Entity entity) {
        return entity instanceof ServerPlayer player && !(player instanceof FakePlayer)
                ? Optional.of(player)
                : Optional.empty();
    }

    /**
     * The server comes from the player's level; the scheduler decides whether the action is kept
     * or discarded.
     */
    private static void schedule(ServerPlayer player, EchoAction action) {
        MelveLorMod.SCHEDULER.schedule(player.level().getServer(), action);
    }
}
