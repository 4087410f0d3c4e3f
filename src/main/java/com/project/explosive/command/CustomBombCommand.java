/*
 * Registers an operator-only /custombomb command that takes a scale from 1 to 10 and an optional
 * position, which defaults to the sender's position. Both branches call run, which spawns the bomb
 * through spawnScaled and then reports the drop. spawnScaled is public, so other code can spawn
 * the same scaled bomb without going through the command.
 */
package com.project.explosive.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.project.explosive.entity.BigBomb;
import com.project.explosive.entity.NuclearBomb;
import com.project.explosive.entity.SmallBomb;
import com.project.explosive.util.BombChunkTickets;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CustomBombCommand {

    /**
     * Bombs appear this many blocks above the target, so a target at y=64 spawns the bomb at y=94;
     * the chunk ticket stays at the target height.
     */
    private static final double DROP_HEIGHT = 30.0;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("custombomb")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("scale", IntegerArgumentType.integer(1, 10))
                .executes(ctx -> {
                    Vec3 p = ctx.getSource().getPosition();
                    return run(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "scale"), p.x, p.y, p.z);
                })
                .then(Commands.argument("pos", Vec3Argument.vec3())
                    .executes(ctx -> {
                        Vec3 p = Vec3Argument.getVec3(ctx, "pos");
                        return run(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "scale"), p.x, p.y, p.z);
                    })
                )
            )
        );
    }

    /**
     * Always returns 1 as the command result, and the true flag also broadcasts the message to
     * other operators.
     */
    private static int run(CommandSourceStack source, int scale, double x, double y, double z) {
        ServerLevel level = source.getLevel();
        spawnScaled(level, x, y, z, scale);
        source.sendSuccess(() -> Component.literal(String.format(
            "Custom bomb (scale %d) dropped at (%.1f, %.1f, %.1f)", scale, x, y, z))
            .withStyle(ChatFormatting.GOLD), true);
        return 1;
    }

    public static void spawnScaled(ServerLevel level, double x, double y, double z, int scale) {
        // The command already limits scale to 1–10, but this public method clamps again so other
        // callers cannot pick a tier or multiplier outside that range; for example, 15 becomes 10.
        int s = Mth.clamp(scale, 1, 10);
        double spawnY = y + DROP_HEIGHT;
        BombChunkTickets.forceTemporary(
                level, BlockPos.containing(x, y, z), 2, 600);

        Entity bomb;
        // Scale picks both the bomb type and its blast multiplier: 1–4 give a SmallBomb (scale 3
        // gives 3 × 1.6/12 = 0.4), 5–7 give a BigBomb (scale 5 gives 0.7), and 8–10 give a
        // NuclearBomb (scale 10 gives 1.0).
        if (s <= 4) {
            SmallBomb b = new SmallBomb(level, x, spawnY, z, false);
            b.setBlastScale(s * (1.6f / 12f));
            bomb = b;
        } else if (s <= 7) {
            BigBomb b = new BigBomb(level, x, spawnY, z, false);
            b.setBlastScale(s * 0.14f);
            bomb = b;
        } else {
            NuclearBomb b = new NuclearBomb(level, x, spawnY, z, false);
            b.setBlastScale(s * (3.5f / 35f));
            bomb = b;
        }
        level.addFreshEntity(bomb);
    }
}
