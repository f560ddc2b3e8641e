// Stand-in for AAA Particles' EffectHolder: registry slot of one effect id, filled once the effect is loaded.
package mod.chloeprime.aaaparticles.api.client;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class EffectHolder {
    final ResourceLocation id;
    volatile EffectDefinition definition;

    EffectHolder(ResourceLocation id) {
        this.id = id;
    }

    public Optional<EffectDefinition> lazyGet() {
        return Optional.ofNullable(definition);
    }
}
