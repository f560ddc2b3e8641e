package com.lanvidex.vix.client.lib.decal;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Handle for a spawned client decal.
 */
@OnlyIn(Dist.CLIENT)
public interface DecalHandle {

    /**
     * @return decal id
     */
    ResourceLocation id();

    /**
     * Request removal from the owning engine.
     */
    void remove();

    /**
     * @return true when the decal was removed
     */
    boolean isRemoved();
}
