// Stand-in for the host class net.minecraft.world.item.component.ResolvableProfile.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/**
 * Only an id and a name, while the real class also keeps the profile's properties.
 */
public record ResolvableProfile(UUID id, String name) {
    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile.id(), profile.name());
    }

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(id, null);
    }

    @Override
    public String toString() {
        return name != null ? name : id.toString();
    }
}
