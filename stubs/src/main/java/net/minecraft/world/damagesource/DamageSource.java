// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSource: what dealt damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causingEntity;

    // the direct entity (a projectile, or the attacker itself) is not kept: nothing asks for it
    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() {
        return causingEntity;
    }
}
