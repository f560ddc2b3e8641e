/*
 * Keeps the tear effects of the current client level in a map keyed by effect id. It builds them
 * from a projector's decals, ages them each client tick and draws them after particles. spawn,
 * remove, clear and handle removal may be called from any thread; each goes through runOnClient,
 * and the map itself has no locking. spawnImmediate projects decals, caps them at maxDecals and
 * replaces any effect with the same id. onClientTick ages each scratch and drops finished or
 * invalidated ones, while onRenderLevel culls whole effects and sends every remaining scratch to
 * TearDecalRenderer through a private buffer source. A change of level, noticed on spawn or on
 * tick, discards every effect and marks its handle removed.
 */
package com.lanvidex.vix.client.tear;

import com.lanvidex.vix.VIX;
import com.lanvidex.vix.api.tear.TearCullingMode;
import com.lanvidex.vix.api.tear.TearStyle;
import com.lanvidex.vix.client.compat.oculus.OculusShaderCompat;
import com.lanvidex.vix.client.lib.tear.TearDecal;
import com.lanvidex.vix.client.lib.tear.TearEffectHandle;
import com.lanvidex.vix.client.lib.tear.TearEffectRequest;
import com.lanvidex.vix.client.lib.tear.TearProjectorRegistry;
import com.lanvidex.vix.client.lib.tear.TearSurfaceProjector;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.ApiStatus;

/**
 * Client-side scheduler and renderer for tear effects.
 */
@OnlyIn(Dist.CLIENT)
@ApiStatus.Internal
public final class ClientTearEngine {
    /**
     * The one engine instance, and the object registered on the Forge event bus by initialize.
     */
    private static final ClientTearEngine INSTANCE = new ClientTearEngine();
    /**
     * Guards initialize with compareAndSet, so only the first caller registers the default
     * projector and the bus listener, even if calls race.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    /**
     * With a counter that starts at 0 and is incremented before the check, source blocks are
     * validated on an effect's 10th, 20th, 30th tick and so on.
     */
    private static final int BLOCK_VALIDATION_INTERVAL = 10;
    /**
     * Initial capacity for the BufferBuilder behind the private buffer source, which is only
     * created on the first render with visible effects.
     */
    private static final int TEAR_BUFFER_INITIAL_SIZE = 262144;

    /**
     * Insertion order fixes the order of ticking and rendering; respawning an existing id through
     * put keeps the entry's original position.
     */
    private final Map<ResourceLocation, ActiveTearEffect> activeEffects = new LinkedHashMap<>();
    private MultiBufferSource.BufferSource tearBufferSource;
    /**
     * Level the stored effects belong to, compared by identity; null until the first spawn or
     * tick.
     */
    private ClientLevel trackedLevel;

    private ClientTearEngine() {
    }

    public static ClientTearEngine getInstance() {
        return INSTANCE;
    }

    /**
     * An existing registration under the default projector id is left in place, so the default
     * projector is added only when that id is still free.
     */
    public static void initialize() {
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }
        if (TearProjectorRegistry.find(TearProjectorRegistry.DEFAULT_PROJECTOR_ID).isEmpty()) {
            TearProjectorRegistry.register(
                    TearProjectorRegistry.DEFAULT_PROJECTOR_ID,
                    new VoxelShapeTearProjector()
            );
        }
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    /**
     * Creates a tear effect and schedules its construction on the client thread.
     *
     * @param request tear request
     * @return client handle
     */
    public TearEffectHandle spawn(TearEffectRequest request) {
        // Calling initialize here lets spawn work even when initialize was never called
        // explicitly.
        initialize();
        // The handle is returned before the effect exists, so the caller can remove it while
        // construction is still queued.
        ClientTearHandle handle = new ClientTearHandle(this, request.id());
        runOnClient(() -> spawnImmediate(request, handle));
        return handle;
    }

    public void remove(ResourceLocation id) {
        runOnClient(() -> removeImmediate(id));
    }

    public void clear() {
        runOnClient(this::clearImmediate);
    }

    private void spawnImmediate(TearEffectRequest request, ClientTearHandle handle) {
        // A handle removed before this queued task ran means nothing is built.
        if (handle.isRemoved()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            handle.markRemoved();
            return;
        }

        // Spawning into a different level first discards every effect of the old one.
        if (trackedLevel != level) {
            clearImmediate();
            trackedLevel = level;
        }

        TearSurfaceProjector projector = TearProjectorRegistry.find(request.projectorId()).orElse(null);
        if (projector == null) {
            VIX.LOGGER.warn("No tear projector is registered for {}", request.projectorId());
            handle.markRemoved();
            return;
        }

        List<TearDecal> projectedDecals;
        try {
            // A null result makes requireNonNull throw, so it is handled like a projector
            // exception: logged, handle marked removed, nothing stored.
            projectedDecals = Objects.requireNonNull(
                    projector.project(level, request),
                    "Tear projectors cannot return null"
            );
        } catch (RuntimeException exception) {
            VIX.LOGGER.error("Failed to project tear effect {}", request.id(), exception);
            handle.markRemoved();
            return;
        }

        // Example: 40 projected decals with maxDecals 25 keep the first 25; if either count is 0,
        // the handle is marked removed and nothing is stored.
        int decalCount = Math.min(projectedDecals.size(), request.maxDecals());
        if (decalCount == 0) {
            handle.markRemoved();
            return;
        }

        // List.copyOf snapshots the capped prefix, so the effect no longer depends on the list the
        // projector returned.
        List<TearDecal> decals = List.copyOf(projectedDecals.subList(0, decalCount));
        ActiveTearEffect previous = activeEffects.put(
                request.id(),
                new ActiveTearEffect(request, decals, handle)
        );
        // The replaced effect's handle is marked directly instead of going through removeHandle,
        // which would otherwise find and remove the new entry.
        if (previous != null) {
            previous.handle.markRemoved();
        }
    }

    private void removeImmediate(ResourceLocation id) {
        ActiveTearEffect removed = activeEffects.remove(id);
        if (removed != null) {
            removed.handle.markRemoved();
        }
    }

    /**
     * The identity check stops a stale handle from removing a newer effect that was spawned later
     * under the same id.
     */
    private void removeHandle(ClientTearHandle handle) {
        runOnClient(() -> {
            ActiveTearEffect activeEffect = activeEffects.get(handle.id());
            if (activeEffect != null && activeEffect.handle == handle) {
                activeEffects.remove(handle.id());
                activeEffect.handle.markRemoved();
            }
        });
    }

    private void clearImmediate() {
        // Handles are marked before the map is cleared, so holders see isRemoved become true for
        // every discarded effect.
        for (ActiveTearEffect activeEffect : activeEffects.values()) {
            activeEffect.handle.markRemoved();
        }
        activeEffects.clear();
    }

    /**
     * Advances tear lifecycles once per client tick.
     *
     * @param event client tick phase event
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each scratch ages exactly once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel currentLevel = minecraft.f_91073_;
        // A change of level, including to null, discards every effect before anything else runs.
        if (currentLevel != trackedLevel) {
            clearImmediate();
            trackedLevel = currentLevel;
        }
        // No effect ages while there is no level or while m_91104_ returns true.
        if (currentLevel == null || minecraft.m_91104_()) {
            return;
        }

        // Removal goes through the iterator, so finished effects can be dropped while the map is
        // being iterated.
        Iterator<ActiveTearEffect> iterator = activeEffects.values().iterator();
        while (iterator.hasNext()) {
            ActiveTearEffect activeEffect = iterator.next();
            if (activeEffect.tick(currentLevel)) {
                activeEffect.handle.markRemoved();
                iterator.remove();
            }
        }
    }

    /**
     * Renders visible tear decals after particles, skipping shader shadow passes.
     */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // Non-particle stages, an empty map and shader shadow passes return before any work is
        // done.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || activeEffects.isEmpty()
                || OculusShaderCompat.isShadowPass()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A frame drawn after a level change but before the next tick has not cleared the old
        // effects yet; they are skipped here.
        if (level == null || level != trackedLevel) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        Frustum frustum = event.getFrustum();
        // Whole effects are culled first, so the pose stack and buffer source are not touched when
        // nothing is visible.
        List<ActiveTearEffect> visibleEffects = new ArrayList<>();
        for (ActiveTearEffect activeEffect : activeEffects.values()) {
            if (activeEffect.isVisible(cameraPosition, frustum)) {
                visibleEffects.add(activeEffect);
            }
        }
        if (visibleEffects.isEmpty()) {
            return;
        }

        MultiBufferSource.BufferSource bufferSource = getTearBufferSource();
        PoseStack poseStack = event.getPoseStack();
        // m_85836_ is paired with m_85849_ in the finally block, so the change made with the
        // negated camera coordinates is undone even if a render call throws; m_109911_ runs on the
        // private buffer there too.
        poseStack.m_85836_();
        try {
            poseStack.m_85837_(-cameraPosition.f_82479_, -cameraPosition.f_82480_, -cameraPosition.f_82481_);
            PoseStack.Pose pose = poseStack.m_85850_();
            for (ActiveTearEffect activeEffect : visibleEffects) {
                TearStyle style = activeEffect.request.style();
                for (ActiveScratch activeScratch : activeEffect.scratches) {
                    TearDecal decal = activeScratch.decal;
                    // The render type is resolved per decal from the effect's render mode and the
                    // decal's texture, so decals with different textures get separate consumers.
                    RenderType renderType = TearRenderTypes.resolve(
                            style.renderMode(),
                            decal.appearance().textureRegion().texture()
                    );
                    VertexConsumer vertexConsumer = bufferSource.m_6299_(renderType);
                    BlockPos adjacentPosition = decal.blockPos().m_121945_(decal.face());
                    // Light comes from the position derived from the decal block and its face when
                    // m_46805_ accepts it, otherwise from the decal block itself.
                    BlockPos lightPosition = level.m_46805_(adjacentPosition) ? adjacentPosition : decal.blockPos();
                    int packedLight = LevelRenderer.m_109541_(level, lightPosition);
                    TearDecalRenderer.renderScratch(
                            vertexConsumer,
                            pose.m_252922_(),
                            pose.m_252943_(),
                            decal,
                            cameraPosition,
                            style.depthMode(),
                            packedLight,
                            activeScratch.ageTicks + event.getPartialTick()
                    );
                }
            }
        } finally {
            poseStack.m_85849_();
            bufferSource.m_109911_();
        }
    }

    private MultiBufferSource.BufferSource getTearBufferSource() {
        if (tearBufferSource == null) {
            tearBufferSource = MultiBufferSource.m_109898_(new BufferBuilder(TEAR_BUFFER_INITIAL_SIZE));
        }
        return tearBufferSource;
    }

    /**
     * Runs the action inline when m_18695_ returns true; otherwise it is passed to execute and
     * runs later.
     */
    private static void runOnClient(Runnable action) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_18695_()) {
            action.run();
        } else {
            minecraft.execute(action);
        }
    }

    /**
     * One spawned effect: its request, the still-live scratches, its handle and culling bounds
     * fixed at construction.
     */
    private static final class ActiveTearEffect {
        private final TearEffectRequest request;
        private final List<ActiveScratch> scratches;
        private final ClientTearHandle handle;
        private final AABB bounds;
        private int validationTicks;

        private ActiveTearEffect(
                TearEffectRequest request,
                List<TearDecal> decals,
                ClientTearHandle handle
        ) {
            this.request = request;
            this.scratches = new ArrayList<>(decals.size());
            for (TearDecal decal : decals) {
                this.scratches.add(new ActiveScratch(decal));
            }
            this.handle = handle;
            // Example padding: edgeWidth 0.1, scratchWidthVariation 0.5 and jaggedness 0.2 give 1
            // + 0.1 × 1.5 + 0.2 = 1.35, passed to the plane's bounds.
            this.bounds = request.plane().bounds(
                    1.0D + request.style().edgeWidth() * (1.0D + request.style().scratchWidthVariation())
                            + request.style().jaggedness()
            );
        }

        private boolean tick(ClientLevel level) {
            validationTicks++;
            boolean validateBlocks = validationTicks % BLOCK_VALIDATION_INTERVAL == 0;
            Iterator<ActiveScratch> iterator = scratches.iterator();
            while (iterator.hasNext()) {
                ActiveScratch scratch = iterator.next();
                // Short-circuiting means source blocks are only checked on validation ticks and
                // only for scratches that have not just expired.
                if (scratch.tick() || validateBlocks && !isSourceBlockValid(level, scratch.decal)) {
                    iterator.remove();
                }
            }
            // The effect is finished once every scratch has been removed.
            return scratches.isEmpty();
        }

        private boolean isSourceBlockValid(ClientLevel level, TearDecal decal) {
            // When m_46805_ returns false for the decal block, the scratch is kept instead of
            // being tested against the block filter.
            if (!level.m_46805_(decal.blockPos())) {
                return true;
            }
            BlockState blockState = level.m_8055_(decal.blockPos());
            return request.blockFilter().test(level, decal.blockPos(), blockState);
        }

        private boolean isVisible(Vec3 cameraPosition, Frustum frustum) {
            double maxRenderDistance = request.style().maxRenderDistance();
            // Squared distances are compared to avoid a square root; a maxRenderDistance of 64
            // gives a threshold of 4096.
            if (cameraPosition.m_82557_(request.plane().center()) > maxRenderDistance * maxRenderDistance) {
                return false;
            }
            // DISTANCE_ONLY skips the frustum test, so such an effect is visible anywhere within
            // range.
            return request.style().cullingMode() == TearCullingMode.DISTANCE_ONLY
                    || frustum.m_113029_(bounds);
        }
    }

    private static final class ActiveScratch {
        private final TearDecal decal;
        private int ageTicks;

        private ActiveScratch(TearDecal decal) {
            this.decal = decal;
        }

        private boolean tick() {
            // Age saturates at Integer.MAX_VALUE instead of overflowing to a negative value.
            if (ageTicks < Integer.MAX_VALUE) {
                ageTicks++;
            }
            // A totalTicks of zero or less expires the scratch on its first tick.
            return ageTicks >= decal.timing().totalTicks();
        }
    }

    /**
     * Handle shared with callers; the removed flag is atomic because remove and isRemoved may run
     * off the client thread.
     */
    private static final class ClientTearHandle implements TearEffectHandle {
        private final ClientTearEngine engine;
        private final ResourceLocation id;
        private final AtomicBoolean removed = new AtomicBoolean();

        private ClientTearHandle(ClientTearEngine engine, ResourceLocation id) {
            this.engine = engine;
            this.id = id;
        }

        @Override
        public ResourceLocation id() {
            return id;
        }

        @Override
        public void remove() {
            // Only the first remove call queues a removal; markRemoved sets the flag without
            // queueing, so a handle the engine already dropped does no further work.
            if (removed.compareAndSet(false, true)) {
                engine.removeHandle(this);
            }
        }

        @Override
        public boolean isRemoved() {
            return removed.get();
        }

        private void markRemoved() {
            removed.set(true);
        }
    }
}
