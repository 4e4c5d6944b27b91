/*
 * Manages glowing mannequin ghosts for recorded player actions, and continuous shadows that follow
 * recorded movement frames, under one cap shared by both. Timed ghosts sit in a queue ordered by
 * removal tick and are indexed by echo id; warn can spawn one early and replay animates it, or
 * moves the owner's continuous shadow instead. tick drains expired ghosts, then runs paradox
 * checks: a player who walks into their own moving shadow is pulled to it and the shadow shatters.
 * Every entity gets a tag so load and purge paths can recognise it, and the style is read from
 * config on each call.
 */
package dev.melvelor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class EchoGhostManager {
    /**
     * Added in configureGhost; onEntityLoad and purge use it to recognise shadow entities,
     * including ones saved with the world.
     */
    private static final String SHADOW_TAG = "melvelor.shadow";
    /**
     * Only the four armor slots; both hands are copied separately in applyEquipment.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    private final EchoConfig config;
    /**
     * Min-heap on removeTick, so peek is the ghost that expires soonest. Both expiry in tick and
     * eviction at the cap take from the head, so the ghost nearest to expiring is dropped first.
     */
    private final PriorityQueue<ActiveGhost> active = new PriorityQueue<>(
            Comparator.comparingLong(ActiveGhost::removeTick));
    /**
     * Previews are stored here under negative ids from previewId. Entries are removed with the
     * two-argument remove, so an old queue entry cannot unmap a newer mannequin stored under the
     * same echo id.
     */
    private final Map<Long, Mannequin> byEcho = new HashMap<>();
    /**
     * One shadow per key. Shadows count toward maxActiveGhosts, but spawn never evicts them to
     * make room.
     */
    private final Map<ShadowKey, ContinuousShadow> continuous = new HashMap<>();
    /**
     * Owner UUID to the first tick at which that owner may paradox again; it is shared across all
     * of the owner's layers.
     */
    private final Map<UUID, Long> paradoxCooldowns = new HashMap<>();
    // UUIDs of ghosts currently being added, so onEntityLoad does not discard them.
    private final Set<UUID> spawning = new HashSet<>();
    /**
     * Handed out by preview and decremented each time (-1, -2, …), so each preview has its own
     * byEcho entry.
     */
    private long previewId = -1L;

    public EchoGhostManager(EchoConfig config) {
        this.config = config;
    }

    public void show(ServerLevel level, EchoAction action) {
        preview(level, action.ghostPlayer(), action.eventType());
    }

    /**
     * Treated as ITEM_USE, so the preview plays a hand swing rather than a hurt animation.
     */
    public void show(ServerLevel level, EchoAction.PlayerSnapshot snapshot) {
        preview(level, snapshot, EchoEventType.ITEM_USE);
    }

    /**
     * Runs before a replay. The mannequin is spawned unanimated and lives until removeTick plus
     * ghostLifetimeTicks; for example, removeTick 1000 and lifetime 60 make it expire at tick
     * 1060. The PARTICLES style plays its warning even when visuals is off.
     */
    public void warn(ServerLevel level, long echoId, int layer, EchoAction action, long removeTick) {
        GhostStyle style = GhostStyle.fromConfig(config.ghostStyle);
        if (style == GhostStyle.OFF || action.ghostPlayer() == null) {
            return;
        }
        if (style == GhostStyle.PARTICLES) {
            ReplaySupport.playWarningEffect(level, action.origin());
            return;
        }
        // If the owner's shadow for this layer is live in this dimension, replay will move that
        // shadow, so no extra mannequin is spawned here.
        if (GhostMode.fromConfig(config.ghostMode) == GhostMode.CONTINUOUS && hasContinuous(new ShadowKey(action.ghostPlayer().owner(), layer), level)) {
            if (config.visuals) ReplaySupport.playWarningEffect(level, action.origin());
            return;
        }
        if (config.visuals) {
            ReplaySupport.playWarningEffect(level, action.origin());
        }
        spawn(level, echoId, action.ghostPlayer(), style, removeTick + config.ghostLifetimeTicks, false, action.eventType());
    }

    /**
     * Animates the echo's warned ghost, or, in continuous mode, moves the owner's live shadow to
     * the action instead. OFF or PARTICLES cancels any mannequin left over from an earlier style.
     */
    public void replay(ServerLevel level, long echoId, int layer, EchoAction action, boolean spawnIfMissing) {
        GhostStyle style = GhostStyle.fromConfig(config.ghostStyle);
        if (style == GhostStyle.OFF || style == GhostStyle.PARTICLES || action.ghostPlayer() == null) {
            cancel(echoId);
            return;
        }
        if (GhostMode.fromConfig(config.ghostMode) == GhostMode.CONTINUOUS) {
            ContinuousShadow shadow = continuous.get(new ShadowKey(action.ghostPlayer().owner(), layer));
            if (shadow != null && !shadow.ghost().isRemoved() && shadow.dimension().equals(level.dimension())) {
                // The warned ghost is dropped because the shadow now shows the action.
                cancel(echoId);
                applyActionLocation(shadow.ghost(), action.ghostPlayer());
                // A copy, so the mannequin does not hold the snapshot's own stack instance.
                shadow.ghost().setItemInHand(action.ghostPlayer().hand(), action.ghostPlayer().heldItem().copy());
                animate(shadow.ghost(), action.ghostPlayer(), action.eventType());
                return;
            }
        }
        Mannequin mannequin = byEcho.get(echoId);
        if (mannequin == null || mannequin.isRemoved()) {
            // Without spawnIfMissing, a ghost that expired or was evicted stays gone.
            if (!spawnIfMissing) {
                return;
            }
            // A ghost spawned here gets a full lifetime counted from the current tick.
            mannequin = spawn(level, echoId, action.ghostPlayer(), style, level.getServer().getTickCount() + config.ghostLifetimeTicks, false, action.eventType());
        }
        // spawn returns null when the cap is full or the level refuses the entity.
        if (mannequin != null && !mannequin.isRemoved()) {
            animate(mannequin, action.ghostPlayer(), action.eventType());
        }
    }

    /**
     * removeIf scans the whole queue and drops every entry for this id, including stale ones whose
     * mannequin was replaced.
     */
    public void cancel(long echoId) {
        Mannequin mannequin = byEcho.remove(echoId);
        if (mannequin != null && !mannequin.isRemoved()) {
            mannequin.discard();
        }
        active.removeIf(ghost -> ghost.echoId() == echoId);
    }

    /**
     * Called per movement frame. The shadow is recreated when it is missing, its entity was
     * removed, the dimension changed or the style changed. Replacing an existing shadow plays the
     * fracture effect; OFF and PARTICLES remove it silently.
     */
    public void moveContinuous(ServerLevel level, MovementFrame frame, EquipmentSnapshot equipment) {
        GhostStyle style = GhostStyle.fromConfig(config.ghostStyle);
        ShadowKey key = frame.shadowKey();
        if (style == GhostStyle.OFF) {
            removeContinuous(key, false);
            return;
        }
        if (style == GhostStyle.PARTICLES) {
            removeContinuous(key, false);
            ReplaySupport.playMovementTrail(level, frame.position());
            return;
        }

        ContinuousShadow shadow = continuous.get(key);
        if (shadow == null || shadow.ghost().isRemoved() || !shadow.dimension().equals(frame.dimension()) || shadow.style() != style) {
            removeContinuous(key, shadow != null);
            Mannequin mannequin = spawnContinuous(level, frame, style, equipment);
            if (mannequin == null) {
                return;
            }
            // The armed tick is 20 ticks ahead, so a fresh shadow cannot cause a paradox during
            // its first second.
            shadow = new ContinuousShadow(frame.dimension(), style, mannequin, level.getServer().getTickCount() + 20L);
            continuous.put(key, shadow);
        }
        // Gear is reapplied only on frames that carry an equipment update; otherwise the shadow
        // keeps what it had at spawn.
        if (style == GhostStyle.FULL && frame.equipmentUpdate() != null && equipment != null) {
            equipment.apply(shadow.ghost());
        }
        applyMovement(shadow.ghost(), frame);
        // An idle shadow is skipped by checkParadoxes.
        shadow.idle = frame.idle();
        MelveLorMod.STATS.observeShadows(continuous.size());
    }

    /**
     * Does nothing for an unknown key. The fracture effect needs the request, config.visuals and a
     * server-side level.
     */
    public void removeContinuous(ShadowKey key, boolean fracture) {
        ContinuousShadow shadow = continuous.remove(key);
        if (shadow == null) {
            return;
        }
        if (fracture && config.visuals && shadow.ghost().level() instanceof ServerLevel level) {
            ReplaySupport.playFractureEffect(level, shadow.ghost().position());
        }
        if (!shadow.ghost().isRemoved()) {
            shadow.ghost().discard();
        }
    }

    public void clearContinuous(boolean fracture) {
        // Iterates over a copy because removeContinuous removes from the map.
        for (ShadowKey key : List.copyOf(continuous.keySet())) {
            removeContinuous(key, fracture);
        }
    }

    public int continuousCount() {
        return continuous.size();
    }

    private boolean hasContinuous(ShadowKey key, ServerLevel level) {
        ContinuousShadow shadow = continuous.get(key);
        return shadow != null && !shadow.ghost().isRemoved() && shadow.dimension().equals(level.dimension());
    }

    /**
     * PARTICLES plays both the warning and the echo effect at the snapshot position. A mannequin
     * preview is animated as soon as it spawns.
     */
    private void preview(ServerLevel level, EchoAction.PlayerSnapshot snapshot, EchoEventType eventType) {
        GhostStyle style = GhostStyle.fromConfig(config.ghostStyle);
        if (style == GhostStyle.OFF || snapshot == null) {
            return;
        }
        if (style == GhostStyle.PARTICLES) {
            ReplaySupport.playWarningEffect(level, snapshot.position());
            ReplaySupport.playEchoEffect(level, snapshot.position());
            return;
        }
        Mannequin mannequin = spawn(level, previewId--, snapshot, style, level.getServer().getTickCount() + config.ghostLifetimeTicks, false, eventType);
        if (mannequin != null) {
            animate(mannequin, snapshot, eventType);
        }
    }

    /**
     * Evicts the soonest-expiring timed ghosts until there is room. With a cap of 8, 3 timed
     * ghosts and 5 shadows, one is evicted (total 7) and the spawn goes ahead. With 8 shadows and
     * no timed ghosts, nothing can be evicted and null is returned.
     */
    private Mannequin spawn(
            ServerLevel level,
            long echoId,
            EchoAction.PlayerSnapshot snapshot,
            GhostStyle style,
            long removeTick,
            boolean animate,
            EchoEventType eventType) {
        // Styles that do not use a mannequin get no entity.
        if (!style.usesMannequin()) {
            return null;
        }
        while (active.size() + continuous.size() >= config.maxActiveGhosts && !active.isEmpty()) {
            remove(active.poll());
        }
        if (active.size() + continuous.size() >= config.maxActiveGhosts) {
            return null;
        }

        Mannequin mannequin = EntityTypes.MANNEQUIN.create(level, EntitySpawnReason.TRIGGERED);
        if (mannequin == null) {
            return null;
        }

        // Null when the owner is offline; the profile is then unresolved by UUID and FULL gear is
        // limited to the recorded held item.
        ServerPlayer live = level.getServer().getPlayerList().getPlayer(snapshot.owner());
        applyProfile(mannequin, live, snapshot.owner());
        if (style == GhostStyle.FULL) {
            applyEquipment(mannequin, live, snapshot);
        }
        configureGhost(mannequin, snapshot.position(), snapshot.yaw(), snapshot.pitch(),
                snapshot.sneaking() ? Pose.CROUCHING : Pose.STANDING, style);

        // Tracking starts only after the level accepts the entity; a rejected mannequin is neither
        // queued nor mapped.
        if (addGhostEntity(level, mannequin)) {
            byEcho.put(echoId, mannequin);
            active.add(new ActiveGhost(removeTick, echoId, mannequin));
            if (animate) {
                animate(mannequin, snapshot, eventType);
            }
            return mannequin;
        }
        return null;
    }

    /**
     * Same cap rule as spawn, but the result is not queued or mapped; the caller stores it in
     * continuous. FULL gear comes from the frame's snapshot, otherwise from the live player's
     * current gear, otherwise none.
     */
    private Mannequin spawnContinuous(ServerLevel level, MovementFrame frame, GhostStyle style, EquipmentSnapshot equipment) {
        while (active.size() + continuous.size() >= config.maxActiveGhosts && !active.isEmpty()) {
            remove(active.poll());
        }
        if (active.size() + continuous.size() >= config.maxActiveGhosts) {
            return null;
        }

        Mannequin mannequin = EntityTypes.MANNEQUIN.create(level, EntitySpawnReason.TRIGGERED);
        if (mannequin == null) {
            return null;
        }
        ServerPlayer live = level.getServer().getPlayerList().getPlayer(frame.owner());
        applyProfile(mannequin, live, frame.owner());
        if (style == GhostStyle.FULL) {
            if (equipment != null) {
                equipment.apply(mannequin);
            } else if (live != null) {
                EquipmentSnapshot.capture(live).apply(mannequin);
            }
        }
        configureGhost(mannequin, frame.position(), frame.yaw(), frame.pitch(), frame.pose(), style);
        return addGhostEntity(level, mannequin) ? mannequin : null;
    }

    /**
     * The UUID is marked while the entity is added, so onEntityLoad keeps it; finally clears the
     * mark even if adding throws.
     */
    private boolean addGhostEntity(ServerLevel level, Mannequin mannequin) {
        UUID id = mannequin.getUUID();
        spawning.add(id);
        try {
            return level.addFreshEntity(mannequin);
        } finally {
            spawning.remove(id);
        }
    }

    /** Safety net: any tagged shadow entity that loads without being spawned by this manager is removed. */
    public void onEntityLoad(Entity entity) {
        // A tagged entity survives only if its UUID is marked, and remove consumes the mark. A
        // tagged entity loaded any other way is discarded.
        if (entity.entityTags().contains(SHADOW_TAG) && !spawning.remove(entity.getUUID())) {
            entity.discard();
        }
    }

    private static void configureGhost(Mannequin mannequin, Vec3 position, float yaw, float pitch, Pose pose, GhostStyle style) {
        // The tag must be set before addGhostEntity, or the load hook could not recognise the
        // entity.
        mannequin.addTag(SHADOW_TAG);
        mannequin.absSnapTo(position.x, position.y, position.z, yaw, pitch);
        // Current and previous body yaw are set equal, so no turn is interpolated on the first
        // frame.
        mannequin.yBodyRot = yaw;
        mannequin.yBodyRotO = yaw;
        mannequin.setYHeadRot(yaw);
        mannequin.setPose(pose);
        mannequin.setShiftKeyDown(pose == Pose.CROUCHING);
        mannequin.setNoGravity(true);
        mannequin.setDeltaMovement(Vec3.ZERO);
        mannequin.noPhysics = true;
        mannequin.setSilent(true);
        mannequin.setInvulnerable(true);
        mannequin.setGlowingTag(true);
        // OUTLINE hides the body, and the glow set above leaves only the outline visible.
        mannequin.setInvisible(style == GhostStyle.OUTLINE);
        mannequin.setCustomNameVisible(false);
    }

    /**
     * Previous body and head yaw are saved before the new values are set, so clients interpolate
     * between frames. Velocity is zeroed so the entity does not drift between frames.
     */
    private static void applyMovement(Mannequin mannequin, MovementFrame frame) {
        mannequin.setPos(frame.position().x, frame.position().y, frame.position().z);
        mannequin.setYRot(frame.yaw());
        mannequin.setXRot(frame.pitch());
        mannequin.yBodyRotO = mannequin.yBodyRot;
        mannequin.yBodyRot = frame.bodyYaw();
        mannequin.yHeadRotO = mannequin.yHeadRot;
        mannequin.setYHeadRot(frame.headYaw());
        mannequin.setSprinting(frame.sprinting());
        mannequin.setSwimming(frame.swimming());
        mannequin.setPose(frame.pose());
        mannequin.setShiftKeyDown(frame.sneaking());
        mannequin.setDeltaMovement(Vec3.ZERO);
    }

    /** Apply a recorded action's position to a live continuous shadow. */
    private static void applyActionLocation(Mannequin mannequin, EchoAction.PlayerSnapshot snapshot) {
        mannequin.setPos(snapshot.position().x, snapshot.position().y, snapshot.position().z);
        mannequin.setYRot(snapshot.yaw());
        mannequin.setXRot(snapshot.pitch());
        mannequin.yBodyRotO = mannequin.yBodyRot;
        mannequin.yBodyRot = snapshot.yaw();
        mannequin.yHeadRotO = mannequin.yHeadRot;
        mannequin.setYHeadRot(snapshot.yaw());
        mannequin.setPose(snapshot.sneaking() ? Pose.CROUCHING : Pose.STANDING);
        mannequin.setShiftKeyDown(snapshot.sneaking());
    }

    /**
     * Expiry uses <=, so a ghost with removeTick 1060 goes at tick 1060. Because the queue is
     * ordered, draining stops at the first ghost that has not expired.
     */
    public void tick(MinecraftServer server) {
        long tick = server.getTickCount();
        while (!active.isEmpty() && active.peek().removeTick() <= tick) {
            remove(active.poll());
        }
        checkParadoxes(server, tick);
    }

    /**
     * Discards everything without fracture effects and also drops paradox cooldowns and spawn
     * marks.
     */
    public void clear() {
        while (!active.isEmpty()) {
            remove(active.poll());
        }
        byEcho.clear();
        clearContinuous(false);
        paradoxCooldowns.clear();
        spawning.clear();
    }

    /**
     * Clear live shadow state and discard our tagged entities — and, when includeLegacy is set, also
     * untagged mannequins that pass an invulnerable/no-gravity/silent/no-physics heuristic.
     */
    public int clearAndPurge(MinecraftServer server, boolean includeLegacy) {
        // UUIDs are collected before clear discards these entities; passing them as exceptions to
        // purge keeps them from being counted twice.
        Set<UUID> known = new HashSet<>();
        for (ActiveGhost ghost : active) {
            known.add(ghost.ghost().getUUID());
        }
        for (ContinuousShadow shadow : continuous.values()) {
            known.add(shadow.ghost().getUUID());
        }
        clear();
        return known.size() + purge(server, includeLegacy, known);
    }

    /** Discard every tagged shadow entity in all loaded levels. */
    public int purgeSavedShadows(MinecraftServer server) {
        // No exceptions and no legacy heuristic, so only tagged entities are matched.
        return purge(server, false, Set.of());
    }

    private static int purge(MinecraftServer server, boolean includeLegacy, Set<UUID> except) {
        // Matches are discarded after the scan, so no level's entity list changes while it is
        // being iterated.
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (except.contains(entity.getUUID())) {
                    continue;
                }
                if (entity.entityTags().contains(SHADOW_TAG)
                        || (includeLegacy && looksLikeLegacyShadow(entity))) {
                    found.add(entity);
                }
            }
        }
        for (Entity entity : found) {
            entity.discard();
        }
        return found.size();
    }

    /**
     * Matches any mannequin with all four flags that configureGhost sets, whether or not it is
     * tagged.
     */
    private static boolean looksLikeLegacyShadow(Entity entity) {
        return entity instanceof Mannequin
                && entity.isInvulnerable()
                && entity.isNoGravity()
                && entity.isSilent()
                && entity.noPhysics;
    }

    /**
     * DAMAGE_TAKEN plays a hurt animation using the snapshot yaw; every other event swings the
     * recorded hand.
     */
    private static void animate(Mannequin mannequin, EchoAction.PlayerSnapshot snapshot, EchoEventType eventType) {
        if (eventType == EchoEventType.DAMAGE_TAKEN) {
            mannequin.animateHurt(snapshot.yaw());
        } else {
            mannequin.swing(snapshot.hand(), true);
        }
    }

    /**
     * The skin is set by applying a player-head stack that carries the profile: a resolved one for
     * an online owner, an unresolved one by UUID otherwise.
     */
    private static void applyProfile(Mannequin mannequin, ServerPlayer live, UUID owner) {
        ResolvableProfile profile = live == null
                ? ResolvableProfile.createUnresolved(owner)
                : ResolvableProfile.createResolved(live.getGameProfile());
        ItemStack profileHead = new ItemStack(Items.PLAYER_HEAD);
        profileHead.set(DataComponents.PROFILE, profile);
        mannequin.applyComponentsFromItemStack(profileHead);
    }

    /**
     * Copies the live player's armor and both hands, then overwrites the recorded hand with the
     * recorded item. For an offline owner only that item is set.
     */
    private static void applyEquipment(Mannequin mannequin, ServerPlayer live, EchoAction.PlayerSnapshot snapshot) {
        if (live != null) {
            for (EquipmentSlot slot : ARMOR_SLOTS) {
                mannequin.setItemSlot(slot, live.getItemBySlot(slot).copy());
            }
            mannequin.setItemInHand(InteractionHand.MAIN_HAND, live.getItemInHand(InteractionHand.MAIN_HAND).copy());
            mannequin.setItemInHand(InteractionHand.OFF_HAND, live.getItemInHand(InteractionHand.OFF_HAND).copy());
        }
        mannequin.setItemInHand(snapshot.hand(), snapshot.heldItem().copy());
    }

    /**
     * The two-argument remove leaves the mapping alone if the echo id now points to a newer
     * mannequin.
     */
    private void remove(ActiveGhost ghost) {
        if (ghost != null && !ghost.ghost().isRemoved()) {
            ghost.ghost().discard();
        }
        if (ghost != null) {
            byEcho.remove(ghost.echoId(), ghost.ghost());
        }
    }

    private record ActiveGhost(long removeTick, long echoId, Mannequin ghost) {
    }

    /**
     * Dimension and style are recorded at spawn so moveContinuous can tell when to respawn. Only
     * idle changes later, once per frame.
     */
    private static final class ContinuousShadow {
        private final ResourceKey<Level> dimension;
        private final GhostStyle style;
        private final Mannequin ghost;
        private final long paradoxArmedTick;
        private boolean idle;

        private ContinuousShadow(
                ResourceKey<Level> dimension,
                GhostStyle style,
                Mannequin ghost,
                long paradoxArmedTick) {
            this.dimension = dimension;
            this.style = style;
            this.ghost = ghost;
            this.paradoxArmedTick = paradoxArmedTick;
        }

        private ResourceKey<Level> dimension() {
            return dimension;
        }

        private GhostStyle style() {
            return style;
        }

        private Mannequin ghost() {
            return ghost;
        }
    }

    /**
     * Skips idle, removed or unarmed shadows, owners on cooldown, absent, dead or spectating
     * owners, owners in another dimension, and owners out of range. Squared distances avoid a
     * square root: a radius of 1.5 compares against 2.25.
     */
    private void checkParadoxes(MinecraftServer server, long tick) {
        if (!config.paradoxEnabled
                || !MelveLorMod.RUNS.currentPhase(server).allowsParadox()
                || GhostStyle.fromConfig(config.ghostStyle) == GhostStyle.OFF
                || GhostStyle.fromConfig(config.ghostStyle) == GhostStyle.PARTICLES) {
            return;
        }
        double radiusSq = config.paradoxRadius * config.paradoxRadius;
        // Iterates over a copy because removeContinuous removes from the map mid-loop.
        for (Map.Entry<ShadowKey, ContinuousShadow> entry : List.copyOf(continuous.entrySet())) {
            ShadowKey key = entry.getKey();
            ContinuousShadow shadow = entry.getValue();
            if (shadow.idle || shadow.ghost().isRemoved() || tick < shadow.paradoxArmedTick) {
                continue;
            }
            if (paradoxCooldowns.getOrDefault(key.owner(), 0L) > tick) {
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(key.owner());
            if (player == null || !player.isAlive() || player.isSpectator()) {
                continue;
            }
            if (!player.level().dimension().equals(shadow.dimension())) {
                continue;
            }
            if (player.position().distanceToSqr(shadow.ghost().position()) > radiusSq) {
                continue;
            }

            ServerLevel level = player.level();
            // Position and rotation are read before removeContinuous discards the shadow.
            Vec3 collision = shadow.ghost().position();
            float yaw = shadow.ghost().getYRot();
            float pitch = shadow.ghost().getXRot();
            removeContinuous(key, true);
            player.teleportTo(level, collision.x, collision.y, collision.z, Set.of(), yaw, pitch, true);
            player.resetFallDistance();
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1, false, true, true));
            if (config.paradoxDamage > 0.0D) {
                player.hurtServer(level, player.damageSources().magic(), (float) config.paradoxDamage);
            }
            if (config.visuals) {
                ReplaySupport.playParadoxEffect(level, collision);
            }
            // Layers are shown one-based, so layer 0 reads as "1".
            player.sendOverlayMessage(Component.literal("PARADOX — returned to echo layer " + (key.layer() + 1)));
            // Seconds are converted to ticks: a 5-second cooldown set at tick 1000 allows the next
            // paradox at tick 1100.
            paradoxCooldowns.put(key.owner(), tick + config.paradoxCooldownSeconds * 20L);
            MelveLorMod.STATS.paradoxCollision();
        }
    }
}
