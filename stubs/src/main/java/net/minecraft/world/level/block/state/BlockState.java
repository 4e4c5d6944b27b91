// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: a block by name.
package net.minecraft.world.level.block.state;

public record BlockState(String name) {
    public static final BlockState AIR = new BlockState("air");
    public static final BlockState STONE = new BlockState("stone");

    public boolean isAir() {
        return equals(AIR);
    }
}
