// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect: a status effect kind, known by its identity
// (its category and colour are not kept: nothing reads them).
package net.minecraft.world.effect;

public class MobEffect {
    public MobEffect(MobEffectCategory category, int color) {
    }
}
