// Stand-in for Epic Fight's AnimationManager: animations named by id, each reached through a lazy accessor.
package yesman.epicfight.api.animation;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.types.StaticAnimation;

public final class AnimationManager {
    private AnimationManager() {
    }

    // The accessor of the animation with that id; the animation is built on first use.
    public static <A extends StaticAnimation> AnimationAccessor<A> register(ResourceLocation id, Function<AnimationAccessor<A>, A> factory) {
        return new AnimationAccessor<>(id, factory);
    }

    public static final class AnimationAccessor<A extends StaticAnimation> implements Supplier<A> {
        private final ResourceLocation registryName;
        private final Function<AnimationAccessor<A>, A> factory;
        private A animation;

        private AnimationAccessor(ResourceLocation registryName, Function<AnimationAccessor<A>, A> factory) {
            this.registryName = registryName;
            this.factory = factory;
        }

        public ResourceLocation registryName() {
            return registryName;
        }

        @Override
        public synchronized A get() {
            if (animation == null) {
                animation = factory.apply(this);
            }
            return animation;
        }
    }
}
