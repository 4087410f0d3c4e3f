// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One state of a block: the block plus a value for each of its properties. States are unique
 * per block and values (made by the block's StateDefinition), so they compare with ==.
 */
public class BlockState {
    /** A getter with nothing in it, for the position-independent shape of a state. */
    private static final BlockGetter EMPTY_GETTER = pos -> Blocks.AIR.defaultBlockState();

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Boolean solid;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return Blocks.isInTag(owner, tag);
    }

    public boolean isAir() {
        return owner.properties.isAir;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) {
            return this;
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.getStateDefinition().getState(changed);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties.destroyTime;
    }

    /** The block light this state gives off (0..15). */
    public int getLightEmission() {
        return owner.properties.lightEmission.applyAsInt(this);
    }

    public boolean canBeReplaced() {
        return owner.properties.replaceable;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return owner.getShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return Block.isShapeFullBlock(getCollisionShape(level, pos));
    }

    /** Whether the given face of the block's collision shape covers the whole face square. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        double eps = 1.0E-7;
        // Tests each box on its own, so a face that only several boxes cover together counts as
        // not sturdy here, whereas Minecraft merges the face shape before testing it.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            boolean reaches = switch (direction.getStepX() + 2 * direction.getStepY() + 4 * direction.getStepZ()) {
                case 1 -> box.maxX >= 1.0 - eps;
                case -1 -> box.minX <= eps;
                case 2 -> box.maxY >= 1.0 - eps;
                case -2 -> box.minY <= eps;
                case 4 -> box.maxZ >= 1.0 - eps;
                default -> box.minZ <= eps;
            };
            boolean coversX = direction.getStepX() != 0 || (box.minX <= eps && box.maxX >= 1.0 - eps);
            boolean coversY = direction.getStepY() != 0 || (box.minY <= eps && box.maxY >= 1.0 - eps);
            boolean coversZ = direction.getStepZ() != 0 || (box.minZ <= eps && box.maxZ >= 1.0 - eps);
            if (reaches && coversX && coversY && coversZ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the block counts as solid: its collision shape is roughly a full block (average side
     * at least 0.73) or a full block tall.
     */
    public boolean isSolid() {
        // Decides from the collision shape alone; Minecraft first honours the forceSolidOn and
        // forceSolidOff flags of the block's properties.
        if (solid == null) {
            VoxelShape shape = getCollisionShape(EMPTY_GETTER, BlockPos.ZERO);
            if (shape.isEmpty()) {
                solid = false;
            } else {
                double minX = 1.0, minY = 1.0, minZ = 1.0, maxX = 0.0, maxY = 0.0, maxZ = 0.0;
                for (AABB b : shape.toAabbs()) {
                    minX = Math.min(minX, b.minX);
                    minY = Math.min(minY, b.minY);
                    minZ = Math.min(minZ, b.minZ);
                    maxX = Math.max(maxX, b.maxX);
                    maxY = Math.max(maxY, b.maxY);
                    maxZ = Math.max(maxZ, b.maxZ);
                }
                double y = maxY - minY;
                solid = ((maxX - minX) + y + (maxZ - minZ)) / 3.0 >= 0.7291666666666666 || y >= 1.0;
            }
        }
        return solid;
    }

    public boolean blocksMotion() {
        // Same as isSolid here; Minecraft also gives false for cobweb and bamboo sapling.
        return isSolid();
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    @Override
    public String toString() {
        String name = owner.toString();
        if (values.isEmpty()) {
            return name;
        }
        return name + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
