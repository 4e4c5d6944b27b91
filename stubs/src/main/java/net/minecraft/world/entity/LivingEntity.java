// Stand-in for the host class net.minecraft.world.entity.LivingEntity: health, equipment, damage
// and death, effects and animations.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Health has no attribute behind it: the maximum is a fixed 20, and setHealth does not clamp,
 * while the game clamps to 0..max health.
 */
public class LivingEntity extends Entity {
    public static final float MAX_HEALTH = 20.0F;

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private float health = MAX_HEALTH;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public void setHealth(float health) {
        this.health = health;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** False when nothing was taken: dead, invulnerable or no damage. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || isInvulnerable() || !(amount > 0.0F)) {
            return false;
        }
        // No armor, effects or hurt cooldown reduce the amount here, unlike in the game.
        health = Math.max(0.0F, health - amount);
        System.out.println(String.format(Locale.ROOT, "[world] %s took %.1f %s damage, health %.1f",
                getName().getString(), amount, source.type().msgId(), health));
        if (health > 0.0F) {
            ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        } else {
            die(source);
        }
        return true;
    }

    protected void die(DamageSource source) {
        System.out.println("[world] " + getName().getString() + " died");
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        // Removal is immediate; the game keeps the body for a short death animation first.
        discard();
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Nothing is stored, so the effect never acts.
        System.out.println("[world] effect " + effect + " added to " + getName().getString());
        return true;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        System.out.println("[world] #" + getId() + " " + getType() + " swings its " + hand.name().toLowerCase(Locale.ROOT));
    }

    public void animateHurt(float yaw) {
        System.out.println("[world] #" + getId() + " " + getType() + " flinches");
    }

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder(super.toString()).append(" held=").append(getItemInHand(InteractionHand.MAIN_HAND));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot != EquipmentSlot.MAINHAND && !getItemBySlot(slot).isEmpty()) {
                line.append(' ').append(slot.name().toLowerCase(Locale.ROOT)).append('=').append(getItemBySlot(slot));
            }
        }
        return line.toString();
    }
}
