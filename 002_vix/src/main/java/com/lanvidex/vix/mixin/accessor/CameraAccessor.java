/*
 * Mixin accessor on Camera: one method writes the private position field directly, and the other
 * calls Camera's own setPosition with three coordinates.
 */
package com.lanvidex.vix.mixin.accessor;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraAccessor {

    @Accessor("position")
    void setPositionRaw(Vec3 position);

    @Invoker("setPosition")
    void invokeSetPosition(double x, double y, double z);
}
