/*
 * Checks movement shadows: sampling rate, history length, idle hiding, state dropped on leave,
 * equipment replay, and the order of due ticks when the delay shrinks. Each test drives a fresh
 * server through Console.withSteve. Output is split at each movement status report with
 * Console.parts, so positions and counts can be checked at given points on the clock.
 */
package dev.melvelor;

import static dev.melvelor.Console.count;
import static dev.melvelor.Console.index;
import static dev.melvelor.Console.parts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: movement shadows, and the playback clock behind them. */
class MovementTest {
    /**
     * Each movement status report contains this text, so each part ends at one report.
     */
    private static final String STATUS = "Movement shadow: ";

    @TempDir
    Path folder;

    private List<String> run(String... lines) {
        return Console.withSteve(folder, lines);
    }

    @Test
    void shadowWalksThePathOneDelayLater() {
        // Steve stands at x 5 for 40 ticks and then at x 9. At 610 ticks the shadow, 600 behind,
        // plays tick 10 at x 5, and at 650 it plays tick 50 at x 9. Ten samples a second over 30
        // seconds makes 300 frames.
        List<String> output = run("Steve hold iron_sword", "Steve tp 5 64 5", "tick 40", "Steve tp 9 64 5", "tick 570",
                "entities", "/melvelor movement status", "tick 40", "entities", "/melvelor movement status");
        List<List<String>> parts = parts(output, STATUS);
        assertTrue(count(parts.get(0), "mannequin 5.00 64.00 5.00 overworld tags=[melvelor.shadow] glowing held=iron_sword profile=Steve") == 2);
        assertTrue(count(parts.get(1), "[console] #2 mannequin 9.00 64.00 5.00") == 1);
        assertTrue(count(output, "smooth (10 samples/s) | idle ON | history 120s | layers 1 | recording | frames 300 | shadows 1") == 2);
    }

    @Test
    void efficientQualitySamplesHalfAsOften() {
        // Five samples a second over 100 ticks, which is 5 seconds, give 25 frames.
        List<String> output = run("Steve /melvelor movement quality efficient", "tick 100", "/melvelor movement status");
        assertTrue(count(output, "efficient (5 samples/s) | idle ON | history 120s | layers 1 | recording | frames 25 |") == 1);
    }

    @Test
    void idleOffHidesAStandingShadow() {
        // A standing shadow is shown while idle is on, and 10 ticks after idle goes off it is
        // hidden.
        List<String> output = run("tick 700", "/melvelor movement status", "Steve /melvelor movement idle off",
                "tick 10", "/melvelor movement status");
        List<List<String>> parts = parts(output, STATUS);
        assertTrue(count(parts.get(0), "shadows 1") == 1 && count(parts.get(1), "shadows 0") == 1);
    }

    @Test
    void delayLongerThanTheHistoryRecordsNothing() {
        // A 10 second history is shorter than the 30 second delay, so no frame is ever old enough
        // to play.
        List<String> output = run("Steve /melvelor movement history 10", "Steve tp 5 64 5", "tick 700", "/melvelor movement status");
        assertTrue(count(output, "history 10s | layers 1 | inactive | frames 0 | shadows 0") == 1);
        assertTrue(count(output, "mannequin") == 0);
    }

    @Test
    void leavingDropsThePlayersMovementState() {
        // With idle hidden, only the first second after the (re)join is shown: the state starts over.
        List<String> output = run("Steve /melvelor movement idle off", "tick 100", "leave Steve", "join Steve",
                "tick 610", "/melvelor movement status");
        // Only one status report can show a shadow, because the rejoin starts the movement state
        // over.
        assertTrue(count(output, "shadows 1") == 1);
    }

    @Test
    void aLayerThatRanOutOfFramesShowsTheRecordedEquipmentWhenItResumes() {
        // At 115 s, layer 1 (125 s) is past the history limit and runs out of frames; at 30 s it records again.
        List<String> output = run("Steve hold iron_sword", "Steve /melvelor mode classic", "Steve /melvelor shadows count 2",
                "tick 100", "Steve /melvelor delay 115", "tick 1000", "Steve /melvelor delay 30", "tick 400",
                "Steve hold apple", "tick 450", "entities");
        // The layer plays frames recorded before Steve took the apple, so the mannequin holds the
        // iron sword from those frames.
        assertTrue(count(output, "[console] #4 mannequin 0.50 64.00 0.50 overworld tags=[melvelor.shadow] glowing held=iron_sword") == 1);
    }

    @Test
    void dueTicksNeverGoBackwardsWhenTheDelayShrinks() {
        // Trace: the apple use is due at 600. After the delay falls to 10, the bread use would be
        // due at 202 but is not put before the apple. At 302 both are still queued, and by 603
        // they replay with the apple first.
        List<String> output = run("Steve /melvelor mode classic", "Steve hold apple", "Steve useitem",
                "Steve /melvelor delay 10", "tick 2", "Steve hold bread", "Steve useitem", "tick 300", "/melvelor", "tick 301");
        assertTrue(count(output, "classic 10s | phase stable | layers 1 | ghost continuous/full | queued 2 | replayed 0") == 1);
        assertTrue(index(output, "MelveLor uses apple") < index(output, "MelveLor uses bread"));
        assertEquals(1, count(output, "MelveLor uses bread"));
    }
}
