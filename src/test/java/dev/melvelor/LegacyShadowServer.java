package dev.melvelor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.Main;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.Mannequin;

/** The stand-in server with an untagged mannequin that looks like an old shadow, as a world saved by an older version holds. */
final class LegacyShadowServer {
    private LegacyShadowServer() {
    }

    public static void main(String[] args) throws Exception {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            Mannequin legacy = EntityTypes.MANNEQUIN.create(server.overworld(), EntitySpawnReason.COMMAND);
            legacy.setInvulnerable(true);
            legacy.setNoGravity(true);
            legacy.setSilent(true);
            legacy.noPhysics = true;
            server.overworld().addFreshEntity(legacy);
        });
        Main.main(args);
    }
}
