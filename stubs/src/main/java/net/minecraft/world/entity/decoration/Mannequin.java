// Stand-in for the host class net.minecraft.world.entity.decoration.Mannequin: a player-shaped
// figure that shows a profile's skin.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;

public class Mannequin extends LivingEntity {
    private ResolvableProfile profile;

    public Mannequin(EntityType<Mannequin> type, Level level) {
        super(type, level);
    }

    /**
     * Takes only the profile from the stack, while the real entity also applies other components
     * such as a custom name.
     */
    public void applyComponentsFromItemStack(ItemStack stack) {
        ResolvableProfile fromStack = stack.get(DataComponents.PROFILE);
        if (fromStack != null) {
            profile = fromStack;
        }
    }

    @Override
    public String toString() {
        return super.toString() + (profile == null ? "" : " profile=" + profile);
    }
}
