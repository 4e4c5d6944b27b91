/*
 * Checks start-up, stop and the config file by running Console scripts against a fresh folder and
 * reading the JSON each run leaves under config. The first test compares the saved config with a
 * default EchoConfig serialized by Gson and checks the stats file. The other two write config
 * files by hand first, then read the clamped, defaulted or rewritten values back from console
 * output and from the saved file.
 */
package dev.melvelor;

import static dev.melvelor.Console.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: loading, stopping and the config file. */
class StartTest {
    /**
     * JUnit gives each test its own empty directory, so a config written in one test never reaches
     * another.
     */
    @TempDir
    Path folder;

    /**
     * Re-reads the file on every call, so it shows what the latest run left; a missing file, or
     * text that is not a JSON object, fails the test with an exception.
     */
    private JsonObject savedConfig() throws IOException {
        return JsonParser.parseString(Files.readString(folder.resolve("config/melvelor.json"))).getAsJsonObject();
    }

    @Test
    void loadsWritesDefaultsAnswersAndCleansUpAtStop() throws IOException {
        List<String> output = Console.run(folder, "join Steve", "op Steve", "Steve /melvelor",
                "Steve break 0 63 2", "tick 590");

        assertTrue(count(output, "Action Echo initialized in accelerating mode with a 30 second starting delay") == 1);
        assertTrue(count(output, "[Steve] Action Echo: ON | accelerating 30s | phase stable") == 1);
        // Gson skips null fields by default, so the expected key set holds only the fields that a
        // new EchoConfig leaves non-null.
        JsonObject defaults = new Gson().toJsonTree(new EchoConfig()).getAsJsonObject();
        assertEquals(defaults.keySet(), savedConfig().keySet());
        assertEquals(defaults.get("events"), savedConfig().get("events"));
        // A plain text match that relies on the file being written with a space after each colon.
        assertTrue(Files.readString(folder.resolve("config/melvelor-stats.json")).contains("\"actionsRecorded\": 1"));
        // The warning ghost is still up when the server stops, and is discarded then.
        assertTrue(output.get(output.size() - 1).matches("\\[world] removed #\\d+ mannequin .*"));
    }

    @Test
    void configFileIsClampedFallsBackMigratesAndSurvivesGarbage() throws IOException {
        // The assertions below expect 9999 to be cut to 600, the unknown style neon to fall back
        // to full, and projectile replay to end up off.
        Console.config(folder, "{\"delaySeconds\": 9999, \"timelineMode\": \"classic\", \"ghostStyle\": \"neon\", \"replayProjectiles\": false}");
        List<String> output = Console.run(folder, "/melvelor config");
        assertTrue(count(output, "classic mode with a 600 second starting delay") == 1);
        assertTrue(count(output, "Ghost: full |") == 1);
        assertTrue(count(output, "projectile OFF | damage_taken OFF") == 1);

        Console.config(folder, "{\"ghosts\": false}");
        assertTrue(count(Console.run(folder, "/melvelor ghost"), "[console] Ghost: continuous/off") == 1);

        // After unparseable text the run still starts with the defaults, and the file saved
        // afterwards holds a start of 30.
        Console.config(folder, "not json");
        output = Console.run(folder, "/melvelor");
        assertTrue(count(output, "accelerating mode with a 30 second starting delay") == 1);
        assertEquals(30, savedConfig().get("acceleratingStartSeconds").getAsInt());
    }

    @Test
    void sanitizingKeepsMinimumAndProgressWithinTheirLimits() throws IOException {
        // A minimum of 25 above the start of 20 is expected back as 20.
        Console.config(folder, "{\"acceleratingStartSeconds\": 20, \"acceleratingMinimumSeconds\": 25,"
                + " \"replayItemUses\": false, \"ultimateFractureLayers\": 3, \"convergenceDurationSeconds\": 10,"
                + " \"convergenceProgressTicks\": 99999, \"maxQueuedActions\": 5, \"events\": null}");
        List<String> output = Console.run(folder, "/melvelor config");

        assertTrue(count(output, "Timeline: start 20s | minimum 20s") == 1);
        // "events" is present (if null), so the legacy key is not read and every event keeps its default.
        assertTrue(count(output, "item_use ON") == 1);
        // Without "ultimateFractureEnabled" the fracture settings are reset to their defaults.
        assertTrue(count(output, "target 10 over 5 Minecraft days") == 1);
        // Out-of-range values are written back corrected: a duration of 10 becomes 30, progress
        // 99999 becomes 600 and a queue size of 5 becomes 128.
        JsonObject saved = savedConfig();
        assertEquals(30, saved.get("convergenceDurationSeconds").getAsInt());
        assertEquals(600, saved.get("convergenceProgressTicks").getAsLong());
        assertEquals(128, saved.get("maxQueuedActions").getAsInt());
    }
}
