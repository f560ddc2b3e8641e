// Stand-in for the Iris/Oculus API (net.irisshaders.iris.api.v0.IrisApi): whether a shader pack is on and the shadow pass runs.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    /**
     * These are set by hand and default to false. Iris reports the live renderer state.
     */
    public boolean shaderPackInUse;
    public boolean renderingShadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }
}
