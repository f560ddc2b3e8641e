// Stand-in for AAA Particles' RenderUtil: framebuffer copies around the effek passes (real GL blits), counted.
package mod.chloeprime.aaaparticles.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL30;

public final class RenderUtil {
    private static RenderTarget background;
    private static int depthCopies;
    private static int backgroundCopies;

    private RenderUtil() {
    }

    // Copies source's depth into target, then binds source for drawing again.
    public static void copyDepthSafely(RenderTarget source, RenderTarget target) {
        copy(source, target);
    }

    private static void copy(RenderTarget source, RenderTarget target) {
        depthCopies++;
        fit(target, source);
        target.m_83945_(source);
        source.m_83947_(false);
    }

    // Copies the main target's colour into the background buffer that distortion effects sample.
    public static Optional<RenderTarget> prepareBackgroundBuffer() {
        backgroundCopies++;
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        if (background == null) {
            background = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
        }
        fit(background, main);
        background.m_83947_(false);
        int backgroundFbo = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        main.m_83947_(false);
        int mainFbo = GL30.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFbo);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, backgroundFbo);
        GL30.glBlitFramebuffer(0, 0, main.f_83915_, main.f_83916_, 0, 0, main.f_83915_, main.f_83916_,
                GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);
        main.m_83947_(false);
        return Optional.of(background);
    }

    public static void copyCurrentDepthTo(RenderTarget target) {
        copy(Minecraft.m_91087_().m_91385_(), target);
    }

    public static void pasteToCurrentDepthFrom(RenderTarget source) {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        depthCopies++;
        main.m_83945_(source);
        main.m_83947_(false);
    }

    // The depth copies and background copies made so far.
    public static int depthCopies() {
        return depthCopies;
    }

    public static int backgroundCopies() {
        return backgroundCopies;
    }

    private static void fit(RenderTarget target, RenderTarget size) {
        if (target.f_83915_ != size.f_83915_ || target.f_83916_ != size.f_83916_) {
            target.m_83941_(size.f_83915_, size.f_83916_, Minecraft.f_91002_);
        }
    }
}
