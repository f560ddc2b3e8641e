package com.lanvidex.vix.camera;

import com.lanvidex.vix.config.VIXClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 玩家交互导向的 FOV 管理器
 * 提供语义化的 FOV 效果 API（冲刺、瞄准、受伤等）。
 */
@Mod.EventBusSubscriber(modid = "vix", value = Dist.CLIENT)
public class VIXCameraFOV {

    // ==========================================
    // 1. 枚举定义
    // ==========================================

    /**
     * 速度档位：屏蔽具体 tick 数字，只通过档位控制
     */
    public enum SpeedMode {
        /**
         * Client ticks run 20 per second, so VERY_FAST is 0.1 s and SLOW is 1 s.
         */
        VERY_FAST(2),   // 极速 (2 tick) - 受击、爆炸冲击
        FAST(5),        // 快速 (5 tick) - 瞄准缩放
        MEDIUM(10),     // 中等 (10 tick) - 时间减速效果
        SLOW(20);       // 慢速 (20 tick) - 呼吸周期

        public final int ticks;

        SpeedMode(int ticks) {
            this.ticks = ticks;
        }
    }

    /**
     * 15 种缓动函数模式。
     */
    public enum Easing {
        LINEAR,
        EASE_IN_SINE,
        EASE_OUT_SINE,
        EASE_IN_OUT_SINE,
        EASE_IN_QUAD,
        EASE_OUT_QUAD,
        EASE_IN_OUT_QUAD,
        EASE_IN_CUBIC,
        EASE_OUT_CUBIC,
        EASE_IN_OUT_CUBIC,
        EASE_IN_BACK,
        EASE_OUT_BACK,
        EASE_IN_OUT_BACK,
        EASE_IN_ELASTIC,
        EASE_OUT_ELASTIC;

        /**
         * 将线性进度 t [0,1] 转换为缓动后的进度
         */
        public float apply(float t) {
            // Inputs are clamped so both ends are exact and an animation lands precisely on its
            // target. BACK and ELASTIC still leave [0,1] between the ends, so the FOV can briefly
            // overshoot.
            if (t <= 0) return 0f;
            if (t >= 1) return 1f;
            
            switch (this) {
                case LINEAR:
                    return t;
                case EASE_IN_SINE:
                    return 1 - (float) Math.cos((t * Math.PI) / 2);
                case EASE_OUT_SINE:
                    return (float) Math.sin((t * Math.PI) / 2);
                case EASE_IN_OUT_SINE:
                    return (float) (-(Math.cos(Math.PI * t) - 1) / 2);
                case EASE_IN_QUAD:
                    return t * t;
                case EASE_OUT_QUAD:
                    return 1 - (1 - t) * (1 - t);
                case EASE_IN_OUT_QUAD:
                    // At t = 0.25 this gives 0.125 and at t = 0.75 it gives 0.875. The two halves
                    // meet at 0.5 when t = 0.5.
                    return t < 0.5f ? 2 * t * t : 1 - (float) Math.pow(-2 * t + 2, 2) / 2;
                case EASE_IN_CUBIC:
                    return t * t * t;
                case EASE_OUT_CUBIC:
                    return 1 - (float) Math.pow(1 - t, 3);
                case EASE_IN_OUT_CUBIC:
                    return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
                case EASE_IN_BACK: {
                    // With this constant, EASE_OUT_BACK peaks at about 1.1 before settling at 1.
                    // EASE_IN_BACK dips about 0.1 below 0 first.
                    float c1 = 1.70158f;
                    float c3 = c1 + 1;
                    return c3 * t * t * t - c1 * t * t;
                }
                case EASE_OUT_BACK: {
                    float c1 = 1.70158f;
                    float c3 = c1 + 1;
                    return 1 + c3 * (float) Math.pow(t - 1, 3) + c1 * (float) Math.pow(t - 1, 2);
                }
                case EASE_IN_OUT_BACK: {
                    float c1 = 1.70158f;
                    float c2 = c1 * 1.525f;
                    return t < 0.5f
                        ? ((float) Math.pow(2 * t, 2) * ((c2 + 1) * 2 * t - c2)) / 2
                        : ((float) Math.pow(2 * t - 2, 2) * ((c2 + 1) * (t * 2 - 2) + c2) + 2) / 2;
                }
                case EASE_IN_ELASTIC:
                    if (t == 0 || t == 1) return t;
                    return -(float) Math.pow(2, 10 * t - 10) * (float) Math.sin((t * 10 - 10.75f) * (2 * Math.PI) / 3);
                case EASE_OUT_ELASTIC:
                    if (t == 0 || t == 1) return t;
                    return (float) Math.pow(2, -10 * t) * (float) Math.sin((t * 10 - 0.75f) * (2 * Math.PI) / 3) + 1;
                default:
                    return t;
            }
        }
    }

    // ==========================================
    // 2. 核心动画状态（内部）
    // ==========================================

    private enum AnimationMode {
        NORMAL,  // 普通单向过渡
        PULSE    // 峰值往返模式，任意缩放因子均支持
    }

    private static boolean active = false;
    private static boolean needInit = false;
    // 单向过渡结束后是否保持在 targetFov（回到基础 FOV 的过渡结束后交还给游戏）
    private static boolean holdTarget = false;

    private static double startFov = 0.0;
    private static double targetFov = 0.0;

    private static int totalTicks = 0;
    private static int elapsedTicks = 0;
    private static Easing currentEasing = Easing.EASE_IN_OUT_SINE;

    // 峰值模式状态
    private static AnimationMode animationMode = AnimationMode.NORMAL;
    private static float pulseFactor = 1.0f;
    private static float pulseTransitionRatio = 0.2f;  // 20% 去 + 60% 保持 + 20% 回
    private static Easing pulseOutEasing = Easing.EASE_IN_OUT_SINE;  // 返回阶段的缓动

    // 基础 FOV（用于相对缩放计算）
    private static double baseFov = 0.0;
    private static boolean baseFovInitialized = false;
    // 上一帧实际输出的 FOV（下一段动画的起点）
    private static double currentFov = 0.0;

    // 动画完成回调
    private static Runnable onAnimationFinished = null;


    // ==========================================
    // 3. 核心接口
    // ==========================================

    /**
     * 启动 FOV 动画
     *
     * @param targetFov 目标 FOV
     * @param duration  过渡时长（ticks）
     * @param easing    缓动模式
     */
    public static void startAnimation(double targetFov, int duration, Easing easing) {
        startAnimation(targetFov, duration, easing, null);
    }

    /**
     * 启动 FOV 动画（带完成回调）
     *
     * @param targetFov 目标 FOV
     * @param duration  过渡时长（ticks，最少 1）
     * @param easing    缓动模式
     * @param onFinish  完成回调（可为 null）
     */
    public static void startAnimation(double targetFov, int duration, Easing easing, Runnable onFinish) {
        active = true;
        // The start point is not read here. The next frame takes it from the FOV actually shown,
        // so interrupting a running animation continues from where it is without a jump.
        needInit = true;
        animationMode = AnimationMode.NORMAL;
        VIXCameraFOV.targetFov = targetFov;
        // Exact comparison is enough here: a factor of 1.0f times baseFov reproduces baseFov
        // exactly. A "back to base" animation therefore clears holdTarget, and the game takes FOV
        // control again once it ends. Any other target stays held after the animation finishes.
        holdTarget = targetFov != baseFov;
        // At least 1 tick, so the progress division in onFovUpdate never divides by zero.
        totalTicks = Math.max(1, duration);
        elapsedTicks = 0;
        currentEasing = easing;
        onAnimationFinished = onFinish;
    }

    /**
     * 启动 FOV 动画（使用预设档位）
     *
     * @param target 目标 FOV
     * @param speed  速度档位（VERY_FAST / FAST / MEDIUM / SLOW）
     * @param easing 缓动模式
     */
    public static void startAnimation(double target, SpeedMode speed, Easing easing) {
        startAnimation(target, speed.ticks, easing);
    }

    /**
     * 启动 FOV 动画（使用预设档位）
     *
     * @param factor 基于基础 FOV 的缩放因子（0.9 = 缩小10%, 1.2 = 放大20%）
     * @param speed  速度档位（VERY_FAST / FAST / MEDIUM / SLOW）
     * @param easing 缓动模式
     */
    public static void zoomByFactor(float factor, SpeedMode speed, Easing easing) {
        zoomByFactor(factor, speed.ticks, easing);
    }

    /**
     * 基于基础 FOV 进行缩放
     *
     * @param factor        缩放因子
     * @param durationTicks 过渡时长（ticks）
     * @param easing        缓动模式
     */
    public static void zoomByFactor(float factor, int durationTicks, Easing easing) {
        startAnimation(baseFov * factor, durationTicks, easing);
    }

    /**
     * 启动峰值脉冲动画（自动往返）
     * 任意缩放因子均支持，适用于受击、爆炸等瞬态效果。
     *
     * @param factor          峰值缩放因子
     * @param totalTicks      总时长（ticks）
     * @param transitionRatio 过渡比例（0~0.5，两端过渡占比，如 0.2 表示各占20%）
     * @param inEasing        去峰值的缓动
     * @param outEasing       回基准的缓动
     */
    public static void pulseZoom(float factor, int totalTicks, float transitionRatio, Easing inEasing, Easing outEasing) {
        pulseZoom(factor, totalTicks, transitionRatio, inEasing, outEasing, null);
    }

    /**
     * 启动峰值脉冲动画（自动往返，带完成回调）
     * 任意缩放因子均支持，适用于受击、爆炸等瞬态效果。
     *
     * @param factor          峰值缩放因子
     * @param totalTicks      总时长（ticks）
     * @param transitionRatio 过渡比例（0~0.5，两端过渡占比，如 0.2 表示各占20%）
     * @param inEasing        去峰值的缓动
     * @param outEasing       回基准的缓动
     * @param onFinish        完成回调（可为 null）
     */
    public static void pulseZoom(float factor, int totalTicks, float transitionRatio, Easing inEasing, Easing outEasing, Runnable onFinish) {
        // A pulse leaves holdTarget as the last startAnimation set it.
        active = true;
        needInit = true;
        animationMode = AnimationMode.PULSE;
        pulseFactor = factor;
        // The ratio is kept within 0..0.5 so that the go and return phases can never overlap.
        pulseTransitionRatio = Math.max(0f, Math.min(0.5f, transitionRatio));
        // At least 2 ticks, so the go and return phases each get some time.
        VIXCameraFOV.totalTicks = Math.max(2, totalTicks);
        elapsedTicks = 0;
        currentEasing = inEasing;
        pulseOutEasing = outEasing;
        onAnimationFinished = onFinish;
    }

    /**
     * 快速脉冲：两端各 20% 过渡，去程 EASE_OUT_QUAD，回程 EASE_IN_QUAD
     *
     * @param factor     峰值缩放因子
     * @param totalTicks 总时长（ticks）
     */
    public static void quickPulse(float factor, int totalTicks) {
        pulseZoom(factor, totalTicks, 0.2f, Easing.EASE_OUT_QUAD, Easing.EASE_IN_QUAD);
    }

    public static void smoothPulse(float factor, int totalTicks) {
        pulseZoom(factor, totalTicks, 0.2f, Easing.EASE_IN_OUT_SINE, Easing.EASE_IN_OUT_SINE);
    }

    public static void dynamicPulse(float factor, int totalTicks) {
        pulseZoom(factor, totalTicks, 0.25f, Easing.EASE_OUT_BACK, Easing.EASE_IN_OUT_CUBIC);
    }

    // ===== 游戏效果 API（基于语义化 API 封装） =====

    /**
     * 冲刺效果：Buff 开启/关闭
     * @param active true=拉大 FOV（1.15x），false=恢复（1.0x）
     */
    public static void applySprintEffect(boolean active) {
        if (active) {
            // 开启冲刺：基于基础 FOV 拉大 15%
            zoomByFactor(1.15f, SpeedMode.VERY_FAST, Easing.EASE_OUT_QUAD);
        } else {
            // 关闭冲刺：恢复到基础 FOV
            zoomByFactor(1.0f, SpeedMode.VERY_FAST, Easing.EASE_OUT_QUAD);
        }
    }

    /**
     * 瞄准效果
     * @param factor 缩放因子（0.6 = 拉近 40%，0.8 = 拉近 20%）
     */
    public static void applyAimZoom(float factor) {
        zoomByFactor(factor, SpeedMode.FAST, Easing.EASE_OUT_CUBIC);
    }

    /**
     * 瞄准重置
     */
    public static void applyAimZoomReset() {
        zoomByFactor(1.0f, SpeedMode.FAST, Easing.EASE_OUT_CUBIC);
    }

    /**
     * 受击效果：收缩 + 快速恢复
     * @param intensity 强度（0.0~1.0）
     *
     * <p>与 pulseZoom 的区别：本方法仅 2 阶段（瞬间收缩 → 回弹）。</p>
     */
    public static void applyHurtPulse(float intensity) {
        // 受击时 FOV 瞬间缩小（视野压缩感）
        float shrinkFactor = Math.max(0.3f, 1.0f - intensity);
        // The recovery runs as the completion callback, starting from the shrunk FOV once the
        // 2-tick shrink ends.
        zoomByFactor(shrinkFactor, SpeedMode.VERY_FAST.ticks, Easing.EASE_OUT_QUAD, () -> {
            // 恢复
            zoomByFactor(1.0f, SpeedMode.FAST.ticks, Easing.EASE_OUT_QUAD);
        });
    }

    /**
     * 爆炸冲击：瞬间扩张 + 快速恢复
     * @param intensity 强度（0.0~1.0）
     */
    public static void applyExplosionPulse(float intensity) {
        // 爆炸时 FOV 瞬间扩张（冲击波感）
        float expandFactor = 1.0f + intensity * 0.3f;
        zoomByFactor(expandFactor, SpeedMode.VERY_FAST.ticks, Easing.EASE_OUT_QUAD, () -> {
            // 恢复
            zoomByFactor(1.0f, SpeedMode.FAST.ticks, Easing.EASE_OUT_BACK);
        });
    }

    /**
     * 呼吸周期：循环正弦波动
     * @param intensity 波动幅度（0.0~1.0）
     */
    public static void applyBreathingCycle(float intensity) {
        // 循环正弦波动：基于基础 FOV 进行缩放
        float inhaleFactor = 1.0f + intensity;
        // The inhale and exhale callbacks call this method again, so the cycle repeats until an
        // animation with no callback replaces it.
        zoomByFactor(inhaleFactor, SpeedMode.SLOW.ticks, Easing.EASE_IN_OUT_SINE, () -> {
            // 呼气
            zoomByFactor(1.0f, SpeedMode.SLOW.ticks, Easing.EASE_IN_OUT_SINE, () -> {
                // 递归循环
                applyBreathingCycle(intensity);
            });
        });
    }

    /**
     * 停止呼吸周期
     */
    public static void stopBreathingCycle() {
        // Starting this animation replaces the pending callback, which ends the breathing loop.
        zoomByFactor(1.0f, SpeedMode.SLOW.ticks, Easing.EASE_IN_OUT_SINE);
        onAnimationFinished = null; // 清除回调，阻止继续循环
    }

    /**
     * 聚气特效：FOV 在给定时长内缓慢缩放到 maxFactor
     * @param maxFactor  最大缩放因子
     * @param durationMs 聚气时长（ms）
     */
    public static void applyChargeEffect(float maxFactor, long durationMs) {
        // 聚气时 FOV 缓慢缩放
        int ticks = Math.max(1, (int)(durationMs / 50)); // 转换为 tick
        zoomByFactor(maxFactor, ticks, Easing.EASE_IN_QUAD);
    }

    /**
     * 聚气释放：弹性恢复到基础 FOV
     */
    public static void applyChargeRelease() {
        zoomByFactor(1.0f, SpeedMode.FAST.ticks, Easing.EASE_OUT_ELASTIC);
    }

    /**
     * 时滞脉冲：缓慢收缩/恢复（时间减速类 Buff）
     * @param active 开启/关闭
     */
    public static void applyTimeSlowEffect(boolean active) {
        if (active) {
            // 时间减速开始：非常轻微的收缩（0.95 = 缩小 5%）
            zoomByFactor(0.95f, SpeedMode.MEDIUM, Easing.EASE_IN_OUT_SINE);
        } else {
            // 时间减速结束：恢复到基准
            zoomByFactor(1.0f, SpeedMode.MEDIUM, Easing.EASE_IN_OUT_SINE);
        }
    }

    /**
     * 拾取效果：扩张 + 恢复
     * @param intensity 强度（0.0~1.0）
     */
    public static void applyPickupEffect(float intensity) {
        // 拾取物品时：扩张 + 快速恢复（视野开阔感）
        float expandFactor = 1.0f + intensity;
        zoomByFactor(expandFactor, SpeedMode.VERY_FAST.ticks, Easing.EASE_OUT_BACK, () -> {
            // 恢复
            zoomByFactor(1.0f, SpeedMode.FAST.ticks, Easing.EASE_IN_OUT_QUAD);
        });
    }

    /** 重置动画状态 */
    public static void reset() {
        // With all three flags false, the next frame returns the game's FOV directly.
        active = false;
        needInit = false;
        holdTarget = false;
        onAnimationFinished = null; // 完全重置时清除回调
    }

    // ==========================================
    // 3.5 内部辅助方法（效果 API 的底层实现）
    // ==========================================

    /**
     * 基于基础 FOV 进行缩放（内部辅助方法）
     *
     * @param factor 缩放因子
     * @param durationTicks 过渡时长（ticks）
     * @param easing 缓动模式
     * @param onFinish 完成回调（可为 null）
     */
    private static void zoomByFactor(float factor, int durationTicks, Easing easing, Runnable onFinish) {
        // 使用基础 FOV 计算目标
        startAnimation(baseFov * factor, durationTicks, easing, onFinish);
    }

    // ==========================================
    // 4. 事件处理
    // ==========================================

    /**
     * 动画推进（Tick Phase.END）
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!active) return;
        if (Minecraft.m_91087_().m_91104_()) return;

        elapsedTicks++;
        // State is cleared before the callback runs. A callback that starts a new animation sets
        // active, needInit and its own callback again, and these must not be wiped afterwards.
        if (elapsedTicks >= totalTicks) {
            // 动画播放完毕，清理状态
            active = false;
            needInit = false;
            elapsedTicks = 0;
            animationMode = AnimationMode.NORMAL;
            if (onAnimationFinished != null) {
                Runnable cb = onAnimationFinished;
                // The field is cleared before the call so that a callback installed by cb itself
                // survives.
                onAnimationFinished = null;
                cb.run();
            }
        }
    }

    /**
     * FOV 实时插值（每帧执行，优先级 HIGHEST）
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFovUpdate(ViewportEvent.ComputeFov event) {
        // 保存游戏原始 FOV 作为基准
        double gameRawFov = event.getFOV();

        // 首次进入时保存基础 FOV
        if (!baseFovInitialized) {
            baseFov = gameRawFov;
            currentFov = gameRawFov;
            baseFovInitialized = true;
        }

        // While idle, nothing is overridden and the base simply tracks the game's own FOV,
        // including its sprint or item changes.
        if (!active && !needInit && !holdTarget) {
            // 动画未激活时，更新基础 FOV 为游戏设置的 FOV（用于相对缩放）
            baseFov = gameRawFov;
            currentFov = gameRawFov;
            return;
        }

        // 延迟初始化：用当前显示的 FOV 作为起点
        if (needInit) {
            // The FOV shown last frame becomes the start, not baseFov. A chained step such as hurt
            // then recover therefore starts from the peak it reached.
            startFov = currentFov;
            needInit = false;
        }

        // 平滑进度（过渡结束后保持在终点）
        double partialTicks = event.getPartialTick();
        // Partial ticks make the motion smooth between ticks. Once the animation is no longer
        // active but held, progress stays at 1, pinning the output to targetFov.
        double progress = active ? (elapsedTicks + partialTicks) / totalTicks : 1.0;
        progress = Math.max(0.0, Math.min(1.0, progress));

        double newFov;
        if (animationMode == AnimationMode.PULSE) {
            newFov = calculatePulseFov(progress);
        } else {
            float easedProgress = currentEasing.apply((float) progress);
            newFov = startFov + (targetFov - startFov) * easedProgress;
        }

        // 安全钳位：FOV 区间 [5, 配置的 MAX_FOV]
        newFov = Math.max(5.0, Math.min(VIXClientConfig.MAX_FOV.get(), newFov));
        event.setFOV(newFov);

        // 基础 FOV 仍取游戏 FOV（用于下一次缩放计算），实际输出作为下一段动画的起点
        baseFov = gameRawFov;
        currentFov = newFov;
    }

    /**
     * 计算峰值模式下的 FOV 值
     * - 前 pulseTransitionRatio：从 startFov 过渡到 targetFov（去峰值）
     * - 中段：保持在 targetFov（峰值）
     * - 后 pulseTransitionRatio：从 targetFov 过渡回 startFov（回基准）
     */
    private static double calculatePulseFov(double progress) {
        // The peak is relative to the FOV shown when the pulse began, not baseFov. A pulse started
        // on top of a held zoom scales that zoom.
        double targetFov = startFov * pulseFactor;
        double halfTrans = pulseTransitionRatio;

        // With ratio 0.2 over 20 ticks: ticks 0-4 go to the peak, ticks 4-16 hold it, and ticks
        // 16-20 return. The pulse ends at startFov.
        if (progress <= halfTrans) {
            // 去峰值阶段：startFov → targetFov
            float t = (float) (progress / halfTrans);
            return startFov + (targetFov - startFov) * currentEasing.apply(t);
        } else if (progress >= 1.0 - halfTrans) {
            // 回基准阶段：targetFov → startFov
            float t = (float) ((progress - (1.0 - halfTrans)) / halfTrans);
            return targetFov + (startFov - targetFov) * pulseOutEasing.apply(t);
        } else {
            // 峰值停留阶段：固定在 targetFov
            return targetFov;
        }
    }
}
