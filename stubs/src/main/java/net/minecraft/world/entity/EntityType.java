// Stand-in for the host class net.minecraft.world.entity.EntityType: a name, a box size and a factory.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public final class EntityType<T extends Entity> {
    private final String name;
    private final float width;
    private final float height;
    private final EntityFactory<T> factory;

    EntityType(String name, float width, float height, EntityFactory<T> factory) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    /** Null for a type that cannot be created this way, such as a player. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public static Optional<Entity> create(EntityType<?> type, ValueInput input, Level level, EntitySpawnReason reason) {
        Optional<Entity> entity = Optional.ofNullable(type.create(level, reason));
        entity.ifPresent(created -> created.load(input));
        return entity;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
