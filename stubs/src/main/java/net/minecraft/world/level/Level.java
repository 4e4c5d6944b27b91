// Stand-in for the host class net.minecraft.world.level.Level; ServerLevel does the work.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, "overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, "the_nether");
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, "the_end");

    /**
     * Abstract here, while the real Level returns a dimension key it stores itself.
     */
    public abstract ResourceKey<Level> dimension();
}
