// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: the vanilla items used here.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41852_ = new Item(new Item.Properties()); // air

    private Items() {
    }
}
