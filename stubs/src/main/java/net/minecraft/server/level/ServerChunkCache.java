// Stand-in for the host class net.minecraft.server.level.ServerChunkCache: a chunk is loaded while
// a player in its level stands within 8 chunks of it.
package net.minecraft.server.level;

import net.minecraft.util.Mth;

public class ServerChunkCache {
    private static final int VIEW_DISTANCE = 8;

    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return level.getServer().getPlayerList().getPlayers().stream()
                .filter(player -> player.level() == level)
                .anyMatch(player -> Math.abs((Mth.floor(player.position().x) >> 4) - chunkX) <= VIEW_DISTANCE
                        && Math.abs((Mth.floor(player.position().z) >> 4) - chunkZ) <= VIEW_DISTANCE);
    }
}
