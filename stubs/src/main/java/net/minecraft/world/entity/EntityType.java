// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType: an entity kind with its size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = new EntityType<>(0.6F, 1.8F);

    final float width;
    final float height;

    public EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
