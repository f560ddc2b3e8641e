// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks: the blocks of the flat world.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block f_50016_ = new Block(new VoxelShape(List.of()), RenderShape.INVISIBLE); // air
    public static final Block f_50069_ = new Block(new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1))), RenderShape.MODEL); // stone
    /**
     * The ladder always has its north-facing shape here.
     */
    public static final Block f_50155_ = new Block(new VoxelShape(List.of(new AABB(0, 0, 0.8125, 1, 1, 1))), RenderShape.MODEL); // ladder

    private Blocks() {
    }
}
