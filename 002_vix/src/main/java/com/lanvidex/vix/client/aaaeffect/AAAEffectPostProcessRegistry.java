/*
 * Maps effect ids and single emitters to post processors, which the dispatcher queries while
 * drawing. Effect routes live in a concurrent map. Emitter routes live in a synchronized
 * WeakHashMap, and each compound access or iteration holds its lock. find prefers an emitter route
 * over the effect route, and reloadAll passes a resource reload to each distinct processor once
 * before resetting the dispatcher's capture state.
 */
package com.lanvidex.vix.client.aaaeffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Client-side registry for AAA effect post processors.
 *
 * <p>Processors can be routed by effect ID or by individual emitter. Emitter routes are weakly keyed,
 * so they do not keep emitters alive.
 */
public final class AAAEffectPostProcessRegistry {
    /**
     * One processor per effect id; registering an id again replaces the earlier processor, and
     * null ids or processors are rejected.
     */
    private static final Map<ResourceLocation, AAAEffectPostProcessor> EFFECT_ROUTES = new ConcurrentHashMap<>();
    /**
     * WeakHashMap compares keys with equals, and an entry disappears once its emitter is no longer
     * strongly reachable.
     */
    private static final Map<ParticleEmitter, AAAEffectPostProcessor> EMITTER_ROUTES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AAAEffectPostProcessRegistry() {
    }

    public static void register(ResourceLocation effectId, AAAEffectPostProcessor processor) {
        EFFECT_ROUTES.put(Objects.requireNonNull(effectId), Objects.requireNonNull(processor));
    }

    public static void unregister(ResourceLocation effectId) {
        EFFECT_ROUTES.remove(effectId);
    }

    public static void register(ParticleEmitter emitter, AAAEffectPostProcessor processor) {
        synchronized (EMITTER_ROUTES) {
            EMITTER_ROUTES.put(Objects.requireNonNull(emitter), Objects.requireNonNull(processor));
        }
    }

    public static void unregister(ParticleEmitter emitter) {
        synchronized (EMITTER_ROUTES) {
            EMITTER_ROUTES.remove(emitter);
        }
    }

    /**
     * Resolves the post processor for an emitter.
     *
     * <p>An emitter route takes precedence over the route of its effect ID.
     */
    static AAAEffectPostProcessor find(ResourceLocation effectId, ParticleEmitter emitter) {
        synchronized (EMITTER_ROUTES) {
            AAAEffectPostProcessor processor = EMITTER_ROUTES.get(emitter);
            if (processor != null) {
                return processor;
            }
        }
        // With no emitter route and a null or unrouted effect id the result is null, which the
        // dispatcher treats as unrouted.
        return effectId == null ? null : EFFECT_ROUTES.get(effectId);
    }

    static boolean hasRoutes() {
        return !EFFECT_ROUTES.isEmpty() || !EMITTER_ROUTES.isEmpty();
    }

    static boolean hasEffectRoute(ResourceLocation effectId) {
        return EFFECT_ROUTES.containsKey(effectId);
    }

    static boolean hasEmitterRoutes() {
        synchronized (EMITTER_ROUTES) {
            return !EMITTER_ROUTES.isEmpty();
        }
    }

    static List<AAAEffectPostProcessor> processors() {
        // An identity set, so a processor routed under several ids or emitters appears once and
        // reloadAll reloads it only once.
        Set<AAAEffectPostProcessor> unique = Collections.newSetFromMap(new IdentityHashMap<>());
        unique.addAll(EFFECT_ROUTES.values());
        synchronized (EMITTER_ROUTES) {
            unique.addAll(EMITTER_ROUTES.values());
        }
        return new ArrayList<>(unique);
    }

    public static void reloadAll(ResourceManager resourceManager) {
        for (AAAEffectPostProcessor processor : processors()) {
            processor.onResourceReload(resourceManager);
        }
        // Runs after the processors reload, and clears the failed set so every processor gets
        // another chance.
        AAAEffectPostProcessDispatcher.invalidateCaptureTarget();
    }
}
