/*
 * Checks the scheduling rules: event toggles, switching off, unloaded chunks, ghost styles and
 * timing, burst mode, visuals, same-tick order, queue limits and the per-tick replay budget. Each
 * test drives a fresh server through Console.withSteve. Console.parts splits the output at each
 * status report, so a count can be tied to the stretch of time before a given command, and
 * Console.config writes a config file before a run.
 */
package dev.melvelor;

import static dev.melvelor.Console.parts;
import static dev.melvelor.Console.count;
import static dev.melvelor.Console.index;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10 and the scheduling rules behind every echo. */
class EchoRulesTest {
    /**
     * Every status report contains this text, so each Console.parts chunk ends at one /melvelor
     * answer.
     */
    private static final String STATUS = "Action Echo: ";

    @TempDir
    Path folder;

    private List<String> run(String... lines) {
        return Console.withSteve(folder, lines);
    }

    @Test
    void eventToggleStopsCaptureAndClearsThatTypeOnly() {
        // Only the queued apple is cleared when item_use goes off, and the later use is never
        // captured; the one replay counted is the block break.
        List<String> output = run("Steve break 0 63 2", "Steve hold apple", "Steve useitem",
                "Steve /melvelor event item_use off", "Steve useitem", "Steve /melvelor event list", "tick 601", "/melvelor");
        assertTrue(count(output, "instant item use disabled; 1 pending echoes cleared.") == 1);
        assertTrue(count(output, "Events: block_break ON | block_use ON | attack ON | entity_use ON | item_use OFF") == 1);
        assertTrue(count(output, "MelveLor uses apple") == 0 && count(output, "queued 0 | replayed 1 |") == 1);
    }

    @Test
    void offClearsQueueAndGhostsAndStopsCaptureUntilOn() {
        // By tick 590 the first break's ghost is up, and switching off removes it. The break made
        // while off is not queued, and after switching on only the apple is queued; at tick 620 it
        // is replayed.
        List<String> output = run("Steve break 0 63 2", "tick 590", "/melvelor off", "Steve break 0 63 3", "/melvelor",
                "/melvelor on", "Steve hold apple", "Steve useitem", "/melvelor", "tick 620");
        assertTrue(index(output, "[world] removed #2 mannequin") < index(output, "[console] Action Echo disabled"));
        assertTrue(count(output, "[console] Action Echo: OFF | accelerating 30s | phase stable | layers 1 | ghost continuous/full | queued 0") == 1);
        assertTrue(count(output, "[console] Action Echo: ON | accelerating 30s | phase stable | layers 1 | ghost continuous/full | queued 1") == 1);
        assertTrue(count(output, "MelveLor uses apple") == 1);
    }

    @Test
    void echoInAnUnloadedChunkIsDroppedUnlessAllowed() throws IOException {
        // The same lines run twice in one folder; the config written between the runs is read by
        // the second server at start.
        String[] away = {"Steve break 0 63 2", "Steve tp 1000 64 1000", "tick 601", "/melvelor"};
        List<String> output = run(away);
        assertTrue(count(output, "queued 0 | replayed 0 | skipped/dropped 1") == 1);

        Console.config(folder, "{\"replayInUnloadedChunks\": true}");
        output = run(away);
        assertTrue(count(output, "queued 0 | replayed 1 | skipped/dropped 0") == 1);
    }

    @Test
    void ghostStylesShowOutlineParticlesOrNothing() {
        // Movement shadows are off, so any mannequin comes from the ghost style. In each round the
        // ghost shows up by tick 590, the status closes a part, and 30 more ticks finish the
        // replay. Only the outline style spawns an invisible glowing mannequin, the first two
        // parts each show 8 particles, and the off style shows none.
        List<String> output = run("Steve /melvelor movement off",
                "Steve /melvelor ghost style outline", "Steve break 0 63 2", "tick 590", "/melvelor", "tick 30",
                "Steve /melvelor ghost style particles", "Steve break 0 63 3", "tick 590", "/melvelor", "tick 30",
                "Steve /melvelor ghost style off", "Steve break 0 63 4", "tick 590", "/melvelor", "tick 30");
        List<List<String>> parts = parts(output, STATUS);
        assertTrue(count(output, "mannequin 0.50 64.00 0.50 overworld tags=[melvelor.shadow] invisible glowing") == 1);
        assertTrue(count(output, "added #") == 2);
        assertTrue(count(parts.get(0), "] 8 reverse_portal particles") == 1);
        assertTrue(count(parts.get(1), "] 8 reverse_portal particles") == 1);
        assertTrue(count(parts.get(2), "] 8 reverse_portal particles") == 0);
    }

    @Test
    void warningAndLifetimeTicksPlaceTheGhost() {
        // Trace: the break replays at 600, the ghost appears 100 ticks earlier at 500 and goes 40
        // ticks later at 640. The status checks fall at 499, 501, 639 and 641, so only the second
        // part shows the addition and only the fourth the removal.
        List<String> output = run("Steve /melvelor movement off", "Steve /melvelor ghost warning 100",
                "Steve /melvelor ghost lifetime 40", "Steve break 0 63 2",
                "tick 499", "/melvelor", "tick 2", "/melvelor", "tick 138", "/melvelor", "tick 2", "/melvelor");
        List<List<String>> parts = parts(output, STATUS);
        assertEquals(List.of(0L, 1L, 0L, 0L), parts.stream().map(part -> count(part, "added #2 mannequin")).toList());
        assertEquals(List.of(0L, 0L, 0L, 1L), parts.stream().map(part -> count(part, "removed #2 mannequin")).toList());
    }

    @Test
    void burstModeShowsTimedGhostsButNoMovementShadow() {
        // Steve breaks at 5 64 5 and walks to 9 64 5. With movement on, mannequin lines come from
        // the movement shadow as well.
        String[] walk = {"Steve tp 5 64 5", "tick 40", "Steve break 0 63 2", "Steve tp 9 64 5", "tick 640"};
        assertTrue(count(run(walk), "mannequin") > 1);
        List<String> output = run("Steve /melvelor movement off", walk[0], walk[1], walk[2], walk[3], walk[4], "/melvelor movement status");
        // With movement off, besides Steve only one timed ghost is added, standing where he broke,
        // not where he is now.
        assertTrue(count(output, "[world] added #") == 2 && count(output, "added #2 mannequin 5.00 64.00 5.00") == 1);
        assertTrue(count(output, "Movement shadow: burst") == 1 && count(output, "inactive | frames 0 | shadows 0") == 1);
    }

    @Test
    void visualsOffSilencesEchoEffects() {
        // With visuals off the first replay still happens, but without particles or sounds; after
        // visuals come back on, the second shows 18 particles.
        List<String> output = run("Steve hold apple", "Steve /melvelor visuals off", "Steve useitem", "tick 601", "/melvelor",
                "Steve /melvelor visuals on", "Steve useitem", "tick 601", "/melvelor");
        List<List<String>> parts = parts(output, STATUS);
        assertTrue(count(parts.get(0), "reverse_portal") == 0 && count(parts.get(0), "[world] sound") == 0 && count(parts.get(0), "MelveLor uses") == 1);
        assertTrue(count(parts.get(1), "18 reverse_portal particles") == 1 && count(parts.get(1), "MelveLor uses") == 1);
    }

    @Test
    void echoesDueOnTheSameTickReplayInCaptureOrder() {
        // Both uses are captured at tick 0 and fall due together, so the bread must replay before
        // the apple.
        List<String> output = run("Steve hold bread", "Steve useitem", "Steve hold apple", "Steve useitem", "tick 601");
        assertTrue(index(output, "MelveLor uses bread") < index(output, "MelveLor uses apple"));
        assertTrue(index(output, "MelveLor uses bread") > 0);
    }

    @Test
    void fullQueueDropsTheRemainingLayers() throws IOException {
        Console.config(folder, "{\"maxQueuedActions\": 128}");
        // With three layers each action needs three queue entries.
        List<String> lines = new ArrayList<>(List.of("Steve /melvelor shadows count 3"));
        for (int x = 0; x < 44; x++) {
            lines.add("Steve break " + x + " 63 2");
        }
        lines.add("/melvelor");
        // 43 actions fill 128 entries and drop their last layer; the 44th drops all three.
        assertTrue(count(run(lines.toArray(String[]::new)), "queued 128 | replayed 0 | skipped/dropped 4") == 1);
    }

    @Test
    void replaysBeyondTheTickBudgetWaitForTheNextTick() throws IOException {
        // The budget of one replay per tick leaves the second break queued at tick 600 and replays
        // it on the next tick.
        Console.config(folder, "{\"maxReplaysPerTick\": 1}");
        List<String> output = run("Steve break 0 63 2", "Steve break 0 63 3", "tick 600", "/melvelor", "tick 1", "/melvelor");
        assertTrue(count(output, "queued 1 | replayed 1") == 1 && count(output, "queued 0 | replayed 2") == 1);
    }
}
