// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the host is not served by any registry): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The vanilla blocks the mod names, registered as minecraft:<name>. */
public class Blocks {
    /** Block tag contents for the tags the mod names (filled at the end of this class). */
    private static final Map<TagKey<Block>, Set<Block>> TAGS = new HashMap<>();

    public static final Block AIR = register("air", new Shaped(Properties.of().replaceable().noCollission().air(),
            Shapes.empty(), null));

    // Stone and other rock
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block GRANITE = register("granite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DIORITE = register("diorite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(Properties.of().strength(3.0F, 6.0F)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().strength(3.5F, 6.0F)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block BRICKS = register("bricks", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().strength(0.8F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)
            .pushReaction(PushReaction.BLOCK)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().strength(0.4F)));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(Properties.of().strength(1.25F, 4.2F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F).lightLevel(state -> 3)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3F).lightLevel(state -> 15)));
    public static final Block SOUL_SAND = register("soul_sand", new Shaped(Properties.of().strength(0.5F).sound(SoundType.SAND),
            Shapes.block(), Block.box(0.0, 0.0, 0.0, 16.0, 14.0, 16.0)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));

    // Soil, sand and gravel
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().strength(0.5F)));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().strength(0.6F)));
    public static final Block DIRT_PATH = register("dirt_path", new Shaped(Properties.of().strength(0.65F),
            Block.box(0.0, 0.0, 0.0, 16.0, 15.0, 16.0), null));
    public static final Block MUD = register("mud", new Shaped(Properties.of().strength(0.5F),
            Shapes.block(), Block.box(0.0, 0.0, 0.0, 16.0, 14.0, 16.0)));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots",
            new RotatedPillarBlock(Properties.of().strength(0.7F)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().strength(0.5F).sound(SoundType.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F).sound(SoundType.GRAVEL)));

    // Wood
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log",
            new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block OAK_WOOD = register("oak_wood", new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood",
            new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().strength(0.2F)
            .noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of().strength(1.5F).sound(SoundType.WOOD)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block CHEST = register("chest", new Shaped(Properties.of().strength(2.5F).sound(SoundType.WOOD),
            Block.box(1.0, 0.0, 1.0, 15.0, 14.0, 15.0), null));
    public static final Block BARREL = register("barrel", new Block(Properties.of().strength(2.5F).sound(SoundType.WOOD)));

    // Glass and metal
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).noOcclusion()));
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(Properties.of().strength(0.3F).noOcclusion()));
    public static final Block ORANGE_STAINED_GLASS = register("orange_stained_glass", new Block(Properties.of().strength(0.3F).noOcclusion()));
    /**
     * Glass panes and iron bars keep one centred 2-pixel post as their outline here, whatever
     * their neighbours. In the game, panes and bars grow arms toward neighbouring blocks through
     * their connection properties, and their shape changes with them.
     */
    public static final Block GLASS_PANE = register("glass_pane", new Shaped(Properties.of().strength(0.3F).noOcclusion(),
            Block.box(7.0, 0.0, 7.0, 9.0, 16.0, 9.0), null));
    public static final Block IRON_BARS = register("iron_bars", new Shaped(Properties.of().strength(5.0F, 6.0F).noOcclusion(),
            Block.box(7.0, 0.0, 7.0, 9.0, 16.0, 9.0), null));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5.0F, 6.0F)));

    // Ice and snow
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F).noOcclusion()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8F)));
    public static final Block SNOW = register("snow", new SnowLayer(Properties.of().strength(0.1F).replaceable()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2F)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25F).noCollission()));

    // Plants
    public static final Block SHORT_GRASS = register("short_grass", new Plant(plant(),
            Block.box(2.0, 0.0, 2.0, 14.0, 13.0, 14.0), false));
    public static final Block FERN = register("fern", new Plant(plant(), Block.box(2.0, 0.0, 2.0, 14.0, 13.0, 14.0), false));
    public static final Block DEAD_BUSH = register("dead_bush", new Plant(plant(), Block.box(2.0, 0.0, 2.0, 14.0, 13.0, 14.0), false));
    /**
     * Tall grass, large fern and tall seagrass are single blocks here with no half property. In
     * the game they are two-block plants whose lower and upper halves are separate states.
     */
    public static final Block TALL_GRASS = register("tall_grass", new Plant(plant(), Block.box(2.0, 0.0, 2.0, 14.0, 16.0, 14.0), false));
    public static final Block LARGE_FERN = register("large_fern", new Plant(plant(), Block.box(2.0, 0.0, 2.0, 14.0, 16.0, 14.0), false));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Plant(Properties.of().noCollission()
            .pushReaction(PushReaction.DESTROY), Block.box(3.0, 0.0, 3.0, 13.0, 8.0, 13.0), false));
    public static final Block SEAGRASS = register("seagrass", new Plant(plant(), Block.box(2.0, 0.0, 2.0, 14.0, 12.0, 14.0), true));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new Plant(plant(), Block.box(2.0, 0.0, 2.0, 14.0, 16.0, 14.0), true));
    public static final Block KELP = register("kelp", new Underwater(Properties.of().noCollission().instabreak()
            .pushReaction(PushReaction.DESTROY), Block.box(0.0, 0.0, 0.0, 16.0, 9.0, 16.0)));
    public static final Block KELP_PLANT = register("kelp_plant", new Underwater(Properties.of().noCollission().instabreak()
            .pushReaction(PushReaction.DESTROY), Shapes.block()));
    /**
     * Crops have no age property here and always keep the 2-pixel outline. In the game they carry
     * an age from 0 to 7, and their outline grows taller with it.
     */
    public static final Block WHEAT = register("wheat", new Plant(crop(), Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0), false));
    public static final Block CARROTS = register("carrots", new Plant(crop(), Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0), false));
    public static final Block POTATOES = register("potatoes", new Plant(crop(), Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0), false));
    public static final Block BEETROOTS = register("beetroots", new Plant(crop(), Block.box(0.0, 0.0, 0.0, 16.0, 2.0, 16.0), false));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(Properties.of().strength(0.5F)));

    // Fire, liquids, TNT
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(state -> 15)
            .pushReaction(PushReaction.DESTROY)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Fluids.FLOWING_WATER,
            Properties.of().replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Fluids.FLOWING_LAVA,
            Properties.of().replaceable().noCollission().strength(100.0F).lightLevel(state -> 15)
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * TNT is a plain block here, with no unstable property and no priming when lit or powered,
     * both of which the game's TNT block has.
     */
    public static final Block TNT = register("tnt", new Block(Properties.of().instabreak()));

    static {
        FireBlock fire = (FireBlock) FIRE;
        fire.setFlammable(OAK_PLANKS, 5, 20);
        fire.setFlammable(OAK_LOG, 5, 5);
        fire.setFlammable(STRIPPED_OAK_LOG, 5, 5);
        fire.setFlammable(OAK_WOOD, 5, 5);
        fire.setFlammable(STRIPPED_OAK_WOOD, 5, 5);
        fire.setFlammable(OAK_LEAVES, 30, 60);
        fire.setFlammable(BOOKSHELF, 30, 20);
        fire.setFlammable(TNT, 15, 100);
        fire.setFlammable(SHORT_GRASS, 60, 100);
        fire.setFlammable(FERN, 60, 100);
        fire.setFlammable(DEAD_BUSH, 60, 100);
        fire.setFlammable(TALL_GRASS, 60, 100);
        fire.setFlammable(LARGE_FERN, 60, 100);
        fire.setFlammable(SWEET_BERRY_BUSH, 60, 100);
        fire.setFlammable(HAY_BLOCK, 60, 20);

        TAGS.put(BlockTags.LOGS, Set.of(OAK_LOG, STRIPPED_OAK_LOG, OAK_WOOD, STRIPPED_OAK_WOOD));
        TAGS.put(BlockTags.PLANKS, Set.of(OAK_PLANKS));
        TAGS.put(BlockTags.LEAVES, Set.of(OAK_LEAVES));
        TAGS.put(BlockTags.CROPS, Set.of(WHEAT, CARROTS, POTATOES, BEETROOTS));
    }

    private Blocks() {
    }

    /** Whether the block is in the tag; tags no named block belongs to are empty. */
    public static boolean isInTag(Block block, TagKey<Block> tag) {
        // Only the four tags filled in the static block have members, and among wood only the oak
        // blocks are listed. In the game these tags are loaded from data and hold every log, plank
        // and leaf type.
        Set<Block> members = TAGS.get(tag);
        return members != null && members.contains(block);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static Properties plant() {
        return Properties.of().replaceable().noCollission().instabreak().pushReaction(PushReaction.DESTROY);
    }

    private static Properties crop() {
        return Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY);
    }

    /** A block with a fixed outline shape and, if given, a different collision shape. */
    private static class Shaped extends Block {
        private final VoxelShape shape;
        private final VoxelShape collision;

        Shaped(BlockBehaviour.Properties properties, VoxelShape shape, VoxelShape collision) {
            super(properties);
            this.shape = shape;
            this.collision = collision;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return shape;
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return collision != null ? collision : super.getCollisionShape(state, level, pos, context);
        }
    }

    /** A plant on the ground; underwater ones are always full of water. */
    private static class Plant extends BushBlock {
        private final VoxelShape shape;
        private final boolean underwater;

        Plant(BlockBehaviour.Properties properties, VoxelShape shape, boolean underwater) {
            super(properties);
            this.shape = shape;
            this.underwater = underwater;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return shape;
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return underwater ? Fluids.WATER.defaultFluidState() : super.getFluidState(state);
        }
    }

    /** Kelp: a water plant that is not a bush, always full of water. */
    private static class Underwater extends Block {
        private final VoxelShape shape;

        Underwater(BlockBehaviour.Properties properties, VoxelShape shape) {
            super(properties);
            this.shape = shape;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return shape;
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.defaultFluidState();
        }
    }

    /** A snow layer, 1 to 8 layers of 2 pixels; its collision is one layer lower than its outline. */
    private static class SnowLayer extends Block {
        static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

        SnowLayer(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(LAYERS);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Block.box(0.0, 0.0, 0.0, 16.0, state.getValue(LAYERS) * 2.0, 16.0);
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            int below = state.getValue(LAYERS) - 1;
            return below == 0 ? Shapes.empty() : Block.box(0.0, 0.0, 0.0, 16.0, below * 2.0, 16.0);
        }
    }
}
