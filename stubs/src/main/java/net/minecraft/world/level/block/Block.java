// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: a block kind with one state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final BlockState defaultState;

    public Block(VoxelShape shape, RenderShape renderShape) {
        this.defaultState = new BlockState(this, shape, renderShape);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    // shouldRenderFace: a face shows unless the neighbour is a full cube covering it
    public static boolean m_152444_(BlockState state, BlockGetter level, BlockPos pos, Direction face, BlockPos neighborPos) {
        // Here only a full-cube neighbour hides a face; Minecraft compares occlusion shapes.
        for (AABB b : level.m_8055_(neighborPos).m_60651_(level, neighborPos, CollisionContext.m_82749_()).m_83299_()) {
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) {
                return false;
            }
        }
        return true;
    }
}
