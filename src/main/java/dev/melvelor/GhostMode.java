/*
 * Reads the ghost mode from config text regardless of case, using CONTINUOUS for a null or unknown
 * value; `configName` returns the lowercase form.
 */
package dev.melvelor;

import java.util.Locale;

enum GhostMode {
    CONTINUOUS,
    BURST;

    static GhostMode fromConfig(String value) {
        if (value == null) {
            return CONTINUOUS;
        }

        try {
            return GhostMode.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return CONTINUOUS;
        }
    }

    String configName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
