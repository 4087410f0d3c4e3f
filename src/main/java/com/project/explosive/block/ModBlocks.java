package com.project.explosive.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block registration for custom Project Explosive blocks.
 * <p>
 * This class registers all custom blocks used by the mod, including terrain blocks,
 * building materials, and special blocks like radioactive ash.
 * </p>
 * 
 * <h2>Registered Blocks:</h2>
 * <ul>
 *   <li><strong>Terrain:</strong> Dead dirt, dead oak logs/planks</li>
 *   <li><strong>Hazardous:</strong> Radioactive ash</li>
 *   <li><strong>Decorative:</strong> Debris blocks</li>
 * </ul>
 */
public class ModBlocks {
    /** Registry for all custom blocks added by the mod */
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(BuiltInRegistries.BLOCK, "projectexplosive");

    /** Dead dirt block */
    public static final DeferredHolder<Block, Block> DEAD_DIRT = BLOCKS.register("dead_dirt",
        () -> new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.TERRACOTTA_BLACK)
            .strength(0.5F)
            .sound(SoundType.GRAVEL)));

    /** Dead oak log block */
    public static final DeferredHolder<Block, Block> DEAD_OAK_LOG = BLOCKS.register("dead_oak_log",
            () -> new net.minecraft.world.level.block.RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GRAY)
                    .strength(2.0F)
                    .sound(SoundType.WOOD)));

    /** Dead oak planks block */
    public static final DeferredHolder<Block, Block> DEAD_OAK_PLANKS = BLOCKS.register("dead_oak_planks",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GRAY)
                    .strength(2.0F)
                    .sound(SoundType.WOOD)));

    /** 
     * Radioactive ash block - layered like snow.
     * <p>
     * Blocks the view only at the full 8 layers, is destroyed when pushed
     * and receives random ticks.
     * </p>
     */
    public static final DeferredHolder<Block, Block> RADIOACTIVE_ASH = BLOCKS.register("radioactive_ash",
            () -> new RadioactiveAshBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GRAY)
                    .strength(0.1F)
                    .sound(SoundType.SAND)
                    .noOcclusion()
                    .isViewBlocking((state, level, pos) -> state.getValue(RadioactiveAshBlock.LAYERS) >= RadioactiveAshBlock.MAX_LAYERS)
                    .pushReaction(PushReaction.DESTROY)
                    .randomTicks()));

    /** 
     * Debris block - decorative block for explosion aftermath.
     * <p>
     * Has no collision and does not occlude.
     * </p>
     */
    public static final DeferredHolder<Block, Block> DEBRIS = BLOCKS.register("debris",
            () -> new DebrisBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.0F)
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .noCollission()));
}
