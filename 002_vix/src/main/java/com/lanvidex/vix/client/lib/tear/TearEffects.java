/*
 * Static entry point that forwards spawn, remove-by-id and clear to the shared ClientTearEngine
 * instance. It null-checks the request or id first, so a null fails here with a named message.
 */
package com.lanvidex.vix.client.lib.tear;

import com.lanvidex.vix.client.tear.ClientTearEngine;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 클라이언트 긁힘 효과의 공개 진입점이다.
 */
@OnlyIn(Dist.CLIENT)
public final class TearEffects {
    /**
     * Private so the class is used only through its static methods.
     */
    private TearEffects() {
    }

    public static TearEffectHandle spawn(TearEffectRequest request) {
        return ClientTearEngine.getInstance().spawn(Objects.requireNonNull(request, "request"));
    }

    public static void remove(ResourceLocation id) {
        ClientTearEngine.getInstance().remove(Objects.requireNonNull(id, "id"));
    }

    public static void clear() {
        ClientTearEngine.getInstance().clear();
    }
}
