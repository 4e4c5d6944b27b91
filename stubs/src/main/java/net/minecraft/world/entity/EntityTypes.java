// Stand-in for the host class net.minecraft.world.entity.EntityTypes: the entity types, by name.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Only nine types exist, keyed by bare names without a namespace; the game's EntityType.byString
 * returns an Optional rather than null.
 */
public final class EntityTypes {
    private static final Map<String, EntityType<?>> BY_NAME = new HashMap<>();
    public static final EntityType<Player> PLAYER = register("player", 0.6F, 1.8F, null);
    public static final EntityType<Mannequin> MANNEQUIN = register("mannequin", 0.6F, 1.8F, Mannequin::new);
    public static final EntityType<Projectile> ARROW = register("arrow", 0.5F, 0.5F, Projectile::new);

    static {
        register("pig", 0.9F, 0.9F, LivingEntity::new);
        register("cow", 0.9F, 1.4F, LivingEntity::new);
        register("sheep", 0.9F, 1.3F, LivingEntity::new);
        register("zombie", 0.6F, 1.95F, LivingEntity::new);
        register("skeleton", 0.6F, 1.99F, LivingEntity::new);
        register("villager", 0.6F, 1.95F, LivingEntity::new);
    }

    private EntityTypes() {
    }

    /** Null for an unknown name. */
    public static EntityType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    private static <T extends Entity> EntityType<T> register(String name, float width, float height, EntityType.EntityFactory<T> factory) {
        EntityType<T> type = new EntityType<>(name, width, height, factory);
        BY_NAME.put(name, type);
        return type;
    }
}
