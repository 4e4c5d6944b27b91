/*
 * Names each kind of recorded action with a stable id and a readable label, and links it to its
 * toggle in EchoConfig.events. enabled reads that toggle and setEnabled writes it, so code holding
 * only an event type can switch echoing for that kind on or off.
 */
package dev.melvelor;

enum EchoEventType {
    BLOCK_BREAK("block_break", "block breaking"),
    BLOCK_USE("block_use", "block use/placement"),
    ATTACK("attack", "attacks"),
    ENTITY_USE("entity_use", "entity interactions"),
    ITEM_USE("item_use", "instant item use"),
    PROJECTILE("projectile", "projectiles"),
    DAMAGE_TAKEN("damage_taken", "damage taken");

    private final String id;
    private final String label;

    EchoEventType(String id, String label) {
        this.id = id;
        this.label = label;
    }

    String id() {
        return id;
    }

    String label() {
        return label;
    }

    /**
     * Both switches need config.events to be non-null; sanitize ensures this for any config that
     * has passed through load or save.
     */
    boolean enabled(EchoConfig config) {
        return switch (this) {
            case BLOCK_BREAK -> config.events.blockBreak;
            case BLOCK_USE -> config.events.blockUse;
            case ATTACK -> config.events.attack;
            case ENTITY_USE -> config.events.entityUse;
            case ITEM_USE -> config.events.itemUse;
            case PROJECTILE -> config.events.projectile;
            case DAMAGE_TAKEN -> config.events.damageTaken;
        };
    }

    void setEnabled(EchoConfig config, boolean value) {
        switch (this) {
            case BLOCK_BREAK -> config.events.blockBreak = value;
            case BLOCK_USE -> config.events.blockUse = value;
            case ATTACK -> config.events.attack = value;
            case ENTITY_USE -> config.events.entityUse = value;
            case ITEM_USE -> config.events.itemUse = value;
            case PROJECTILE -> config.events.projectile = value;
            case DAMAGE_TAKEN -> config.events.damageTaken = value;
        }
    }
}
