// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectInstance: an effect with its duration (the
// amplifier is not kept: nothing reads it).
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    // One tick of the effect; false once it has run out.
    public boolean tick() {
        // A duration of -1 ends at once here; Minecraft reads -1 as infinite.
        return --duration > 0;
    }
}
