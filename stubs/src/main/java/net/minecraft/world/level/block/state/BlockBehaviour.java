// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The behaviour shared by all states of a block; blocks override the protected hooks. */
public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;
    protected final float explosionResistance;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
        this.explosionResistance = properties.explosionResistance;
    }

    /** The outline shape (what the player targets). */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    /** The shape entities collide with; empty for blocks made with noCollission. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean isRandomlyTicking;
        boolean replaceable;
        boolean isAir;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /**
         * The map color is dropped here; Minecraft's Properties keeps it.
         */
        public Properties mapColor(MapColor mapColor) {
            return this;
        }

        /** Sets both the destroy time and the explosion resistance. */
        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        /**
         * The sound type is ignored here, unlike Minecraft, which stores it for the block.
         */
        public Properties sound(SoundType soundType) {
            return this;
        }

        /**
         * Changes nothing here; in Minecraft it marks the block as not occluding what is behind
         * it.
         */
        public Properties noOcclusion() {
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        /**
         * The predicate is ignored here, unlike Minecraft, which stores it.
         */
        public Properties isViewBlocking(StatePredicate predicate) {
            return this;
        }

        /**
         * The push reaction is ignored here, unlike Minecraft, which stores it for pistons.
         */
        public Properties pushReaction(PushReaction pushReaction) {
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
