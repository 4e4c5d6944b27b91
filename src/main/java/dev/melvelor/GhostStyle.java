/*
 * Reads the ghost style from config text regardless of case, using FULL for a null or unknown
 * value. Only FULL and OUTLINE report that they use a mannequin.
 */
package dev.melvelor;

import java.util.Locale;

enum GhostStyle {
    FULL,
    OUTLINE,
    PARTICLES,
    OFF;

    static GhostStyle fromConfig(String value) {
        if (value == null) {
            return FULL;
        }
        try {
            return GhostStyle.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return FULL;
        }
    }

    String configName() {
        return name().toLowerCase(Locale.ROOT);
    }

    boolean usesMannequin() {
        return this == FULL || this == OUTLINE;
    }
}
