/*
 * Records where each online non-spectator player is and replays those positions later as ghosts,
 * with one delayed stream per owner and echo layer. Each tick, players are sampled on the
 * movement-quality interval. Each sample becomes one frame per active layer, and that shadow's
 * PlaybackClock sets when the frame is due. Due frames are then played from a priority queue
 * ordered by due tick and then insertion sequence. pendingByShadow counts each shadow's queued
 * frames, so its ghost and state can be dropped after its last frame plays. Phase changes prune
 * layers that are no longer active, and nothing runs unless ghost mode is continuous.
 */
package dev.melvelor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

public final class EchoMovementManager {
    /**
     * Hard cap on queued frames across all shadows. Samples that arrive while the queue is full
     * are skipped per layer and counted in droppedFrames.
     */
    private static final int MAX_GLOBAL_FRAMES = 131_072;

    private final EchoConfig config;
    private final PriorityQueue<MovementFrame> frames = new PriorityQueue<>(
            Comparator.comparingLong(MovementFrame::dueTick).thenComparingLong(MovementFrame::sequence));
    private final Map<ShadowKey, PlaybackClock> clocks = new HashMap<>();
    private final Map<UUID, CaptureState> captureStates = new HashMap<>();
    /**
     * Number of frames still queued per shadow. It must match the queue contents, because reaching
     * zero is what tears the shadow down.
     */
    private final Map<ShadowKey, Integer> pendingByShadow = new HashMap<>();

    /**
     * Last equipment snapshot played back per shadow. Frames only carry equipment when it changed,
     * so later frames reuse this one.
     */
    private final Map<ShadowKey, EquipmentSnapshot> playbackEquipment = new HashMap<>();
    private long sequence;
    private long droppedFrames;

    public EchoMovementManager(EchoConfig config) {
        this.config = config;
    }

    /**
     * Returns the tick at which an action should replay. When movement is recorded, it uses the
     * shadow's clock so the action lines up with the movement frame captured on the same tick.
     * Otherwise it is simply now plus the delay.
     */
    public long scheduleAction(MinecraftServer server, EchoAction action, int layer, int delaySeconds) {
        long now = server.getTickCount();
        EchoAction.PlayerSnapshot player = action.ghostPlayer();
        if (player == null || !recordsMovement(delaySeconds)) return now + delaySeconds * 20L;
        return schedule(new ShadowKey(player.owner(), layer), now, delaySeconds);
    }

    public void tick(MinecraftServer server) {
        // Only continuous ghost mode records movement.
        if (!config.enabled || GhostMode.fromConfig(config.ghostMode) != GhostMode.CONTINUOUS) return;

        int baseDelay = MelveLorMod.RUNS.layerDelaySeconds(server, 0);
        // If even layer 0's delay exceeds the history limit, nothing can be replayed in time, so
        // all queued history and continuous ghosts are discarded.
        if (!recordsMovement(baseDelay)) {
            clearHistory();
            MelveLorMod.GHOSTS.clearContinuous(false);
            return;
        }

        long now = server.getTickCount();
        MovementQuality quality = MovementQuality.fromConfig(config.movementQuality);
        // Capture runs before playback, so frames sampled this tick can play in the same tick if
        // their due tick has already arrived.
        if (now % quality.sampleIntervalTicks() == 0L) capture(server, now, quality.sampleIntervalTicks());
        playback(server, now);
    }

    public void playerLeft(UUID playerId) {
        captureStates.remove(playerId);
    }

    public void timelineChanged() {
        MelveLorMod.GHOSTS.clearContinuous(true);
    }

    public void phaseChanged(MinecraftServer server) {
        int activeLayers = MelveLorMod.RUNS.activeLayers(server);
        MelveLorMod.GHOSTS.clearContinuous(true);

        // Frames of removed layers are dropped wholesale, and the pending counts are then rebuilt
        // from the surviving frames. removeIf does not adjust them, so stale counts would
        // otherwise keep ghosts alive or tear them down early.
        frames.removeIf(frame -> frame.layer() >= activeLayers);
        pendingByShadow.clear();
        for (MovementFrame frame : frames) pendingByShadow.merge(frame.shadowKey(), 1, Integer::sum);
        clocks.keySet().removeIf(key -> key.layer() >= activeLayers);
        playbackEquipment.keySet().removeIf(key -> key.layer() >= activeLayers);
        for (CaptureState state : captureStates.values()) state.removeLayersAtOrAbove(activeLayers);
    }

    public void clear() {
        clearHistory();
        MelveLorMod.GHOSTS.clearContinuous(false);
    }

    private void clearHistory() {
        frames.clear();
        clocks.clear();
        captureStates.clear();
        pendingByShadow.clear();
        playbackEquipment.clear();
    }

    public int queuedFrames() { return frames.size(); }
    public long droppedFrames() { return droppedFrames; }

    public boolean recordsMovement(int delaySeconds) {
        return GhostMode.fromConfig(config.ghostMode) == GhostMode.CONTINUOUS
                && delaySeconds <= config.movementMaxHistorySeconds;
    }

    /**
     * Gives each shadow non-decreasing due ticks even when the delay shrinks between captures. For
     * example, a 5 s delay captured at tick 100 is due at 200. If the delay drops to 4 s at
     * capture 110, the desired tick is 190, but the minimum advance (10+1)/2=5 forces 205.
     */
    private long schedule(ShadowKey key, long captureTick, int delaySeconds) {
        long desiredDueTick = captureTick + delaySeconds * 20L;
        PlaybackClock clock = clocks.computeIfAbsent(key, ignored -> new PlaybackClock());
        // A second request for the same capture tick (action plus movement) returns the already
        // assigned due tick.
        if (clock.lastCaptureTick == captureTick) return clock.lastDueTick;
        // A capture tick earlier than the last one means the tick count went backwards, so the
        // clock starts over.
        if (clock.lastCaptureTick > captureTick) clock.reset();

        long dueTick;
        if (clock.lastCaptureTick == Long.MIN_VALUE) {
            dueTick = desiredDueTick;
        } else {
            // Due ticks keep increasing by at least half the gap between captures.
            long captureDelta = captureTick - clock.lastCaptureTick;
            long minimumAdvance = Math.max(1L, (captureDelta + 1L) / 2L);
            dueTick = Math.max(desiredDueTick, clock.lastDueTick + minimumAdvance);
        }
        clock.lastCaptureTick = captureTick;
        clock.lastDueTick = dueTick;
        return dueTick;
    }
    private void capture(MinecraftServer server, long now, int intervalTicks) {
        int activeLayers = MelveLorMod.RUNS.activeLayers(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator()) continue;

            UUID playerId = player.getUUID();
            CaptureState state = captureStates.computeIfAbsent(playerId, ignored -> new CaptureState());
            boolean idle = state.updateMovement(player, intervalTicks);
            EquipmentSnapshot currentEquipment = EquipmentSnapshot.capture(player);
            for (int layer = 0; layer < activeLayers; layer++) {
                int delaySeconds = MelveLorMod.RUNS.layerDelaySeconds(server, layer);
                if (!recordsMovement(delaySeconds)) continue;
                // Once the cap is hit, schedule is not called for this layer, so the shadow's
                // clock is not advanced for the skipped sample.
                if (frames.size() >= MAX_GLOBAL_FRAMES) {
                    ++droppedFrames;
                    continue;
                }

                ShadowKey key = new ShadowKey(playerId, layer);
                long dueTick = schedule(key, now, delaySeconds);
                // Null unless this layer's equipment differs from what it last recorded.
                EquipmentSnapshot equipmentUpdate = state.equipmentUpdate(layer, currentEquipment);
                MovementFrame frame = new MovementFrame(
                        dueTick, sequence++, playerId, layer, player.level().dimension(),
                        player.position(), player.getYRot(), player.getXRot(), player.yBodyRot,
                        player.getYHeadRot(),
                        supportedPose(player.getPose()), player.isShiftKeyDown(), player.isSprinting(),
                        player.isSwimming(), idle, equipmentUpdate);
                frames.add(frame);
                pendingByShadow.merge(key, 1, Integer::sum);
            }
        }
    }

    private void playback(MinecraftServer server, long now) {
        // The playback budget is at least 64 frames. For example, maxReplaysPerTick 10 gives 40,
        // so 64 is used. Leftover due frames wait for the next tick.
        int budget = Math.max(64, config.maxReplaysPerTick * 4);
        int activeLayers = MelveLorMod.RUNS.activeLayers(server);
        while (budget-- > 0 && !frames.isEmpty() && frames.peek().dueTick() <= now) {
            MovementFrame frame = frames.remove();
            ShadowKey key = frame.shadowKey();
            try {
                if (frame.layer() >= activeLayers) {
                    MelveLorMod.GHOSTS.removeContinuous(key, false);
                    continue;
                }
                // Stored before the skip checks below, so an equipment change still reaches later
                // frames even when this frame is not shown.
                if (frame.equipmentUpdate() != null) playbackEquipment.put(key, frame.equipmentUpdate());
                ServerLevel level = server.getLevel(frame.dimension());
                if (level == null || (!config.replayInUnloadedChunks && !isChunkLoaded(level, frame.position()))) {
                    MelveLorMod.GHOSTS.removeContinuous(key, false);
                    continue;
                }
                if (!config.movementShowWhileIdle && frame.idle()) {
                    MelveLorMod.GHOSTS.removeContinuous(key, false);
                    continue;
                }
                MelveLorMod.GHOSTS.moveContinuous(level, frame,
                        playbackEquipment.get(key));
            } finally {
                // In a finally block so that every dequeued frame, including skipped ones and ones
                // whose move throws, lowers the pending count.
                decrementPending(server, key);
            }
        }
    }

    /**
     * After a shadow's last queued frame, its ghost and equipment are dropped, and so is the
     * layer's captured equipment, so the next frame carries it again. The clock and capture state
     * are dropped too once the owner is offline.
     */
    private void decrementPending(MinecraftServer server, ShadowKey key) {
        // Returning null from computeIfPresent removes the entry. remaining is also null when the
        // key had no count at all.
        Integer remaining = pendingByShadow.computeIfPresent(key, (ignored, count) ->
                count > 1 ? count - 1 : null);
        if (remaining == null) {
            MelveLorMod.GHOSTS.removeContinuous(key, true);
            playbackEquipment.remove(key);
            CaptureState state = captureStates.get(key.owner());
            if (state != null) state.equipmentByLayer.remove(key.layer());
            if (server.getPlayerList().getPlayer(key.owner()) == null) {
                clocks.remove(key);
                captureStates.remove(key.owner());
            }
        }
    }

    /**
     * Poses other than these five are shown as standing.
     */
    private static Pose supportedPose(Pose pose) {
        return switch (pose) {
            case STANDING, CROUCHING, SWIMMING, FALL_FLYING, SLEEPING -> pose;
            default -> Pose.STANDING;
        };
    }

    private static boolean isChunkLoaded(ServerLevel level, Vec3 position) {
        // Floors before the shift so negative coordinates land in the right chunk. For example,
        // x=-0.5 floors to -1, which shifts to chunk -1, not 0.
        return level.getChunkSource().hasChunk(Mth.floor(position.x) >> 4, Mth.floor(position.z) >> 4);
    }

    private static final class PlaybackClock {
        /**
         * Long.MIN_VALUE marks a clock with no capture yet, so the first schedule uses the desired
         * due tick unchanged.
         */
        private long lastCaptureTick = Long.MIN_VALUE;
        private long lastDueTick = Long.MIN_VALUE;

        private void reset() {
            lastCaptureTick = Long.MIN_VALUE;
            lastDueTick = Long.MIN_VALUE;
        }
    }

    private static final class CaptureState {
        private Vec3 lastPosition;
        private float lastYaw;
        private float lastPitch;
        private Pose lastPose;
        private int idleTicks;

        private final Map<Integer, EquipmentSnapshot> equipmentByLayer = new HashMap<>();

        /**
         * Returns whether the player has been still for at least 20 ticks. Movement means more
         * than 0.01 blocks of travel (squared 0.0001), over 1 degree of yaw (wrapped, so 359 to 1
         * counts as 2) or pitch, or a pose change. With a 5-tick interval, the fourth unchanged
         * sample after a move reaches 20.
         */
        private boolean updateMovement(ServerPlayer player, int intervalTicks) {
            Vec3 position = player.position();
            Pose pose = supportedPose(player.getPose());
            boolean moved = lastPosition == null
                    || lastPosition.distanceToSqr(position) > 0.0001
                    || Math.abs(Mth.wrapDegrees(player.getYRot() - lastYaw)) > 1.0F
                    || Math.abs(player.getXRot() - lastPitch) > 1.0F
                    || pose != lastPose;
            // Capped at 1200 so long idling cannot overflow the counter.
            idleTicks = moved ? 0 : Math.min(1200, idleTicks + intervalTicks);
            lastPosition = position;
            lastYaw = player.getYRot();
            lastPitch = player.getXRot();
            lastPose = pose;
            return idleTicks >= 20;
        }

        /**
         * Tracked per layer because each layer's stream must carry its own first copy of the
         * equipment.
         */
        private EquipmentSnapshot equipmentUpdate(int layer, EquipmentSnapshot current) {
            EquipmentSnapshot previous = equipmentByLayer.get(layer);
            if (current.sameAs(previous)) return null;
            equipmentByLayer.put(layer, current);
            return current;
        }

        private void removeLayersAtOrAbove(int layer) {
            equipmentByLayer.keySet().removeIf(existing -> existing >= layer);
        }
    }
}
