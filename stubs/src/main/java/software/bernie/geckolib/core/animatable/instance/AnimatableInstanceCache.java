// Stand-in for GeckoLib 4's AnimatableInstanceCache: per-animatable animation state; the stand-in renderer plays no
// animations, so it keeps none.
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
}
