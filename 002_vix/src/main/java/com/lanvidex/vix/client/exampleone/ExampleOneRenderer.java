/*
 * Implements the example-one post-processing effect as one shared instance of
 * AbstractPostChainScreenEffect, pointing at a post chain resource and holding an on/off flag.
 * Each frame the base class passes it the chain's passes. It inverts a copy of the projection
 * matrix and gathers the model-view matrix, camera and player positions and elapsed seconds. These
 * values and fixed tuning constants are then written under named uniforms to every pass's effect
 * instance. The instance takes part only after init has registered it.
 */
package com.lanvidex.vix.client.exampleone;

import com.lanvidex.vix.client.lib.AbstractPostChainScreenEffect;
import com.lanvidex.vix.client.lib.PostChainScreenEffectRegistry;
import com.lanvidex.vix.util.OjangUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * 规则域  后处理渲染器。
 * <p>
 * 独立负责：
 *   1. 管理开关状态（线程安全）
 *   2. 每帧采集矩阵/坐标数据
 *   3. 将数据 + 参数注入到后处理 PostPass 的 EffectInstance Uniform
 */
@OnlyIn(Dist.CLIENT)
public class ExampleOneRenderer extends AbstractPostChainScreenEffect {

    // ============================================================
    // ===== 配置 =====
    // ============================================================

    /** 后处理链 JSON 路径 */
    private static final ResourceLocation POST_CHAIN_LOC =
            OjangUtils.newRL("vix:shaders/post/example_one.json");

    /** 规则半径（世界坐标） */
    private static final float DOMAIN_RADIUS = 16.0f;

    /** 扫描线扫描速度 */
    private static final float SCAN_SPEED = 1.0f;

    /** 扫描线频率 */
    private static final float SCAN_FREQUENCY = 1.0f;

    /** 扫光速度 */
    private static final float SWEEP_SPEED = 0.5f;

    /** 着色 Tint 混合透明度 */
    private static final float TINT_ALPHA = 0.4f;

    // ============================================================
    // ===== 单例 + 状态 =====
    // ============================================================

    private static final ExampleOneRenderer INSTANCE = new ExampleOneRenderer();
    /**
     * volatile, so a write through setEnabled is visible to any thread that reads isEnabled,
     * without extra locking.
     */
    private volatile boolean enabled = false;

    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private ExampleOneRenderer() {
    }

    public static ExampleOneRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化：注册到 PostChainScreenEffectRegistry。
     */
    public static void init() {
        // Must be called for the effect to be registered; getInstance alone leaves it
        // unregistered.
        PostChainScreenEffectRegistry.register(INSTANCE);
    }

    // ============================================================
    // ===== JSON 资源位置 =====
    // ============================================================

    @Override
    protected ResourceLocation getPostChainLocation() {
        return POST_CHAIN_LOC;
    }

    // ============================================================
    // ===== 开关控制（线程安全）=====
    // ============================================================

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void setEnabled(boolean on) {
        enabled = on;
    }

    // ============================================================
    // ===== Uniform 应用 =====
    // ============================================================

    /**
     * 每帧向 PostPass 注入矩阵和参数。
     */
    @Override
    protected void applyUniforms(
            Minecraft mc,
            float partialTick,
            Matrix4f projMatrix,
            PoseStack poseStack,
            List<PostPass> passes
    ) {
        // --- 矩阵与坐标 ---
        Matrix4f inverseProjMat = new Matrix4f(projMatrix);
        // JOML's invert works in place, so the copy above keeps the caller's projection matrix
        // untouched.
        inverseProjMat.invert();
        // Supplied by the base class and passed on unchanged as ModelViewMat.
        Matrix4f modelViewMat = getModelViewMat();

        // Positions are read fresh on each call; this method expects mc.f_91074_ to be non-null.
        Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
        Vec3 playerPos = mc.f_91074_.m_20182_();
        // Elapsed seconds from the base class, sent unchanged as ScanTime.
        float scanTime = getElapsedSeconds();

        // --- 向所有 PostPass 注入 Uniform ---
        for (PostPass pass : passes) {
            // Every pass gets the identical set of values, so a chain with several passes sees the
            // same uniforms in each one.
            EffectInstance effect = pass.m_110074_();

            // Uniforms are looked up by name for every pass on every frame, and a value reaches
            // the shader only if its program declares that name.
            effect.m_108960_("InverseTransformMatrix").m_5679_(inverseProjMat);
            effect.m_108960_("ModelViewMat").m_5679_(modelViewMat);
            // Positions are narrowed from double to float, which loses precision far from the
            // world origin.
            effect.m_108960_("CameraPosition")
                    .m_5889_((float) camPos.f_82479_, (float) camPos.f_82480_, (float) camPos.f_82481_);
            effect.m_108960_("PlayerPosition")
                    .m_5889_((float) playerPos.f_82479_, (float) playerPos.f_82480_, (float) playerPos.f_82481_);
            effect.m_108960_("DomainRadius").m_5985_(DOMAIN_RADIUS);
            effect.m_108960_("ScanTime").m_5985_(scanTime);
            effect.m_108960_("ScanSpeed").m_5985_(SCAN_SPEED);
            effect.m_108960_("ScanFrequency").m_5985_(SCAN_FREQUENCY);
            effect.m_108960_("SweepSpeed").m_5985_(SWEEP_SPEED);
            effect.m_108960_("TintAlpha").m_5985_(TINT_ALPHA);
            // The tint is written as literal components here.
            effect.m_108960_("TintColor").m_5889_(0.53f, 0.81f, 0.92f);
        }
    }
}
