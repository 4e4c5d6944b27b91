/*
 * Serves as the Fabric entry point and owns the single shared config, stats, scheduler, ghost,
 * movement and run managers as static fields. onInitialize registers the recorder, the commands
 * and server hooks: ghost handling on entity load, a fixed per-tick update order, a ghost purge at
 * startup and shutdown, and saving and clearing once the server stops.
 */
package dev.melvelor;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MelveLorMod implements ModInitializer {
    public static final String MOD_ID = "melvelor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Static fields initialize in textual order, so CONFIG is loaded before the managers below
     * receive it in their constructors.
     */
    public static final EchoConfig CONFIG = EchoConfig.load();
    public static final EchoStats STATS = EchoStats.load();
    public static final EchoScheduler SCHEDULER = new EchoScheduler(CONFIG);
    public static final EchoGhostManager GHOSTS = new EchoGhostManager(CONFIG);
    public static final EchoMovementManager MOVEMENT = new EchoMovementManager(CONFIG);
    public static final EchoRunManager RUNS = new EchoRunManager(CONFIG);

    @Override
    public void onInitialize() {
        EchoRecorder.register();
        EchoCommands.register();

        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> GHOSTS.onEntityLoad(entity));
        // Each server tick runs the managers in this order: runs, movement, scheduler and then
        // ghosts.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            RUNS.tick(server);
            MOVEMENT.tick(server);
            SCHEDULER.tick(server);
            GHOSTS.tick(server);
        });
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            int removed = GHOSTS.purgeSavedShadows(server);
            if (removed > 0) {
                LOGGER.info("Removed {} saved Action Echo shadow(s) left by an earlier shutdown", removed);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> GHOSTS.clearAndPurge(server, false));
        // Clearing in-memory state after saving means a later server start in the same process
        // begins with empty queues and ghosts.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            CONFIG.save();
            STATS.save();
            SCHEDULER.clear();
            MOVEMENT.clear();
            GHOSTS.clear();
        });

        // The logged delay follows the mode; with the defaults, the mode is accelerating and the
        // delay is acceleratingStartSeconds, which is 30.
        TimelineMode timelineMode = TimelineController.mode(CONFIG);
        int startDelaySeconds = timelineMode == TimelineMode.ACCELERATING
            ? CONFIG.acceleratingStartSeconds
            : CONFIG.delaySeconds;
        LOGGER.info("Action Echo initialized in {} mode with a {} second starting delay",
            timelineMode.configName(), startDelaySeconds);
    }
}
