/*
 * Adds a bloom glow to the scene in four fullscreen passes. A threshold pass reads the after-scene
 * image into a reduced-size target, then a horizontal and a vertical blur pass ping-pong between
 * two reduced targets. An add pass writes the blurred glow, combined with the after-scene image,
 * into the scene target. The setters only store values, which are sent as uniforms on every pass,
 * so changes apply on the next frame. Shaders and targets are built as one set in ensureResources
 * and rebuilt when invalidated is set or the reduced size changes.
 */
package com.lanvidex.vix.client.aaaeffect;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

/**
 * AAA 特效的经典 bloom 后处理。
 *
 * <p>处理流程：下采样并提取亮部 → 双次模糊 → 叠加回场景。</p>
 *
 * <p>调整接口只修改设置，GPU 资源和 shader 实例由 processor 独占。</p>
 */
public final class AAAEffectBloomPostProcessor implements AAAEffectPostProcessor {

    /**
     * Upper bound for blurRadius(int); the same setter applies the lower bound of 1.
     */
    private static final int MAX_BLUR_RADIUS = 16;
    /**
     * Bounds for downsampleScale(int); the scale divides the scene width and height to size both
     * reduced targets.
     */
    private static final int MIN_DOWNSAMPLE_SCALE = 2;
    private static final int MAX_DOWNSAMPLE_SCALE = 8;

    /**
     * Passed straight to the shaders; only softKnee is kept non-negative, by both the constructor
     * and its setter.
     */
    private float threshold;
    private float softKnee;
    private float intensity;

    /**
     * 直接叠加场景的基础亮度倍率。
     * 用于控制 bloom 对原始场景颜色（light）的整体贡献。
     */
    private float bloomBase = 0.05f;

    /**
     * 亮度区间映射的下边界。
     * 调高后，暗部到中间调会更难继续抬亮，画面更容易发黑。
     */
    private float bloomThresholdDown = 0.2f;

    /**
     * 亮度区间映射的上边界。
     * 调低后，高亮区更容易向白色过渡，bloom 高光会更明显。
     */
    private float bloomThresholdUp = 1.0f;

    private int blurRadius = 5;
    /**
     * The default 4 turns a 1920x1080 scene into 480x270 reduced targets.
     */
    private int downsampleScale = 4;

    /**
     * All five GPU objects are null until the first successful ensureResources and again after
     * closeResources.
     */
    private EffectInstance downsampleEffect;
    private EffectInstance blurEffect;
    private EffectInstance addEffect;
    private TextureTarget downsampleTarget;
    private TextureTarget blurTarget;
    /**
     * Starts true so the first processScene builds everything; it is cleared only after a
     * complete, successful build.
     */
    private boolean invalidated = true;

    public AAAEffectBloomPostProcessor() {
        this(1.0f, 0.5f, 1.0f);
    }

    /**
     * No GPU work happens here; the first processScene builds the resources.
     */
    public AAAEffectBloomPostProcessor(float threshold, float softKnee, float intensity) {
        this.threshold = threshold;
        this.softKnee = Math.max(0.0f, softKnee);
        this.intensity = intensity;
    }

    /**
     * 设置提取 bloom 源图的亮度阈值，范围建议为 {@code [0.5, 2.0]}。
     * 较低的数值会让更多中等亮度区域参与发光。
     */
    public AAAEffectBloomPostProcessor threshold(float value) {
        threshold = value;
        return this;
    }

    /**
     * 设置 threshold 附近的平滑过渡宽度，范围建议为 {@code [0.0, 1.0]}。
     * 较高的数值会让阈值两侧的过渡更柔和、更自然。
     */
    public AAAEffectBloomPostProcessor softKnee(float value) {
        // A negative value becomes 0, e.g. -0.3 is stored as 0.0.
        softKnee = Math.max(0.0f, value);
        return this;
    }

    /**
     * 设置最终 bloom 叠加的强度，范围建议为 {@code [0.5, 2.5]}。
     * 数值越大，bloom 对原始场景的附加发光越明显。
     */
    public AAAEffectBloomPostProcessor intensity(float value) {
        intensity = value;
        return this;
    }

    /**
     * 设置直接叠加到最终结果的基础 bloom 量，范围建议为 {@code [0.0, 0.2]}。
     * 用于让光源、准星、边缘高亮等内容产生额外发亮。
     */
    public AAAEffectBloomPostProcessor bloomBase(float value) {
        bloomBase = value;
        return this;
    }

    /**
     * 设置 bloom 在最终合成时使用的亮度区间，范围建议为 {@code [0.0, 1.0]}。
     * {@code down} 越小，暗部越容易参与发光；{@code up} 越小，高亮区越容易更快过曝。
     */
    public AAAEffectBloomPostProcessor bloomThresholds(float down, float up) {
        // The two values are put in order, so bloomThresholds(0.9f, 0.3f) stores down 0.3 and up
        // 0.9.
        bloomThresholdDown = Math.min(down, up);
        bloomThresholdUp = Math.max(down, up);
        return this;
    }

    /**
     * 设置 bloom 模糊迭代半径，范围建议为 {@code [1, 8]}。
     * 数值越大，扩散范围越广，但消耗也越高。
     */
    public AAAEffectBloomPostProcessor blurRadius(int value) {
        // Clamped to 1..16, e.g. 0 becomes 1 and 20 becomes 16; it is only a uniform, so no
        // rebuild is needed.
        blurRadius = Math.max(1, Math.min(MAX_BLUR_RADIUS, value));
        return this;
    }

    /**
     * 设置 bloom 中间缓冲的下采样倍率，范围约为 {@code [2, 8]}。
     * 数值越大越省性能，但扩散块感更明显。
     */
    public AAAEffectBloomPostProcessor downsampleScale(int value) {
        // Clamped to 2..8, e.g. 1 becomes 2 and 12 becomes 8.
        int clamped = Math.max(MIN_DOWNSAMPLE_SCALE, Math.min(MAX_DOWNSAMPLE_SCALE, value));
        // Only a real change forces a rebuild, since the reduced targets are sized from this
        // value; setting the same scale again keeps the current shaders and targets.
        if (downsampleScale != clamped) {
            downsampleScale = clamped;
            invalidated = true;
        }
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
        // With no separate before and after scenes, the isolated target is both source and
        // after-scene image, and an empty difference of the same size is bound as the before-scene
        // sampler.
        processScene(
                context,
                AAAEffectSceneDifference.empty(isolatedTarget.f_83915_, isolatedTarget.f_83916_),
                isolatedTarget,
                isolatedTarget,
                sceneTarget
        );
    }

    @Override
    public void processScene(
            AAAEffectPostProcessContext context,
            RenderTarget sceneBeforeTarget,
            RenderTarget sceneAfterTarget,
            RenderTarget isolatedTarget,
            RenderTarget sceneTarget
    ) {
        // Sized from the after-scene target, so the reduced targets follow a resize before the
        // four passes run.
        ensureResources(sceneAfterTarget.f_83915_, sceneAfterTarget.f_83916_);

        // Bloom 模式：先单独提取 bloom 源，再模糊，最后叠加到 sceneTarget。
        AAAEffectFullscreenPass.draw(downsampleEffect, sceneAfterTarget, downsampleTarget, true, effect -> {
            // Threshold pass: bright parts of the after-scene image go into downsampleTarget, with
            // the before-scene image bound as an extra sampler.
            effect.m_108954_("BeforeSampler", sceneBeforeTarget::m_83975_);
            // InSize carries the full source size, not the reduced target size.
            effect.m_108960_("InSize").m_7971_(sceneAfterTarget.f_83915_, sceneAfterTarget.f_83916_);
            effect.m_108960_("Threshold").m_5985_(threshold);
            effect.m_108960_("SoftKnee").m_5985_(softKnee);
        });
        AAAEffectFullscreenPass.draw(blurEffect, downsampleTarget, blurTarget, true, effect -> {
            effect.m_108960_("BlurDir").m_7971_(1.0f, 0.0f);
            effect.m_108960_("Radius").m_142617_(blurRadius);
        });
        // The vertical blur writes back into downsampleTarget, so the fully blurred result sits
        // where the add pass reads it; swapping targets would feed it a half-blurred image.
        AAAEffectFullscreenPass.draw(blurEffect, blurTarget, downsampleTarget, true, effect -> {
            effect.m_108960_("BlurDir").m_7971_(0.0f, 1.0f);
            effect.m_108960_("Radius").m_142617_(blurRadius);
        });
        // Add pass: blurred glow in and sceneTarget out, with the after-scene image as Background
        // and the composite uniforms from the setters.
        AAAEffectFullscreenPass.draw(addEffect, downsampleTarget, sceneTarget, false, effect -> {
            effect.m_108954_("Background", sceneAfterTarget::m_83975_);
            effect.m_108954_("BeforeSampler", sceneBeforeTarget::m_83975_);
            effect.m_108960_("BloomIntensive").m_5985_(intensity);
            effect.m_108960_("BloomBase").m_5985_(bloomBase);
            effect.m_108960_("BloomThresholdUp").m_5985_(bloomThresholdUp);
            effect.m_108960_("BloomThresholdDown").m_5985_(bloomThresholdDown);
        });
    }

    @Override
    public void onResourceReload(ResourceManager resourceManager) {
        // Shaders must be reloaded from the new resources, so the whole set is dropped and the
        // next processScene rebuilds it.
        invalidated = true;
        releaseResources();
    }

    @Override
    public void close() {
        invalidated = true;
        releaseResources();
    }

    private void ensureResources(int width, int height) {
        // Integer division with a floor of 1, e.g. 1920 / 4 = 480, while a 3-pixel-wide scene
        // still gets a 1-pixel target.
        int bloomWidth = Math.max(1, width / downsampleScale);
        int bloomHeight = Math.max(1, height / downsampleScale);
        // False while no targets exist; invalidated is already true in that case.
        boolean sizeChanged = downsampleTarget != null
                && (downsampleTarget.f_83915_ != bloomWidth
                || downsampleTarget.f_83916_ != bloomHeight
                || blurTarget.f_83915_ != bloomWidth
                || blurTarget.f_83916_ != bloomHeight);
        if (!invalidated && sizeChanged) {
            invalidated = true;
        }
        if (!invalidated) {
            return;
        }

        // The previous set is released before a new one replaces it.
        closeResources();
        ResourceManager resources = Minecraft.m_91087_().m_91098_();
        try {
            downsampleEffect = new EffectInstance(resources, "vix:aaa_bloom_downsample");
            blurEffect = new EffectInstance(resources, "vix:aaa_bloom_blur");
            addEffect = new EffectInstance(resources, "vix:aaa_bloom_add");
            downsampleTarget = createTarget(bloomWidth, bloomHeight);
            blurTarget = createTarget(bloomWidth, bloomHeight);
            // Set last, so a failure above leaves the flag true and the next frame retries the
            // whole build.
            invalidated = false;
        } catch (IOException exception) {
            // Drops whatever was created before the failing load, then raises the failure as an
            // unchecked exception.
            closeResources();
            throw new IllegalStateException("Unable to load AAA bloom shaders", exception);
        }
    }

    private static TextureTarget createTarget(int width, int height) {
        TextureTarget target = new TextureTarget(width, height, false, Minecraft.f_91002_);
        target.m_83931_(0.0f, 0.0f, 0.0f, 0.0f);
        // GL_LINEAR filtering blends neighbouring texels when these reduced targets are sampled.
        target.m_83936_(GL11.GL_LINEAR);
        return target;
    }

    private void closeResources() {
        close(downsampleEffect);
        close(blurEffect);
        close(addEffect);
        downsampleEffect = null;
        blurEffect = null;
        addEffect = null;
        destroy(downsampleTarget);
        destroy(blurTarget);
        downsampleTarget = null;
        blurTarget = null;
    }

    private void releaseResources() {
        // GL objects are freed on the render thread; from any other thread the cleanup is queued
        // with RenderSystem.recordRenderCall.
        if (RenderSystem.isOnRenderThread()) {
            closeResources();
            return;
        }
        RenderSystem.recordRenderCall(this::closeResources);
    }

    private static void destroy(TextureTarget target) {
        if (target != null) {
            target.m_83930_();
        }
    }

    private static void close(EffectInstance effect) {
        if (effect != null) {
            effect.close();
        }
    }
}
