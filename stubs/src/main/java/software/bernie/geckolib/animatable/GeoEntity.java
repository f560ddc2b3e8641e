// Stand-in for GeckoLib 4's GeoEntity: an entity drawn by a GeoEntityRenderer, owning its animatable instance cache.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

public interface GeoEntity {
    AnimatableInstanceCache getAnimatableInstanceCache();
}
