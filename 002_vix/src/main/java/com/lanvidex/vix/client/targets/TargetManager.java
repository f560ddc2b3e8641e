package com.lanvidex.vix.client.targets;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Pool of off-screen render targets, one per key while in use; {@link #ReleaseAll} returns them all to the pool.
 */
@OnlyIn(Dist.CLIENT)
public final class TargetManager {

    /**
     * Each key holds one target until ReleaseAll. Targets are never deleted here, so the pool only
     * grows to the largest number held at once.
     */
    private static final Map<ResourceLocation, RenderTarget> IN_USE = new HashMap<>();
    private static final Deque<RenderTarget> FREE = new ArrayDeque<>();
    /** Keys whose target was taken, and so cleared, in this frame. */
    private static final Set<ResourceLocation> CLEARED = new HashSet<>();

    private TargetManager() {
    }

    /** The target held under this key, sized like the main target; cleared when first taken in a frame. */
    public static RenderTarget getTarget(ResourceLocation key) {
        // A pooled target is reused before a new one is created at the main target's size.
        RenderTarget taken = IN_USE.computeIfAbsent(key, k -> {
            RenderTarget main = Minecraft.m_91087_().m_91385_();
            RenderTarget target = FREE.poll();
            if (target == null) {
                target = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
                target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
            } else if (target.f_83915_ != main.f_83915_ || target.f_83916_ != main.f_83916_) {
                target.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
            }
            return target;
        });
        // add() returns true only on the first take of a key in a frame, so later takes within the
        // frame keep what was drawn.
        if (CLEARED.add(key)) {
            taken.m_83954_(Minecraft.f_91002_);
        }
        return taken;
    }

    /** Ends the frame: each target is cleared again when it is next taken. */
    public static void endFrame() {
        CLEARED.clear();
    }

    /**
     * Released targets keep their contents. CLEARED is emptied, so a target taken again, even in
     * the same frame, is cleared first.
     */
    public static void ReleaseAll() {
        FREE.addAll(IN_USE.values());
        IN_USE.clear();
        CLEARED.clear();
    }
}
