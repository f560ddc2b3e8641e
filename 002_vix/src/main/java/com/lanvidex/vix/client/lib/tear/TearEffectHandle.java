/*
 * Handle to one spawned effect, giving its id, a way to remove it, and whether it has been
 * removed.
 */
package com.lanvidex.vix.client.lib.tear;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 클라이언트에서 긁힘 효과의 수명을 관리하는 핸들이다.
 */
@OnlyIn(Dist.CLIENT)
public interface TearEffectHandle {
    ResourceLocation id();

    void remove();

    boolean isRemoved();
}
