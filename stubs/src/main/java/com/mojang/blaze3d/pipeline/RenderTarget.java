// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.pipeline.RenderTarget: a real GL framebuffer with a colour
// texture and an optional depth texture.
package com.mojang.blaze3d.pipeline;

import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

public abstract class RenderTarget {
    public int f_83915_; // width
    public int f_83916_; // height
    public final boolean f_83919_; // useDepth
    public int f_83920_ = -1; // frameBufferId
    protected int f_83923_ = -1; // colorTextureId
    protected int f_83924_ = -1; // depthBufferId
    private final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    protected RenderTarget(boolean useDepth) {
        this.f_83919_ = useDepth;
    }

    // resize: recreate the buffers at the new size
    public void m_83941_(int width, int height, boolean onOsx) {
        m_83930_();
        m_83950_(width, height, onOsx);
    }

    // destroyBuffers
    public void m_83930_() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        if (f_83924_ > -1) {
            glDeleteTextures(f_83924_);
            f_83924_ = -1;
        }
        if (f_83923_ > -1) {
            glDeleteTextures(f_83923_);
            f_83923_ = -1;
        }
        if (f_83920_ > -1) {
            glDeleteFramebuffers(f_83920_);
            f_83920_ = -1;
        }
    }

    // copyDepthFrom: blit the other target's depth into this one
    public void m_83945_(RenderTarget other) {
        glBindFramebuffer(GL_READ_FRAMEBUFFER, other.f_83920_);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, f_83920_);
        glBlitFramebuffer(0, 0, other.f_83915_, other.f_83916_, 0, 0, f_83915_, f_83916_, GL_DEPTH_BUFFER_BIT, GL_NEAREST);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    // createBuffers
    public void m_83950_(int width, int height, boolean onOsx) {
        // Minecraft rejects a zero, negative or over-maximum size here with an
        // IllegalArgumentException before allocating anything; this stub skips that check and
        // passes any size straight to GL.
        f_83915_ = width;
        f_83916_ = height;
        f_83920_ = glGenFramebuffers();
        f_83923_ = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, f_83923_);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        m_83936_(GL_NEAREST);
        glBindFramebuffer(GL_FRAMEBUFFER, f_83920_);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, f_83923_, 0);
        if (f_83919_) {
            f_83924_ = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, f_83924_);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_DEPTH_COMPONENT, width, height, 0, GL_DEPTH_COMPONENT, GL_FLOAT, (ByteBuffer) null);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_TEXTURE_2D, f_83924_, 0);
        }
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
        glBindTexture(GL_TEXTURE_2D, 0);
        m_83954_(onOsx);
    }

    // setFilterMode
    public void m_83936_(int filterMode) {
        glBindTexture(GL_TEXTURE_2D, f_83923_);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filterMode);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filterMode);
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    // bindWrite
    public void m_83947_(boolean setViewport) {
        // Minecraft queues this through RenderSystem.recordRenderCall when it is called off the
        // render thread; this stub binds at once on whatever thread calls it.
        glBindFramebuffer(GL_FRAMEBUFFER, f_83920_);
        if (setViewport) {
            RenderSystem.viewport(0, 0, f_83915_, f_83916_);
        }
    }

    // unbindWrite
    public void m_83970_() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    // setClearColor
    public void m_83931_(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    // clear: colour, and depth when the target has one
    public void m_83954_(boolean onOsx) {
        m_83947_(true);
        glClearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        int bits = GL_COLOR_BUFFER_BIT;
        if (f_83919_) {
            glClearDepth(1.0D);
            bits |= GL_DEPTH_BUFFER_BIT;
        }
        glClear(bits);
        m_83970_();
    }

    // getColorTextureId
    public int m_83975_() {
        return f_83923_;
    }

    // getDepthTextureId
    public int m_83980_() {
        return f_83924_;
    }
}
