/*
 * Reports at runtime whether a shader pack is in use or the shadow pass is being rendered, by
 * calling the Iris API through reflection when a mod with id "oculus" or "iris" is loaded. The
 * static block resolves the API instance and both method handles once; if any lookup fails, all
 * three stay null and every query answers false. It also chooses between two vanilla entity
 * RenderTypes for callers that draw textured quads.
 */
package com.lanvidex.vix.client.compat.oculus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * 光影模组运行时检测。
 *
 * <p>API 通过反射调用，避免 Oculus/Iris 不存在时 VIX 客户端类加载失败。</p>
 */
@OnlyIn(Dist.CLIENT)
public final class OculusShaderCompat {

    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";
    /**
     * Evaluated once when the class initializes.
     */
    private static final boolean OCULUS_LOADED = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
    private static final Object irisApi;
    private static final Method isShaderPackInUse;
    private static final Method isRenderingShadowPass;

    static {
        Object api = null;
        Method shaderPack = null;
        Method shadow = null;
        if (OCULUS_LOADED) {
            try {
                var apiClass = Class.forName(IRIS_API);
                // getInstance is static, hence the null target.
                api = apiClass.getMethod("getInstance").invoke(null);
                shaderPack = apiClass.getMethod("isShaderPackInUse");
                shadow = apiClass.getMethod("isRenderingShadowPass");
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
                api = null;
                shaderPack = null;
                shadow = null;
            }
        }
        irisApi = api;
        isShaderPackInUse = shaderPack;
        isRenderingShadowPass = shadow;
    }

    private OculusShaderCompat() {
    }

    /**
     * Oculus 是否正在使用着色器包。
     *
     * @return 是否使用着色器包
     */
    public static boolean isShaderPackActive() {
        return invokeBoolean(isShaderPackInUse);
    }

    /**
     * 当前是否正在渲染阴影通道。
     *
     * @return 是否正在渲染阴影通道
     */
    public static boolean isShadowPass() {
        return invokeBoolean(isRenderingShadowPass);
    }

    /**
     * 着色器包启用或正在渲染阴影通道时返回 true。
     *
     * @return 是否处于光影管线中
     */
    public static boolean shouldUseShaderPackPipeline() {
        // Either condition is enough; both are false when the API is unavailable.
        return isShaderPackActive() || isShadowPass();
    }

    /**
     * 返回原版实体 RenderType。
     *
     * @param texture 纹理资源
     * @param translucent 是否使用半透明 RenderType
     * @return 原版 RenderType
     */
    public static RenderType entityRenderType(ResourceLocation texture, boolean translucent) {
        // The translucent flag picks the first factory, otherwise the second.
        return translucent ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture);
    }

    /**
     * 调用布尔反射方法。
     *
     * @param method 反射方法
     * @return 方法返回值
     */
    private static boolean invokeBoolean(Method method) {
        // Covers an absent mod, a failed lookup and a null method argument.
        if (irisApi == null || method == null) {
            return false;
        }
        try {
            return (boolean) method.invoke(irisApi);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            // An exception raised by the call itself is reported as false.
            return false;
        }
    }
}
