package com.lanvidex.vix.camera;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vix", value = Dist.CLIENT)
public class VIXCameraShake {

    // 震动参数 / Shake parameters
    private static final float DECAY_RATE = 0.97f;  // 每 tick 的强度衰减系数 / Per-tick intensity decay factor
    /**
     * Below this intensity a damped shake ends in the tick update, and any shake skips the frame.
     */
    private static final float MIN_INTENSITY = 0.03f;

    private static int shakeDuration = 0;
    private static float currentIntensity = 0f;
    private static boolean dampingEnabled = true;
    private static @Nullable Vec3 center;
    private static float radius = 0;

    /**
     * 触发震动（推荐接口）/ Trigger a shake (preferred entry point)
     * @param duration 持续Tick / Duration in ticks
     * @param intensity 强度乘数 / Intensity multiplier
     */
    public static void shake(int duration, float intensity, Vec3 center, float radius) {
        // Only a strictly stronger shake takes over. After reset() currentIntensity is 0, so any
        // positive intensity starts a new shake, while zero or negative intensity never does.
        if (intensity > currentIntensity) {  // 新震动覆盖弱震动 / A stronger shake overrides a weaker one
            shakeDuration = duration;
            currentIntensity = intensity;
            VIXCameraShake.center = center;
            VIXCameraShake.radius = radius;
            dampingEnabled = true;
            
            // 重置随机游走状态 / Reset the random-walk state
            walkValues[0] = walkValues[1] = walkValues[2] = 0f;
            
            // 使用纳秒级时间源作为种子，配合不同偏移
            // Seed with a nanosecond time source plus per-axis offsets
            long seed = System.nanoTime();
            // Per-axis seed offsets keep the three axes from drawing the same sequence within one
            // shake.
            randoms[0].setSeed(seed);
            randoms[1].setSeed(seed + 123456789L);
            randoms[2].setSeed(seed + 987654321L);
        }
    }

    /**
     * 触发不带阻尼的震动 / Trigger a shake without damping
     * @param duration 持续Tick / Duration in ticks
     * @param intensity 强度乘数 / Intensity multiplier
     */
    public static void shakeNoDamping(int duration, float intensity, Vec3 center, float radius) {
        // Same guard as shake(), so damping is only disabled when this call actually replaced the
        // running shake. A weaker call leaves the current shake's damping alone.
        if (intensity > currentIntensity) {
            shake(duration, intensity, center, radius);
            // Must come after shake(), which always sets dampingEnabled back to true.
            dampingEnabled = false;  // 禁用阻尼 / Disable damping
        }
    }
    
    /**
     * 清除震动 / Clear any active shake
     */
    public static void reset() {
        shakeDuration = 0;
        currentIntensity = 0f;
        center = null;
        // Restarts the 3-tick and 2-tick perturbation cadence. walkValues are cleared by shake()
        // instead.
        perturbationCounter = 0;
        dampingEnabled = true;  // 恢复阻尼模式 / Restore damping mode
    }

    /**
     * Runs before lower-priority listeners, which then see the shaken angles and may change them
     * further.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCameraUpdate(ViewportEvent.ComputeCameraAngles event) {
        if (!shouldApplyShake()) return;
        
        float partialTick = (float) event.getPartialTick();
        applyShakeEffect(event, partialTick);
    }

    // 时长与衰减按 tick 推进，与帧率无关 / Duration and decay advance per tick, whatever the frame rate
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting happens only while shouldApplyShake() holds, so duration and decay stop
        // advancing when there is no player or no center.
        if (event.phase != TickEvent.Phase.END || !shouldApplyShake()) return;
        updateShakeState();
    }

    // 判断是否需要应用震动 / Whether shake should currently be applied
    private static boolean shouldApplyShake() {
        return Minecraft.m_91087_().f_91074_ != null &&
                shakeDuration > 0 &&
                !Minecraft.m_91087_().m_91104_() && 
                center != null;
    }

    // 应用震动效果 / Apply the shake effect
    private static void applyShakeEffect(ViewportEvent.ComputeCameraAngles event, float partialTick) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || center == null) return;
        
        // 计算距离衰减 / Compute distance falloff
        double distance = player.m_20182_().m_82554_(center);
        // Linear falloff: at half the radius the factor is 0.5, and at or beyond the radius it is
        // 0.
        float distanceFactor = (float) Math.max(0, 1.0 - (distance / radius));
        
        // 如果距离因子太小，不应用震动
        // If the distance falloff factor is too small, skip shaking
        if (distanceFactor <= 0) return;
        
        // 应用距离衰减 / Apply the distance falloff
        float intensity = currentIntensity * distanceFactor;
        
        // 如果启用了阻尼，应用平方级的平滑衰减，避免收尾突兀
        // If damping is enabled, apply quadratic smooth decay to avoid an abrupt finish
        if (dampingEnabled) {
            // Example: shakeDuration 10 and partialTick 0.5 give 0.5/10.5 ≈ 0.048, so intensity is
            // scaled by ≈0.998. With shakeDuration 1 the factor is 0.333 and intensity is scaled
            // by ≈0.889, which softens the last ticks.
            float dampingFactor = partialTick / (shakeDuration + partialTick);
            intensity *= (1.0f - dampingFactor * dampingFactor);
        }
        
        if (intensity < MIN_INTENSITY) return;

        // Divides by 20, so t advances by 1 every 20 ticks and keeps moving smoothly between
        // ticks.
        float time = (player.f_19797_ + partialTick) / 20f;
        // 每轴独立噪声 / Independent per-axis noise
        float pitchOffset = computeAxisOffset(time, intensity, 0);
        float yawOffset = computeAxisOffset(time, intensity, 1);
        float rollOffset = computeAxisOffset(time, intensity, 2);
        
        event.setPitch(event.getPitch() + pitchOffset);
        event.setYaw(event.getYaw() + yawOffset);
        event.setRoll(event.getRoll() + rollOffset);
    }

    // ===== 核心随机震动逻辑 / Core randomized-shake logic =====
    private static final float[] FREQS = { 0.7f, 1.8f, 3.4f, 7.8f };  // 多频率叠加 / Multiple layered frequencies
    private static final float[] PHASES = { 0f, 1.8f, 4.1f, 7.3f }; // 每频率的基础相位 / Base phase for each frequency
    private static final float[] walkValues = new float[3];  // 每轴独立的随机游走值 / Independent random-walk value per axis
    private static final Random[] randoms = { new Random(), new Random(), new Random() };  // 每轴独立随机源 / Independent RNG per axis
    private static int perturbationCounter = 0; // 扰动节奏器 / Perturbation rhythm counter
    
    // 缓存扰动值，避免每帧重复计算 / Cache perturbations to avoid per-frame recomputation
    private static final float[][] cachedPerturbations = new float[3][4];  // [轴][频率]

    /**
     * 计算每轴震动偏移：多频叠加 + 缓慢扰动 + 低频随机摇晃 + 微抖 + 长尾衰减 + 持续混沌噪声
     * Per-axis shake offset: multi-frequency sum + slow drift + low-frequency randomness + micro-jitter + long-tail decay + continuous chaos noise.
     */
    private static float computeAxisOffset(float t, float intensity, int axis) {
        Random rand = randoms[axis];
        float axisPhase = axis * 1.317f;

        // 1) 多频扰动（每 3 次更新一次频率偏移）
        // 1) Multi-frequency perturbation (frequency offsets refreshed every 3rd update)
        if (perturbationCounter % 3 == 0) {
            for (int i = 0; i < FREQS.length; i++) {
                // Each offset lies in [-0.075, 0.075).
                cachedPerturbations[axis][i] = (rand.nextFloat() - 0.5f) * 0.15f;  // 频率扰动范围 / Frequency jitter range
            }
        }

        float sum = 0f;
        for (int i = 0; i < FREQS.length; i++) {
            float freq = FREQS[i] + cachedPerturbations[axis][i];
            float wave = (float) Math.sin(t * freq + PHASES[i] + axisPhase);
            // Weights are 1, 1/2, 1/3 and 1/4, so |sum| ≤ 2.083 before scaling and ≤ 0.52 after
            // it.
            sum += wave * (1.0f / (i + 1));
        }
        sum *= 0.25f;  // 基础震动强度，为其他层留空间 / Base amplitude, leaving room for the other layers

        // 2) 次级震荡（多频余弦混合）
        // 2) Secondary oscillation (multi-frequency cosine blend)
        float secondary = (float)(
            Math.cos(t * 2.3 + axisPhase) * 0.6 +
            Math.cos(t * 5.1 - axisPhase * 2) * 0.3
        );

        // 3) 低频随机摇晃（每 2 次更新一次）
        // 3) Low-frequency random walk (updated every 2nd update)
        if (perturbationCounter % 2 == 0) {
            float smoothing = 0.94f;  // 游走平滑系数 / Walk smoothing factor
            float targetWalk = (rand.nextFloat() - 0.5f) * 0.12f;  // 游走步长 / Walk step
            // Steps are below 0.06 in size, so with smoothing 0.94 the walk stays within about
            // ±1.0, or ±0.5 once halved.
            walkValues[axis] = walkValues[axis] * smoothing + targetWalk;
        }
        float walk = walkValues[axis] * 0.5f;

        // 4) 偶发的脉冲扰动 / Occasional pulses
        float pulse;
        // The chance is drawn per axis per frame, so pulse frequency depends on frame rate.
        if (rand.nextFloat() < 0.018f) {  // 脉冲触发概率 / Pulse trigger probability
            float pulseAmplitude = (rand.nextFloat() - 0.5f) * 1.5f;  // 脉冲幅度 / Pulse amplitude
            // Uses the fractional part of t. A pulse near the start of a unit of t is full size,
            // and near its end it is about e^-6 ≈ 0.0025 of full size.
            float decay = t - (float)Math.floor(t);  // 脉冲衰减 / Pulse decay
            pulse = pulseAmplitude * (float)Math.exp(-decay * 6.0);
        } else {
            pulse = 0f;
        }

        // 5) 复杂的不规则微抖动
        // 5) Complex irregular micro-jitter
        float noise = (float)(
            Math.sin(t * 4.3 + axisPhase) * 
            Math.cos(t * 3.7 - axisPhase * 1.2)
        );

        // 6) 缓慢的漂移效果（使震动不是纯循环）
        // 6) Slow drift effect (so the shake is not a pure loop)
        float drift = (float)(
            Math.sin(t * 0.17 + axis * 2.1) * 0.08 +
            Math.sin(t * 0.43 + axis * 3.7) * 0.05
        );

        // 7) 混沌微抖 - 增强持续的随机感
        // 7) Chaotic micro-jitter — strengthens a constantly random feel
        float chaos = (t * 1.3f % 1.0f);
        // Maps [0,1) onto [0,1], peaking at 1 when chaos is 0.5. After the next line the layer
        // lies in [-0.1, 0.1].
        chaos = 4.0f * chaos * (1.0f - chaos);  // 逻辑斯蒂映射 / Logistic map
        chaos = (chaos - 0.5f) * 0.2f;  // 混沌幅度 / Chaos amplitude

        // 组合各层 / Combine all layers
        float combined = sum * 0.6f + secondary * 0.25f + walk + pulse * 0.8f + noise * 0.4f + drift + chaos;
        // The result is added directly to the camera angle by the caller.
        return combined * intensity;
    }

    // 更新震动状态 / Update shake state
    private static void updateShakeState() {
        // 暂停时不更新时间流逝 / Do not advance time while paused
        if (Minecraft.m_91087_().m_91104_()) return;
        
        // A damped shake starting at intensity 1.0 falls below MIN_INTENSITY after about 116 ticks
        // at 0.97 per tick, even if its duration is longer.
        shakeDuration--;
        // 只有启用阻尼时才衰减强度 / Only decay the intensity when damping is enabled
        if (dampingEnabled) {
            currentIntensity *= DECAY_RATE;
        }
        // 扰动计数器递增 / Advance the perturbation counter
        perturbationCounter++;
        
        // 检查是否应该重置
        // Check whether the effect should reset
        boolean shouldReset = shakeDuration <= 0;
        // An undamped shake ends only when its duration runs out.
        if (dampingEnabled) {
            shouldReset = shouldReset || currentIntensity < MIN_INTENSITY;
        }
        
        if (shouldReset) {
            reset();
        }
    }
}
