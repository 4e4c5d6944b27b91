/*
 * Keeps run-wide echo statistics and stores them as pretty-printed JSON in the config directory.
 * `load` reads that file with Gson and falls back to fresh stats if the file is missing, empty or
 * unreadable. The counters change only in memory until `save` runs, which `reset` also calls.
 * Elapsed time is measured in overworld game ticks from the run's start tick.
 */
package dev.melvelor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public final class EchoStats {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("melvelor-stats.json");

    /**
     * -1 means the run has no start yet; `ensureStarted` fills it in.
     */
    private long runStartedGameTick = -1L;
    private long actionsRecorded;
    private long actionsReplayed;
    private long actionsDropped;
    private long paradoxCollisions;
    private long echoedBlocksBroken;
    private double echoedDamage;
    private int peakShadows;
    private long convergenceWins;
    private long convergenceFailures;

    /**
     * Gson returns null for an empty file, and malformed JSON throws a RuntimeException; both lead
     * to a new zeroed instance.
     */
    static EchoStats load() {
        if (Files.isRegularFile(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                EchoStats stats = GSON.fromJson(reader, EchoStats.class);
                if (stats != null) {
                    return stats;
                }
            } catch (IOException | RuntimeException exception) {
                MelveLorMod.LOGGER.warn("Could not read {}; starting fresh statistics", PATH, exception);
            }
        }
        return new EchoStats();
    }

    /**
     * Also restarts the run if the stored start is later than the current game time, so the
     * elapsed time never counts from the future.
     */
    void ensureStarted(MinecraftServer server) {
        if (runStartedGameTick < 0L || runStartedGameTick > server.overworld().getGameTime()) {
            runStartedGameTick = server.overworld().getGameTime();
        }
    }

    /**
     * Zeroes every counter, starts the run at the current game time, and writes the file at once.
     */
    void reset(MinecraftServer server) {
        runStartedGameTick = server.overworld().getGameTime();
        actionsRecorded = 0L;
        actionsReplayed = 0L;
        actionsDropped = 0L;
        paradoxCollisions = 0L;
        echoedBlocksBroken = 0L;
        echoedDamage = 0.0D;
        peakShadows = 0;
        convergenceWins = 0L;
        convergenceFailures = 0L;
        save();
    }

    void actionRecorded() { actionsRecorded++; }
    void actionReplayed() { actionsReplayed++; }
    /**
     * Negative counts are ignored, so this counter can only grow.
     */
    void actionsDropped(long count) { actionsDropped += Math.max(0L, count); }
    void paradoxCollision() { paradoxCollisions++; }
    void blockBroken() { echoedBlocksBroken++; }
    /**
     * Ignores NaN, infinite, zero and negative amounts.
     */
    void damageEchoed(float amount) {
        if (Float.isFinite(amount) && amount > 0.0F) {
            echoedDamage += amount;
        }
    }
    /**
     * Keeps the highest count seen; a lower count never lowers it.
     */
    void observeShadows(int count) { peakShadows = Math.max(peakShadows, count); }
    void convergenceWon() { convergenceWins++; }
    void convergenceFailed() { convergenceFailures++; }

    long actionsRecorded() { return actionsRecorded; }
    long actionsReplayed() { return actionsReplayed; }
    long actionsDropped() { return actionsDropped; }
    long paradoxCollisions() { return paradoxCollisions; }
    long echoedBlocksBroken() { return echoedBlocksBroken; }
    double echoedDamage() { return echoedDamage; }
    int peakShadows() { return peakShadows; }
    long convergenceWins() { return convergenceWins; }
    long convergenceFailures() { return convergenceFailures; }

    /**
     * Divides game ticks by 20 to get whole seconds and formats them as h:mm:ss. For example,
     * 90,000 ticks gives 4500 s, shown as "1:15:00"; hours do not wrap around.
     */
    String elapsed(MinecraftServer server) {
        ensureStarted(server);
        long totalSeconds = Math.max(0L, server.overworld().getGameTime() - runStartedGameTick) / 20L;
        return String.format(Locale.ROOT, "%d:%02d:%02d",
                totalSeconds / 3600L,
                (totalSeconds / 60L) % 60L,
                totalSeconds % 60L);
    }

    /**
     * Creates the config directory if it is missing. Failures are logged, not thrown, so the
     * caller carries on.
     */
    void save() {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            MelveLorMod.LOGGER.warn("Could not save {}", PATH, exception);
        }
    }
}
