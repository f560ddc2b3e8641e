package com.lanvidex.vix.client.lib;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * 基于 {@link PostChain} 的可复用屏幕效果基类。
 * <p>
 * 每个效果加载自己专属的 post-chain JSON 管线，并在每帧渲染前
 * 由子类向各个 pass 写入 uniform。
 * </p>
 *
 * <h3>使用方法</h3>
 * <ol>
 *   <li>继承本类，实现四个抽象方法。</li>
 *   <li>可选地覆写 {@link #getRenderStage()}、{@link #onEnable()}、
 *       {@link #onDisable()} 与 {@link #onClientTick(Minecraft)} 来扩展行为。</li>
 *   <li>调用 {@link #enable()} / {@link #disable()} / {@link #enableFor(int)} 来控制。</li>
 * </ol>
 *
 * <p>渲染事件绑定由全局 {@link com.lanvidex.vix.client.event.ScreenEffectEngine} 集中完成，
 * 子类只要实现本类提供的抽象钩子即可。</p>
 */
public abstract class AbstractPostChainScreenEffect {

    /* ---- 内部状态（仅限本类使用） ---- */

    /** PostChain 对象，在首次渲染时惰性加载。 */
    protected PostChain postChain;

    /** PostChain 是否已加载完成。 */
    protected boolean chainReady;

    /** 上次加载 chain 对应的帧缓冲宽度，用于判断窗口尺寸变化。 */
    private int chainW;
    /** 上次加载 chain 对应的帧缓冲高度，用于判断窗口尺寸变化。 */
    private int chainH;

    /** 启用开始的系统纳秒时间，用于计算动画经过秒数。 */
    protected long startTimeNanos;

    /** 当前渲染回调中传入的模型-视图矩阵。 */
    private Matrix4f currentModelViewMat;

    /** 剩余持续帧数（由 {@link #enableFor(int)} 设置）。 */
    private int remainingTicks;

    // ════════════════════ 反射：PostChain 私有字段 ════════════════════

    /**
     * 反射获取的 {@link PostChain} 内部 pass 列表字段。
     * <p>使用 try-catch 兼容开发环境与混淆环境。</p>
     */
    private static Field passesField;
    static {
        // The two field names are tried in turn. If neither exists, passesField stays null,
        // getPasses() returns null and render() stops before drawing anything.
        try {
            // 尝试开发环境字段名
            passesField = PostChain.class.getDeclaredField("passes");
            passesField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            try {
                // 尝试 SRG 混淆名
                passesField = PostChain.class.getDeclaredField("f_110009_");
                passesField.setAccessible(true);
            } catch (NoSuchFieldException ex) {
                // 两个名字都找不到，后续 getPasses() 将返回 null 跳过渲染
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // 子类必须实现的抽象方法
    // ═══════════════════════════════════════════════════════════════════

    /**
     * 返回指定 shader 管线的资源路径。
     *
     * @return 指向此效果 post-chain JSON 的资源位置
     */
    protected abstract ResourceLocation getPostChainLocation();

    /**
     * 查询效果当前是否已启用。
     *
     * @return 若效果激活则返回 {@code true}
     */
    protected abstract boolean isEnabled();

    /**
     * 设置效果的启用状态。
     *
     * @param enabled 新的启用状态
     */
    protected abstract void setEnabled(boolean enabled);

    /**
     * 每帧绘制 post-chain 前调用，由子类向所有 pass 写入 uniform。
     * <p>调用期间可通过 {@link #getModelViewMat()} 取得本帧的模型-视图矩阵。</p>
     *
     * @param mc 客户端实例
     * @param partialTick 插值进度（0.0 ~ 1.0）
     * @param projMatrix 当前投影矩阵
     * @param poseStack 渲染上下文的模型-视图矩阵栈
     * @param passes PostChain 中当前帧参与渲染的所有 pass 列表
     */
    protected abstract void applyUniforms(Minecraft mc, float partialTick,
                                          Matrix4f projMatrix, PoseStack poseStack,
                                          List<PostPass> passes);

    // ═══════════════════════════════════════════════════════════════════
    // 子类可覆写的钩子方法
    // ═══════════════════════════════════════════════════════════════════

    /**
     * 获取在渲染 PostChain 时传入的 ModelViewMat。
     *
     * @return 当前渲染回调中的模型视图矩阵；
     *         未处于渲染回调上下文时返回 {@code null}
     */
    protected Matrix4f getModelViewMat() {
        return currentModelViewMat;
    }

    /**
     * 指定本效果应在哪个渲染阶段执行。
     * <p>默认使用 {@code AFTER_LEVEL}（世界渲染完成后）。</p>
     *
     * @return 目标渲染阶段
     */
    public RenderLevelStageEvent.Stage getRenderStage() {
        return RenderLevelStageEvent.Stage.AFTER_LEVEL;
    }

    /**
     * 效果被启用时的回调。
     * <p>在设置启用状态后调用。可用于重置状态或播放音效。</p>
     */
    protected void onEnable() {
    }

    /**
     * 效果被禁用时的回调。
     * <p>在状态改变并关闭 chain 后调用。可用于清理资源或停止循环播放。</p>
     */
    protected void onDisable() {
    }

    /**
     * 客户端每 Tick 调用一次的回调，用于更新动态状态。
     *
     * @param mc 客户端实例
     */
    protected void onClientTick(Minecraft mc) {
    }

    // ═══════════════════════════════════════════════════════════════════
    // 生命周期 — 状态管理
    // ═══════════════════════════════════════════════════════════════════

    /**
     * 启用此效果并记录启动时间。
     */
    public void enable() {
        setEnabled(true);
        // The start time is set only while it is zero, and nothing in this class resets it.
        // Elapsed seconds therefore keep counting across disable and enable cycles.
        if (startTimeNanos == 0) {
            startTimeNanos = System.nanoTime();
        }
        onEnable();
    }

    /**
     * 禁用此效果并关闭 post-chain 资源。
     */
    public void disable() {
        setEnabled(false);
        // The chain is closed before onDisable(), so the hook already sees chainReady as false.
        closeChain();
        onDisable();
    }

    /** 切换效果的启用与禁用状态。 */
    public void toggle() {
        if (isEnabled()) disable();
        else enable();
    }

    /**
     * 启用效果并持续指定的帧数后自动禁用。
     *
     * @param ticks 持续帧数
     */
    public void enableFor(int ticks) {
        enable();
        // A ticks value of zero or less is clamped to 1, so the effect lasts at least one tick. A
        // later plain enable() leaves this countdown running.
        remainingTicks = Math.max(ticks, 1);
    }

    // ═══════════════════════════════════════════════════════════════════
    // 生命周期 — 查询
    // ═══════════════════════════════════════════════════════════════════

    /** 效果是否同时已启用且 post-chain 已就绪可渲染。 */
    public boolean isActive() {
        // This is false on the first frame before the chain loads, and after any load failure,
        // even while the effect is enabled.
        return isEnabled() && chainReady;
    }

    /** 底层 {@link PostChain} 是否已成功加载。 */
    public boolean isChainReady() {
        return chainReady;
    }

    /**
     * 获取自启用以来经过的秒数（含小数部分）。
     *
     * @return 经过时间（秒）
     */
    public float getElapsedSeconds() {
        // Example: 1_500_000_000 ns after the start gives 1.5f. Before the first enable,
        // startTimeNanos is 0 and the result is not measured from any start.
        return (System.nanoTime() - startTimeNanos) / 1_000_000_000.0f;
    }

    // ═══════════════════════════════════════════════════════════════════
    // 核心渲染循环（由 ScreenEffectEngine 调用）
    // ═══════════════════════════════════════════════════════════════════

    /**
     * 渲染此效果。<br>
     * <b>方法流程：</b><br>
     * 1. 效果未启用 → 关闭 chain 并返回<br>
     * 2. 确保 PostChain 已加载且尺寸匹配<br>
     * 3. 通过反射获取 passes 列表<br>
     * 4. 调用子类的 {@link #applyUniforms} 设置每帧 uniform<br>
     * 5. 调用 {@link PostChain#m_110023_(float)} 启动渲染<br>
     * 6. 重新绑定主帧缓冲<br>
     *
     * @param mc Minecraft 实例
     * @param partialTick 插值因子（0.0~1.0）
     * @param projMatrix 当前投影矩阵
     */
    public final void render(Minecraft mc, float partialTick, Matrix4f projMatrix, Matrix4f modelViewMat, PoseStack poseStack) {
        // A disabled effect releases its chain on every frame it is rendered. Repeated calls only
        // reset fields.
        if (!isEnabled()) {
            closeChain();
            return;
        }
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // ① 确保 PostChain 已加载，必要时执行惰性初始化
        ensureChain(mc);
        // A failed load leaves chainReady false, so ensureChain retries the load on every later
        // frame.
        if (!chainReady) return;

        // ② 若窗口尺寸已发生变化，同步 PostChain 尺寸
        resizeChain(mc);

        // ③ 获取 PostChain 内部 pass 列表，供子类批量注入使用
        List<PostPass> passes = getPasses();
        if (passes == null) return;

        // ④ 注入每帧 uniform；调用结束后及时清空模型-视图矩阵。
        this.currentModelViewMat = modelViewMat;
        applyUniforms(mc, partialTick, projMatrix, poseStack, passes);
        this.currentModelViewMat = null;

        // ⑤ 执行 PostChain 渲染
        postChain.m_110023_(partialTick);

        // ⑥ 重新绑定主 RT，让原版后续渲染继续画到主 framebuffer 位面。
        mc.m_91385_().m_83947_(false);
    }

    /**
     * 每 Tick 更新。<br>
     * <b>执行流程：</b><br>
     * 1. 若世界不存在则关闭 chain 并清零持续时长<br>
     * 2. 持续时长自动计时：{@code remainingTicks} 归零时自动禁用效果<br>
     * 3. 调用子类 {@link #onClientTick} 钩子<br>
     *
     * @param mc Minecraft 实例
     */
    public final void tick(Minecraft mc) {
        // ① 游戏世界不存在时关闭 chain 并清零计时
        if (mc.f_91073_ == null) {
            // The enabled flag is kept, so render() reloads the chain once a level exists again.
            // Clearing remainingTicks cancels any pending timed disable.
            closeChain();
            remainingTicks = 0;
        }
        // ② 持续时长计时
        if (remainingTicks > 0) {
            remainingTicks--;
            // remainingTicks is already 0 after this point, so disable() runs once per countdown.
            if (remainingTicks == 0) disable();
        }
        // ③ 子类钩子
        onClientTick(mc);
    }

    // ═══════════════════════════════════════════════════════════════════
    // 私有工具方法
    // ═══════════════════════════════════════════════════════════════════

    /**
     * 通过反射从 {@link PostChain} 中获取内部 pass 列表。<br>
     * <p>PostChain 将 pass 存储在私有字段中（开发环境 "passes"，
     * 运行时 SRG 名 "f_110009_"）。使用 try-catch 兼容两种环境。</p>
     *
     * @return 活动 pass 列表；若字段未找到则返回 {@code null}
     */
    @SuppressWarnings("unchecked")
    private List<PostPass> getPasses() {
        // 若反射字段未初始化或 postChain 为空，返回空值跳过本帧渲染。
        if (passesField == null || postChain == null) return null;
        try {
            // 通过反射读取 PostChain 私有 pass 列表，供统一 uniform 注入使用。
            return (List<PostPass>) passesField.get(postChain);
        } catch (IllegalAccessException ignored) {
            // An access failure is treated like a missing field, and the frame is skipped.
            return null;
        }
    }

    /**
     * 惰性初始化 PostChain。<br>
     * <p>若 chain 未加载或已释放，重新创建。首次创建时记录启动时间。</p>
     *
     * @param mc Minecraft 实例
     */
    private void ensureChain(Minecraft mc) {
        // 已经有可用的 postChain 就直接复用，不做重建。
        if (postChain != null && chainReady) return;
        // chain 未就绪时，先关闭旧链再生成新的。
        closeChain();
        // chainW and chainH stay 0 after a load, so the next resizeChain repeats the size call and
        // records the real dimensions.
        try {
            // 使用当前渲染设备与主帧缓冲加载子类指定的 post-chain JSON。
            postChain = new PostChain(mc.m_91097_(), mc.m_91098_(),
                    mc.m_91385_(), getPostChainLocation());
            // PostChain 需要按窗口尺寸分配中间 RT，所以这里同步当前画布大小。
            postChain.m_110025_(mc.m_91385_().f_83915_,
                    mc.m_91385_().f_83916_);
            chainReady = true;
            // The start time is kept if enable() already set it.
            if (startTimeNanos == 0) startTimeNanos = System.nanoTime();
        } catch (IOException e) {
            // 着色器 JSON/shader 文件缺失时，统一当作本帧不可渲染处理。
            chainReady = false;
            postChain = null;
        }
    }

    /**
     * 当主帧缓冲尺寸变化（如窗口大小调整）时，重新设置 PostChain 的输出尺寸。
     *
     * @param mc Minecraft 实例
     */
    private void resizeChain(Minecraft mc) {
        if (postChain == null) return;
        RenderTarget main = mc.m_91385_();
        // 只有在主渲染目标真的变了，才需要同步重建中间 RT。
        if (chainW != main.f_83915_ || chainH != main.f_83916_) {
            postChain.m_110025_(main.f_83915_, main.f_83916_);
            chainW = main.f_83915_;
            chainH = main.f_83916_;
        }
    }

    /**
     * 释放 PostChain 的 GPU 资源并清空内部状态。
     */
    public void closeChain() {
        // This can be called repeatedly. When no chain exists, it only resets the flags and sizes.
        if (postChain != null) { postChain.close(); postChain = null; }
        chainReady = false; chainW = 0; chainH = 0;
    }
}
