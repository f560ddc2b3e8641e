// Stand-in for AAA Particles' SamplerRestorer: saves and restores the GL sampler bound to each texture unit around Effekseer.
package mod.chloeprime.aaaparticles.client.render;

import org.lwjgl.opengl.GL33C;

public final class SamplerRestorer {
    private static final int[] SAMPLERS = new int[16];

    private SamplerRestorer() {
    }

    public static void recordSamplers() {
        int active = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE);
        for (int unit = 0; unit < SAMPLERS.length; unit++) {
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0 + unit);
            SAMPLERS[unit] = GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING);
        }
        GL33C.glActiveTexture(active);
    }

    public static void recoverSamplers() {
        for (int unit = 0; unit < SAMPLERS.length; unit++) {
            GL33C.glBindSampler(unit, SAMPLERS[unit]);
        }
    }
}
