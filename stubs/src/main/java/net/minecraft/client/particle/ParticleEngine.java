// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.ParticleEngine: the client's particles, ticked and
// rendered grouped by render type (recorded under the type's name); added particles join at the next tick.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.DrawRecorder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.texture.TextureManager;

public class ParticleEngine {
    private final Map<ParticleRenderType, List<Particle>> particles = new LinkedHashMap<>();
    private final Queue<Particle> added = new ArrayDeque<>();
    private final TextureManager textures;

    public ParticleEngine(TextureManager textures) {
        this.textures = textures;
    }

    // add
    public void m_107344_(Particle particle) {
        added.add(particle);
    }

    public void tick() {
        for (List<Particle> group : particles.values()) {
            group.forEach(Particle::m_5989_);
            group.removeIf(particle -> particle.f_107220_);
        }
        Particle particle;
        while ((particle = added.poll()) != null) {
            // Each group grows without bound here, while Minecraft keeps at most 16384 particles
            // per render type and drops the oldest when one more joins.
            particles.computeIfAbsent(particle.m_7556_(), type -> new ArrayList<>()).add(particle);
        }
    }

    public void render(Camera camera, float partialTick) {
        Tesselator tesselator = Tesselator.m_85913_();
        particles.forEach((type, group) -> {
            if (group.isEmpty()) {
                return;
            }
            DrawRecorder.useProgram(type.toString());
            type.m_6505_(tesselator.m_85915_(), textures);
            for (Particle particle : group) {
                particle.m_5744_(tesselator.m_85915_(), camera, partialTick);
            }
            type.m_6294_(tesselator);
            DrawRecorder.useProgram(null);
        });
    }
}
