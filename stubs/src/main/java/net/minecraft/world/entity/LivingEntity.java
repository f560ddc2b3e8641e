// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: health, damage, status effects,
// the held item and climbing.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public class LivingEntity extends Entity {
    public int f_20916_; // hurtTime: ticks left of the hurt flash
    private float health = 20.0F;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private ItemStack mainHand = ItemStack.f_41583_;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float m_21233_() {
        return 20.0F;
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    // hurt (server side): Forge's LivingDamageEvent may change or cancel the amount taken from health
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || m_9236_().f_46443_) {
            return false;
        }
        // Minecraft also posts LivingAttackEvent and LivingHurtEvent, skips hits during
        // invulnerability ticks and reduces damage by armour and resistance; this stub posts only
        // this event.
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        m_21153_(health - Math.max(0.0F, event.getAmount()));
        f_20916_ = 10;
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public boolean m_7292_(MobEffectInstance instance) {
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) {
            f_20916_--;
        }
        effects.values().removeIf(instance -> !instance.tick());
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    // setItemInHand (the main hand is the only one)
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        mainHand = stack;
    }

    // onClimbable: standing in a ladder
    public boolean m_6147_() {
        // Minecraft accepts any block in the climbable tag and some trapdoors; this stub compares
        // against one block only.
        return !m_5833_() && m_9236_().m_8055_(m_20183_()).m_60734_() == Blocks.f_50155_;
    }

    // getScale: adults are full size
    public float m_6134_() {
        return 1.0F;
    }
}
