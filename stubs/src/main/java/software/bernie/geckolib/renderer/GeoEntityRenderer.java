// Stand-in for GeckoLib 4's GeoEntityRenderer: draws the entity's baked geo model, every cube face a quad, into the buffer.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoEntity> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(entity));
        RenderType renderType = getRenderType(entity, m_5478_(entity), bufferSource, partialTick);
        poseStack.m_85836_();
        actuallyRender(poseStack, entity, bakedModel, renderType, bufferSource, bufferSource.m_6299_(renderType), false,
                partialTick, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    /**
     * Quads are written straight to the buffer with the one current pose. isReRender, partialTick
     * and animatable are unused, and there is no per-bone transform as in GeckoLib.
     */
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        for (BakedGeoModel.Quad quad : model.quads()) {
            Vector3f normal = quad.normal();
            for (int i = 0; i < 4; i++) {
                Vector3f position = quad.positions()[i];
                buffer.m_252986_(pose.m_252922_(), position.x, position.y, position.z).m_85950_(red, green, blue, alpha)
                        .m_7421_(quad.uvs()[i * 2], quad.uvs()[i * 2 + 1]).m_86008_(packedOverlay).m_85969_(packedLight)
                        .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z).m_5752_();
            }
        }
    }
}
