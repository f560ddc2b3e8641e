// Stand-in for AAA Particles' EffectRegistry: loads effects from the client resources, assets/<namespace>/effeks/<path>.efkefc
// (the stand-in file holds the effect's length in frames, 60 per second; 0 loops until stopped).
package mod.chloeprime.aaaparticles.api.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class EffectRegistry {
    private static final Map<ResourceLocation, EffectHolder> HOLDERS = new ConcurrentHashMap<>();

    private EffectRegistry() {
    }

    public static Collection<Map.Entry<ResourceLocation, EffectHolder>> entries() {
        return HOLDERS.entrySet();
    }

    public static CompletableFuture<EffectDefinition> load(ResourceLocation id) {
        EffectHolder holder = HOLDERS.computeIfAbsent(id, ignored -> new EffectHolder());
        synchronized (holder) {
            if (holder.definition == null) {
                ResourceLocation file = new ResourceLocation(id.m_135827_(), "effeks/" + id.m_135815_() + ".efkefc");
                try (InputStream in = Minecraft.m_91087_().m_91098_().m_215593_(file).m_215507_()) {
                    holder.definition = new EffectDefinition(id, Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim()));
                } catch (IOException | NumberFormatException e) {
                    return CompletableFuture.failedFuture(e);
                }
            }
            return CompletableFuture.completedFuture(holder.definition);
        }
    }
}
