// Stand-in for the host class net.minecraft.world.item.Item: a name, and whether it places a block.
package net.minecraft.world.item;

public class Item {
    private final String name;
    private final boolean block;

    public Item(String name, boolean block) {
        this.name = name;
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    @Override
    public String toString() {
        return name;
    }
}
