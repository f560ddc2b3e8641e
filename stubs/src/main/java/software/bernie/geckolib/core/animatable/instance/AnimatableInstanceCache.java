// Stand-in for GeckoLib 4's AnimatableInstanceCache: per-animatable render state; counts the frames it was rendered in.
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
    protected final Object animatable;
    private int renderedFrames;

    public AnimatableInstanceCache(Object animatable) {
        this.animatable = animatable;
    }

    public void markRendered() {
        renderedFrames++;
    }

    public int renderedFrames() {
        return renderedFrames;
    }
}
