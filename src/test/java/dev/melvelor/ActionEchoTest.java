/*
 * Checks every kind of echo end to end: each test starts a fresh server in its own temp folder
 * through Console.withSteve, types console lines, and then inspects the printed lines.
 * Console.index fixes the order of events, Console.count fixes how often something happened, and
 * tick lines move the clock past the 600 tick delay so that the replay shows up in the output.
 */
package dev.melvelor;

import static dev.melvelor.Console.count;
import static dev.melvelor.Console.index;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 3 to 9: each action a player takes is done again by the fake player "MelveLor" after the
 * 30 second (600 tick) delay. Steve is entity #1, the first summoned entity #2.
 */
class ActionEchoTest {
    /**
     * JUnit gives each test a new empty folder, so config files and world data never carry over
     * between tests.
     */
    @TempDir
    Path folder;

    private List<String> run(String... lines) {
        return Console.withSteve(folder, lines);
    }

    @Test
    void blockBreakIsWarnedByAGhostThenBrokenAgain() {
        // block_use is off so that placing the stone back is not echoed. The tick total is 590 +
        // 11 = 601, just past the delay, so the replay breaks the newly placed stone, and the
        // final 20 ticks let the ghost be removed.
        List<String> output = run("Steve /melvelor event block_use off", "Steve break 0 63 2", "tick 590", "entities",
                "Steve hold stone", "Steve use 0 62 2 up", "tick 11", "/melvelor stats", "tick 20");

        // The capture group holds the ghost's entity number, so later checks can follow that exact
        // mannequin through spawn, listing, swing and removal.
        Matcher ghost = Pattern.compile("\\[world] added #(\\d+) mannequin 0.50 64.00 0.50 overworld tags=\\[melvelor.shadow] glowing .*profile=Steve")
                .matcher(String.join("\n", output));
        assertTrue(ghost.find());
        int replay = index(output, "stone at 0 63 2 broken by MelveLor");
        assertTrue(index(output, ghost.group()) < replay && index(output, "[console] #" + ghost.group(1) + " mannequin") < replay);
        int swing = index(output, "#" + ghost.group(1) + " mannequin swings");
        assertTrue(swing > index(output, "[console] #" + ghost.group(1)) && swing < replay);
        // The statistics report shows one broken block exactly once.
        assertTrue(count(output, "blocks broken 1") == 1);
        assertTrue(index(output, "[world] removed #" + ghost.group(1) + " mannequin") > replay);
    }

    @Test
    void blockUseIsDoneAgainOnTheSameFace() {
        // block_break is off so that removing the stone is not echoed; the break clears 0 64 2
        // again, and the replayed use places stone there on the up face of 0 63 2.
        List<String> output = run("Steve /melvelor event block_break off", "Steve hold stone", "Steve use 0 63 2 up",
                "Steve break 0 64 2", "tick 601");
        assertTrue(count(output, "stone at 0 64 2 placed by MelveLor") == 1);
    }

    @Test
    void attackHitsTheEntityStillInThatArea() {
        // The pigs are entities #2 and #3, four blocks apart. Only #2's box was recorded, so the
        // replay must not reach #3.
        List<String> output = run("summon pig 2.5 64 2.5", "summon pig 6.5 64 2.5", "Steve attack 2", "tick 601");
        assertTrue(count(output, "MelveLor attacks #2 pig") == 1);
        assertTrue(count(output, "pig took 1.0 player_attack damage, health 18.0") == 1);
        assertTrue(count(output, "attacks #3") == 0);
    }

    @Test
    void entityInteractionIsDoneAgain() {
        assertTrue(count(run("summon pig 2.5 64 2.5", "Steve interact 2", "tick 601"), "MelveLor interacts with #2 pig") == 1);
    }

    @Test
    void itemUseUsesTheSameItem() {
        // Switching to a stick after the use must not change which item the replay uses.
        List<String> output = run("Steve hold ender_pearl", "Steve useitem", "Steve hold stick", "tick 601");
        assertTrue(count(output, "MelveLor uses ender_pearl") == 1);
    }

    @Test
    void projectileIsSpawnedAgainUnderANewUuid() {
        // Both arrows must appear at the same saved position, the original and the replay, each
        // added and each listed by entities.
        List<String> output = run("Steve tp 0.5 64 0.5 90 0", "Steve shoot", "tick 601", "entities");
        // The stand-in refuses a second entity with the same UUID, so the second arrow has a new one.
        assertEquals(2, output.stream().filter(line -> line.matches("\\[world] added #\\d+ arrow 0.50 65.62 0.50 overworld")).count());
        assertEquals(2, output.stream().filter(line -> line.matches("\\[console] #\\d+ arrow 0.50 65.62 0.50 overworld")).count());
    }

    @Test
    void damageIsEchoedOnlyWhenEnabledAndDroppedOnDeath() {
        // Trace: the first hurt happens while damage_taken is off and is not echoed. The fall hurt
        // is echoed, giving 2 fall lines. The next generic hurt is queued but dropped when hurt 30
        // kills Steve, giving 2 generic lines in total and one echoed 3.0.
        List<String> output = run("Steve hurt 3", "tick 601",
                "Steve /melvelor event damage_taken on", "Steve hurt 3 fall", "tick 601",
                "Steve hurt 3", "Steve hurt 30", "tick 601", "/melvelor stats");
        assertEquals(2, count(output, "Steve took 3.0 generic damage"));
        assertEquals(2, count(output, "Steve took 3.0 fall damage"));
        assertTrue(count(output, "damage echoed 3.0") == 1);
        assertTrue(output.subList(index(output, "Steve respawned"), output.size()).stream().noneMatch(line -> line.contains("took")));
    }
}
