/*
 * Holds the mod's settings as public fields that Gson reads from and writes to a pretty-printed
 * JSON file in the Fabric config directory. load() starts from field defaults, overlays the file,
 * migrates keys from older files, clamps every value through sanitize() and writes the result
 * straight back. Other code reads and changes the fields directly and calls save(), which
 * sanitizes again before writing, so an out-of-range value set at runtime is clamped before it
 * reaches disk. Several fields, such as the game-tick and progress values, hold run state that is
 * persisted alongside the user settings.
 */
package dev.melvelor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

public final class EchoConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The file name is the mod id plus .json, resolved inside the loader's config directory.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve(MelveLorMod.MOD_ID + ".json");

    public boolean enabled = true;

    /** Replay delay used in classic mode. */
    public int delaySeconds = 30;

    /**
     * Only "classic" and "accelerating" survive sanitize, in any letter case; every other value,
     * including null, becomes "accelerating".
     */
    public String timelineMode = "accelerating";
    public int acceleratingStartSeconds = 30;
    public int acceleratingMinimumSeconds = 10;
    public int acceleratingSecondsPerDay = 2;
    /**
     * -1 is the default here and in the other GameTick fields; sanitize floors only
     * ultimateFractureTriggerGameTick at -1.
     */
    public long acceleratingStartGameTick = -1L;

    public EventSettings events = new EventSettings();

    public boolean visuals = true;
    public String ghostMode = "continuous";
    public String ghostStyle = "full";
    public int ghostWarningTicks = 20;
    public int ghostLifetimeTicks = 14;
    public int maxActiveGhosts = 64;
    public String movementQuality = "smooth";
    public boolean movementShowWhileIdle = true;
    public int movementMaxHistorySeconds = 120;

    public boolean timelinePhasesEnabled = true;
    public boolean echoLayersEnabled = true;
    public int echoLayerSpacingSeconds = 10;
    public int manualShadowLayers = 0;

    public boolean paradoxEnabled = true;
    public double paradoxRadius = 1.15;
    public int paradoxCooldownSeconds = 10;
    public double paradoxDamage = 0.0;

    public boolean convergenceEnabled = true;
    public int convergenceDurationSeconds = 120;
    public int convergenceLayers = 3;
    public long convergenceStartedGameTick = -1L;
    public long convergenceProgressTicks = 0L;
    public boolean convergenceResetOnDeath = true;
    public boolean convergenceCompleted = false;

    public boolean ultimateFractureEnabled = true;
    public int ultimateFractureAfterDays = 5;
    public int ultimateFractureLayers = 10;
    public int ultimateFractureStartLayers = 1;
    public int ultimateFractureLastAnnouncedLayers = 1;
    public long ultimateFractureTriggerGameTick = -1L;
    public boolean ultimateFractureAnnounced = false;

    public boolean hudEnabled = false;

    public int maxQueuedActions = 4096;
    public int maxReplaysPerTick = 128;
    public boolean replayInUnloadedChunks = false;

    public static EchoConfig load() {
        EchoConfig config = new EchoConfig();
        if (Files.isRegularFile(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                // getAsJsonObject throws for a top-level array or primitive; that, like any parse
                // or I/O error, lands in the catch below.
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Gson builds the object through the implicit no-arg constructor, so keys absent
                // from the file keep their field defaults.
                EchoConfig loaded = GSON.fromJson(json, EchoConfig.class);
                if (loaded != null) {
                    config = loaded;
                    // migrate needs the raw JSON because Gson output alone can't tell an absent
                    // key from one set to its default.
                    config.migrate(json);
                }
            } catch (IOException | RuntimeException exception) {
                MelveLorMod.LOGGER.warn("Could not read {}; using safe defaults", PATH, exception);
            }
        }
        config.sanitize();
        // Always writes back, so a missing file is created and an unreadable one is replaced by
        // the defaults now in memory.
        config.save();
        return config;
    }

    public void save() {
        sanitize();
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            MelveLorMod.LOGGER.warn("Could not save {}", PATH, exception);
        }
    }

    private void sanitize() {
        delaySeconds = clamp(delaySeconds, 1, 60 * 10);
        if (timelineMode == null
            || (!timelineMode.equalsIgnoreCase("classic")
            && !timelineMode.equalsIgnoreCase("accelerating"))) {
            timelineMode = "accelerating";
        }
        timelineMode = timelineMode.toLowerCase(Locale.ROOT);
        acceleratingStartSeconds = clamp(acceleratingStartSeconds, 1, 60 * 10);
        // The minimum is clamped after the start so it can never exceed it; a start of 20 with a
        // minimum of 25 stores a minimum of 20.
        acceleratingMinimumSeconds = clamp(acceleratingMinimumSeconds, 1, acceleratingStartSeconds);
        acceleratingSecondsPerDay = clamp(acceleratingSecondsPerDay, 1, 60);
        if (events == null) {
            events = new EventSettings();
        }
        // Each mode name is passed through its enum's fromConfig and back, so the stored text is
        // always what configName() produces.
        ghostMode = GhostMode.fromConfig(ghostMode).configName();
        ghostStyle = GhostStyle.fromConfig(ghostStyle).configName();
        ghostWarningTicks = clamp(ghostWarningTicks, 0, 200);
        ghostLifetimeTicks = clamp(ghostLifetimeTicks, 4, 100);
        maxActiveGhosts = clamp(maxActiveGhosts, 1, 256);
        movementQuality = MovementQuality.fromConfig(movementQuality).configName();
        movementMaxHistorySeconds = clamp(movementMaxHistorySeconds, 10, 600);
        echoLayerSpacingSeconds = clamp(echoLayerSpacingSeconds, 1, 60);
        paradoxRadius = clamp(paradoxRadius, 0.5, 4.0);
        paradoxCooldownSeconds = clamp(paradoxCooldownSeconds, 1, 120);
        paradoxDamage = clamp(paradoxDamage, 0.0, 20.0);
        convergenceDurationSeconds = clamp(convergenceDurationSeconds, 30, 60 * 60);
        manualShadowLayers = clamp(manualShadowLayers, 0, 10);
        convergenceLayers = clamp(convergenceLayers, 1, 10);
        ultimateFractureAfterDays = clamp(ultimateFractureAfterDays, 1, 100);
        ultimateFractureLayers = clamp(ultimateFractureLayers, 1, 10);
        ultimateFractureStartLayers = clamp(ultimateFractureStartLayers, 1, 10);
        ultimateFractureLastAnnouncedLayers = clamp(ultimateFractureLastAnnouncedLayers, 1, 10);
        ultimateFractureTriggerGameTick = Math.max(-1L, ultimateFractureTriggerGameTick);
        // Runs after the duration is clamped; at 120 seconds the cap is 2400 ticks, and 20L keeps
        // the multiplication in long arithmetic.
        convergenceProgressTicks = clamp(
            convergenceProgressTicks,
            0L,
            convergenceDurationSeconds * 20L
        );
        maxQueuedActions = clamp(maxQueuedActions, 128, 65536);
        maxReplaysPerTick = clamp(maxReplaysPerTick, 1, 2048);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private void migrate(JsonObject object) {
        // Files without an events object get fresh toggles, seeded from the older flat keys
        // replayProjectiles and replayItemUses.
        if (!object.has("events")) {
            events = new EventSettings();
            events.projectile = legacyBoolean(object, "replayProjectiles", true);
            events.itemUse = legacyBoolean(object, "replayItemUses", true);
        }
        if (!object.has("ghostStyle")) {
            ghostStyle = legacyBoolean(object, "ghosts", true) ? "full" : "off";
        }
        // If the flag is absent, every ultimate-fracture field is reset to its default, overriding
        // stray related keys in the file.
        if (!object.has("ultimateFractureEnabled")) {
            ultimateFractureEnabled = true;
            ultimateFractureAfterDays = 5;
            ultimateFractureLayers = 10;
            ultimateFractureStartLayers = 1;
            ultimateFractureLastAnnouncedLayers = 1;
            ultimateFractureTriggerGameTick = -1L;
            ultimateFractureAnnounced = false;
        }
    }

    private static boolean legacyBoolean(JsonObject object, String name, boolean fallback) {
        // Returns the fallback when the key is absent or holds an object, array or JSON null.
        return object.has(name) && object.get(name).isJsonPrimitive()
            ? object.get(name).getAsBoolean()
            : fallback;
    }

    /**
     * One toggle per EchoEventType; damage-taken echoes start disabled, and all the others start
     * enabled.
     */
    public static final class EventSettings {
        public boolean blockBreak = true;
        public boolean blockUse = true;
        public boolean attack = true;
        public boolean entityUse = true;
        public boolean itemUse = true;
        public boolean projectile = true;
        public boolean damageTaken = false;
    }
}
