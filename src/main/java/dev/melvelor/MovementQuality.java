/*
 * Turns the movement-quality config text into a sampling interval in ticks, using SMOOTH for a
 * null or unknown value.
 */
package dev.melvelor;

import java.util.Locale;

/**
 * Selects how often each player's movement is sampled. The sample intervals
 * divide 20 evenly.
 */
enum MovementQuality {
    EFFICIENT(4),
    SMOOTH(2);

    private final int sampleIntervalTicks;

    MovementQuality(int sampleIntervalTicks) {
        this.sampleIntervalTicks = sampleIntervalTicks;
    }

    static MovementQuality fromConfig(String value) {
        if (value == null) {
            return SMOOTH;
        }

        try {
            return MovementQuality.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return SMOOTH;
        }
    }

    String configName() {
        return name().toLowerCase(Locale.ROOT);
    }

    int sampleIntervalTicks() {
        return sampleIntervalTicks;
    }

    /**
     * Integer division of the 20 ticks in a second: SMOOTH (2) gives 10 samples and EFFICIENT (4)
     * gives 5.
     */
    int samplesPerSecond() {
        return 20 / sampleIntervalTicks;
    }
}
