/*
 * Registers an operator-only /testmultiblock debug command that turns a group of world blocks into
 * a single entity. It collects up to maxBlocks blocks starting at the given position through
 * BlockClusterUtil and removes them from the world. It then spawns a MultiBlockEntity at that
 * position, carrying the collected map and the cluster's center offset. No blocks are touched when
 * the collection comes back null or empty.
 */
package com.project.explosive.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.project.explosive.entity.ModEntities;
import com.project.explosive.entity.MultiBlockEntity;
import com.project.explosive.util.BlockClusterUtil;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Debug command that tests the MultiBlockEntity system
 */
public class TestMultiBlockCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("testmultiblock")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                    .then(Commands.argument("maxBlocks", IntegerArgumentType.integer(1, 100))
                        .executes(context -> {
                            // Unlike getBlockPos, this rejects positions in unloaded chunks with a
                            // command error, so the cluster scan only reads loaded terrain.
                            BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "pos");
                            int maxBlocks = IntegerArgumentType.getInteger(context, "maxBlocks");
                            
                            // Only the level is taken from the player, so a non-player sender such
                            // as the console gets a command error here even though the position
                            // argument would work for it.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ServerLevel level = player.serverLevel();
                            
                            // Collect the block cluster
                            BlockClusterUtil.ClusterData clusterData = BlockClusterUtil.collectBlockCluster(level, pos, maxBlocks);
                            
                            // A null result and an empty map are treated alike: the command
                            // reports failure and returns 0 before any block is removed or any
                            // entity is created.
                            if (clusterData == null || clusterData.getBlocks().isEmpty()) {
                                context.getSource().sendFailure(
                                    Component.literal("No block cluster found at the specified position")
                                );
                                return 0;
                            }

                            // Remove the blocks from the world
                            for (BlockPos relativePos : clusterData.getBlocks().keySet()) {
                                // Map keys are offsets from pos, so key (1, 0, -2) with pos (10,
                                // 64, 10) removes the block at (11, 64, 8).
                                BlockPos realPos = pos.offset(relativePos);
                                level.removeBlock(realPos, false);
                            }

                            // Create the MultiBlockEntity at the cluster's position
                            MultiBlockEntity multiBlockEntity = new MultiBlockEntity(ModEntities.MULTI_BLOCK.get(), level);
                            // The entity is centered on pos horizontally and sits at its bottom
                            // face, so pos (10, 64, 10) gives (10.5, 64, 10.5). The same
                            // relative-offset map is handed over together with the cluster's
                            // center offset.
                            multiBlockEntity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                            multiBlockEntity.setBlocks(clusterData.getBlocks(), clusterData.getCenterOffset());
                            
                            // Spawn it in the world
                            level.addFreshEntity(multiBlockEntity);

                            context.getSource().sendSuccess(
                                () -> Component.literal(
                                    "Created MultiBlockEntity with " + clusterData.getBlocks().size() + " blocks"
                                ),
                                true
                            );

                            // Returns 1 on success, and the block-count message is broadcast to
                            // operators because of the true flag.
                            return 1;
                        })
                    )
                )
        );
    }
}
