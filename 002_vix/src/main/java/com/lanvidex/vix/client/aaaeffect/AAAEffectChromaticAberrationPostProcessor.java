/*
 * Applies a chromatic aberration pass that needs both a before-scene and an after-scene image.
 * Each frame it copies the after-scene image into a private processed target and draws the shader
 * over it. It then replaces the scene target's contents with that result. Setters clean their
 * input: non-finite numbers fall back to a default, ranges are clamped and the direction is
 * normalized. The shader is loaded lazily and again after invalidation, the processed target is
 * created or resized to match the scene target, and reload or close releases both through the
 * render thread.
 */
package com.lanvidex.vix.client.aaaeffect;

import com.lanvidex.vix.VIX;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

/**
 * AAA 特效的色散（色差）后处理。
 *
 * <p>以场景前后两张目标为输入，按方向、径向比例与边缘门限参数绘制到中间缓冲，
 * 再整体替换回场景目标。</p>
 *
 * <p>可使用 {@link #offset(float)}、{@link #intensity(float)} 等方法微调。</p>
 */
public final class AAAEffectChromaticAberrationPostProcessor implements AAAEffectPostProcessor {

    /**
     * Lower bound that keeps the edge transition width above zero, e.g. a softness of 0 is stored
     * as 0.0001.
     */
    private static final float MIN_EDGE_SOFTNESS = 0.0001f;

    private float offset;
    private float intensity;
    /**
     * With directionY at 0 the default tangential direction is (1, 0).
     */
    private float directionX = 1.0f;
    private float directionY;
    private float radialStrength = 0.8f;
    /**
     * Defaults to 0, which the edgeResponse docs describe as full-screen.
     */
    private float edgeThreshold;
    private float edgeSoftness = 0.025f;
    private float alphaCompensation = 1.0f;

    private EffectInstance effect;
    private TextureTarget processedTarget;
    /**
     * Starts true so the first processScene loads the shader; cleared only after a successful
     * load.
     */
    private boolean invalidated = true;

    /** 创建一个带有常用默认值（{@code offset=5}、{@code intensity=1}）的 processor。 */
    public AAAEffectChromaticAberrationPostProcessor() {
        this(5.0f, 1.0f);
    }

    /**
     * 创建一个 processor。
     *
     * @param offset    偏移乘子，越大色散越明显。
     * @param intensity 强度乘子，{@code 0} 关闭特效、{@code 1} 为标准强度。
     */
    public AAAEffectChromaticAberrationPostProcessor(float offset, float intensity) {
        // Going through the setters clamps constructor arguments the same way, e.g. (100, 2) is
        // stored as offset 64 and intensity 1, and a NaN offset becomes 0.
        offset(offset);
        intensity(intensity);
    }

    /**
     * 设置偏移乘子 {@code offset}。
     *
     * @param value 范围 {@code 0}~{@code 64}（会被 clamp）。
     * @return this
     */
    public AAAEffectChromaticAberrationPostProcessor offset(float value) {
        // A NaN or infinite value becomes the minimum 0 before clamping.
        offset = clamp(value, 0.0f, 64.0f);
        return this;
    }

    /**
     * 设置整体强度乘子。
     *
     * @param value 范围 {@code 0}~{@code 1}（会被 clamp）。
     * @return this
     */
    public AAAEffectChromaticAberrationPostProcessor intensity(float value) {
        intensity = clamp(value, 0.0f, 1.0f);
        return this;
    }

    /**
     * 设置切向偏移方向。会被自动归一化，传入零向量时退化为沿 x 轴方向。
     *
     * @param x 方向 x 分量。
     * @param y 方向 y 分量。
     * @return this
     */
    public AAAEffectChromaticAberrationPostProcessor direction(float x, float y) {
        // Non-finite components fall back per axis, so (NaN, 0) becomes (1, 0).
        float nextX = finiteOrDefault(x, 1.0f);
        float nextY = finiteOrDefault(y, 0.0f);
        float lengthSquared = nextX * nextX + nextY * nextY;
        // A squared length of at most 0.000001, i.e. a length of at most 0.001, is treated as zero
        // and resets to the x axis.
        if (lengthSquared <= 0.000001f) {
            directionX = 1.0f;
            directionY = 0.0f;
            return this;
        }

        // Example: (3, 4) has squared length 25, inverse length 0.2, giving (0.6, 0.8).
        float inverseLength = (float) (1.0d / Math.sqrt(lengthSquared));
        directionX = nextX * inverseLength;
        directionY = nextY * inverseLength;
        return this;
    }

    /**
     * 用角度（度）形式设置切向偏移方向，内部会转为归一化向量。
     *
     * @param degrees 自正 x 轴开始的逆时针角度，单位为度。
     * @return this
     */
    public AAAEffectChromaticAberrationPostProcessor angleDegrees(float degrees) {
        // A non-finite angle counts as 0 degrees; 90 degrees yields about (0, 1), which
        // direction() then normalizes.
        double radians = Math.toRadians(finiteOrDefault(degrees, 0.0f));
        return direction((float) Math.cos(radians), (float) Math.sin(radians));
    }

    /**
     * 设置"径向成分与切向成分"的混合比 {@code radialStrength}。
     *
     * @param value 范围 {@code 0} = 纯切向、{@code 1} = 纯径向（会被 clamp）。
     * @return this
     */
    public AAAEffectChromaticAberrationPostProcessor radialStrength(float value) {
        radialStrength = clamp(value, 0.0f, 1.0f);
        return this;
    }

    /**
     * 设置径向强度按屏幕边缘距离决定的开关门限与过渡区宽度。
     *
     * @param threshold 强度开启阈值，{@code 0} = 全屏生效（不小于 {@code 0}）。
     * @param softness  过渡区宽度，越小越锐利（会被约束到 {@link #MIN_EDGE_SOFTNESS} 及以上）。
     * @return this
     */
    public AAAEffectChromaticAberrationPostProcessor edgeResponse(float threshold, float softness) {
        // A negative or non-finite threshold becomes 0.
        edgeThreshold = Math.max(0.0f, finiteOrDefault(threshold, 0.0f));
        // A non-finite softness, or anything below the minimum, becomes 0.0001.
        edgeSoftness = Math.max(MIN_EDGE_SOFTNESS, finiteOrDefault(softness, MIN_EDGE_SOFTNESS));
        return this;
    }

    /**
     * 设置色散产生的 alpha 补偿比例。
     *
     * @param value 范围 {@code 0} = 不补偿、{@code 1} = 完全补偿（会被 clamp）。
     * @return this
     */
    public AAAEffectChromaticAberrationPostProcessor alphaCompensation(float value) {
        alphaCompensation = clamp(value, 0.0f, 1.0f);
        return this;
    }

    @Override
    public OriginalRenderMode originalRenderMode() {
        return OriginalRenderMode.KEEP;
    }

    @Override
    public boolean batchAcrossEffectDefinitions() {
        return true;
    }

    @Override
    public void process(AAAEffectPostProcessContext context, RenderTarget isolatedTarget, RenderTarget sceneTarget) {
        // 色散需要场景前后的目标，此处不执行处理。
    }

    @Override
    public void processScene(
            AAAEffectPostProcessContext context,
            RenderTarget sceneBeforeTarget,
            RenderTarget sceneAfterTarget,
            RenderTarget isolatedTarget,
            RenderTarget sceneTarget
    ) {
        // With unusable targets the pass draws nothing and sceneTarget keeps its current contents.
        if (!hasCompatibleTargets(sceneBeforeTarget, sceneAfterTarget, sceneTarget)) {
            return;
        }

        // The shader is ensured before the target, and the target is sized from sceneTarget, which
        // hasCompatibleTargets has just matched to both inputs.
        ensureEffect();
        ensureProcessedTarget(sceneTarget.f_83915_, sceneTarget.f_83916_);

        // processedTarget persists between frames, so it is first overwritten with the current
        // after-scene image before the shader draws into it.
        AAAEffectCompositor.composite(sceneAfterTarget, processedTarget, AAAEffectCompositor.Mode.REPLACE);
        // Reads the after-scene image as main input and the before-scene image as BeforeSampler;
        // writes only into processedTarget, never into an input.
        AAAEffectFullscreenPass.draw(effect, sceneAfterTarget, processedTarget, false, shader -> {
            shader.m_108954_("BeforeSampler", sceneBeforeTarget::m_83975_);
            // Uniforms are set on every draw, so setter changes show on the next frame without
            // reloading the shader.
            shader.m_108960_("Offset").m_5985_(offset);
            shader.m_108960_("Intensity").m_5985_(intensity);
            shader.m_108960_("Direction").m_7971_(directionX, directionY);
            shader.m_108960_("RadialStrength").m_5985_(radialStrength);
            shader.m_108960_("EdgeThreshold").m_5985_(edgeThreshold);
            shader.m_108960_("EdgeSoftness").m_5985_(edgeSoftness);
            shader.m_108960_("AlphaCompensation").m_5985_(alphaCompensation);
        });
        // sceneTarget receives the finished image in one REPLACE copy.
        AAAEffectCompositor.composite(processedTarget, sceneTarget, AAAEffectCompositor.Mode.REPLACE);
    }

    @Override
    public void onResourceReload(ResourceManager resourceManager) {
        // The next processScene reloads the shader from the new resources, and the null
        // processedTarget is created again at the current size.
        invalidated = true;
        releaseEffect();
        releaseProcessedTarget();
    }

    @Override
    public void close() {
        invalidated = true;
        releaseEffect();
        releaseProcessedTarget();
    }

    private static boolean hasCompatibleTargets(
            RenderTarget sceneBeforeTarget,
            RenderTarget sceneAfterTarget,
            RenderTarget sceneTarget
    ) {
        // Rejects null targets, any input that is also the output, any size mismatch with
        // sceneTarget, and any target whose m_83975_() is not positive.
        return sceneBeforeTarget != null
                && sceneAfterTarget != null
                && sceneTarget != null
                && sceneBeforeTarget != sceneTarget
                && sceneAfterTarget != sceneTarget
                && sceneBeforeTarget.f_83915_ == sceneTarget.f_83915_
                && sceneBeforeTarget.f_83916_ == sceneTarget.f_83916_
                && sceneAfterTarget.f_83915_ == sceneTarget.f_83915_
                && sceneAfterTarget.f_83916_ == sceneTarget.f_83916_
                && sceneBeforeTarget.m_83975_() > 0
                && sceneAfterTarget.m_83975_() > 0
                && sceneTarget.m_83975_() > 0;
    }

    private void ensureProcessedTarget(int width, int height) {
        if (processedTarget == null) {
            processedTarget = new TextureTarget(width, height, false, Minecraft.f_91002_);
            processedTarget.m_83931_(0.0f, 0.0f, 0.0f, 0.0f);
            processedTarget.m_83936_(GL11.GL_LINEAR);
            return;
        }

        // On a size mismatch the existing target is resized with m_83941_, and GL_LINEAR filtering
        // is set again afterwards.
        if (processedTarget.f_83915_ != width || processedTarget.f_83916_ != height) {
            processedTarget.m_83941_(width, height, Minecraft.f_91002_);
            processedTarget.m_83936_(GL11.GL_LINEAR);
        }
    }

    private void ensureEffect() {
        // Fast path: a loaded shader is reused until something invalidates it.
        if (!invalidated && effect != null) {
            return;
        }

        releaseEffect();
        try {
            effect = new EffectInstance(Minecraft.m_91087_().m_91098_(), "vix:aaa_chromatic_aberration");
            // The load logs the current offset, intensity and alphaCompensation once per
            // successful load.
            invalidated = false;
            VIX.LOGGER.info(
                    "Initialized AAA chromatic aberration shader: offset={}, intensity={}, alphaCompensation={}",
                    offset,
                    intensity,
                    alphaCompensation
            );
        } catch (IOException exception) {
            // invalidated stays true, so every later frame retries the load and throws again until
            // it succeeds.
            releaseEffect();
            throw new IllegalStateException("Unable to load AAA chromatic aberration shader", exception);
        }
    }

    private void releaseEffect() {
        if (effect == null) {
            return;
        }
        if (RenderSystem.isOnRenderThread()) {
            closeEffect();
            return;
        }
        // Off the render thread the field is cleared at once and only the captured instance is
        // closed later, so a following ensureEffect loads a fresh shader instead of reusing it.
        EffectInstance current = effect;
        effect = null;
        RenderSystem.recordRenderCall(current::close);
    }

    private void closeEffect() {
        if (effect != null) {
            effect.close();
            effect = null;
        }
    }

    private void releaseProcessedTarget() {
        // The field is cleared before any destroy, so ensureProcessedTarget builds a new target
        // even while the old one waits in the render-call queue.
        TextureTarget current = processedTarget;
        processedTarget = null;
        if (current == null) {
            return;
        }
        if (RenderSystem.isOnRenderThread()) {
            current.m_83930_();
            return;
        }
        RenderSystem.recordRenderCall(current::m_83930_);
    }

    private static float clamp(float value, float minimum, float maximum) {
        // Non-finite input becomes the minimum, not the nearest bound, e.g. clamp(+Infinity, 0,
        // 64) returns 0 rather than 64.
        return Math.max(minimum, Math.min(maximum, finiteOrDefault(value, minimum)));
    }

    private static float finiteOrDefault(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }
}
