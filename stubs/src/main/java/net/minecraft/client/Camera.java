// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera: position and rotation of the view, set up from an entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;

    // setup: place the camera at the entity's eyes, looking along the entity's rotation
    public void m_90575_(Entity entity) {
        // Eye position is not interpolated by partial tick, unlike Minecraft's setup.
        m_90572_(entity.m_146908_(), entity.m_146909_());
        Vec3 eye = entity.m_146892_();
        setPosition(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    // setRotation
    public void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    // getPosition
    public Vec3 m_90583_() {
        return position;
    }

    // rotation
    public Quaternionf m_253121_() {
        return rotation;
    }

    // getXRot
    public float m_90589_() {
        return xRot;
    }

    // getYRot
    public float m_90590_() {
        return yRot;
    }
}
