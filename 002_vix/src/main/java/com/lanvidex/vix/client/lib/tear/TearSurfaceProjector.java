package com.lanvidex.vix.client.lib.tear;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 긁힘 요청을 클라이언트 월드의 블록 표면 데칼로 투영한다.
 */
@OnlyIn(Dist.CLIENT)
@FunctionalInterface
public interface TearSurfaceProjector {
    /**
     * Turns one request into decals for the given client level. Implementations are looked up by
     * id in TearProjectorRegistry.
     */
    List<TearDecal> project(ClientLevel level, TearEffectRequest request);
}
