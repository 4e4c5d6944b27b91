/*
 * Works out the echo delay and acceleration stage from config and overworld game time. CLASSIC
 * mode always uses `delaySeconds`. Any other mode takes `acceleratingSecondsPerDay` off for each
 * full 24,000-tick day since the start tick, down to a minimum. The start tick lives in the config
 * and is saved whenever it is repaired or reset.
 */
package dev.melvelor;

import net.minecraft.server.MinecraftServer;

final class TimelineController {
    static final long TICKS_PER_DAY = 24_000L;

    private TimelineController() {
    }

    static TimelineMode mode(EchoConfig config) {
        return TimelineMode.fromConfig(config.timelineMode);
    }

    /**
     * For example, with a start of 120 s, 10 s per day and a minimum of 30 s, 2.5 elapsed days
     * count as 2, giving 100 s; after 9 days the result stops at 30 s.
     */
    static int currentDelaySeconds(EchoConfig config, MinecraftServer server) {
        if (mode(config) == TimelineMode.CLASSIC) {
            return config.delaySeconds;
        }

        long now = server.overworld().getGameTime();
        ensureValidStart(config, now);

        long elapsedDays = Math.max(0L, now - config.acceleratingStartGameTick) / TICKS_PER_DAY;
        long shortened = elapsedDays * config.acceleratingSecondsPerDay;
        return (int) Math.max(
                config.acceleratingMinimumSeconds,
                config.acceleratingStartSeconds - shortened);
    }

    /**
     * The number of whole days since the start tick, which `EchoScheduler` compares to spot a new
     * stage; it is always 0 in CLASSIC mode.
     */
    static long currentStage(EchoConfig config, MinecraftServer server) {
        if (mode(config) == TimelineMode.CLASSIC) {
            return 0L;
        }
        long now = server.overworld().getGameTime();
        ensureValidStart(config, now);
        return Math.max(0L, now - config.acceleratingStartGameTick) / TICKS_PER_DAY;
    }

    /**
     * Restarts acceleration at the current tick and clears convergence progress. It sets the
     * fracture trigger the configured number of days ahead (3 days gives now + 72,000) and then
     * saves.
     */
    static void reset(EchoConfig config, MinecraftServer server) {
        long now = server.overworld().getGameTime();
        config.acceleratingStartGameTick = now;
        config.convergenceStartedGameTick = -1L;
        config.convergenceProgressTicks = 0L;
        config.convergenceCompleted = false;
        config.ultimateFractureTriggerGameTick = now + config.ultimateFractureAfterDays * TICKS_PER_DAY;
        config.ultimateFractureStartLayers = 1;
        config.ultimateFractureLastAnnouncedLayers = 1;
        config.ultimateFractureAnnounced = false;
        config.save();
    }

    /**
     * Replaces a negative or future start tick with the current tick and saves it, so the elapsed
     * time is never negative.
     */
    private static void ensureValidStart(EchoConfig config, long now) {
        if (config.acceleratingStartGameTick < 0L || config.acceleratingStartGameTick > now) {
            config.acceleratingStartGameTick = now;
            config.save();
        }
    }
}
