package com.project.explosive.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.project.explosive.util.FirePropagationManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Commands for controlling fire propagation systems
 *
 * Usage:
 * /ignitefire - Start fire at the source's current position
 * /ignitefire <x> <y> <z> - Start fire at specific coordinates
 * /stopfire - Stop all active fire propagation systems
 * /stopfire <x> <y> <z> <radius> - Extinguish fires within radius at position
 */
public class FirePropagationCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register /ignitefire command
        dispatcher.register(
                Commands.literal("ignitefire")
                        .requires(source -> source.hasPermission(2)) // Requires permission level 2
                        .executes(context -> {
                            // Use the source's current position
                            Vec3 pos = context.getSource().getPosition();
                            // The source position is passed unrounded, so fractional coordinates
                            // reach the manager as they are.
                            return executeIgnite(context.getSource(), pos.x, pos.y, pos.z);
                        })
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(context -> {
                                    Vec3 pos = Vec3Argument.getVec3(context, "pos");
                                    return executeIgnite(context.getSource(), pos.x, pos.y, pos.z);
                                })
                        )
        );

        // Register /stopfire command
        dispatcher.register(
                Commands.literal("stopfire")
                        .requires(source -> source.hasPermission(2)) // Requires permission level 2
                        .executes(context -> {
                            // Stop all fire systems
                            return executeStopAll(context.getSource());
                        })
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .then(Commands.argument("radius", DoubleArgumentType.doubleArg(1.0, 100.0))
                                        .executes(context -> {
                                            Vec3 pos = Vec3Argument.getVec3(context, "pos");
                                            double radius = DoubleArgumentType.getDouble(context, "radius");
                                            return executeStopRadius(context.getSource(), pos.x, pos.y, pos.z, radius);
                                        })
                                )
                        )
        );
    }

    /**
     * Execute /ignitefire command to start fire propagation
     */
    private static int executeIgnite(CommandSourceStack source, double x, double y, double z) {
        // Any exception from the manager is reported to the source and the command returns 0. If
        // the exception has no message, the text reads "null".
        try {
            ServerLevel serverLevel = source.getLevel();

            // Start the fire propagation
            FirePropagationManager.getInstance().startFirePropagation(serverLevel, x, y, z);

            source.sendSuccess(
                    () -> Component.literal(String.format("Fire propagation started at (%.1f, %.1f, %.1f)", x, y, z))
                            .withStyle(ChatFormatting.GOLD),
                    true
            );

            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("Failed to start fire propagation: " + e.getMessage())
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /**
     * Execute /stopfire command to stop all fire propagation
     */
    private static int executeStopAll(CommandSourceStack source) {
        // The count is read before stopping, so the message reports how many systems were active
        // when the command ran.
        int count = FirePropagationManager.getInstance().getActiveSystemCount();
        FirePropagationManager.getInstance().stopAllFirePropagations();

        source.sendSuccess(
                () -> Component.literal(String.format("Stopped %d active fire system(s).", count))
                        .withStyle(ChatFormatting.AQUA),
                true
        );

        // This returns 1 even when no systems were active.
        return 1;
    }

    /**
     * Execute /stopfire <pos> <radius> command to extinguish fires in a radius
     */
    private static int executeStopRadius(CommandSourceStack source, double x, double y, double z, double radius) {
        ServerLevel serverLevel = source.getLevel();

        // The returned number counts fire cells, not fire systems.
        int extinguished = FirePropagationManager.getInstance().extinguishFiresInRadius(serverLevel, x, y, z, radius);

        source.sendSuccess(
                () -> Component.literal(String.format("Extinguished %d fire cell(s) within %.1f blocks of (%.1f, %.1f, %.1f).",
                        extinguished, radius, x, y, z))
                        .withStyle(ChatFormatting.AQUA),
                true
        );

        // Success is reported, and 1 returned, even when nothing was extinguished.
        return 1;
    }
}
