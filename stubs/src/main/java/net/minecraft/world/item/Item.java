// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: an item kind.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    public static class Properties {
    }
}
