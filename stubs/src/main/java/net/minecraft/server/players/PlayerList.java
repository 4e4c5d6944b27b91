// Stand-in for the host class net.minecraft.server.players.PlayerList: the online players and the
// operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Operators are a set of names with no permission level, unlike the game's saved operator list.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
        broadcastSystemMessage(Component.literal(player.getName().getString() + " joined the game"), false);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removeEntity(player);
        broadcastSystemMessage(Component.literal(player.getName().getString() + " left the game"), false);
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getName().getString().equals(name)).findFirst().orElse(null);
    }

    public void op(String name) {
        operators.add(name);
    }

    public boolean isOp(String name) {
        return operators.contains(name);
    }

    /** Printed once for every player. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        // One line prints and overlay is ignored; the game sends the message to each player.
        System.out.println("[broadcast] " + message.getString());
    }
}
