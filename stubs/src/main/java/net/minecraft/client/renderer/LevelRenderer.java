// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer: the world renderer's light lookup
// and render targets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    // getLightColor: sky light and block light packed as the lightmap coordinates (sky << 20 | block << 4)
    public static int m_109541_(Level level, BlockPos pos) {
        // Unlike Minecraft, the block's own light emission is ignored.
        return level.m_45517_(LightLayer.SKY, pos) << 20 | level.m_45517_(LightLayer.BLOCK, pos) << 4;
    }

    // getParticlesTarget: only Fabulous graphics draws particles into their own target; the stand-in renders Fancy
    public RenderTarget m_109830_() {
        return null;
    }
}
