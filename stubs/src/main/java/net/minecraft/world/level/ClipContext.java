// Stand-in for Minecraft's net.minecraft.world.level.ClipContext (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray trace request: the segment, which block shape to hit and which fluids count. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;
    private final ClipContext.Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = CollisionContext.empty();
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.OUTLINE ? state.getShape(level, pos) : state.getCollisionShape(level, pos, collisionContext);
    }

    /** The fluid's surface box (height amount/9) when this context picks that fluid, else empty. */
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        boolean picks = switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.isSource();
            case ANY -> !state.isEmpty();
            case WATER -> state.is(FluidTags.WATER);
        };
        return picks && !state.isEmpty() ? Shapes.box(0.0, 0.0, 0.0, 1.0, state.getAmount() / 9.0, 1.0) : Shapes.empty();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
