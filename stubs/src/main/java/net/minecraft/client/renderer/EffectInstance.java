// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.EffectInstance: a post-effect program read from
// <ns>:shaders/program/<name>.json, its GLSL compiled and linked on GL, with the JSON's samplers, uniforms and blend.
package net.minecraft.client.renderer;

import static org.lwjgl.opengl.GL20.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DrawRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntSupplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class EffectInstance implements AutoCloseable {
    private final String name;
    private final int program;
    private final Map<String, IntSupplier> samplers = new LinkedHashMap<>();
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final BlendMode blend;

    public EffectInstance(ResourceManager resources, String name) throws IOException {
        this(resources, name, "program");
    }

    protected EffectInstance(ResourceManager resources, String name, String directory) throws IOException {
        this.name = name;
        ResourceLocation id = new ResourceLocation(name);
        JsonObject json;
        try {
            json = JsonParser.parseString(read(resources, new ResourceLocation(id.m_135827_(),
                    "shaders/" + directory + "/" + id.m_135815_() + ".json"))).getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new IOException("Invalid shader JSON " + name, exception);
        }
        int vertex = compile(resources, json, "vertex", GL_VERTEX_SHADER, directory);
        int fragment = compile(resources, json, "fragment", GL_FRAGMENT_SHADER, directory);
        program = glCreateProgram();
        glAttachShader(program, vertex);
        glAttachShader(program, fragment);
        glLinkProgram(program);
        glDeleteShader(vertex);
        glDeleteShader(fragment);
        if (glGetProgrami(program, GL_LINK_STATUS) == GL_FALSE) {
            String log = glGetProgramInfoLog(program);
            glDeleteProgram(program);
            throw new IOException("Could not link program " + name + ": " + log);
        }
        if (json.has("samplers")) {
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                samplers.put(sampler.getAsJsonObject().get("name").getAsString(), null);
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject entry = element.getAsJsonObject();
                float[] values = floats(entry.getAsJsonArray("values"));
                // Here "count" may be left out and then takes the length of "values", and a
                // mismatch is never checked; Minecraft requires "count" and rejects more than one
                // value when their number differs from it.
                Uniform uniform = new Uniform(entry.get("name").getAsString(), entry.get("type").getAsString(),
                        entry.has("count") ? entry.get("count").getAsInt() : values.length);
                uniform.m_5941_(values);
                uniform.bind(program);
                uniforms.put(entry.get("name").getAsString(), uniform);
            }
        }
        blend = json.has("blend") ? parseBlend(json.getAsJsonObject("blend")) : new BlendMode();
    }

    // Reads a whole resource as text; IOException when it is missing.
    static String read(ResourceManager resources, ResourceLocation location) throws IOException {
        try (InputStream in = resources.m_215593_(location).m_215507_()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static float[] floats(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsFloat();
        }
        return values;
    }

    private int compile(ResourceManager resources, JsonObject json, String stage, int type, String directory) throws IOException {
        ResourceLocation source = new ResourceLocation(json.get(stage).getAsString());
        String extension = type == GL_VERTEX_SHADER ? ".vsh" : ".fsh";
        String glsl = read(resources, new ResourceLocation(source.m_135827_(),
                "shaders/" + directory + "/" + source.m_135815_() + extension));
        int shader = glCreateShader(type);
        glShaderSource(shader, glsl);
        glCompileShader(shader);
        if (glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE) {
            String log = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new IOException("Couldn't compile " + stage + " shader " + source + " of " + name + ": " + log);
        }
        return shader;
    }

    private static final Map<String, Integer> FUNCS = Map.of("add", 0x8006, "subtract", 0x800A,
            "reversesubtract", 0x800B, "min", 0x8007, "max", 0x8008);
    private static final Map<String, Integer> FACTORS = Map.of("0", GL_ZERO, "1", GL_ONE,
            "srccolor", GL_SRC_COLOR, "1-srccolor", GL_ONE_MINUS_SRC_COLOR, "dstcolor", GL_DST_COLOR,
            "1-dstcolor", GL_ONE_MINUS_DST_COLOR, "srcalpha", GL_SRC_ALPHA, "1-srcalpha", GL_ONE_MINUS_SRC_ALPHA,
            "dstalpha", GL_DST_ALPHA, "1-dstalpha", GL_ONE_MINUS_DST_ALPHA);

    // The JSON "blend" node: "func" and the "srcrgb"/"dstrgb"/"srcalpha"/"dstalpha" factors ("one", "1-srcalpha"...).
    private static BlendMode parseBlend(JsonObject json) {
        int srcColor = blendValue(json, "srcrgb", FACTORS, GL_ONE);
        int dstColor = blendValue(json, "dstrgb", FACTORS, GL_ZERO);
        return new BlendMode(srcColor, dstColor, blendValue(json, "srcalpha", FACTORS, srcColor),
                blendValue(json, "dstalpha", FACTORS, dstColor), blendValue(json, "func", FUNCS, 0x8006));
    }

    private static int blendValue(JsonObject json, String key, Map<String, Integer> values, int fallback) {
        return json.has(key) ? values.getOrDefault(json.get(key).getAsString().toLowerCase(Locale.ROOT).replace("_", "")
                .replace("one", "1").replace("zero", "0").replace("minus", "-"), fallback) : fallback;
    }

    // setSampler
    public void m_108954_(String samplerName, IntSupplier textureId) {
        samplers.put(samplerName, textureId);
    }

    // safeGetUniform: a detached uniform when the program has none of that name
    public Uniform m_108960_(String uniformName) {
        Uniform uniform = uniforms.get(uniformName);
        // Each miss builds a new float uniform here, so two calls with one missing name give
        // different objects; Minecraft hands back one shared uniform that ignores what is set on
        // it.
        return uniform != null ? uniform : new Uniform(uniformName, "float", 16);
    }

    // apply: blend, program, samplers on units 0.., uniforms
    public void m_108966_() {
        DrawRecorder.useProgram(name);
        blend.m_85526_();
        glUseProgram(program);
        int unit = 0;
        for (Map.Entry<String, IntSupplier> sampler : samplers.entrySet()) {
            if (sampler.getValue() != null) {
                RenderSystem.activeTexture(GL_TEXTURE0 + unit);
                RenderSystem.bindTexture(sampler.getValue().getAsInt());
                glUniform1i(glGetUniformLocation(program, sampler.getKey()), unit++);
            }
        }
        uniforms.values().forEach(Uniform::upload);
    }

    // clear: unbind the program and the sampler textures
    public void m_108965_() {
        DrawRecorder.useProgram(null);
        glUseProgram(0);
        int unit = 0;
        for (IntSupplier sampler : samplers.values()) {
            if (sampler != null) {
                RenderSystem.activeTexture(GL_TEXTURE0 + unit++);
                RenderSystem.bindTexture(0);
            }
        }
        RenderSystem.activeTexture(GL_TEXTURE0);
    }

    @Override
    public void close() {
        glDeleteProgram(program);
    }

    @Override
    public String toString() {
        return name;
    }
}
