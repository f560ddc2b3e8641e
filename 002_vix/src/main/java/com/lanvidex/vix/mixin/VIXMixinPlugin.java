/*
 * Decides which of the two AAA Particles draw mixins to apply by reading the target class before
 * it is transformed. It looks for the draw method with one exact descriptor and applies the batch
 * mixin if that method is static, and the instance mixin if it is not. Any other mixin is always
 * applied, and the other hooks add or change nothing.
 */
package com.lanvidex.vix.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Applies the one of the two AAA Particles EffectDefinition draw mixins that fits the EffectDefinition present:
 * MixinEffectDefinition for the instance draw, MixinEffectDefinitionBatch for the static batch draw.
 */
public class VIXMixinPlugin implements IMixinConfigPlugin {
    /**
     * The full JVM descriptor of draw (ParticleEmitter.Type, two Vector3f, two ints, two float
     * arrays, two floats and a RenderTarget, returning void); a draw with any other signature is
     * not matched.
     */
    private static final String DRAW_DESCRIPTOR = "(Lmod/chloeprime/aaaparticles/api/client/effekseer/ParticleEmitter$Type;"
            + "Lorg/joml/Vector3f;Lorg/joml/Vector3f;II[F[FFFLcom/mojang/blaze3d/pipeline/RenderTarget;)V";

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        boolean batch = mixinClassName.endsWith(".MixinEffectDefinitionBatch");
        if (!batch && !mixinClassName.endsWith(".MixinEffectDefinition")) {
            // Only the two named mixins are filtered; every other mixin in the config goes through
            // unchanged.
            return true;
        }
        try {
            ClassNode target = MixinService.getService().getBytecodeProvider().getClassNode(targetClassName);
            for (MethodNode method : target.methods) {
                if (method.name.equals("draw") && method.desc.equals(DRAW_DESCRIPTOR)) {
                    // For a static draw, MixinEffectDefinitionBatch gives true == true and is
                    // applied, while MixinEffectDefinition gives false == true and is skipped. A
                    // non-static draw gives the reverse.
                    return batch == ((method.access & Opcodes.ACC_STATIC) != 0);
                }
            }
        } catch (Exception ignored) {
            // AAA Particles is absent: neither applies
        }
        // Reached when no draw has the descriptor or the class could not be read, so neither mixin
        // is applied.
        return false;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
