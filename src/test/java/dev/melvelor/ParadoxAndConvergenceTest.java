package dev.melvelor;

import static dev.melvelor.Console.count;
import static dev.melvelor.Console.index;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 14 and 15. A decrease of 10 seconds a day makes day 1 unstable (20 s) and day 2 the
 * convergence (10 s); one layer is kept by switching the ultimate fracture off.
 */
class ParadoxAndConvergenceTest {
    @TempDir
    Path folder;

    private List<String> run(List<String> lines) {
        List<String> all = new ArrayList<>(List.of("/melvelor ultimate off", "/melvelor timeline decrease 10"));
        all.addAll(lines);
        return Console.withSteve(folder, all.toArray(String[]::new));
    }

    /** Steve walks x 5 to 30 and back three times, one block every 4 ticks, then waits at x 20 for his shadow. */
    private List<String> walkIntoTheShadow(String cooldownSeconds) {
        List<String> lines = new ArrayList<>(List.of("/melvelor paradox damage 1", "/melvelor paradox cooldown " + cooldownSeconds, "tick 24000"));
        for (int step = 0; step < 150; step++) {
            int leg = step % 50;
            lines.add("Steve tp " + (leg < 25 ? 5 + leg : 55 - leg) + " 64 5");
            lines.add("tick 4");
        }
        lines.addAll(List.of("Steve tp 20 64 5", "tick 800", "/melvelor stats"));
        return run(lines);
    }

    @Test
    void walkingIntoTheMovingShadowIsAParadoxWithACooldown() {
        List<String> output = walkIntoTheShadow("120");
        int paradox = index(output, "[Steve actionbar] PARADOX — returned to echo layer 1");
        assertTrue(paradox > 0 && count(output, "PARADOX") == 1 && count(output, "Impact: paradoxes 1 |") == 1);
        List<String> effects = output.subList(paradox - 8, paradox);
        assertTrue(count(effects, "[world] effect nausea for 80 ticks, amplifier 0 added to Steve") == 1);
        assertTrue(count(effects, "[world] effect slowness for 40 ticks, amplifier 1 added to Steve") == 1);
        assertTrue(count(effects, "[world] Steve took 2.0 magic damage") == 1);
        // Sent to the spot of the shadow, which is removed.
        Matcher spot = Pattern.compile("removed #\\d+ mannequin at (.*)\n\\[world] Steve teleported to (.*) in overworld").matcher(String.join("\n", effects));
        assertTrue(spot.find() && spot.group(1).equals(spot.group(2)));

        assertTrue(count(walkIntoTheShadow("1"), "PARADOX") > 1);
    }

    @Test
    void paradoxWaitsForStableToEndAndForTheShadowToArm() {
        // Steve turns on one spot (so he is not idle) while his shadow plays back on top of him.
        List<String> lines = new ArrayList<>(List.of("tick 23000"));
        for (int turn = 0; turn < 550; turn++) {
            lines.add("Steve tp 3 64 3 " + (turn % 2 * 10) + " 0");
            lines.add("tick 2");
        }
        List<String> output = run(lines);
        int paradox = index(output, "PARADOX");
        assertTrue(paradox > index(output, "The timeline is unstable."));
        int spawned = paradox;
        while (!output.get(spawned).contains("added #")) {
            spawned--;
        }
        // The new shadow stands on him from its first tick, but arms only 20 ticks (10 turns) later.
        assertTrue(count(output.subList(spawned, paradox), "Steve teleported") >= 10);
    }

    @Test
    void convergenceIsSurvivedAfterItsDuration() {
        List<String> output = run(List.of("/melvelor convergence duration 30", "tick 48000", "tick 560", "/melvelor convergence",
                "tick 60", "/melvelor convergence", "/melvelor stats"));
        assertTrue(count(output, "[broadcast] [Action Echo] CONVERGENCE HAS BEGUN. Survive 30 seconds against 3 echo layers.") == 1);
        assertTrue(index(output, "phase convergence | duration 30s | layers 3 | remaining 2s")
                < index(output, "[broadcast] [Action Echo] CONVERGENCE SURVIVED."));
        assertTrue(count(output, "phase complete | duration 30s | layers 3 | death reset ON | completed YES") == 1);
        assertTrue(count(output, "convergence wins/failures 1/0") == 1);
    }

    @Test
    void deathRestartsConvergenceAndProgressNeedsALivingPlayer() {
        List<String> output = run(List.of("tick 48000", "tick 400", "/melvelor convergence", "Steve hurt 30", "/melvelor convergence",
                "leave Steve", "tick 400", "join Steve", "/melvelor convergence", "tick 400", "/melvelor convergence", "/melvelor stats"));
        int failed = index(output, "[broadcast] [Action Echo] Convergence failed when Steve died. The survival timer has restarted.");
        assertTrue(index(output, "remaining 100s") < failed && failed < index(output, "remaining 120s"));
        // Nobody was online for the 400 ticks after he left, so the timer only ran after he came back.
        assertEquals(2, count(output, "remaining 120s"));
        assertTrue(count(output, "remaining 100s") == 2 && count(output, "convergence wins/failures 0/1") == 1);
    }
}
