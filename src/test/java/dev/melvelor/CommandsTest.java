/*
 * Runs the HUD, statistics, report and admin commands through a fresh server per test, and checks
 * both the answers and what they change. Lines are matched by substring with Console.count and
 * ordered with Console.index; a second run in the same folder checks what the config folder keeps
 * between restarts.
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

/** Jobs 17 to 20: the HUD, statistics, reports and admin commands, and the shadow safety net. */
class CommandsTest {
    /**
     * A fresh folder per test, so persisted statistics and config start empty unless the test
     * itself runs twice.
     */
    @TempDir
    Path folder;

    private List<String> run(String... lines) {
        return Console.withSteve(folder, lines);
    }

    @Test
    void hudShowsEveryPlayerTheTimelineEachSecond() {
        // The HUD goes to every online player, Alex too, once per 20 ticks. At tick 20 the break
        // is 580 ticks from its replay, giving 29.0s, and at tick 40 it gives 28.0s.
        List<String> output = run("join Alex", "Steve /melvelor hud on", "Steve break 0 63 2", "tick 40");
        assertEquals(2, count(output, "[Alex actionbar] Echoes: 1  |  Next: "));
        assertTrue(count(output, "[Steve actionbar] Echoes: 1  |  Next: 29.0s  |  Timeline: 30s  |  Phase: stable  |  Layers: 1  |  Shadows: 0") == 1);
        assertTrue(count(output, "[Steve actionbar] Echoes: 1  |  Next: 28.0s") == 1);
    }

    @Test
    void statisticsPersistAcrossARestartUntilReset() {
        // The first use stays at spawn, which is unloaded once Steve is 1000 blocks away, so it is
        // dropped; the second use, made where he stands, is replayed. The second run reads the
        // totals saved by the first.
        run("Steve hold apple", "Steve useitem", "Steve tp 1000 64 1000", "Steve useitem", "tick 601");
        List<String> output = run("/melvelor stats", "/melvelor stats reset", "/melvelor stats");
        assertTrue(count(output, "recorded 2 | replayed 1 | dropped 1") == 1);
        assertTrue(count(output, "recorded 0 | replayed 0 | dropped 0") == 1);
    }

    @Test
    void reportsAndAdminCommandsAnswer() {
        // The break's ghost appears by tick 590 and is then cleared. A day of 24000 ticks with a
        // 10 second decrease moves the timeline to 20s, unstable, 3 layers, and run reset brings
        // back the defaults.
        List<String> output = run("/melvelor status", "/melvelor config", "Steve break 0 63 2", "tick 590",
                "/melvelor clear", "/melvelor", "/melvelor timeline decrease 10", "tick 24000", "/melvelor", "/melvelor run reset",
                "/melvelor", "Steve /melvelor preview", "entities", "/melvelor shadows clear");
        assertEquals(4, count(output, "[console] Action Echo: ON | accelerating 30s | phase stable | layers 1 | ghost continuous/full | queued 0"));
        assertTrue(count(output, "[console] Events: block_break ON") == 1);
        // Clearing removes the warning ghost #2 before the confirmation is printed.
        assertTrue(index(output, "removed #2 mannequin") < index(output, "[console] Action Echo queue and ghosts cleared."));
        int reset = index(output, "[console] Action Echo run reset: stable timeline, empty queues, fresh statistics.");
        assertTrue(index(output, "accelerating 20s | phase unstable | layers 3") < reset);
        assertTrue(index(output, "[console] Action Echo: ON | accelerating 30s | phase stable | layers 1") < reset);
        assertTrue(count(output.subList(reset, output.size()), "[console] Action Echo: ON | accelerating 30s | phase stable | layers 1") == 1);
        // The preview is a ghost of Steve where he stands now.
        List<String> afterReset = output.subList(reset, output.size());
        // After the reset, the preview adds exactly one mannequin at Steve's spot, and entities
        // lists it again, which makes two matching lines.
        assertTrue(count(afterReset, "[world] added #") == 1 && count(afterReset, "mannequin 0.50 64.00 0.50 overworld tags=[melvelor.shadow] glowing held=air profile=Steve") == 2);
        // shadows clear removes that preview ghost.
        assertTrue(count(output, "[console] Cleared 1 current or orphaned shadows") == 1);
    }

    @Test
    void refusalsChangeNothing() {
        // Alex is not an operator, so he gets one error. Steve's four errors come from delay 601,
        // radius 0.4, minimum 31 and the preview with ghosts off. Minimum 30 is accepted, and the
        // console preview fails for lack of a player.
        List<String> output = run("join Alex", "Alex /melvelor status", "Steve /melvelor delay 601", "Steve /melvelor paradox radius 0.4",
                "Steve /melvelor timeline minimum 31", "Steve /melvelor timeline minimum 30", "/melvelor preview",
                "Steve /melvelor ghosts off", "Steve /melvelor preview", "/melvelor timeline", "entities");
        assertTrue(count(output, "[Alex] error: ") == 1 && count(output, "[Alex] Action Echo") == 0);
        assertEquals(4, count(output, "[Steve] error: "));
        assertTrue(count(output, "[Steve] error: Whole number must be from 1 to 600, found 601") == 1);
        assertTrue(count(output, "[Steve] error: Minimum delay cannot exceed the 30 second starting delay.") == 1);
        assertTrue(count(output, "[console] error: A player is needed to run this command") == 1);
        assertTrue(count(output, "[Steve] error: Ghosts are disabled.") == 1 && count(output, "mannequin") == 0);
        // The refused commands leave the timeline values as they were.
        assertTrue(count(output, "[console] Timeline: accelerating | current 30s | start 30s | minimum 30s") == 1);
    }

    @Test
    void strayShadowsAreDiscarded() {
        // A mannequin that carries the shadow tag but was not spawned by the mod is removed at
        // once, so entities never lists it.
        List<String> output = run("summon mannequin 3 64 3 melvelor.shadow", "entities");
        assertTrue(index(output, "[world] added #2 mannequin") < index(output, "[world] removed #2 mannequin"));
        assertTrue(count(output, "[console] #2") == 0);

        // This server starts with an untagged mannequin; it survives listing and is removed only
        // by shadows clear.
        output = Console.run(folder, "dev.melvelor.LegacyShadowServer", List.of("entities", "/melvelor shadows clear", "entities"));
        assertTrue(count(output, "[console] #1 mannequin") == 1);
        assertTrue(index(output, "[world] removed #1 mannequin") < index(output, "[console] Cleared 1 current or orphaned shadows"));
    }
}
