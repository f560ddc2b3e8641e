package com.lanvidex.vix.client.aaaperformance;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

/**
 * AAAP EffectDefinition 访问接口。
 * 
 * <p>用于在不修改第三方 mod 源码的情况下访问 EffectDefinition 内部状态。
 * 通过 Mixin 接口注入实现。</p>
 */
public interface AAAPEffectDefinitionAccess {
    
    /**
     * 检查是否有指定类型的发射器。
     * 
     * @param type 发射器类型
     * @return 是否有该类型的发射器
     */
    boolean vix$hasEmitters(ParticleEmitter.Type type);

    /**
     * 清理指定类型中已经结束但仍残留在 emitters 中的发射器。
     */
    void vix$cleanupFinishedEmitters(ParticleEmitter.Type type);
}
