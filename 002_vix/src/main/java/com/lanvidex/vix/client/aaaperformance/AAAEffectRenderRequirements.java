/*
 * Tracks per-effect depth and background needs, and during a render context publishes the combined
 * need of the effects that currently have emitters of that context's type. register and unregister
 * fill a concurrent override map keyed by effect id. beginContext scans the AAAP registry and ORs
 * each active effect's override, or the all-true default for an unlisted id, into a thread-local
 * record. Calls to beginContext and endContext must be paired on the same thread; with no context
 * set, queries report no active effect but assume both depth and background are needed.
 */
package com.lanvidex.vix.client.aaaperformance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.EffectHolder;
import mod.chloeprime.aaaparticles.api.client.EffectRegistry;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.resources.ResourceLocation;

/**
 * 记录 AAAP 特效实际需要的渲染资源（深度与背景）。
 */
public final class AAAEffectRenderRequirements {

    /**
     * Fallback for any effect without an override: assume both resources are needed.
     */
    private static final Requirements SAFE_DEFAULT = new Requirements(true, true);
    /**
     * A concurrent map lets registration overlap with context scans that read it.
     */
    private static final Map<ResourceLocation, Requirements> OVERRIDES = new ConcurrentHashMap<>();
    /**
     * Per-thread storage, so a context begun on one thread is never seen on another.
     */
    private static final ThreadLocal<ContextRequirements> CURRENT_CONTEXT = new ThreadLocal<>();

    private AAAEffectRenderRequirements() {
    }

    /**
     * 注册指定 AAA effect 的渲染需求。未注册的第三方特效保持保守行为。
     */
    public static void register(ResourceLocation effectId, boolean requiresDepth, boolean requiresBackground) {
        // Replaces any earlier entry for the same id.
        OVERRIDES.put(effectId, new Requirements(requiresDepth, requiresBackground));
    }

    /**
     * 移除指定 AAA effect 的渲染需求覆盖。
     */
    public static void unregister(ResourceLocation effectId) {
        OVERRIDES.remove(effectId);
    }

    /**
     * 聚合当前 EffectContext 内已初始化的活跃 AAAP effects 的渲染需求。
     */
    public static void beginContext(ParticleEmitter.Type type) {
        boolean active = false;
        boolean requiresDepth = false;
        boolean requiresBackground = false;

        for (Map.Entry<ResourceLocation, EffectHolder> entry : EffectRegistry.entries()) {
            EffectDefinition definition = entry.getValue().lazyGet().orElse(null);
            if (definition instanceof AAAPEffectDefinitionAccess access && access.vix$hasEmitters(type)) {
                active = true;
                // Example: if effect A is registered as (false, true) and unregistered effect B is
                // also active, B's default turns depth on, giving (true, true).
                Requirements requirements = OVERRIDES.getOrDefault(entry.getKey(), SAFE_DEFAULT);
                requiresDepth |= requirements.requiresDepth();
                requiresBackground |= requirements.requiresBackground();
                // Once both flags are true no later effect can change them, so the scan stops;
                // active is already true by then.
                if (requiresDepth && requiresBackground) {
                    break;
                }
            }
        }

        // Overwrites any earlier context on this thread, even if endContext was not called.
        CURRENT_CONTEXT.set(new ContextRequirements(active, requiresDepth, requiresBackground));
    }

    public static void endContext() {
        // After removal the queries fall back to their no-context answers.
        CURRENT_CONTEXT.remove();
    }

    public static boolean hasActiveContext() {
        ContextRequirements context = CURRENT_CONTEXT.get();
        return context != null && context.active();
    }

    public static boolean currentContextRequiresDepth() {
        ContextRequirements context = CURRENT_CONTEXT.get();
        // With no context this answers true, the conservative choice; the background query below
        // does the same.
        return context == null || context.requiresDepth();
    }

    public static boolean currentContextRequiresBackground() {
        ContextRequirements context = CURRENT_CONTEXT.get();
        return context == null || context.requiresBackground();
    }

    private record Requirements(boolean requiresDepth, boolean requiresBackground) {
    }

    private record ContextRequirements(boolean active, boolean requiresDepth, boolean requiresBackground) {
    }
}
