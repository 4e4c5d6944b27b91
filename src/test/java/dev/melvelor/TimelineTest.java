/*
 * Drives the timeline through Console.withSteve scripts in a fresh folder, moving time forward
 * with tick lines, and checks how often console lines appear and in what order. A Minecraft day is
 * 24000 ticks and a second is 20 ticks. Each test picks tick totals that land just before or just
 * after a day boundary or an echo delay, then compares the status lines from either side.
 */
package dev.melvelor;

import static dev.melvelor.Console.count;
import static dev.melvelor.Console.index;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12, 13 and 16: the accelerating timeline, its phases and layers, the ultimate fracture. */
class TimelineTest {
    @TempDir
    Path folder;

    private List<String> run(String... lines) {
        return Console.withSteve(folder, lines);
    }

    @Test
    void acceleratingDelayFallsByWholeDaysToTheMinimum() {
        // Start 30, minus 10 per day: 23999 ticks leave 30 and the next tick gives 20. Two more
        // days would give 0 but stop at the minimum of 10, so only two acceleration broadcasts
        // appear.
        List<String> output = run("Steve /melvelor timeline decrease 10", "tick 23999", "/melvelor timeline",
                "tick 1", "/melvelor timeline", "tick 48000", "/melvelor timeline");
        assertTrue(index(output, "current 30s | start 30s | minimum 10s | decrease 10s/day")
                < index(output, "[broadcast] The timeline accelerates: echoes now return after 20 seconds."));
        assertTrue(count(output, "current 20s") == 1 && count(output, "current 10s") == 1);
        assertEquals(2, count(output, "The timeline accelerates"));
    }

    @Test
    void classicModeKeepsItsFixedDelay() {
        // Two days pass first to show that classic mode does not shrink. The apple use then waits
        // 45 s, which is 900 ticks, so it is still queued after 899 ticks and replayed after one
        // more.
        List<String> output = run("Steve /melvelor mode classic", "Steve /melvelor delay 45", "tick 48000",
                "Steve hold apple", "Steve useitem", "tick 899", "/melvelor", "tick 1", "/melvelor");
        assertTrue(count(output, "New actions will echo after 45 seconds.") == 1);
        assertTrue(count(output, "classic 45s | phase stable | layers 1 | ghost continuous/full | queued 1 | replayed 0") == 1);
        assertTrue(count(output, "classic 45s | phase stable | layers 1 | ghost continuous/full | queued 0 | replayed 1") == 1);
    }

    @Test
    void phasesFollowTheFallingDelay() {
        // At 5 s off per day the delay is 25 at the first phase check, then 20, 15 and 10 over
        // three more days. During those days the unstable, fracture and convergence broadcasts
        // must come in that order.
        List<String> output = run("Steve /melvelor timeline decrease 5", "tick 24000", "/melvelor phase",
                "tick 24000", "tick 24000", "tick 24000", "/melvelor phase");
        assertTrue(count(output, "Timeline phase: stable") == 1 && count(output, "Timeline phase: convergence") == 1);
        int unstable = index(output, "[broadcast] [Action Echo] The timeline is unstable.");
        int fractured = index(output, "[broadcast] [Action Echo] The timeline fractures.");
        assertTrue(index(output, "Timeline phase: stable") < unstable && unstable < fractured
                && fractured < index(output, "[broadcast] [Action Echo] CONVERGENCE HAS BEGUN. Survive 120 seconds"));
    }

    @Test
    void fracturedPhaseAddsALayerSpacedLater() {
        // Three days at 5 s each bring the delay to 15, and a second layer sits one spacing later:
        // 25 at spacing 10 and 20 at spacing 5. The attack on #2, the summoned pig, replays once
        // after 301 ticks, past the 300-tick first layer, and again after 401, past the 400-tick
        // second.
        List<String> output = run("summon pig 2.5 64 2.5", "Steve /melvelor ultimate off", "Steve /melvelor timeline decrease 5", "tick 72000",
                "Steve /melvelor layers", "Steve /melvelor layers spacing 5", "Steve /melvelor layers",
                "Steve attack 2", "tick 301", "/melvelor", "tick 100", "/melvelor",
                "Steve /melvelor shadows count 4", "Steve /melvelor shadows", "Steve /melvelor shadows automatic",
                "Steve /melvelor layers off", "Steve /melvelor layers");
        assertTrue(count(output, "Echo layers: ON | active 2 | delays 15s, 25s | spacing 10s") == 1);
        assertTrue(count(output, "Echo layers: ON | active 2 | delays 15s, 20s | spacing 5s") == 1);
        assertTrue(count(output, "layers 2 | ghost continuous/full | queued 1 | replayed 1") == 1);
        assertTrue(count(output, "layers 2 | ghost continuous/full | queued 0 | replayed 2") == 1);
        assertEquals(2, count(output, "MelveLor attacks #2 pig"));
        assertTrue(count(output, "Shadows: active 4 | control manual 4") == 1);
        assertTrue(count(output, "currently 2, rising") == 1 && count(output, "Echo layers: OFF | active 1 | delays 15s |") == 1);
    }

    @Test
    void ultimateFractureRampsUpToItsTargetAndShowsTheTitle() {
        // With a target of 10 over 2 days, the first day's step is announced as a deepening but
        // the last step to 10 only as ULTIMATE FRACTURE. Two titles are expected, matching the two
        // triggers in the script: reaching 10 and the preview command.
        List<String> output = run("Steve /melvelor ultimate after 2", "tick 24000", "/melvelor ultimate",
                "tick 24000", "/melvelor ultimate", "Steve /melvelor ultimate preview");
        // Rounded up: 1 + ceil(9 * 1 / 2) = 6 after one of two days.
        assertTrue(count(output, "the current 1 shadows will rise gradually to 10 over 2 Minecraft days") == 1);
        int deepens = index(output, "[broadcast] [Action Echo] The fracture deepens — 6 shadows now walk the timeline.");
        assertTrue(deepens >= 0 && deepens < index(output, "Ultimate Fracture: ON | 6 → 10 shadows | 1.0 Minecraft days remaining"));
        assertEquals(0, count(output, "The fracture deepens — 10"));
        assertEquals(2, count(output, "[Steve title] ULTIMATE FRACTURE"));
        assertTrue(count(output, "[Steve subtitle] 10 shadows now walk the timeline") == 2 && count(output, "[Steve times] 10 80 20") == 2);
        assertTrue(index(output, "[broadcast] [Action Echo] ULTIMATE FRACTURE — 10 shadows now repeat the timeline.")
                < index(output, "Ultimate Fracture: ON | 10 → 10 shadows | 0.0 Minecraft days remaining"));
        assertTrue(count(output, "Ultimate Fracture title previewed") == 1);
    }
}
