// Stand-in for the host class net.minecraft.server.level.ServerPlayer: messages print as
// "[NAME] text"; a dead player respawns at once at spawn with full health.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Messages print to standard output instead of reaching a client; on death this same object is
 * reset, while the game makes a new player on respawn.
 */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println("[" + getName().getString() + (overlay ? " actionbar] " : "] ") + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    /**
     * Relatives and setCamera are ignored, so every coordinate is taken as absolute.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yaw, float pitch, boolean setCamera) {
        if (level != this.level) {
            level().removeEntity(this);
            this.level = level;
            level.addFreshEntity(this);
        }
        absSnapTo(x, y, z, yaw, pitch);
        System.out.println("[world] " + getName().getString() + " teleported to " + position() + " in " + level.dimension());
        return true;
    }

    @Override
    protected void die(DamageSource source) {
        System.out.println("[world] " + getName().getString() + " died");
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        setHealth(MAX_HEALTH);
        ServerLevel spawn = level().getServer().overworld();
        teleportTo(spawn, 0.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F, true);
        System.out.println("[world] " + getName().getString() + " respawned");
    }
}
