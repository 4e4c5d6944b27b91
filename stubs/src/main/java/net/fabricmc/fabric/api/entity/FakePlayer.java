// Stand-in for the host class net.fabricmc.fabric.api.entity.FakePlayer: one fake player per level
// and profile, never in the player list or the level's entities, seeing no messages.
package net.fabricmc.fabric.api.entity;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    private static final Map<Key, FakePlayer> FAKE_PLAYERS = new HashMap<>();

    protected FakePlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return FAKE_PLAYERS.computeIfAbsent(new Key(level, profile), key -> new FakePlayer(level, profile));
    }

    @Override
    public void sendSystemMessage(Component message, boolean overlay) {
    }

    private record Key(ServerLevel level, GameProfile profile) {
    }
}
