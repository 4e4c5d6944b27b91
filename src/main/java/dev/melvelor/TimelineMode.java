/*
 * Converts timeline modes to and from config strings.
 */
package dev.melvelor;

import java.util.Locale;

public enum TimelineMode {
    CLASSIC,
    ACCELERATING;

    public static TimelineMode fromConfig(String value) {
        // Null or any other value falls back to ACCELERATING.
        return "classic".equalsIgnoreCase(value) ? CLASSIC : ACCELERATING;
    }

    public String configName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
