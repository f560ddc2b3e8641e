// Stand-in for AAA Particles' EffekRenderer: the per-frame effek passes (world, then the two first-person hands).
package mod.chloeprime.aaaparticles.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.internal.RenderStateCapture;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class EffekRenderer {
    private static float lastTime = Float.NaN;
    private static float deltaFrames;
    private static RenderTarget depth;

    private EffekRenderer() {
    }

    // Called by the host after the hand is drawn: advances every effek (60 frames a second, at most one tick per
    // frame) and draws the world pass on the world depth, then the hand passes on the hand depth.
    public static void renderWorldEffeks(float partialTick, boolean renderHand, ItemInHandRenderer itemInHandRenderer) {
        Minecraft minecraft = Minecraft.m_91087_();
        float now = minecraft.f_91073_.m_46467_() + partialTick;
        deltaFrames = Float.isNaN(lastTime) ? 0.0F : Math.max(0.0F, Math.min(1.0F, now - lastTime)) * 3.0F;
        lastTime = now;
        for (ParticleEmitter.Type type : ParticleEmitter.Type.values()) {
            EffekseerManager.of(type).update(deltaFrames);
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        PoseStack poseStack = new PoseStack();
        poseStack.m_85850_().m_252922_().rotationX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0F));
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        RenderUtil.copyCurrentDepthTo(RenderStateCapture.CAPTURED_HAND_DEPTH_BUFFER);
        RenderUtil.pasteToCurrentDepthFrom(RenderStateCapture.CAPTURED_WORLD_DEPTH_BUFFER);
        draw(ParticleEmitter.Type.WORLD, partialTick, poseStack, projection, camera);
        RenderUtil.pasteToCurrentDepthFrom(RenderStateCapture.CAPTURED_HAND_DEPTH_BUFFER);
        if (renderHand) {
            draw(ParticleEmitter.Type.FIRST_PERSON_MAINHAND, partialTick, poseStack, projection, camera);
            draw(ParticleEmitter.Type.FIRST_PERSON_OFFHAND, partialTick, poseStack, projection, camera);
        }
    }

    public static void draw(ParticleEmitter.Type type, float partialTick, PoseStack poseStack, Matrix4f projection, Camera camera) {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        if (depth == null) {
            depth = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
        }
        RenderUtil.copyDepthSafely(main, depth);
        RenderTarget background = RenderUtil.prepareBackgroundBuffer().orElse(null);
        SamplerRestorer.recordSamplers();
        Matrix4f view = poseStack.m_85850_().m_252922_();
        Vec3 position = camera.m_90583_();
        EffectDefinition.draw(type, view.positiveZ(new Vector3f()).negate(),
                new Vector3f((float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_),
                main.f_83915_, main.f_83916_, view.get(new float[16]), projection.get(new float[16]),
                deltaFrames, partialTick, background);
        SamplerRestorer.recoverSamplers();
    }
}
