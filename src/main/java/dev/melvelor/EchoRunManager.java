/*
 * Drives the timeline's phases and echo-layer count from the configured delay, game time and
 * player state, and persists progress in the shared config. tick does its work once per second. It
 * advances and completes the convergence survival timer, ramps the ultimate fracture's layer count
 * over game days, and announces phase or layer changes. Each change calls the movement manager's
 * phaseChanged and prunes the scheduler to activeLayers, so both drop layers that are no longer in
 * use. observedPhase holds the last phase seen, so changes are detected between seconds and
 * announcements fire once.
 */
package dev.melvelor;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class EchoRunManager {
    private final EchoConfig config;
    private TimelinePhase observedPhase;

    EchoRunManager(EchoConfig config) {
        this.config = config;
    }

    void tick(MinecraftServer server) {
        MelveLorMod.STATS.ensureStarted(server);
        // Everything below runs once every 20 ticks, which is why the convergence timer advances
        // by 20 per pass.
        if (server.getTickCount() % 20 != 0) return;

        long gameTime = server.overworld().getGameTime();
        ensureUltimateScheduled(server, gameTime);

        TimelinePhase phase = currentPhase(server);
        if (phase == TimelinePhase.CONVERGENCE) {
            boolean started = false;
            // A negative start tick means convergence has not begun. A start tick after the
            // current game time means game time went backwards. Either case restarts the timer
            // from zero.
            if (config.convergenceStartedGameTick < 0L || config.convergenceStartedGameTick > gameTime) {
                config.convergenceStartedGameTick = gameTime;
                config.convergenceProgressTicks = 0L;
                started = true;
                config.save();
            }
            // Progress accrues only while at least one living, non-spectator player is online. It
            // also skips the pass in which the timer starts.
            boolean livingPlayerOnline = server.getPlayerList().getPlayers().stream().anyMatch(player -> player.isAlive() && !player.isSpectator());

            if (!started && livingPlayerOnline) {
                config.convergenceProgressTicks = Math.min(
                        config.convergenceDurationSeconds * 20L,
                        config.convergenceProgressTicks + 20L);
            }

            long convergenceDurationTicks = config.convergenceDurationSeconds * 20L;
            // On completion, the phase is overridden to COMPLETE for this pass, so the change
            // below is announced right away.
            if (config.convergenceProgressTicks >= convergenceDurationTicks) {
                config.convergenceCompleted = true;
                config.save();
                MelveLorMod.STATS.convergenceWon();
                MelveLorMod.STATS.save();
                phase = TimelinePhase.COMPLETE;
            }
        }

        // On the first pass after startup or a timeline reset, the phase is recorded without the
        // change handling. Only an ongoing convergence gets a resume message.
        if (observedPhase == null) {
            observedPhase = phase;
            if (phase == TimelinePhase.CONVERGENCE) broadcast(server, "Convergence resumes. Survive the remaining fracture.");
        } else if (observedPhase != phase) {
            observedPhase = phase;
            phaseChanged(server, phase, true);
        }

        boolean ultimateFracturePhase = config.enabled
                && config.ultimateFractureEnabled
                && TimelineController.mode(config) == TimelineMode.ACCELERATING
                && config.echoLayersEnabled
                && config.manualShadowLayers == 0
                && !server.getPlayerList().getPlayers().isEmpty();
        if (ultimateFracturePhase) {
            int layers = ultimateFractureLayersNow(server);
            boolean ultimateReached = ultimateFractureReached(server)
                    && layers >= config.ultimateFractureLayers;
            // A change in layer count is persisted, the movement and scheduler state are pruned to
            // it, and the change is broadcast. Once the ultimate target is reached, the title
            // display below replaces the broadcast.
            if (layers != config.ultimateFractureLastAnnouncedLayers) {
                config.ultimateFractureLastAnnouncedLayers = layers;
                config.save();
                MelveLorMod.MOVEMENT.phaseChanged(server);
                MelveLorMod.SCHEDULER.pruneLayers(activeLayers(server));
                if (!ultimateReached) {
                    broadcast(server, "The fracture deepens — " + layers + " shadows now walk the timeline.");
                }
            }
            if (ultimateReached && !config.ultimateFractureAnnounced) {
                config.ultimateFractureAnnounced = true;
                config.save();
                showUltimateFracture(server, layers);
            }
        }

        // Combined with the once-per-second gate, this runs every 600 ticks, which is every 30
        // seconds.
        if (config.visuals && phase.allowsParadox() && server.getTickCount() % 600 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ReplaySupport.playInstabilityEffect(player.level(), player.position(),
                        phase == TimelinePhase.CONVERGENCE);
            }
        }
        if (server.getTickCount() % 1200 == 0) {
            MelveLorMod.STATS.save();
            // Convergence progress is only saved here or on start and completion, so at most about
            // a minute of progress is unsaved.
            if (phase == TimelinePhase.CONVERGENCE) config.save();
        }
    }

    TimelinePhase currentPhase(MinecraftServer server) {
        if (!config.timelinePhasesEnabled || TimelineController.mode(config) != TimelineMode.ACCELERATING) {
            return TimelinePhase.STABLE;
        }

        int delay = TimelineController.currentDelaySeconds(config, server);
        int start = config.acceleratingStartSeconds;
        int minimum = config.acceleratingMinimumSeconds;
        if (delay <= minimum) {
            if (!config.convergenceEnabled) return TimelinePhase.FRACTURED;
            return config.convergenceCompleted ? TimelinePhase.COMPLETE : TimelinePhase.CONVERGENCE;
        }

        // Phase follows how far the delay has fallen from start toward minimum. For example, start
        // 60, minimum 10 and delay 30 give 30/50=0.6, which is UNSTABLE. A delay of 20 gives 0.8,
        // which is FRACTURED. A delay of 10 or less enters convergence.
        int range = Math.max(1, start - minimum);
        double progress = (double) Math.max(0, start - delay) / range;
        if (progress >= 0.75D) return TimelinePhase.FRACTURED;
        if (progress >= 0.50D) return TimelinePhase.UNSTABLE;
        return TimelinePhase.STABLE;
    }

    /**
     * Precedence: layers disabled gives 1, then the manual count, then the ultimate-fracture ramp
     * in accelerating mode, and otherwise the count tied to the current phase.
     */
    int activeLayers(MinecraftServer server) {
        if (!config.echoLayersEnabled) return 1;
        if (config.manualShadowLayers > 0) return config.manualShadowLayers;
        if (config.ultimateFractureEnabled && TimelineController.mode(config) == TimelineMode.ACCELERATING) {
            return ultimateFractureLayersNow(server);
        }
        return automaticPhaseLayers(server);
    }

    private int automaticPhaseLayers(MinecraftServer server) {
        return switch (currentPhase(server)) {
            case STABLE, UNSTABLE -> 1;
            case FRACTURED -> Math.min(2, config.convergenceLayers);
            case CONVERGENCE -> config.convergenceLayers;
            case COMPLETE -> 1;
        };
    }

    int ultimateFractureLayersNow(MinecraftServer server) {
        int automatic = automaticPhaseLayers(server);
        if (!config.ultimateFractureEnabled
                || TimelineController.mode(config) != TimelineMode.ACCELERATING) {
            return automatic;
        }

        long gameTime = server.overworld().getGameTime();
        ensureUltimateScheduled(server, gameTime);
        int afterDays = Math.max(1, config.ultimateFractureAfterDays);
        // The ramp spans the afterDays game days before the trigger tick, and the layer count uses
        // ceiling division. For example, start 2, target 6 and 4 days give range 4: day 0 is 2
        // layers, day 1 is 2+ceil(4/4)=3, and day 3 is 2+ceil(12/4)=5.
        long startTick = config.ultimateFractureTriggerGameTick - afterDays * TimelineController.TICKS_PER_DAY;
        long elapsedDays = Math.max(0L, Math.min(afterDays, (gameTime - startTick) / TimelineController.TICKS_PER_DAY));
        int minimumLayers = Math.min(config.ultimateFractureStartLayers,
                config.ultimateFractureLayers);
        int range = config.ultimateFractureLayers - minimumLayers;
        int scheduled = minimumLayers + (int) ((range * elapsedDays + afterDays - 1L) / afterDays);
        return Math.min(config.ultimateFractureLayers, scheduled);
    }

    boolean ultimateFractureReached(MinecraftServer server) {
        if (!config.ultimateFractureEnabled
                || TimelineController.mode(config) != TimelineMode.ACCELERATING) return false;
        long gameTime = server.overworld().getGameTime();
        ensureUltimateScheduled(server, gameTime);
        return gameTime >= config.ultimateFractureTriggerGameTick;
    }

    long ultimateRemainingTicks(MinecraftServer server) {
        long gameTime = server.overworld().getGameTime();
        ensureUltimateScheduled(server, gameTime);
        return Math.max(0L, config.ultimateFractureTriggerGameTick - gameTime);
    }

    void scheduleUltimateAfter(MinecraftServer server, int days) {
        long gameTime = server.overworld().getGameTime();
        // The current count is read before the settings change, so the new ramp starts from the
        // layers already in play.
        int currentLayers = config.ultimateFractureEnabled && !config.ultimateFractureAnnounced
                ? ultimateFractureLayersNow(server)
                : automaticPhaseLayers(server);
        config.ultimateFractureAfterDays = days;
        config.ultimateFractureStartLayers = Math.min(currentLayers, config.ultimateFractureLayers);
        config.ultimateFractureLastAnnouncedLayers = config.ultimateFractureStartLayers;
        config.ultimateFractureTriggerGameTick = gameTime + days * TimelineController.TICKS_PER_DAY;
        config.ultimateFractureAnnounced = false;
        config.save();
        // Applies the new layer count without announcing a phase change.
        refresh(server);
    }

    void previewUltimateFracture(MinecraftServer server) {
        showUltimateFracture(server, config.ultimateFractureLayers);
    }

    private void ensureUltimateScheduled(MinecraftServer server, long gameTime) {
        // A negative trigger tick means unscheduled. The first call schedules it afterDays from
        // now and starts the ramp at the current phase's layer count.
        if (config.ultimateFractureTriggerGameTick >= 0L) return;
        config.ultimateFractureStartLayers = Math.min(
                automaticPhaseLayers(server), config.ultimateFractureLayers);
        config.ultimateFractureLastAnnouncedLayers = config.ultimateFractureStartLayers;
        config.ultimateFractureTriggerGameTick = gameTime
                + config.ultimateFractureAfterDays * TimelineController.TICKS_PER_DAY;
        config.ultimateFractureAnnounced = false;
        config.save();
    }

    private void showUltimateFracture(MinecraftServer server, int layers) {
        MutableComponent title = Component.literal("ULTIMATE FRACTURE");
        MutableComponent subtitle = Component.literal(layers + " shadows now walk the timeline");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Fade-in, stay and fade-out in ticks. The subtitle is sent before the title so it is
            // in place when the title packet shows them.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
            player.connection.send(new ClientboundSetTitleTextPacket(title));
            if (config.visuals) {
                ReplaySupport.playPhaseChangeEffect(player.level(), player.position(), TimelinePhase.CONVERGENCE);
            }
        }
        broadcast(server, "ULTIMATE FRACTURE — " + layers + " shadows now repeat the timeline.");
    }

    int layerDelaySeconds(MinecraftServer server, int layer) {
        int base = TimelineController.currentDelaySeconds(config, server);
        // Each deeper layer lags a further spacing behind the base delay, capped at 600 seconds.
        // For example, base 30 with spacing 15 gives layer 2 a delay of 60.
        return Math.min(600, base + Math.max(0, layer) * config.echoLayerSpacingSeconds);
    }

    int convergenceRemainingSeconds(MinecraftServer server) {
        if (currentPhase(server) != TimelinePhase.CONVERGENCE || config.convergenceStartedGameTick < 0) return 0;

        long remainingTicks = config.convergenceDurationSeconds * 20L - config.convergenceProgressTicks;
        // Rounds up to whole seconds, so 21 remaining ticks show as 2.
        return (int) Math.max(0L, (remainingTicks + 19L) / 20L);
    }

    void playerDied(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null || !config.convergenceResetOnDeath ||
                currentPhase(server) != TimelinePhase.CONVERGENCE) return;

        // A death during convergence restarts the timer from zero and clears the continuous
        // ghosts.
        config.convergenceStartedGameTick = server.overworld().getGameTime();
        config.convergenceProgressTicks = 0;
        config.save();

        MelveLorMod.STATS.convergenceFailed();
        MelveLorMod.STATS.save();
        MelveLorMod.MOVEMENT.timelineChanged();
        broadcast(server, "Convergence failed when " + player.getName().getString() +
                " died. The survival timer has restarted.");
    }

    void refresh(MinecraftServer server) {
        // Records the phase as already observed, so the next tick does not announce it a second
        // time.
        observedPhase = currentPhase(server);
        phaseChanged(server, observedPhase, false);
    }

    void timelineReset(MinecraftServer server) {
        // Clearing observedPhase makes the next tick treat its phase as a first observation, so no
        // change is announced.
        observedPhase = null;
        MelveLorMod.MOVEMENT.phaseChanged(server);
        MelveLorMod.SCHEDULER.pruneLayers(activeLayers(server));
    }

    private void phaseChanged(MinecraftServer server, TimelinePhase phase, boolean announce) {
        MelveLorMod.MOVEMENT.phaseChanged(server);
        MelveLorMod.SCHEDULER.pruneLayers(activeLayers(server));
        if (!announce) return;

        String message = switch (phase) {
            case STABLE -> "The timeline stabilizes. Only the nearest echo remains.";
            case UNSTABLE -> "The timeline is unstable. Touching your moving shadow now causes a paradox.";
            case FRACTURED -> "The timeline fractures. A second, older echo begins to form.";
            case CONVERGENCE -> "CONVERGENCE HAS BEGUN. Survive " + config.convergenceDurationSeconds +
                    " seconds against " + activeLayers(server) + " echo layers.";
            case COMPLETE -> "CONVERGENCE SURVIVED. " + MelveLorMod.STATS.actionsReplayed() +
                    " echoes replayed, " + MelveLorMod.STATS.paradoxCollisions() + " paradoxes.";
        };
        broadcast(server, message);

        if (config.visuals) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ReplaySupport.playPhaseChangeEffect(player.level(), player.position(), phase);
            }
        }
    }

    private static void broadcast(MinecraftServer server, String message) {
        server.getPlayerList().broadcastSystemMessage(Component.literal("[Action Echo] " + message), false);
    }
}
