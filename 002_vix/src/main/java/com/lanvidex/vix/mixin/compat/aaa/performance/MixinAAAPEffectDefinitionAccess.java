/*
 * Gives EffectDefinition the AAAPEffectDefinitionAccess methods by reading its per-type maps of
 * one-shot and named emitters. Other code can then test whether a type has any emitters and prune
 * those that no longer exist.
 */
package com.lanvidex.vix.mixin.compat.aaa.performance;

import com.lanvidex.vix.client.aaaperformance.AAAPEffectDefinitionAccess;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(
        targets = "mod.chloeprime.aaaparticles.api.client.EffectDefinition",
        remap = false
)
public abstract class MixinAAAPEffectDefinitionAccess implements AAAPEffectDefinitionAccess {
    @Shadow
    @Final
    private EnumMap<ParticleEmitter.Type, Set<ParticleEmitter>> oneShotEmitters;

    @Shadow
    @Final
    private EnumMap<ParticleEmitter.Type, Map<ResourceLocation, ParticleEmitter>> namedEmitters;

    @Override
    public boolean vix$hasEmitters(ParticleEmitter.Type emitterType) {
        // A type with no entry in either map, or only empty collections, counts as having no
        // emitters.
        Set<ParticleEmitter> oneShot = oneShotEmitters.get(emitterType);
        Map<ResourceLocation, ParticleEmitter> named = namedEmitters.get(emitterType);
        return oneShot != null && !oneShot.isEmpty()
                || named != null && !named.isEmpty();
    }

    @Override
    public void vix$cleanupFinishedEmitters(ParticleEmitter.Type emitterType) {
        Set<ParticleEmitter> oneShot = oneShotEmitters.get(emitterType);
        if (oneShot != null) {
            // Removes from the definition's own set, so emitters whose exists() is false are
            // dropped from it.
            oneShot.removeIf(emitter -> !emitter.exists());
        }

        Map<ResourceLocation, ParticleEmitter> named = namedEmitters.get(emitterType);
        if (named != null) {
            // Removing through values() deletes the whole map entry, key included, for each named
            // emitter that no longer exists.
            named.values().removeIf(emitter -> !emitter.exists());
        }
    }
}
