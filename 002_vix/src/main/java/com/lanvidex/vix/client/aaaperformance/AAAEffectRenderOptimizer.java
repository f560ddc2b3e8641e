/*
 * Answers whether any registered AAAP effect holds emitters of a given type, by scanning each
 * effect definition through the AAAPEffectDefinitionAccess interface, and periodically asks those
 * definitions to drop finished first-person hand emitters. A definition that its holder has not
 * loaded yet (empty lazyGet), or that does not implement the interface, counts as having no
 * emitters and is never cleaned. The only shared state is a counter that the cleanup method
 * advances once per call, so its interval is measured in calls to that method.
 */
package com.lanvidex.vix.client.aaaperformance;

import com.lanvidex.vix.config.VIXClientConfig;

import java.util.Collection;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.EffectHolder;
import mod.chloeprime.aaaparticles.api.client.EffectRegistry;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.resources.ResourceLocation;

/**
 * AAAP 渲染优化的可选清理逻辑。
 *
 * <p>这里的清理只处理第一人称手持发射器缓存，
 * 移除已经结束但仍残留的发射器。</p>
 */
public final class AAAEffectRenderOptimizer {

    /**
     * Number of consecutive calls without any world emitter needed before a hand cleanup runs.
     */
    private static final int DETACHED_EMITTER_CLEANUP_INTERVAL = 20;

    /**
     * Calls counted since the last cleanup or since world emitters were last seen; it is reset to
     * zero in both cases.
     */
    private static int detachedEmitterCleanupTicks;

    private AAAEffectRenderOptimizer() {
    }

    /**
     * 检查当前是否有任何 AAAP effect 需要渲染指定类型的发射器。
     * 如果没有，Mixin 可以跳过 render 循环。
     *
     * @param type 发射器类型
     * @return 是否需要渲染
     */
    public static boolean shouldRender(ParticleEmitter.Type type) {
        // Entries are fetched fresh on every call, so the cost grows with the number of registered
        // effects.
        return hasEmitters(EffectRegistry.entries(), type);
    }

    /**
     * 检查当前是否有任何 AAAP effect 需要渲染第一人称手持物发射器。
     *
     * @return 是否需要渲染
     */
    public static boolean hasHandEmitters() {
        Collection<Map.Entry<ResourceLocation, EffectHolder>> entries = EffectRegistry.entries();
        // Short-circuits, so the offhand scan runs only when no effect holds mainhand emitters.
        return hasEmitters(entries, ParticleEmitter.Type.FIRST_PERSON_MAINHAND)
                || hasEmitters(entries, ParticleEmitter.Type.FIRST_PERSON_OFFHAND);
    }

    /**
     * 定期清理第一人称手持物特效中已经结束但未被移除的 emitter。
     *
     * <p>存在活跃的世界 Effect 时跳过清理并重置计时。</p>
     */
    public static void cleanupDetachedHandEmittersIfNeeded() {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(VIXClientConfig.AAA_CLEANUP_DETACHED_HAND_EMITTERS)) {
            return;
        }

        Collection<Map.Entry<ResourceLocation, EffectHolder>> entries = EffectRegistry.entries();
        // Any active world emitter postpones cleanup and restarts the count, so cleanup runs only
        // after 20 consecutive calls with no world emitters.
        if (hasEmitters(entries, ParticleEmitter.Type.WORLD)) {
            detachedEmitterCleanupTicks = 0;
            return;
        }

        detachedEmitterCleanupTicks++;
        if (detachedEmitterCleanupTicks < DETACHED_EMITTER_CLEANUP_INTERVAL) {
            return;
        }
        // Example: with no world emitters, calls 1 to 19 return early; call 20 reaches 20, resets
        // the counter to 0 and runs the sweep.
        detachedEmitterCleanupTicks = 0;

        for (Map.Entry<ResourceLocation, EffectHolder> entry : entries) {
            // Both hand types are cleaned on every definition that implements the interface, even
            // when only one type has emitters.
            EffectDefinition definition = entry.getValue().lazyGet().orElse(null);
            if (definition instanceof AAAPEffectDefinitionAccess access) {
                access.vix$cleanupFinishedEmitters(ParticleEmitter.Type.FIRST_PERSON_MAINHAND);
                access.vix$cleanupFinishedEmitters(ParticleEmitter.Type.FIRST_PERSON_OFFHAND);
            }
        }
    }

    private static boolean hasEmitters(Collection<Map.Entry<ResourceLocation, EffectHolder>> entries, ParticleEmitter.Type type) {
        for (Map.Entry<ResourceLocation, EffectHolder> entry : entries) {
            EffectDefinition definition = entry.getValue().lazyGet().orElse(null);
            // Returns at the first match; an empty registry gives false.
            if (definition instanceof AAAPEffectDefinitionAccess access && access.vix$hasEmitters(type)) {
                return true;
            }
        }
        return false;
    }
}
