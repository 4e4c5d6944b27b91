/*
 * Records player actions and replays each one later, one copy per active layer, in due-tick order,
 * with an optional warning some ticks before each replay. `schedule` puts every copy into the
 * replay queue and, when warnings are on, into a second queue ordered by warning tick. `tick` runs
 * once per server tick: it posts the timeline notice and the HUD every 20 ticks, fires due
 * warnings, then replays due entries up to a per-tick budget. While an action is being replayed,
 * `replaying` turns capture off, so a replayed action is not recorded again.
 */
package dev.melvelor;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class EchoScheduler {
    private final EchoConfig config;
    /**
     * Entries due on the same tick are ordered by sequence, so they replay in the order they were
     * scheduled.
     */
    private final PriorityQueue<ScheduledEcho> queue = new PriorityQueue<>(Comparator
            .comparingLong(ScheduledEcho::dueTick)
            .thenComparingLong(ScheduledEcho::sequence));
    private final PriorityQueue<ScheduledEcho> warningQueue = new PriorityQueue<>(Comparator
            .comparingLong(ScheduledEcho::warningTick)
            .thenComparingLong(ScheduledEcho::sequence));
    /**
     * Holds the sequence ids of entries still waiting in `warningQueue`, so `tick` only runs the
     * linear `PriorityQueue.remove` when a warning has not fired yet.
     */
    private final Set<Long> pendingWarnings = new HashSet<>();

    /**
     * Only ever increases; each scheduled copy gets its own value, used both as the tie-breaker
     * and as the echo id passed to GHOSTS.
     */
    private long sequence;
    /**
     * True only while one replay runs inside `tick`, which makes `isCapturing` return false during
     * that time.
     */
    private boolean replaying;
    private long replayed;
    private long dropped;
    private TimelineMode observedMode;
    /**
     * -1 means nothing has been announced yet; `updateTimelineNotice` treats it as a signal to set
     * a baseline.
     */
    private long lastAnnouncedStage = -1L;
    private int lastAnnouncedDelay = -1;

    public EchoScheduler(EchoConfig config) {
        this.config = config;
    }

    public boolean isCapturing() {
        return config.enabled && !replaying;
    }

    /**
     * The stats count the action once, while the queue gets one entry per active layer. Layers
     * that do not fit once the queue is full count as dropped; for example, with 3 layers and a
     * full queue at layer 1, 2 are dropped.
     */
    public void schedule(MinecraftServer server, EchoAction action) {
        if (!isCapturing() || !action.eventType().enabled(config)) {
            return;
        }
        MelveLorMod.STATS.actionRecorded();
        int activeLayers = MelveLorMod.RUNS.activeLayers(server);
        for (int layer = 0; layer < activeLayers; layer++) {
            if (queue.size() >= config.maxQueuedActions) {
                long missing = activeLayers - layer;
                dropped += missing;
                MelveLorMod.STATS.actionsDropped(missing);
                return;
            }
            int delay = MelveLorMod.RUNS.layerDelaySeconds(server, layer);
            long dueTick = MelveLorMod.MOVEMENT.scheduleAction(server, action, layer, delay);
            // The warning tick is the due tick minus `ghostWarningTicks`. When that setting is 0
            // or less, the entry is never added to the warning structures.
            ScheduledEcho scheduled = new ScheduledEcho(dueTick, dueTick - config.ghostWarningTicks, sequence++, layer, action);
            queue.add(scheduled);
            if (config.ghostWarningTicks > 0) {
                warningQueue.add(scheduled);
                pendingWarnings.add(scheduled.sequence());
            }
        }
    }

    /**
     * The notice and the HUD update even when echoes are disabled. Replays and warnings do not.
     */
    public void tick(MinecraftServer server) {
        updateTimelineNotice(server);
        updateHud(server);
        if (!config.enabled) {
            return;
        }

        long now = server.getTickCount();
        processWarnings(server, now);
        if (queue.isEmpty()) {
            return;
        }
        // When `maxReplaysPerTick` is 0 or less, nothing replays. Any due entries left over wait
        // for later ticks.
        int budget = config.maxReplaysPerTick;
        int activeLayers = MelveLorMod.RUNS.activeLayers(server);
        while (budget-- > 0 && !queue.isEmpty() && queue.peek().dueTick() <= now) {
            ScheduledEcho scheduled = queue.remove();
            // Removing the still-pending warning here stops it from firing after its replay has
            // already happened.
            if (pendingWarnings.remove(scheduled.sequence())) {
                warningQueue.remove(scheduled);
            }
            // An entry whose layer is no longer active only has its ghost cancelled; it is not
            // counted as dropped.
            if (scheduled.layer() >= activeLayers) {
                MelveLorMod.GHOSTS.cancel(scheduled.sequence());
                continue;
            }

            EchoAction action = scheduled.action();
            ServerLevel level = server.getLevel(action.dimension());
            if (level == null) {
                drop(scheduled.sequence());
                continue;
            }

            boolean loaded = isChunkLoaded(level, action.loadCheckBlock());
            if (action.requiresLoadedChunk() && !config.replayInUnloadedChunks && !loaded) {
                drop(scheduled.sequence());
                continue;
            }

            // An action that does not need a loaded chunk still replays in an unloaded chunk, but
            // it gets no visuals.
            boolean visualize = loaded || (config.replayInUnloadedChunks && action.requiresLoadedChunk());
            // Set just before the replay and cleared in `finally`, so a failing action cannot
            // leave capture switched off.
            replaying = true;
            try {
                MelveLorMod.GHOSTS.replay(level, scheduled.sequence(), scheduled.layer(), action, visualize);
                if (visualize) {
                    if (config.visuals || GhostStyle.fromConfig(config.ghostStyle) == GhostStyle.PARTICLES) {
                        ReplaySupport.playEchoEffect(level, action.origin());
                    }
                }
                action.replay(level);
                replayed++;
                MelveLorMod.STATS.actionReplayed();
            } catch (RuntimeException exception) {
                dropped++;
                MelveLorMod.STATS.actionsDropped(1L);
                MelveLorMod.LOGGER.warn("An action echo failed", exception);
            } finally {
                replaying = false;
            }
        }
    }

    /**
     * Only empties the queues. The replayed and dropped counters are kept, and no ghosts are
     * cancelled.
     */
    public void clear() {
        queue.clear();
        warningQueue.clear();
        pendingWarnings.clear();
    }

    public void clearDamageFor(UUID playerId) {
        removeMatching(action -> action instanceof EchoAction.DamageTaken damage
                && damage.player().owner().equals(playerId));
    }

    public int clearEvent(EchoEventType type) {
        return removeMatching(action -> action.eventType() == type);
    }

    /**
     * Removes every entry on a layer at or above `activeLayers` from all three structures and
     * cancels its ghost. It returns how many were removed, and these are not counted as dropped.
     */
    public int pruneLayers(int activeLayers) {
        Set<Long> removed = new HashSet<>();
        queue.removeIf(scheduled -> {
            boolean stale = scheduled.layer() >= activeLayers;
            if (stale) {
                removed.add(scheduled.sequence());
            }
            return stale;
        });
        warningQueue.removeIf(scheduled -> removed.contains(scheduled.sequence()));
        pendingWarnings.removeAll(removed);
        removed.forEach(MelveLorMod.GHOSTS::cancel);
        return removed.size();
    }

    /**
     * Collects the ids removed from the replay queue and uses them to purge the warning queue and
     * the pending set, which keeps the three structures consistent.
     */
    private int removeMatching(Predicate<EchoAction> predicate) {
        Set<Long> removed = new HashSet<>();
        queue.removeIf(scheduled -> {
            boolean match = predicate.test(scheduled.action());
            if (match) {
                removed.add(scheduled.sequence());
            }
            return match;
        });
        warningQueue.removeIf(scheduled -> removed.contains(scheduled.sequence()));
        pendingWarnings.removeAll(removed);
        removed.forEach(MelveLorMod.GHOSTS::cancel);
        return removed.size();
    }

    public int queued() {
        return queue.size();
    }

    public long replayed() {
        return replayed;
    }

    public long dropped() {
        return dropped;
    }

    public int currentDelaySeconds(MinecraftServer server) {
        return TimelineController.currentDelaySeconds(config, server);
    }

    public long currentAccelerationStage(MinecraftServer server) {
        return TimelineController.currentStage(config, server);
    }

    private record ScheduledEcho(long dueTick, long warningTick, long sequence, int layer, EchoAction action) {
    }

    /**
     * Uses its own budget of the same size as the replay budget. A warning for an inactive layer
     * or a missing dimension is discarded without being counted.
     */
    private void processWarnings(MinecraftServer server, long now) {
        int budget = config.maxReplaysPerTick;
        int activeLayers = MelveLorMod.RUNS.activeLayers(server);
        while (budget-- > 0 && !warningQueue.isEmpty() && warningQueue.peek().warningTick() <= now) {
            ScheduledEcho scheduled = warningQueue.remove();
            // Once removed from the pending set, a later replay of this entry will not try to take
            // it out of `warningQueue`.
            pendingWarnings.remove(scheduled.sequence());
            if (scheduled.layer() >= activeLayers) {
                continue;
            }

            EchoAction action = scheduled.action();
            ServerLevel level = server.getLevel(action.dimension());
            if (level == null) {
                continue;
            }

            boolean loaded = isChunkLoaded(level, action.loadCheckBlock());
            // Warns only in a loaded chunk, or in an unloaded one when unloaded replay is allowed
            // and the action needs a loaded chunk. This matches the replay's `visualize` rule.
            if (!loaded && (!config.replayInUnloadedChunks || !action.requiresLoadedChunk())) {
                continue;
            }

            MelveLorMod.GHOSTS.warn(level, scheduled.sequence(), scheduled.layer(), action, scheduled.dueTick());
        }
    }

    /**
     * Runs every 20th tick. "Next" shows the earliest due time in seconds; for example, 50 ticks
     * away gives "2.5s", and an overdue entry shows "0.0s" because of the clamp at zero.
     */
    private void updateHud(MinecraftServer server) {
        if (!config.hudEnabled || server.getTickCount() % 20 != 0) {
            return;
        }

        String next = queue.isEmpty()
                ? "none"
                : String.format(Locale.ROOT, "%.1fs", Math.max(0L, queue.peek().dueTick() - server.getTickCount()) / 20.0);
        Component hud = Component.literal("Echoes: " + queue.size()
                + "  |  Next: " + next
                + "  |  Timeline: " + currentDelaySeconds(server) + "s"
                + "  |  Phase: " + MelveLorMod.RUNS.currentPhase(server).configName()
                + "  |  Layers: " + MelveLorMod.RUNS.activeLayers(server)
                + "  |  Shadows: " + MelveLorMod.GHOSTS.continuousCount());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(hud, true);
        }
    }

    /**
     * Acts only in ACCELERATING mode. When it enters that mode, or when the stage falls (for
     * example after a reset), it records a baseline without announcing anything. After that it
     * announces only when the stage rises and the delay has actually changed, so once the delay
     * sits at its minimum, later stages pass silently.
     */
    private void updateTimelineNotice(MinecraftServer server) {
        if (server.getTickCount() % 20 != 0) {
            return;
        }

        TimelineMode mode = TimelineController.mode(config);
        if (mode != TimelineMode.ACCELERATING) {
            observedMode = mode;
            lastAnnouncedStage = -1L;
            lastAnnouncedDelay = -1;
            return;
        }

        long stage = currentAccelerationStage(server);
        int delay = currentDelaySeconds(server);
        if (observedMode != mode || lastAnnouncedStage < 0L || stage < lastAnnouncedStage) {
            observedMode = mode;
            lastAnnouncedStage = stage;
            lastAnnouncedDelay = delay;
            return;
        }

        if (stage > lastAnnouncedStage) {
            lastAnnouncedStage = stage;
            if (delay != lastAnnouncedDelay) {
                lastAnnouncedDelay = delay;
                MelveLorMod.MOVEMENT.timelineChanged();
                server.getPlayerList().broadcastSystemMessage(
                        Component.literal("The timeline accelerates: echoes now return after " + delay + " seconds."), false);
            }
        }
    }

    /**
     * Counts the echo as dropped in both the local and the persistent stats, then cancels its
     * ghost.
     */
    private void drop(long echoId) {
        dropped++;
        MelveLorMod.STATS.actionsDropped(1L);
        MelveLorMod.GHOSTS.cancel(echoId);
    }

    /**
     * Shifting block coordinates right by 4 gives chunk coordinates, flooring for negative values:
     * x=33 gives chunk 2 and x=-1 gives chunk -1.
     */
    private static boolean isChunkLoaded(ServerLevel level, BlockPos position) {
        return level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4);
    }
}
