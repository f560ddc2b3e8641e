// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level: a flat world (stone below y=64, air above)
// with edited blocks, simple light, game time, entities by id, and a block ray cast.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements BlockGetter {
    public static final int GROUND_HEIGHT = 64;

    public final boolean f_46443_;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> edits = new HashMap<>();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    // isLoaded: the flat world is loaded everywhere inside the build height and the world border
    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_()
                && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState edited = edits.get(pos);
        if (edited != null) {
            return edited;
        }
        int y = pos.m_123342_();
        return (y >= m_141937_() && y < GROUND_HEIGHT ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    // setBlockAndUpdate
    public boolean m_46597_(BlockPos pos, BlockState state) {
        if (!m_46805_(pos)) {
            return false;
        }
        // Just stored, without neighbour or client updates, and true even when the state is
        // unchanged; Minecraft's setBlockAndUpdate notifies neighbours and returns false when
        // nothing changed.
        edits.put(pos.m_7949_(), state);
        return true;
    }

    // getBrightness: sky light is 15 in a non-solid block with air above, block light is 0 (nothing glows)
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            return 0;
        }
        // Only this block and the one above count, with no spreading or dimming as in Minecraft's
        // light engine, so air under a high roof still reads 15.
        return m_8055_(pos).m_60651_(this, pos, CollisionContext.m_82749_()).m_83281_()
                && m_8055_(pos.m_121945_(Direction.UP)).m_60795_() ? 15 : 0;
    }

    // getEntity by id
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    // addFreshEntity
    public boolean m_7967_(Entity entity) {
        // Always true, with no join event, and an entity whose id is already present replaces the
        // earlier one; Minecraft's addFreshEntity can refuse an entity.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    // One game tick: advance the time, tick every entity still in the world, drop the removed ones
    // (posting Forge's EntityLeaveLevelEvent for each).
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        List<Entity> removed = entities.values().stream().filter(Entity::m_213877_).toList();
        for (Entity entity : removed) {
            entities.remove(entity.m_19879_());
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    // Ray cast from `from` to `to` against block shapes: the nearest face hit, or a MISS at `to`.
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        double best = Double.POSITIVE_INFINITY;
        BlockHitResult hit = null;
        AABB span = new AABB(from, to);
        for (int x = (int) Math.floor(span.f_82288_); x <= (int) Math.floor(span.f_82291_); x++) {
            for (int y = (int) Math.floor(span.f_82289_); y <= (int) Math.floor(span.f_82292_); y++) {
                for (int z = (int) Math.floor(span.f_82290_); z <= (int) Math.floor(span.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB local : m_8055_(pos).m_60651_(this, pos, CollisionContext.m_82749_()).m_83299_()) {
                        AABB box = local.m_82386_(x, y, z);
                        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
                        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
                        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
                        double[] v = {d.f_82479_, d.f_82480_, d.f_82481_};
                        double enter = 0.0D;
                        double exit = 1.0D;
                        int axis = -1;
                        for (int a = 0; a < 3 && enter <= exit; a++) {
                            if (v[a] == 0.0D) {
                                if (o[a] < min[a] || o[a] > max[a]) {
                                    enter = 2.0D;
                                }
                                continue;
                            }
                            double t1 = (min[a] - o[a]) / v[a];
                            double t2 = (max[a] - o[a]) / v[a];
                            if (Math.min(t1, t2) > enter) {
                                enter = Math.min(t1, t2);
                                axis = a;
                            }
                            exit = Math.min(exit, Math.max(t1, t2));
                        }
                        // A ray starting inside a box never lifts enter above 0, so axis stays -1
                        // and the box gives no hit, where Minecraft reports an inside hit.
                        if (axis >= 0 && enter <= exit && enter < best) {
                            best = enter;
                            Direction face = switch (axis) {
                                case 0 -> v[0] > 0 ? Direction.WEST : Direction.EAST;
                                case 1 -> v[1] > 0 ? Direction.DOWN : Direction.UP;
                                default -> v[2] > 0 ? Direction.NORTH : Direction.SOUTH;
                            };
                            hit = new BlockHitResult(from.m_82549_(d.m_82490_(enter)), face, pos);
                        }
                    }
                }
            }
        }
        if (hit != null) {
            return hit;
        }
        Direction facing = Direction.UP;
        for (Direction dir : Direction.values()) {
            if (Vec3.m_82528_(dir.m_122436_()).m_82526_(d) < Vec3.m_82528_(facing.m_122436_()).m_82526_(d)) {
                facing = dir; // the face looking back along the ray
            }
        }
        return BlockHitResult.m_82426_(to, facing, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
}
