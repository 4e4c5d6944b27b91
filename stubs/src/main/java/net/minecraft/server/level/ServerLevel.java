// Stand-in for the host class net.minecraft.server.level.ServerLevel: blocks (stone below y 64,
// air above, until changed), entities, game time, particles and sounds.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DamageSources damageSources;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
        this.damageSources = new DamageSources(server.registryAccess());
    }

    public void tickTime() {
        gameTime++;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, pos.getY() < 64 ? BlockState.STONE : BlockState.AIR);
    }

    /**
     * The flags are ignored and the result is always true; Minecraft uses the flags for block
     * updates and returns false when the state did not change.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    /** Refuses an entity whose UUID is already in this level; fires ENTITY_LOAD once added. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) {
            return false;
        }
        entities.add(entity);
        System.out.println("[world] added " + entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            System.out.println("[world] removed #" + entity.getId() + " " + entity.getType() + " at " + entity.position());
        }
    }

    public Entity getEntity(UUID id) {
        return entities.stream().filter(entity -> entity.getUUID().equals(id)).findFirst().orElse(null);
    }

    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        return entities.stream()
                .filter(entity -> entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity))
                .toList();
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        System.out.println(String.format(Locale.ROOT, "[world] %d %s particles at %.2f %.2f %.2f", count, type.name(), x, y, z));
        // Returns the requested count; Minecraft's sendParticles returns how many players the
        // particles were sent to.
        return count;
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only printed here; Minecraft sends the sound to nearby players other than the one given.
        System.out.println(String.format(Locale.ROOT, "[world] sound %s at %.2f %.2f %.2f", sound.location(), x, y, z));
    }
}
