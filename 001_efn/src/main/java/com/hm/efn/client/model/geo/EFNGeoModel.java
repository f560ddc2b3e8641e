/*
 * GeoModel base that builds its model, texture and animation locations once from a name and
 * returns them for every animatable. Subclasses only pass the name, so renaming an asset means
 * changing just that string.
 */
package com.hm.efn.client.model.geo;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.GeoModel;

/** Resources named after the entity: efn:geo/NAME.geo.json, efn:textures/entity/NAME.png, efn:animations/NAME.animation.json. */
abstract class EFNGeoModel<T extends GeoEntity> extends GeoModel<T> {
    /**
     * Fixed at construction. The getters ignore their animatable argument.
     */
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    EFNGeoModel(String name) {
        this.model = new ResourceLocation("efn", "geo/" + name + ".geo.json");
        this.texture = new ResourceLocation("efn", "textures/entity/" + name + ".png");
        this.animation = new ResourceLocation("efn", "animations/" + name + ".animation.json");
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return this.model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return this.texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return this.animation;
    }
}
