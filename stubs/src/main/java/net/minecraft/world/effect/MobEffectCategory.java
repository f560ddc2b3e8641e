// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectCategory: good or bad effect.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL
}
