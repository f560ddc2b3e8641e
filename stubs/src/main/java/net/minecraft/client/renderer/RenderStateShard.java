// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderStateShard: a named piece of render state
// whose setup and clear make the GL state calls.
package net.minecraft.client.renderer;

import static org.lwjgl.opengl.GL11.*;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    private static final Runnable NOTHING = () -> { };
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("translucent_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
    }, () -> {
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    });
    // RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER: vanilla core shaders are not loaded by the stand-in
    protected static final ShaderStateShard f_234323_ = new ShaderStateShard();
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", GL_LEQUAL);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false); // COLOR_WRITE
    protected static final CullStateShard f_110110_ = new CullStateShard(false); // NO_CULL
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true); // OVERLAY

    protected final String f_110133_; // name
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    // setupRenderState
    public void m_110185_() {
        setupState.run();
    }

    // clearRenderState
    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard() {
            super("shader", NOTHING, NOTHING);
        }

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), NOTHING);
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // The blur and mipmap flags are ignored here; Minecraft sets the texture's filtering
            // from them before binding it.
            super("texture[" + texture + "]", () -> RenderSystem.setShaderTexture(0, texture), NOTHING);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            // Both steps do nothing here, while Minecraft turns the lightmap on in setup and off
            // in clear when the flag is true.
            super(lightmap ? "lightmap" : "no_lightmap", NOTHING, NOTHING);
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) {
            // Both steps do nothing here, while Minecraft sets up the overlay texture in setup and
            // tears it down in clear when the flag is true.
            super(overlay ? "overlay" : "no_overlay", NOTHING, NOTHING);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super(cull ? "cull" : "no_cull", () -> {
                if (!cull) {
                    RenderSystem.disableCull();
                }
            }, () -> {
                if (!cull) {
                    RenderSystem.enableCull();
                }
            });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function, int func) {
            super("depth_test[" + function + "]", () -> {
                RenderSystem.enableDepthTest();
                RenderSystem.depthFunc(func);
            }, () -> {
                RenderSystem.disableDepthTest();
                RenderSystem.depthFunc(GL_LEQUAL);
            });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> {
                RenderSystem.depthMask(writeDepth);
                RenderSystem.colorMask(writeColor, writeColor, writeColor, writeColor);
            }, () -> {
                RenderSystem.depthMask(true);
                RenderSystem.colorMask(true, true, true, true);
            });
        }
    }
}
