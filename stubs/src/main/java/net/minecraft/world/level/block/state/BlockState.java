// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState: a block's state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final VoxelShape shape;
    private final RenderShape renderShape;

    public BlockState(Block block, VoxelShape shape, RenderShape renderShape) {
        this.block = block;
        this.shape = shape;
        this.renderShape = renderShape;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public RenderShape m_60799_() {
        return renderShape;
    }

    // getShape
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
        // All arguments are ignored; Minecraft lets a block's shape depend on position and
        // context, and keeps outline and collision shapes apart.
        return shape;
    }
}
