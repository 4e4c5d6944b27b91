/*
 * Describes each kind of recorded player action as an immutable record that holds the dimension, a
 * snapshot of the acting player and whatever target data that kind needs, and can later re-perform
 * the action through replay(ServerLevel). Most replays get a FakePlayer from
 * ReplaySupport.preparePlayer and drive its game mode or attack and interaction calls.
 * ProjectileSpawn instead rebuilds an entity from saved NBT, and DamageTaken hurts the real online
 * owner. Compact constructors copy mutable inputs such as item stacks, block positions and tags,
 * so later changes to the caller's objects don't alter a stored action.
 */
package dev.melvelor;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public sealed interface EchoAction permits
    EchoAction.BlockBreak,
    EchoAction.BlockUse,
    EchoAction.Attack,
    EchoAction.EntityUse,
    EchoAction.ItemUse,
    EchoAction.ProjectileSpawn,
    EchoAction.DamageTaken {

    ResourceKey<Level> dimension();

    Vec3 origin();

    EchoEventType eventType();

    /**
     * Returns nothing, so a missing target, a refused action or an offline owner ends the replay
     * silently.
     */
    void replay(ServerLevel level);

    /**
     * Every permitted record overrides this with its recorded player, so null is only the
     * interface's own fallback.
     */
    default PlayerSnapshot ghostPlayer() {
        return null;
    }

    default BlockPos originBlock() {
        return BlockPos.containing(origin());
    }

    /**
     * Defaults to the block containing origin(); BlockBreak, BlockUse, Attack, EntityUse and
     * ProjectileSpawn return their target's block instead, so only ItemUse and DamageTaken keep
     * the player's own block.
     */
    default BlockPos loadCheckBlock() {
        return originBlock();
    }

    default boolean requiresLoadedChunk() {
        return true;
    }

    record PlayerSnapshot(
        UUID owner,
        Vec3 position,
        float yaw,
        float pitch,
        boolean sneaking,
        GameType gameType,
        InteractionHand hand,
        ItemStack heldItem) {

        /**
         * Copying means later changes to the live stack don't alter the recording; a null heldItem
         * fails here with a NullPointerException.
         */
        public PlayerSnapshot {
            heldItem = heldItem.copy();
        }
    }

    record BlockHitSnapshot(
        Vec3 location,
        Direction direction,
        BlockPos position,
        boolean inside,
        boolean worldBorderHit) {

        /**
         * A mutable BlockPos reused by the caller would otherwise shift the stored hit position.
         */
        public BlockHitSnapshot {
            position = position.immutable();
        }

        /**
         * Builds a new hit result on each call from the stored fields, so separate replays never
         * share one instance.
         */
        BlockHitResult rebuild() {
            return new BlockHitResult(location, direction, position, inside, worldBorderHit);
        }
    }

    record BlockBreak(ResourceKey<Level> dimension, PlayerSnapshot player, BlockPos position) implements EchoAction {
        public BlockBreak {
            position = position.immutable();
        }

        @Override
        public Vec3 origin() {
            return player.position();
        }

        @Override
        public EchoEventType eventType() {
            return EchoEventType.BLOCK_BREAK;
        }

        @Override
        public PlayerSnapshot ghostPlayer() {
            return player;
        }

        @Override
        public BlockPos loadCheckBlock() {
            return position;
        }

        @Override
        public void replay(ServerLevel level) {
            FakePlayer fake = ReplaySupport.preparePlayer(level, player);
            // destroyBlock reports whether the block was actually removed, so the statistic counts
            // only successful breaks.
            if (fake.gameMode.destroyBlock(position)) {
                MelveLorMod.STATS.blockBroken();
            }
        }
    }

    record BlockUse(ResourceKey<Level> dimension, PlayerSnapshot player, BlockHitSnapshot hit) implements EchoAction {
        @Override
        public Vec3 origin() {
            return player.position();
        }

        @Override
        public EchoEventType eventType() {
            return EchoEventType.BLOCK_USE;
        }

        @Override
        public PlayerSnapshot ghostPlayer() {
            return player;
        }

        @Override
        public BlockPos loadCheckBlock() {
            return hit.position();
        }

        @Override
        public void replay(ServerLevel level) {
            FakePlayer fake = ReplaySupport.preparePlayer(level, player);
            // The stack comes from the prepared fake player's recorded hand, not straight from the
            // snapshot's heldItem.
            ItemStack stack = fake.getItemInHand(player.hand());
            fake.gameMode.useItemOn(fake, level, stack, player.hand(), hit.rebuild());
        }
    }

    record Attack(ResourceKey<Level> dimension, PlayerSnapshot player, AABB targetArea) implements EchoAction {
        @Override
        public Vec3 origin() {
            return player.position();
        }

        @Override
        public EchoEventType eventType() {
            return EchoEventType.ATTACK;
        }

        @Override
        public PlayerSnapshot ghostPlayer() {
            return player;
        }

        @Override
        public BlockPos loadCheckBlock() {
            // Uses the centre of the recorded area; for an area spanning 0 to 2 on each axis the
            // centre is (1, 1, 1), which lies in block (1, 1, 1).
            return BlockPos.containing(targetArea.getCenter());
        }

        @Override
        public void replay(ServerLevel level) {
            FakePlayer fake = ReplaySupport.preparePlayer(level, player);
            // When findTarget yields no entity in the area, nothing is attacked.
            ReplaySupport.findTarget(level, fake, targetArea).ifPresent(fake::attack);
        }
    }

    record EntityUse(ResourceKey<Level> dimension, PlayerSnapshot player, AABB targetArea) implements EchoAction {
        @Override
        public Vec3 origin() {
            return player.position();
        }

        @Override
        public EchoEventType eventType() {
            return EchoEventType.ENTITY_USE;
        }

        @Override
        public PlayerSnapshot ghostPlayer() {
            return player;
        }

        @Override
        public BlockPos loadCheckBlock() {
            return BlockPos.containing(targetArea.getCenter());
        }

        @Override
        public void replay(ServerLevel level) {
            FakePlayer fake = ReplaySupport.preparePlayer(level, player);
            ReplaySupport.findTarget(level, fake, targetArea)
                .ifPresent(target -> fake.interactOn(target, player.hand(), target.getBoundingBox().getCenter()));
        }
    }

    record ItemUse(ResourceKey<Level> dimension, PlayerSnapshot player) implements EchoAction {
        @Override
        public Vec3 origin() {
            return player.position();
        }

        @Override
        public EchoEventType eventType() {
            return EchoEventType.ITEM_USE;
        }

        @Override
        public PlayerSnapshot ghostPlayer() {
            return player;
        }

        @Override
        public void replay(ServerLevel level) {
            FakePlayer fake = ReplaySupport.preparePlayer(level, player);
            ItemStack stack = fake.getItemInHand(player.hand());
            // Without a loadCheckBlock override, this action is checked at the block containing
            // the player's recorded position.
            fake.gameMode.useItem(fake, level, stack, player.hand());
        }
    }

    record ProjectileSpawn(
        ResourceKey<Level> dimension,
        PlayerSnapshot player,
        Vec3 projectileOrigin,
        EntityType<?> type,
        CompoundTag entityData) implements EchoAction {

        public ProjectileSpawn {
            // The caller keeps its own tag, so later edits to it don't change what this record
            // spawns.
            entityData = entityData.copy();
        }

        @Override
        public Vec3 origin() {
            return player.position();
        }

        @Override
        public EchoEventType eventType() {
            return EchoEventType.PROJECTILE;
        }

        @Override
        public BlockPos loadCheckBlock() {
            return BlockPos.containing(projectileOrigin);
        }

        @Override
        public PlayerSnapshot ghostPlayer() {
            return player;
        }

        @Override
        public void replay(ServerLevel level) {
            // Recreate the projectile from its saved NBT, under a fresh UUID.
            ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), entityData.copy());
            // create yields an empty Optional when no entity can be built from the tag, and then
            // nothing spawns.
            EntityType.create(type, input, level, EntitySpawnReason.TRIGGERED).ifPresent(entity -> {
                entity.setUUID(UUID.randomUUID());
                level.addFreshEntity(entity);
            });
        }
    }

    record DamageTaken(ResourceKey<Level> dimension, PlayerSnapshot player, ResourceKey<DamageType> damageType, float amount) implements EchoAction {
        public DamageTaken {
            // NaN, infinities and negatives are stored as 0; for example, -3.5F becomes 0.0F, and
            // replay then returns early for it.
            if (!Float.isFinite(amount) || amount < 0.0F) {
                amount = 0.0F;
            }
        }

        @Override
        public Vec3 origin() {
            return player.position();
        }

        @Override
        public EchoEventType eventType() {
            return EchoEventType.DAMAGE_TAKEN;
        }

        @Override
        public PlayerSnapshot ghostPlayer() {
            return player;
        }

        @Override
        public boolean requiresLoadedChunk() {
            // Damage goes to the owner wherever they are, so the recorded chunk need not be loaded.
            return false;
        }

        @Override
        public void replay(ServerLevel level) {
            // Damage is applied to the online owner, not to the temporary replay player;
            // nothing happens if the owner is offline or dead.
            ServerPlayer target = level.getServer().getPlayerList().getPlayer(player.owner());
            if (target == null || !target.isAlive() || amount <= 0.0F) {
                return;
            }

            // Uses the owner's current level, which can differ from both the level passed in and
            // the recorded dimension.
            ServerLevel targetLevel = target.level();
            Registry<DamageType> damageTypes = targetLevel.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
            // A damage type key missing from the registry falls back to generic damage rather than
            // throwing.
            Holder.Reference<DamageType> type = damageTypes.get(damageType)
                .orElseGet(() -> damageTypes.getOrThrow(DamageTypes.GENERIC));
            DamageSource source = new DamageSource(type);
            // hurtServer returns false when the hit is refused, so only damage that was applied is
            // reported to STATS.
            if (target.hurtServer(targetLevel, source, amount)) {
                MelveLorMod.STATS.damageEchoed(amount);
            }
        }
    }
}
