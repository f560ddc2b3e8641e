/*
 * Keeps the client's active decals in an id-keyed, insertion-ordered map, ages and validates them
 * on each client tick, and draws the visible ones after particles. spawn, remove and clear may be
 * called from any thread, but each passes its work to runOnClient, so the map is only changed on
 * the client thread. Each decal carries a handle whose removed flag is set whenever the engine
 * drops it, whether through expiry, a failed anchor check, replacement, a level change or explicit
 * removal. A change of client level, detected in both spawn and tick, clears all decals. Rendering
 * first collects the visible decals, then writes their quads into the shared buffer source and
 * ends each render type it actually used.
 */
package com.lanvidex.vix.client.decal;

import com.lanvidex.vix.client.compat.oculus.OculusShaderCompat;
import com.lanvidex.vix.client.lib.decal.DecalHandle;
import com.lanvidex.vix.client.lib.decal.DecalRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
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
 * VIX 贴花渲染单例。
 *
 * <p>维护客户端活跃贴花列表，在 {@link RenderLevelStageEvent.Stage#AFTER_PARTICLES}
 * 自行输出世界空间 Quad。</p>
 */
@OnlyIn(Dist.CLIENT)
@ApiStatus.Internal
public final class ClientDecalEngine {

    /**
     * Single engine; the event-bus registration binds this instance.
     */
    private static final ClientDecalEngine INSTANCE = new ClientDecalEngine();
    /**
     * compareAndSet ensures registration with the event bus happens at most once, even with
     * concurrent calls.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    /**
     * Anchor checks run once every this many ticks of a decal's life, not every tick.
     */
    private static final int BLOCK_VALIDATION_INTERVAL = 10;

    /**
     * Iteration order is spawn order, which is also drawing order within a frame; re-spawning an
     * existing id keeps its original position, since put on an existing key does not move it in a
     * LinkedHashMap.
     */
    private final Map<ResourceLocation, ActiveDecal> activeDecals = new LinkedHashMap<>();
    /**
     * World the current decals belong to, compared by identity to detect a level change.
     */
    private ClientLevel trackedLevel;

    private ClientDecalEngine() {
    }

    /**
     * 获取客户端贴花引擎实例。
     *
     * @return 引擎实例
     */
    public static ClientDecalEngine getInstance() {
        return INSTANCE;
    }

    /**
     * 注册 Forge 事件监听器。
     */
    public static void initialize() {
        if (INITIALIZED.compareAndSet(false, true)) {
            MinecraftForge.EVENT_BUS.register(INSTANCE);
        }
    }

    /**
     * 提交一个贴花请求，非客户端线程时转交客户端线程执行。
     *
     * @param request 贴花请求
     * @return 可手动移除的句柄
     */
    public DecalHandle spawn(DecalRequest request) {
        // Listeners are registered lazily here, so no separate setup is required before spawning.
        initialize();
        // The handle is returned at once, before the request is applied; if it is removed before
        // the queued spawn runs, that spawn skips it.
        var handle = new ClientDecalHandle(this, request.id());
        runOnClient(() -> spawnImmediate(request, handle));
        return handle;
    }

    /**
     * 根据 ID 移除贴花。
     *
     * @param id 贴花 ID
     */
    public void remove(ResourceLocation id) {
        runOnClient(() -> removeImmediate(id));
    }

    /**
     * 清空所有活跃贴花。
     */
    public void clear() {
        runOnClient(this::clearImmediate);
    }

    /**
     * 在客户端线程同步加入贴花。
     *
     * @param request 贴花请求
     * @param handle 句柄
     */
    private void spawnImmediate(DecalRequest request, ClientDecalHandle handle) {
        // The handle was removed while the spawn was queued, so nothing is added.
        if (handle.isRemoved()) {
            return;
        }

        var level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            handle.markRemoved();
            return;
        }

        // The level changed since the last tick: decals from the old world are dropped before this
        // one is added.
        if (trackedLevel != level) {
            clearImmediate();
            trackedLevel = level;
        }

        if (!isAnchorValid(level, request)) {
            handle.markRemoved();
            return;
        }

        // A duplicate id replaces the existing decal; the old handle is marked removed so its
        // holder sees that it is gone.
        var previous = activeDecals.put(request.id(), new ActiveDecal(request, handle));
        if (previous != null) {
            previous.handle.markRemoved();
        }
    }

    /**
     * 在客户端线程同步移除指定 ID。
     *
     * @param id 贴花 ID
     */
    private void removeImmediate(ResourceLocation id) {
        // An unknown id is a no-op.
        var removed = activeDecals.remove(id);
        if (removed != null) {
            removed.handle.markRemoved();
        }
    }

    /**
     * Handle 提交移除并保证只处理当前仍注册的同一实例。
     *
     * @param handle 要移除的句柄
     */
    private void removeHandle(ClientDecalHandle handle) {
        runOnClient(() -> {
            var active = activeDecals.get(handle.id());
            // The identity check stops a stale handle, whose id has since been reused by a newer
            // spawn, from removing the newer decal.
            if (active != null && active.handle == handle) {
                activeDecals.remove(handle.id());
                active.handle.markRemoved();
            }
        });
    }

    /**
     * 在客户端线程清空全部贴花。
     */
    private void clearImmediate() {
        // Handles are marked before the map is cleared so their holders observe the removal.
        for (var decal : activeDecals.values()) {
            decal.handle.markRemoved();
        }
        activeDecals.clear();
    }

    /**
     * 客户端 tick 推进生命周期并定期校验方块锚点。
     *
     * @param event Forge 客户端 tick 事件
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Work runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        var level = minecraft.f_91073_;
        // This also catches leaving a world (level becomes null), which clears everything.
        if (level != trackedLevel) {
            clearImmediate();
            trackedLevel = level;
        }

        // With no level there is nothing to age; when the client check is true, aging and expiry
        // are likewise skipped for this tick.
        if (level == null || minecraft.m_91104_()) {
            return;
        }

        // An explicit iterator lets expired decals be removed during the loop without a
        // ConcurrentModificationException.
        var iterator = activeDecals.values().iterator();
        while (iterator.hasNext()) {
            var decal = iterator.next();
            if (decal.tick(level)) {
                decal.handle.markRemoved();
                iterator.remove();
            }
        }
    }

    /**
     * 在原版粒子之后批量绘制可见贴花。
     *
     * @param event Forge 渲染事件
     */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // Returns before any camera or buffer work when this is the wrong stage or nothing is
        // active.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || activeDecals.isEmpty()) {
            return;
        }

        // 阴影通道中不绘制贴花。
        if (OculusShaderCompat.isShadowPass()) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        var level = minecraft.f_91073_;
        // Skips a frame whose level differs from the tracked one; the next tick clears the stale
        // decals.
        if (level == null || level != trackedLevel) {
            return;
        }

        var camera = event.getCamera();
        var cameraPos = camera.m_90583_();
        var frustum = event.getFrustum();

        // 第一遍只收集可见贴花，让同一 RenderType 的多个实例可以共用一次 BufferSource 刷新。
        var visibleDecals = new ArrayList<ActiveDecal>();
        for (var decal : activeDecals.values()) {
            if (decal.isVisible(cameraPos, frustum)) {
                visibleDecals.add(decal);
            }
        }
        if (visibleDecals.isEmpty()) {
            return;
        }

        var bufferSource = minecraft.m_91269_().m_110104_();
        var touchedRenderTypes = new LinkedHashSet<RenderType>();
        var poseStack = event.getPoseStack();
        // The pose is pushed before translating so the finally block restores the caller's matrix
        // even if drawing throws.
        poseStack.m_85836_();
        try {
            // 渲染矩阵先平移到相机坐标系，贴花 Quad 保持世界坐标输入。
            poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
            // One pose serves every decal, because only the camera translation has been applied to
            // it.
            var lastPose = poseStack.m_85850_();
            for (var decal : visibleDecals) {
                var request = decal.request;
                // 按贴花纹理选取半透明实体 RenderType。
                var renderType = OculusShaderCompat.entityRenderType(request.style().textureRegion().texture(), true);
                var vertexConsumer = bufferSource.m_6299_(renderType);
                // Light is resolved again for each decal on each frame.
                int packedLight = resolveLight(level, request);
                // Age plus partial tick gives smooth fading between ticks; for example, age 10
                // with partial 0.4 passes 10.4.
                if (DecalRenderer.render(
                        vertexConsumer,
                        lastPose.m_252922_(),
                        lastPose.m_252943_(),
                        request,
                        cameraPos,
                        packedLight,
                        decal.ageTicks + event.getPartialTick())) {
                    // Only types that actually received vertices are recorded; a decal faded out
                    // this frame adds nothing.
                    touchedRenderTypes.add(renderType);
                }
            }
        } finally {
            poseStack.m_85849_();
            // Ending runs even after an exception, so buffered vertices of every touched type are
            // not left pending.
            for (var renderType : touchedRenderTypes) {
                // 每种实际使用过的 RenderType 最后一次性刷出。
                bufferSource.m_109912_(renderType);
            }
        }
    }

    /**
     * 解析贴花光照。
     *
     * <p>沿法线方向略微偏移采样光照；采样位置未加载时回落到锚点方块，
     * fullBright 时返回满亮度。</p>
     *
     * @param level 客户端世界
     * @param request 贴花请求
     * @return 打包亮度
     */
    private static int resolveLight(ClientLevel level, DecalRequest request) {
        if (request.style().fullBright()) {
            // 方块光与天空光均为 15 的打包亮度
            return 15728880;
        }

        // The sample distance is surfaceOffset plus 0.05; for example, a surfaceOffset of 0.01
        // samples 0.06 along the normal from the quad center.
        Vec3 samplePos = request.quad().center().m_82549_(request.quad().normal().m_82490_(request.style().surfaceOffset() + 0.05D));
        var pos = BlockPos.m_274561_(samplePos.f_82479_, samplePos.f_82480_, samplePos.f_82481_);
        // Falls back only when an anchor exists; otherwise the unloaded sample position is used as
        // it is.
        if (!level.m_46805_(pos) && request.anchorBlock() != null) {
            pos = request.anchorBlock();
        }
        return LevelRenderer.m_109541_(level, pos);
    }

    /**
     * 校验锚点方块是否仍匹配过滤条件。
     *
     * @param level 客户端世界
     * @param request 贴花请求
     * @return 是否保持活跃
     */
    private static boolean isAnchorValid(ClientLevel level, DecalRequest request) {
        var anchor = request.anchorBlock();
        // A decal with no anchor, or with an unloaded anchor, counts as valid, so it is kept now
        // and its anchor is checked again on later validations.
        if (anchor == null || !level.m_46805_(anchor)) {
            return true;
        }

        var state = level.m_8055_(anchor);
        return request.blockFilter().test(level, anchor, state);
    }

    /**
     * 在客户端渲染线程执行动作。
     *
     * @param action 动作
     */
    private static void runOnClient(Runnable action) {
        var minecraft = Minecraft.m_91087_();
        // On the client thread the action runs synchronously, so its effect is in place when the
        // call returns; otherwise it is queued.
        if (minecraft.m_18695_()) {
            action.run();
        } else {
            minecraft.execute(action);
        }
    }

    /**
     * 活跃贴花的内部运行态。
     */
    private static final class ActiveDecal {
        private final DecalRequest request;
        private final ClientDecalHandle handle;
        /**
         * The culling box is built once at creation, padded by surfaceOffset plus 0.1, instead of
         * on every frame.
         */
        private final AABB bounds;
        /**
         * Ticks since spawn, counted through the delay as well; the count stops at
         * Integer.MAX_VALUE.
         */
        private int ageTicks;
        /**
         * Separate counter that drives the validation interval.
         */
        private int validationTicks;

        /**
         * 创建内部运行态。
         *
         * @param request 贴花请求
         * @param handle 句柄
         */
        private ActiveDecal(DecalRequest request, ClientDecalHandle handle) {
            this.request = request;
            this.handle = handle;
            this.bounds = request.quad().bounds(request.style().surfaceOffset() + 0.1D);
        }

        /**
         * 推进一个客户端 tick。
         *
         * @param level 客户端世界
         * @return 是否应移除
         */
        private boolean tick(ClientLevel level) {
            // The cap keeps a very long-lived decal's age from wrapping to a negative value.
            if (ageTicks < Integer.MAX_VALUE) {
                ageTicks++;
            }

            // Expiry is measured against totalTicks; for example, a totalTicks of 40 removes the
            // decal on its 40th tick.
            if (ageTicks >= request.timing().totalTicks()) {
                return true;
            }

            validationTicks++;
            // The anchor is validated on ticks 10, 20, 30 and so on; the decal is removed when the
            // anchor block no longer passes the filter.
            return validationTicks % BLOCK_VALIDATION_INTERVAL == 0 && !isAnchorValid(level, request);
        }

        /**
         * 判断当前贴花是否可见。
         *
         * @param cameraPos 相机位置
         * @param frustum 视锥
         * @return 是否可见
         */
        private boolean isVisible(Vec3 cameraPos, Frustum frustum) {
            double maxDistance = request.style().maxRenderDistance();
            // Squared distances are compared to avoid a square root; for example, a
            // maxRenderDistance of 32 allows a squared distance of up to 1024.
            return cameraPos.m_82557_(request.quad().center()) <= maxDistance * maxDistance && frustum.m_113029_(bounds);
        }
    }

    /**
     * 贴花客户端句柄实现。
     */
    private static final class ClientDecalHandle implements DecalHandle {
        private final ClientDecalEngine engine;
        private final ResourceLocation id;
        /**
         * Atomic so that remove() called from any thread submits the removal at most once.
         */
        private final AtomicBoolean removed = new AtomicBoolean();

        /**
         * 创建句柄。
         *
         * @param engine 所属引擎
         * @param id 贴花 ID
         */
        private ClientDecalHandle(ClientDecalEngine engine, ResourceLocation id) {
            this.engine = engine;
            this.id = id;
        }

        /**
         * 获取贴花 ID。
         *
         * @return 贴花 ID
         */
        @Override
        public ResourceLocation id() {
            return id;
        }

        /**
         * 提交移除。
         */
        @Override
        public void remove() {
            // The first call wins; later calls, or a call after the engine has already marked the
            // handle removed, do nothing.
            if (removed.compareAndSet(false, true)) {
                engine.removeHandle(this);
            }
        }

        /**
         * 判断是否已移除。
         *
         * @return 是否已移除
         */
        @Override
        public boolean isRemoved() {
            return removed.get();
        }

        /**
         * 标记为已移除。
         */
        private void markRemoved() {
            // Sets only the flag; the engine removes the map entry itself.
            removed.set(true);
        }
    }
}
