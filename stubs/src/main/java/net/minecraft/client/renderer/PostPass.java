// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.PostPass: one program of a post chain, drawn as a
// full-target quad from its input target into its output target (the quad goes to the frame record).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public class PostPass implements AutoCloseable {
    private final EffectInstance effect;
    public final RenderTarget f_110052_; // inTarget
    public final RenderTarget f_110053_; // outTarget

    public PostPass(ResourceManager resources, String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        this.effect = new EffectInstance(resources, name);
        this.f_110052_ = inTarget;
        this.f_110053_ = outTarget;
    }

    // process
    public void m_110065_(float time) {
        RenderTarget in = f_110052_;
        RenderTarget out = f_110053_;
        in.m_83970_();
        RenderSystem.viewport(0, 0, out.f_83915_, out.f_83916_);
        effect.m_108954_("DiffuseSampler", in::m_83975_);
        effect.m_108960_("ProjMat").m_5679_(new Matrix4f().setOrtho(0.0F, out.f_83915_, 0.0F, out.f_83916_, 0.1F, 1000.0F));
        effect.m_108960_("InSize").m_7971_(in.f_83915_, in.f_83916_);
        effect.m_108960_("OutSize").m_7971_(out.f_83915_, out.f_83916_);
        // Minecraft also sets ScreenSize to the window size and AuxSize0, AuxSize1 and so on to
        // each aux target's size here; this stub sets neither.
        effect.m_108960_("Time").m_5985_(time);
        effect.m_108966_();
        out.m_83954_(false);
        out.m_83947_(false);
        RenderSystem.depthFunc(GL11.GL_ALWAYS);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        builder.m_5483_(0.0D, 0.0D, 500.0D).m_5752_();
        builder.m_5483_(out.f_83915_, 0.0D, 500.0D).m_5752_();
        builder.m_5483_(out.f_83915_, out.f_83916_, 500.0D).m_5752_();
        builder.m_5483_(0.0D, out.f_83916_, 500.0D).m_5752_();
        BufferUploader.m_231209_(builder.m_231175_());
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        effect.m_108965_();
        out.m_83970_();
    }

    // getEffect
    public EffectInstance m_110074_() {
        return effect;
    }

    @Override
    public void close() {
        effect.close();
    }
}
