// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.PostChain: a post chain JSON (targets and passes),
// its targets as real framebuffers and its passes as linked programs.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final RenderTarget f_110008_; // screenTarget
    private final List<PostPass> f_110009_ = new ArrayList<>(); // passes
    private final Map<String, RenderTarget> f_110010_ = new HashMap<>(); // customRenderTargets
    private final List<RenderTarget> f_110011_ = new ArrayList<>(); // fullSizedTargets
    private float time;
    private float lastStamp;

    // Aux textures other than targets are not supported by the stand-in.
    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation location)
            throws IOException {
        this.f_110008_ = screenTarget;
        try {
            JsonObject json = JsonParser.parseString(EffectInstance.read(resources, location)).getAsJsonObject();
            if (json.has("targets")) {
                for (JsonElement element : json.getAsJsonArray("targets")) {
                    if (element.isJsonPrimitive()) {
                        addTarget(element.getAsString(), screenTarget.f_83915_, screenTarget.f_83916_, true);
                    } else {
                        JsonObject target = element.getAsJsonObject();
                        // Here only a target given neither width nor height follows resizes, and a
                        // repeated name replaces the earlier target; Minecraft resizes any target
                        // whose size equals the screen's and rejects a name defined twice.
                        boolean fullSized = !target.has("width") && !target.has("height");
                        addTarget(target.get("name").getAsString(),
                                target.has("width") ? target.get("width").getAsInt() : screenTarget.f_83915_,
                                target.has("height") ? target.get("height").getAsInt() : screenTarget.f_83916_, fullSized);
                    }
                }
            }
            for (JsonElement element : json.getAsJsonArray("passes")) {
                JsonObject entry = element.getAsJsonObject();
                PostPass pass = new PostPass(resources, entry.get("name").getAsString(),
                        target(entry.get("intarget").getAsString()), target(entry.get("outtarget").getAsString()));
                f_110009_.add(pass);
                EffectInstance effect = pass.m_110074_();
                if (entry.has("auxtargets")) {
                    for (JsonElement auxElement : entry.getAsJsonArray("auxtargets")) {
                        JsonObject aux = auxElement.getAsJsonObject();
                        String id = aux.get("id").getAsString();
                        boolean depth = id.endsWith(":depth");
                        RenderTarget auxTarget = target(depth ? id.substring(0, id.length() - 6) : id);
                        effect.m_108954_(aux.get("name").getAsString(), depth ? auxTarget::m_83980_ : auxTarget::m_83975_);
                    }
                }
                if (entry.has("uniforms")) {
                    for (JsonElement uniformElement : entry.getAsJsonArray("uniforms")) {
                        JsonObject uniform = uniformElement.getAsJsonObject();
                        effect.m_108960_(uniform.get("name").getAsString())
                                .m_5941_(EffectInstance.floats(uniform.getAsJsonArray("values")));
                    }
                }
            }
        } catch (IOException | RuntimeException exception) {
            close();
            throw exception instanceof IOException io ? io : new IOException("Invalid post chain " + location, exception);
        }
    }

    private void addTarget(String name, int width, int height, boolean fullSized) {
        TextureTarget target = new TextureTarget(width, height, true, false);
        target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        f_110010_.put(name, target);
        if (fullSized) {
            f_110011_.add(target);
        }
    }

    private RenderTarget target(String name) throws IOException {
        RenderTarget target = "minecraft:main".equals(name) ? f_110008_ : f_110010_.get(name);
        if (target == null) {
            throw new IOException("Render target '" + name + "' does not exist");
        }
        return target;
    }

    // resize: the full-sized targets follow the screen
    public void m_110025_(int width, int height) {
        for (RenderTarget target : f_110011_) {
            target.m_83941_(width, height, false);
        }
    }

    // process: every pass in order, with the chain's time in the last 20 ticks as a fraction
    public void m_110023_(float partialTick) {
        time += partialTick < lastStamp ? 1.0F - lastStamp + partialTick : partialTick - lastStamp;
        lastStamp = partialTick;
        while (time > 20.0F) {
            time -= 20.0F;
        }
        for (PostPass pass : f_110009_) {
            pass.m_110065_(time / 20.0F);
        }
    }

    @Override
    public void close() {
        f_110010_.values().forEach(RenderTarget::m_83930_);
        f_110009_.forEach(PostPass::close);
        f_110010_.clear();
        f_110011_.clear();
        f_110009_.clear();
    }
}
