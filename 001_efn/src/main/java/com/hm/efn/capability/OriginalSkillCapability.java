/*
 * Defines a Forge capability that keeps a map from slot name to a stored skill string. Provider is
 * both the capability provider and the stored data. getCapability answers only for INSTANCE,
 * through a LazyOptional whose supplier returns the provider itself. The map round-trips through
 * NBT with one tag entry per slot.
 */
package com.hm.efn.capability;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/** Per-player memory of the skill each slot held before EFN replaced it (slot name -> skill id or "none"). */
public final class OriginalSkillCapability
{
    /**
     * Resolved from the anonymous token's generic type, IOriginalSkillMemory.
     */
    public static final Capability<IOriginalSkillMemory> INSTANCE = CapabilityManager.get(new CapabilityToken<>() {});

    private OriginalSkillCapability()
    {
    }

    public interface IOriginalSkillMemory
    {
        boolean hasSkill(String slot);

        String getSkill(String slot);

        void removeSkill(String slot);

        CompoundTag serializeNBT();

        void deserializeNBT(CompoundTag tag);
    }

    /** Attached to every player; it is also the memory it provides. */
    public static class Provider implements ICapabilitySerializable<CompoundTag>, IOriginalSkillMemory
    {
        private final Map<String, String> skills = new HashMap<>();
        /**
         * Not final because invalidate() replaces it. The supplier hands back this same provider,
         * so holders of the optional see the live map.
         */
        private LazyOptional<IOriginalSkillMemory> optional = LazyOptional.of(() -> this);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side)
        {
            // orEmpty yields this optional only when the requested capability is INSTANCE and an
            // empty one otherwise. The side argument is ignored.
            return INSTANCE.orEmpty(capability, optional);
        }

        /** Ends the handed-out optional; a fresh one answers once the player's capabilities are revived. */
        public void invalidate()
        {
            optional.invalidate();
            optional = LazyOptional.of(() -> this);
        }

        @Override
        public boolean hasSkill(String slot)
        {
            return skills.containsKey(slot);
        }

        @Override
        public String getSkill(String slot)
        {
            // Returns null for a slot that was never stored, so callers can check hasSkill first.
            return skills.get(slot);
        }

        @Override
        public void removeSkill(String slot)
        {
            skills.remove(slot);
        }

        @Override
        public CompoundTag serializeNBT()
        {
            CompoundTag tag = new CompoundTag();
            skills.forEach(tag::m_128359_);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag)
        {
            // Clearing first means slots missing from the loaded tag do not survive the load.
            skills.clear();
            for (String slot : tag.m_128431_())
            {
                // Every key the tag reports becomes a slot, with its string value stored under it.
                skills.put(slot, tag.m_128461_(slot));
            }
        }
    }
}
