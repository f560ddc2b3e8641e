// Stand-in for AAA Particles' ParticleEmitter: one playing effect instance, a handle in its type's Effekseer manager.
package mod.chloeprime.aaaparticles.api.client.effekseer;

import Effekseer.swig.EffekseerManagerCore;

public class ParticleEmitter {
    public enum Type {
        WORLD, FIRST_PERSON_MAINHAND, FIRST_PERSON_OFFHAND
    }

    private final EffekseerManagerCore manager;
    private final int handle;
    private boolean visible = true;

    public ParticleEmitter(EffekseerManagerCore manager, int handle) {
        this.manager = manager;
        this.handle = handle;
    }

    public boolean exists() {
        return manager.Exists(handle);
    }

    public void stop() {
        manager.Stop(handle);
    }

    public void setPosition(float x, float y, float z) {
        manager.SetEffectPosition(handle, x, y, z);
    }

    public void setRotation(float x, float y, float z) {
        manager.SetEffectRotation(handle, x, y, z);
    }

    public void setScale(float x, float y, float z) {
        manager.SetEffectScale(handle, x, y, z);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
        manager.SetShown(handle, visible);
    }

    public int handle() {
        return handle;
    }
}
