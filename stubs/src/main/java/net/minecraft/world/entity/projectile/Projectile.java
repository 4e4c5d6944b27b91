// Stand-in for the host class net.minecraft.world.entity.projectile.Projectile: it keeps its
// owner's UUID and finds the owner in its level.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Projectile extends Entity {
    private UUID ownerId;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        return ownerId == null ? null : ((ServerLevel) level).getEntity(ownerId);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerId != null) {
            // Stores the UUID as a text string, unlike Minecraft, which saves the owner under this
            // key as a UUID int array.
            output.putString("Owner", ownerId.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        String owner = input.getStringOr("Owner", "");
        ownerId = owner.isEmpty() ? null : UUID.fromString(owner);
    }
}
