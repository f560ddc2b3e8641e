// Stand-in for AAA Particles' EffectHolder: registry slot of one effect id, filled once the effect is loaded.
package mod.chloeprime.aaaparticles.api.client;

import java.util.Optional;

public class EffectHolder {
    volatile EffectDefinition definition;

    public Optional<EffectDefinition> lazyGet() {
        return Optional.ofNullable(definition);
    }
}
