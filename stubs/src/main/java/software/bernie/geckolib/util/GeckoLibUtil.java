// Stand-in for GeckoLib 4's GeckoLibUtil: creates an animatable's instance cache.
package software.bernie.geckolib.util;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    public static AnimatableInstanceCache createInstanceCache(Object animatable) {
        return new AnimatableInstanceCache();
    }
}
