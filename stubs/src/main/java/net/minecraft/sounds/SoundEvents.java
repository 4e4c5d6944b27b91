// Stand-in for the host class net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

/**
 * Holds only three of the game's sounds.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = new SoundEvent("block.amethyst_block.resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = new SoundEvent("block.amethyst_cluster.break");

    private SoundEvents() {
    }
}
