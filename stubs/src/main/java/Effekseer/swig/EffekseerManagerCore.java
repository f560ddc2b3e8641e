// Stand-in for Effekseer's native manager (Effekseer.swig.EffekseerManagerCore): effect instances as handles
// that live for a number of frames; counts every native call so callers can observe skipped work.
package Effekseer.swig;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.DrawRecorder;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL33C;

public class EffekseerManagerCore {
    private final Map<Integer, Instance> instances = new LinkedHashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final List<Integer> lastDrawn = new ArrayList<>();
    private int nextHandle;
    private int sampler;

    // Plays an effect lasting `term` frames (60 per second); term <= 0 loops until stopped.
    public int Play(int term) {
        count("Play");
        instances.put(nextHandle, new Instance(term));
        return nextHandle++;
    }

    public boolean Exists(int handle) {
        count("Exists");
        return instances.containsKey(handle);
    }

    public void Stop(int handle) {
        count("Stop");
        instances.remove(handle);
    }

    public void SetShown(int handle, boolean shown) {
        count("SetShown");
        Instance instance = instances.get(handle);
        if (instance != null) {
            instance.shown = shown;
        }
    }

    public void SetEffectPosition(int handle, float x, float y, float z) {
        set("SetEffectPosition", handle, 0, x, y, z);
    }

    public void SetEffectRotation(int handle, float x, float y, float z) {
        set("SetEffectRotation", handle, 1, x, y, z);
    }

    public void SetEffectScale(int handle, float x, float y, float z) {
        set("SetEffectScale", handle, 2, x, y, z);
    }

    // Advances every instance and drops the ones whose term has run out.
    public void Update(float deltaFrames) {
        count("Update");
        instances.values().removeIf(instance -> (instance.frame += deltaFrames) >= instance.term && instance.term > 0);
    }

    // Draws the shown instances, recorded as "effekseer" with one vertex at each one's position, sampling through
    // Effekseer's own sampler object, left bound on unit 0; the handles drawn by the last call are kept.
    public void Draw() {
        count("Draw");
        lastDrawn.clear();
        BufferBuilder builder = new BufferBuilder(0);
        builder.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85814_);
        instances.forEach((handle, instance) -> {
            if (instance.shown) {
                lastDrawn.add(handle);
                builder.m_5483_(instance.transform[0][0], instance.transform[0][1], instance.transform[0][2]).m_5752_();
            }
        });
        if (!lastDrawn.isEmpty()) {
            sampler = sampler == 0 ? GL33C.glGenSamplers() : sampler;
            GL33C.glBindSampler(0, sampler);
        }
        DrawRecorder.record("effekseer", builder.m_231175_());
    }

    public List<Integer> lastDrawn() {
        return List.copyOf(lastDrawn);
    }

    // Transform of a live instance: [position, rotation, scale], or null when it is gone.
    public float[][] transform(int handle) {
        Instance instance = instances.get(handle);
        return instance == null ? null : instance.transform;
    }

    public int calls(String name) {
        return calls.getOrDefault(name, 0);
    }

    private void set(String name, int handle, int slot, float x, float y, float z) {
        count(name);
        Instance instance = instances.get(handle);
        if (instance != null) {
            instance.transform[slot] = new float[] {x, y, z};
        }
    }

    private void count(String name) {
        calls.merge(name, 1, Integer::sum);
    }

    private static final class Instance {
        private final int term;
        private float frame;
        private boolean shown = true;
        private final float[][] transform = {{0, 0, 0}, {0, 0, 0}, {1, 1, 1}};

        private Instance(int term) {
            this.term = term;
        }
    }
}
