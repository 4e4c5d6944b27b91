package dev.melvelor;

import java.util.UUID;

/** Identifies one shadow by its owner and timeline layer. */
record ShadowKey(UUID owner, int layer) {
}
