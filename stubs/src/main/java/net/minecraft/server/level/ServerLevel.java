// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel: the integrated server's world.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    // getAllEntities
    public Iterable<Entity> m_8583_() {
        return entities.values();
    }
}
