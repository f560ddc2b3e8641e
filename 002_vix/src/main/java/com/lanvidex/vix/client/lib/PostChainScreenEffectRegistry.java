package com.lanvidex.vix.client.lib;

import com.lanvidex.vix.client.event.ScreenEffectEngine;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 全屏幕后处理效果的薄注册入口。
 * <p>
 * 子类可在 {@code static {}} 块中直接调用 {@link #register}，
 * 实际的注册由 {@link com.lanvidex.vix.client.event.ScreenEffectEngine} 处理。
 * </p>
 *
 * <pre>{@code
 * static {
 *     PostChainScreenEffectRegistry.register(INSTANCE);
 * }
 * }</pre>
 */
@OnlyIn(Dist.CLIENT)
public final class PostChainScreenEffectRegistry {

    private PostChainScreenEffectRegistry() {
    }

    /**
     * 注册此屏幕效果。
     */
    public static void register(AbstractPostChainScreenEffect effect) {
        // This class keeps no state of its own. Registering, unregistering and listing all go
        // straight to ScreenEffectEngine, so both always report the same set of effects.
        ScreenEffectEngine.registerPostChainEffect(effect);
    }

    /**
     * 取消注册此屏幕效果。
     */
    public static void unregister(AbstractPostChainScreenEffect effect) {
        ScreenEffectEngine.unregisterPostChainEffect(effect);
    }

    /**
     * 获取所有已注册屏幕效果。
     *
     * @return 效果列表
     */
    public static List<AbstractPostChainScreenEffect> getEffects() {
        return ScreenEffectEngine.getPostChainEffects();
    }
}
