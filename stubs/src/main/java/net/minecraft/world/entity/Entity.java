// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: id, level, position, rotation,
// bounding box, tick count, riding, sprinting, removal, and Forge's capabilities and persistent data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private final Level level;
    private double x;
    private double y;
    private double z;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float f_19860_;
    private AABB bb;
    public int f_19797_;
    private boolean removed;
    private Entity vehicle;
    private boolean sprinting;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        m_6034_(0.0D, 0.0D, 0.0D);
        gatherCapabilities();
    }

    public int m_19879_() {
        return id;
    }

    // setId: the client takes the server's id for the same entity
    public void m_20234_(int id) {
        this.id = id;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    // setPos: moves the entity and its bounding box (feet at the bottom centre)
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = type.width / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_20205_() {
        return type.width;
    }

    public float m_20206_() {
        return type.height;
    }

    public float m_20192_() {
        return type.height * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    // getViewVector at partialTicks, from the interpolated pitch and yaw
    public Vec3 m_20252_(float partialTicks) {
        double pitch = Math.toRadians(f_19860_ + (xRot - f_19860_) * partialTicks);
        double yaw = Math.toRadians(-(f_19859_ + (yRot - f_19859_) * partialTicks));
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
        // Minecraft's removal also makes every passenger stop riding this entity; this stub only
        // dismounts the entity itself, so its passengers keep it as their vehicle.
        m_8127_();
    }

    // tick: remember the previous position and rotation, count the tick
    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    public boolean m_5833_() {
        return false;
    }

    // setSprinting
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    // isSprinting
    public boolean m_20142_() {
        return sprinting;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20329_(Entity vehicle) {
        // Minecraft first dismounts a rider that already has a vehicle and refuses mounting onto
        // its own passenger chain; this stub refuses any rider already riding and checks only
        // self-mounting.
        if (vehicle == this || this.vehicle != null) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // saveWithoutId: the saved entity data; Forge adds the persistent data ("ForgeData") and the capabilities ("ForgeCaps")
    public CompoundTag m_20240_(CompoundTag tag) {
        // Minecraft also saves position, motion, rotation, UUID and other state; this stub writes
        // only the two Forge tags, so load restores no position or rotation.
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        tag.m_128365_("ForgeCaps", serializeCaps());
        return tag;
    }

    // load: reads back what saveWithoutId wrote
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) {
            persistentData = tag.m_128469_("ForgeData");
        }
        if (tag.m_128425_("ForgeCaps", 10)) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }
}
