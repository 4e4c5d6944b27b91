// Stand-in for the host class net.minecraft.commands.CommandSourceStack: the console (level 4) or
// a player (level 4 when an operator, else 0); replies go to whoever ran the command.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public PermissionSet permissions() {
        return permission -> permissionLevel >= permission.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return player != null ? player.level() : server.overworld();
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is needed to run this command");
        }
        return player;
    }

    /**
     * broadcastToAdmins is ignored here; Minecraft also relays the message to operators when it is
     * true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        reply(message.get().getString());
    }

    public void sendFailure(Component message) {
        reply("error: " + message.getString());
    }

    private void reply(String text) {
        if (player != null) {
            player.sendSystemMessage(Component.literal(text));
        } else {
            System.out.println("[console] " + text);
        }
    }
}
