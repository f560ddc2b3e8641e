// Stand-in for AAA Particles' EffekseerManager: the Effekseer manager of one emitter type (world, main hand, off hand).
package mod.chloeprime.aaaparticles.api.client.effekseer;

import Effekseer.swig.EffekseerManagerCore;

import java.util.EnumMap;
import java.util.Map;

public class EffekseerManager extends EffekseerManagerCore {
    private static final Map<ParticleEmitter.Type, EffekseerManager> MANAGERS = new EnumMap<>(ParticleEmitter.Type.class);

    public static synchronized EffekseerManager of(ParticleEmitter.Type type) {
        return MANAGERS.computeIfAbsent(type, ignored -> new EffekseerManager());
    }

    public void update(float deltaFrames) {
        Update(deltaFrames);
    }

    public void draw() {
        Draw();
    }
}
