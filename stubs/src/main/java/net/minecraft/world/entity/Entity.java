// Stand-in for the host class net.minecraft.world.entity.Entity: identity, position, rotation,
// tags and flags, and its saved data.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Flags, tags and position are plain fields with no tracking or syncing, and the
 * custom-name-visible and fall-distance setters do nothing.
 */
public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private Pose pose = Pose.STANDING;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean removed;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean glowing;
    private boolean invisible;
    public boolean noPhysics;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Always the bare type name; the game returns a custom name when one is set and otherwise a
     * translated type name.
     */
    public Component getName() {
        return Component.literal(type.toString());
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /**
     * Angles are kept as given, while the game wraps the yaw and clamps the pitch to -90..90.
     */
    public void absSnapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0D;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + type.getHeight(), position.z + half);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        if (!removed) {
            removed = true;
            ((ServerLevel) level).removeEntity(this);
        }
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setCustomNameVisible(boolean visible) {
    }

    public void resetFallDistance() {
    }

    public DamageSources damageSources() {
        return ((ServerLevel) level).damageSources();
    }

    /**
     * Everything is written as strings or floats under these keys, while the game saves UUID, Pos,
     * Motion, Rotation and Tags as arrays and lists.
     */
    public void saveWithoutId(ValueOutput output) {
        output.putString("UUID", uuid.toString());
        output.putString("Pos", position.x + "," + position.y + "," + position.z);
        output.putString("Motion", deltaMovement.x + "," + deltaMovement.y + "," + deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putString("Tags", String.join(",", tags));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        uuid = UUID.fromString(input.getStringOr("UUID", uuid.toString()));
        position = vector(input.getStringOr("Pos", "0,0,0"));
        deltaMovement = vector(input.getStringOr("Motion", "0,0,0"));
        yRot = input.getFloatOr("Yaw", 0.0F);
        xRot = input.getFloatOr("Pitch", 0.0F);
        String savedTags = input.getStringOr("Tags", "");
        if (!savedTags.isEmpty()) {
            tags.addAll(Arrays.asList(savedTags.split(",")));
        }
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    private static Vec3 vector(String saved) {
        String[] parts = saved.split(",");
        return new Vec3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
    }

    /** One line for the console: id, type, position, level, tags and visibility flags. */
    @Override
    public String toString() {
        return "#" + id + " " + type + " " + position + " " + level.dimension()
                + (tags.isEmpty() ? "" : " tags=" + tags)
                + (invisible ? " invisible" : "") + (glowing ? " glowing" : "");
    }
}
