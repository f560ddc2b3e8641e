/*
 * Renders MurasamaCharging entities through GeckoLib and repeats each model draw with a second
 * render type. m_7392_ places the superclass call between m_85836_ and m_85849_ on poseStack, with
 * m_85841_ given the entity's m_6134_ value as all three arguments. actuallyRender runs the normal
 * pass, then fetches a buffer for a cached type built from m_5478_ and draws the same model again
 * with packedLight set to 15728880.
 */
package com.hm.efn.client.renderer.geoEntity;

import com.hm.efn.client.model.geo.MurasamaChargingModel;
import com.hm.efn.entity.geoEntity.MurasamaCharging;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MurasamaChargingRenderer extends GeoEntityRenderer<MurasamaCharging> {
     /**
      * Created lazily on the first non-rerender pass and shared by every entity this renderer
      * instance later draws, even if m_5478_ differs for them.
      */
     @Nullable
     private RenderType cachedEmissiveRenderType;
     public MurasamaChargingRenderer(EntityRendererProvider.Context renderManager) {
          super(renderManager, new MurasamaChargingModel());
     }
     @Override
     public void m_7392_(MurasamaCharging entity, float entityYaw, float partialTick, PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
          float scale = entity.m_6134_();
          poseStack.m_85836_();
          poseStack.m_85841_(scale, scale, scale);
          super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
          poseStack.m_85849_();
     }
     @Override
     public void actuallyRender(PoseStack poseStack, MurasamaCharging animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
          super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
          // Only an original pass triggers the extra draw. The extra draw passes true for
          // isReRender, so it is marked as a repeat.
          if (!isReRender) {
              // second pass with the eyes render type at full brightness for the glow
              if (cachedEmissiveRenderType == null) {
                    cachedEmissiveRenderType = RenderType.m_234338_(m_5478_(animatable));
               }
              // A fresh buffer for the cached type is taken from bufferSource, since the incoming
              // buffer was supplied for renderType.
              buffer = bufferSource.m_6299_(cachedEmissiveRenderType);
               packedLight = 15728880;
              super.actuallyRender(poseStack, animatable, model, cachedEmissiveRenderType, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
          }
     }
}
