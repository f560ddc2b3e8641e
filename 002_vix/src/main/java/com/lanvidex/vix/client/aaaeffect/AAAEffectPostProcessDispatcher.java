/*
 * Wraps one AAA particle manager draw so that emitters routed to a post processor are drawn apart
 * from the rest and their effect on the scene is handed to that processor. Callers set per-thread
 * draw state with begin or beginBatch, call draw, then call end. draw resolves effect definitions,
 * maps emitters to their definition, and groups the visible ones by processor. For each group it
 * toggles emitter visibility so only that group draws between a before and an after snapshot of
 * the scene target. Emitters left over are drawn in one final pass, and recorded visibility is put
 * back on every exit path. The snapshot targets and the failed-processor set are shared static
 * state, reset by invalidateCaptureTarget.
 */
package com.lanvidex.vix.client.aaaeffect;

import com.lanvidex.vix.VIX;
import com.lanvidex.vix.client.compat.oculus.OculusShaderCompat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.EffectRegistry;
import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class AAAEffectPostProcessDispatcher {
    /**
     * Per-thread draw context. When it is null, draw falls through to the plain call, so begin or
     * beginBatch must run first, and end clears it afterwards.
     */
    private static final ThreadLocal<DrawState> ACTIVE_DRAW = new ThreadLocal<>();
    /**
     * Processors that threw, compared by identity. Later draws skip them and each is logged only
     * on its first failure, until invalidateCaptureTarget clears the set.
     */
    private static final Set<AAAEffectPostProcessor> FAILED_PROCESSORS =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Shared before and after snapshots, created, resized and destroyed together, so only
     * sceneBeforeTarget is checked for null and for size.
     */
    private static RenderTarget sceneBeforeTarget;
    private static RenderTarget sceneAfterTarget;
    /**
     * Set by invalidateCaptureTarget. The next prepareSnapshotTargets then destroys and rebuilds
     * both snapshots itself, whichever thread the invalidation came from.
     */
    private static boolean captureInvalidated;

    private AAAEffectPostProcessDispatcher() {
    }

    public static void begin(EffectDefinition definition, ParticleEmitter.Type emitterType, float partialTick) {
        ACTIVE_DRAW.set(new DrawState(definition, emitterType, partialTick));
    }

    public static void beginBatch(ParticleEmitter.Type emitterType, float partialTick) {
        // A null definition makes resolveDefinitions scan every registered effect instead of a
        // single one.
        ACTIVE_DRAW.set(new DrawState(null, emitterType, partialTick));
    }

    /**
     * Runs one AAA particle manager draw, rendering emitters that have a post processor in separate
     * groups and passing each group's before/after snapshots to its processor.
     */
    public static void draw(EffekseerManager manager, DrawOperation original) {
        draw(manager, null, original);
    }

    /**
     * With activeEmitters null, the emitters come from the resolved definitions. Otherwise the
     * given list is used, deduplicated, and only emitters that some resolved definition lists can
     * join a group.
     */
    public static void draw(EffekseerManager manager, List<ParticleEmitter> activeEmitters, DrawOperation original) {
        // Shadow passes always take the unmodified draw.
        if (OculusShaderCompat.isShadowPass()) {
            original.call(manager);
            return;
        }

        DrawState state = ACTIVE_DRAW.get();
        if (state == null || !AAAEffectPostProcessRegistry.hasRoutes()) {
            original.call(manager);
            return;
        }

        List<DefinitionSource> definitions = resolveDefinitions(state);
        List<ParticleEmitter> discoveredEmitters = new ArrayList<>();
        Map<ParticleEmitter, DefinitionSource> sources = new IdentityHashMap<>();
        for (DefinitionSource source : definitions) {
            source.definition.emitters(state.emitterType).forEach(emitter -> {
                // put returns the previous value, so each emitter is listed once. If several
                // definitions list it, the last one seen stays as its source.
                if (sources.put(emitter, source) == null) {
                    discoveredEmitters.add(emitter);
                }
            });
        }

        List<ParticleEmitter> emitters = activeEmitters == null
                ? discoveredEmitters
                : uniqueEmitters(activeEmitters);
        if (emitters.isEmpty()) {
            original.call(manager);
            return;
        }

        // Visibility is recorded for every emitter before any is skipped, so restoreVisibility can
        // put all of them back.
        Map<ParticleEmitter, Boolean> visibility = new IdentityHashMap<>();
        List<ProcessorGroup> groups = new ArrayList<>();
        Map<AAAEffectPostProcessor, Map<Object, ProcessorGroup>> groupLookup = new IdentityHashMap<>();
        for (ParticleEmitter emitter : emitters) {
            boolean visible = emitter.isVisible();
            visibility.put(emitter, visible);
            if (!visible || !emitter.exists()) {
                continue;
            }

            DefinitionSource source = sources.get(emitter);
            if (source == null) {
                continue;
            }

            AAAEffectPostProcessor processor = AAAEffectPostProcessRegistry.find(source.effectId, emitter);
            if (processor == null || !processor.isEnabled() || FAILED_PROCESSORS.contains(processor)) {
                continue;
            }

            var processorGroups = groupLookup.computeIfAbsent(processor, ignored -> new IdentityHashMap<>());
            // Example: one non-batching processor matching emitters of definitions A and B gives
            // two groups, keyed A and B. A batching processor gives one group keyed by the
            // processor, carrying the source of whichever emitter created it.
            Object batchKey = processor.batchAcrossEffectDefinitions() ? processor : source.definition;
            ProcessorGroup group = processorGroups.computeIfAbsent(batchKey, ignored -> {
                ProcessorGroup created = new ProcessorGroup(processor, source);
                // groups keeps creation order, which is also the order in which the groups are
                // drawn.
                groups.add(created);
                return created;
            });
            group.emitters.add(emitter);
        }

        if (groups.isEmpty()) {
            original.call(manager);
            return;
        }

        RenderTarget sceneTarget = resolveSceneTarget();
        // Emitters already drawn into the scene by a group; the final pass hides them so they are
        // not drawn twice.
        Set<ParticleEmitter> rendered = Collections.newSetFromMap(new IdentityHashMap<>());
        try {
            for (ProcessorGroup group : groups) {
                if (renderAndProcessGroup(state, manager, original, sceneTarget, emitters, visibility, group)) {
                    rendered.addAll(group.emitters);
                }
            }

            // Draw the remaining visible emitters that no processor group has rendered yet.
            restoreVisibility(visibility);
            // After the restore, hiding every rendered emitter leaves visible only those no group
            // drew, such as unrouted emitters or ones whose processor is disabled or failed.
            for (ParticleEmitter emitter : rendered) {
                emitter.setVisibility(false);
            }
            bindSceneTarget(sceneTarget);
            // Skips the extra draw when every recorded-visible emitter that still exists was
            // already drawn by a group.
            if (hasOriginalRender(emitters, visibility, rendered)) {
                drawOriginalWithStateRestore(manager, original);
            }
        } finally {
            // Emitter visibility is persistent, so restore it on every exit path.
            restoreVisibility(visibility);
            bindSceneTarget(sceneTarget);
        }
    }

    public static void end() {
        ACTIVE_DRAW.remove();
    }

    public static void invalidateCaptureTarget() {
        captureInvalidated = true;
        FAILED_PROCESSORS.clear();
        AAAEffectSceneDifference.invalidate();
        if (sceneBeforeTarget != null || sceneAfterTarget != null) {
            // Snapshot targets are released on the render thread; calls from other threads queue
            // the release with recordRenderCall.
            if (RenderSystem.isOnRenderThread()) {
                destroyCaptureTarget();
            } else {
                RenderSystem.recordRenderCall(AAAEffectPostProcessDispatcher::destroyCaptureTarget);
            }
        }
    }

    /**
     * Draws one group on its own and runs its processor. It returns whether the group's emitters
     * were drawn into the scene target, which tells the caller to hide them in the final pass.
     */
    private static boolean renderAndProcessGroup(
            DrawState state,
            EffekseerManager manager,
            DrawOperation original,
            RenderTarget sceneTarget,
            List<ParticleEmitter> emitters,
            Map<ParticleEmitter, Boolean> visibility,
            ProcessorGroup group
    ) {
        Set<ParticleEmitter> selected = Collections.newSetFromMap(new IdentityHashMap<>());
        selected.addAll(group.emitters);

        boolean originalRendered = false;
        try {
            for (ParticleEmitter emitter : emitters) {
                // Only emitters that were visible on entry and belong to this group stay visible;
                // a missing visibility entry counts as hidden.
                boolean shouldRender = Boolean.TRUE.equals(visibility.get(emitter)) && selected.contains(emitter);
                emitter.setVisibility(shouldRender);
            }
            if (!hasRenderableEmitter(group, visibility)) {
                // Visibility stays changed here; the caller puts it back in its finally block.
                return false;
            }

            // The before copy must precede the draw and the after copy must follow it, since the
            // difference of the two holds only this group's particles.
            prepareSnapshotTargets(sceneTarget);
            copyScene(sceneTarget, sceneBeforeTarget);
            // Rebinds the scene target with its viewport and depth state after the copy, so the
            // draw goes into it.
            bindSceneTarget(sceneTarget);
            drawOriginalWithStateRestore(manager, original);
            // Set right after the draw, so a failure later on still reports the emitters as drawn
            // and they are not drawn a second time.
            originalRendered = true;
            copyScene(sceneTarget, sceneAfterTarget);

            RenderTarget isolatedTarget = AAAEffectSceneDifference.extract(sceneBeforeTarget, sceneAfterTarget);
            // The processor then sees the scene target bound and every emitter's recorded
            // visibility back in place.
            restoreVisibility(visibility);
            bindSceneTarget(sceneTarget);

            AAAEffectPostProcessContext context = new AAAEffectPostProcessContext(
                    group.source.effectId,
                    group.source.definition,
                    state.emitterType,
                    state.partialTick,
                    sceneTarget,
                    List.copyOf(group.emitters)
            );
            try {
                group.processor.processScene(
                        context,
                        sceneBeforeTarget,
                        sceneAfterTarget,
                        isolatedTarget,
                        sceneTarget
                );
            } catch (RuntimeException exception) {
                // A processor failure still leads to returning true, because the particles are
                // already in the scene. add returns false on repeats, so each processor is logged
                // once.
                if (FAILED_PROCESSORS.add(group.processor)) {
                    VIX.LOGGER.error("AAA effect post processor failed for {}", group.source.effectId, exception);
                }
            }

            bindSceneTarget(sceneTarget);
            return true;
        } catch (RuntimeException exception) {
            // Failures outside processScene, such as snapshot or shader setup, also disable the
            // processor. Returning originalRendered means an aborted group is drawn either once
            // here or in the final pass, never twice.
            if (FAILED_PROCESSORS.add(group.processor)) {
                VIX.LOGGER.error("AAA effect post processor failed for {}", group.source.effectId, exception);
            }
            restoreVisibility(visibility);
            bindSceneTarget(sceneTarget);
            return originalRendered;
        }
    }

    private static void prepareSnapshotTargets(RenderTarget sceneTarget) {
        // Recreate the snapshot targets after an invalidation.
        if (captureInvalidated) {
            destroyCaptureTarget();
        }
        captureInvalidated = false;

        // Both snapshots are built on first use. When the scene target's f_83915_ or f_83916_
        // differs, both get m_83941_ with the new values and then m_83936_ again.
        if (sceneBeforeTarget == null) {
            sceneBeforeTarget = createSnapshotTarget(sceneTarget);
            sceneAfterTarget = createSnapshotTarget(sceneTarget);
        } else if (sceneBeforeTarget.f_83915_ != sceneTarget.f_83915_
                || sceneBeforeTarget.f_83916_ != sceneTarget.f_83916_) {
            sceneBeforeTarget.m_83941_(sceneTarget.f_83915_, sceneTarget.f_83916_, Minecraft.f_91002_);
            sceneAfterTarget.m_83941_(sceneTarget.f_83915_, sceneTarget.f_83916_, Minecraft.f_91002_);
            sceneBeforeTarget.m_83936_(GL11.GL_LINEAR);
            sceneAfterTarget.m_83936_(GL11.GL_LINEAR);
        }
    }

    private static RenderTarget createSnapshotTarget(RenderTarget sceneTarget) {
        TextureTarget target = new TextureTarget(
                sceneTarget.f_83915_,
                sceneTarget.f_83916_,
                true,
                Minecraft.f_91002_
        );
        target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        target.m_83936_(GL11.GL_LINEAR);
        return target;
    }

    private static void copyScene(RenderTarget source, RenderTarget destination) {
        // The destination is overwritten from the source by m_83945_ and then a REPLACE composite.
        destination.m_83945_(source);
        AAAEffectCompositor.composite(source, destination, AAAEffectCompositor.Mode.REPLACE);
    }

    private static RenderTarget resolveSceneTarget() {
        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget particlesTarget = minecraft.f_91060_.m_109830_();
        // Falls back to m_91385_ when m_109830_ on f_91060_ yields null.
        return particlesTarget == null ? minecraft.m_91385_() : particlesTarget;
    }

    private static void bindSceneTarget(RenderTarget sceneTarget) {
        // Called after each copy, draw and processor run, so later work starts with the scene
        // target bound, a viewport built from its f_83915_ and f_83916_, and depth test and writes
        // on with LEQUAL.
        sceneTarget.m_83947_(false);
        RenderSystem.viewport(0, 0, sceneTarget.f_83915_, sceneTarget.f_83916_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
    }

    private static void drawOriginalWithStateRestore(EffekseerManager manager, DrawOperation original) {
        // The render state captured before the draw is restored in finally, even when the draw
        // throws.
        AAAEffectFullscreenPass.RenderState previousState = AAAEffectFullscreenPass.RenderState.capture(8);
        try {
            original.call(manager);
        } finally {
            previousState.restore();
        }
    }

    private static boolean hasRenderableEmitter(ProcessorGroup group, Map<ParticleEmitter, Boolean> visibility) {
        for (ParticleEmitter emitter : group.emitters) {
            // Uses the visibility recorded on entry, not the current one, which
            // renderAndProcessGroup has already changed.
            if (Boolean.TRUE.equals(visibility.get(emitter)) && emitter.exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasOriginalRender(
            List<ParticleEmitter> emitters,
            Map<ParticleEmitter, Boolean> visibility,
            Set<ParticleEmitter> replacements
    ) {
        for (ParticleEmitter emitter : emitters) {
            if (Boolean.TRUE.equals(visibility.get(emitter))
                    && emitter.exists()
                    && !replacements.contains(emitter)) {
                return true;
            }
        }
        return false;
    }

    private static void restoreVisibility(Map<ParticleEmitter, Boolean> visibility) {
        visibility.forEach(ParticleEmitter::setVisibility);
    }

    /**
     * Drops nulls and identity duplicates and keeps first-seen order; for the input a, null, a, b
     * the result is a, b.
     */
    private static List<ParticleEmitter> uniqueEmitters(List<ParticleEmitter> emitters) {
        Set<ParticleEmitter> unique = Collections.newSetFromMap(new IdentityHashMap<>());
        List<ParticleEmitter> result = new ArrayList<>(emitters.size());
        for (ParticleEmitter emitter : emitters) {
            if (emitter != null && unique.add(emitter)) {
                result.add(emitter);
            }
        }
        return result;
    }

    private static List<DefinitionSource> resolveDefinitions(DrawState state) {
        // A single definition is used only when some route could match: any emitter route, or a
        // route for its id. Otherwise the empty list sends draw to the plain call.
        if (state.definition != null) {
            ResourceLocation effectId = state.definition.getId();
            if (AAAEffectPostProcessRegistry.hasEmitterRoutes()
                    || AAAEffectPostProcessRegistry.hasEffectRoute(effectId)) {
                return List.of(new DefinitionSource(effectId, state.definition));
            }
            return List.of();
        }

        // Batch mode pairs every registry entry whose lazyGet yields a definition with its key;
        // entries that yield nothing drop out through Optional::stream.
        return EffectRegistry.entries().stream()
                .map(entry -> entry.getValue().lazyGet()
                        .map(definition -> new DefinitionSource(entry.getKey(), definition)))
                .flatMap(Optional::stream)
                .toList();
    }

    private static void destroyCaptureTarget() {
        // Nulling each field after m_83930_ lets prepareSnapshotTargets create new snapshots on
        // the next capture.
        if (sceneBeforeTarget != null) {
            sceneBeforeTarget.m_83930_();
            sceneBeforeTarget = null;
        }
        if (sceneAfterTarget != null) {
            sceneAfterTarget.m_83930_();
            sceneAfterTarget = null;
        }
    }

    /**
     * Wraps the manager's own draw. It runs unchanged for plain draws, and once for each group and
     * for the final pass.
     */
    @FunctionalInterface
    public interface DrawOperation {
        void call(EffekseerManager manager);
    }

    private record DrawState(
            EffectDefinition definition,
            ParticleEmitter.Type emitterType,
            float partialTick
    ) {
    }

    private record DefinitionSource(
            ResourceLocation effectId,
            EffectDefinition definition
    ) {
    }

    /**
     * One processor with the emitters it handles in this draw. Its source is that of the emitter
     * that created the group.
     */
    private static final class ProcessorGroup {
        private final AAAEffectPostProcessor processor;
        private final DefinitionSource source;
        private final List<ParticleEmitter> emitters = new ArrayList<>();

        private ProcessorGroup(AAAEffectPostProcessor processor, DefinitionSource source) {
            this.processor = processor;
            this.source = source;
        }
    }
}
