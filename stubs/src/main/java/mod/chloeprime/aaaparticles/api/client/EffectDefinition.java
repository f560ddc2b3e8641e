// Stand-in for AAA Particles' EffectDefinition: a loaded effect (its id and length in frames) and the emitters playing it.
package mod.chloeprime.aaaparticles.api.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class EffectDefinition {
    private static final List<ParticleEmitter> EMITTERS_BUFFER = new ArrayList<>();

    private final ResourceLocation id;
    private final int term;
    private final EnumMap<ParticleEmitter.Type, Set<ParticleEmitter>> oneShotEmitters = new EnumMap<>(ParticleEmitter.Type.class);
    // emitters played under a name: none are here (nothing plays one), but AAA performance's mixin reads the map
    private final EnumMap<ParticleEmitter.Type, Map<ResourceLocation, ParticleEmitter>> namedEmitters = new EnumMap<>(ParticleEmitter.Type.class);

    public EffectDefinition(ResourceLocation id, int term) {
        this.id = id;
        this.term = term;
    }

    public ResourceLocation getId() {
        return id;
    }

    public ParticleEmitter play() {
        return play(ParticleEmitter.Type.WORLD);
    }

    public ParticleEmitter play(ParticleEmitter.Type type) {
        ParticleEmitter emitter = start(type);
        oneShotEmitters.computeIfAbsent(type, ignored -> new LinkedHashSet<>()).add(emitter);
        return emitter;
    }

    public Stream<ParticleEmitter> emitters(ParticleEmitter.Type type) {
        return oneShotEmitters.getOrDefault(type, Set.of()).stream();
    }

    // Batch pass of one emitter type (the renderer has advanced the managers): drops finished emitters, gathers the
    // visible ones of every loaded effect and draws them with one manager draw.
    public static void draw(ParticleEmitter.Type type, Vector3f front, Vector3f position, int screenWidth, int screenHeight,
                            float[] camera, float[] projection, float deltaFrames, float partialTick, RenderTarget background) {
        // Every argument except type is ignored here. AAA Particles hands the camera and
        // projection on to Effekseer before drawing.
        EMITTERS_BUFFER.clear();
        for (Map.Entry<ResourceLocation, EffectHolder> entry : EffectRegistry.entries()) {
            entry.getValue().lazyGet().ifPresent(definition -> definition.collect(type));
        }
        if (!EMITTERS_BUFFER.isEmpty()) {
            EffekseerManager.of(type).draw();
        }
    }

    private void collect(ParticleEmitter.Type type) {
        Set<ParticleEmitter> oneShot = oneShotEmitters.get(type);
        if (oneShot != null) {
            oneShot.removeIf(emitter -> !emitter.exists());
        }
        emitters(type).filter(ParticleEmitter::isVisible).forEach(EMITTERS_BUFFER::add);
    }

    private ParticleEmitter start(ParticleEmitter.Type type) {
        EffekseerManager manager = EffekseerManager.of(type);
        return new ParticleEmitter(manager, manager.Play(term));
    }
}
