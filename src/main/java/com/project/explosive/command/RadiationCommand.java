/*
 * Registers /radiation, which any player can run to see their own acute dose in sieverts, plus
 * operator-only clear and sources subcommands that act on RadiationManager's shared state. The
 * dose is fetched per player from RadiationManager and colored by fixed thresholds. Each branch
 * returns a number that becomes the command's result.
 */
package com.project.explosive.command;

import com.mojang.brigadier.CommandDispatcher;
import com.project.explosive.environmental.RadiationManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Command for checking radiation levels
 */
public class RadiationCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("radiation")
                .executes(context -> {
                    // Throws a command error when the sender is not a player, such as the server
                    // console, so the bare form works only for players even though it needs no
                    // permission.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    return showRadiationLevel(context.getSource(), player);
                })

                // Admin commands
                .then(Commands.literal("clear")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            RadiationManager.clearAllRadiation();
                            context.getSource().sendSuccess(
                                    () -> Component.literal("Cleared all radiation sources")
                                            .withStyle(ChatFormatting.GREEN),
                                    true
                            );
                            return 1;
                        })
                )

                .then(Commands.literal("sources")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            int count = RadiationManager.getActiveSourceCount();
                            context.getSource().sendSuccess(
                                    () -> Component.literal("Active radiation sources: " + count)
                                            .withStyle(ChatFormatting.YELLOW),
                                    false
                            );
                            // The source count becomes the command result, so having no sources
                            // gives a result of 0.
                            return count;
                        })
                )
        );
    }

    /**
     * Show the player's acute radiation dose in Sieverts
     */
    private static int showRadiationLevel(CommandSourceStack source, ServerPlayer player) {
        RadiationManager.PlayerRadiationData playerData =
                RadiationManager.getPlayerRadiationData(player);

        // Below 0.5 Sv shows green, below 2 yellow, below 6 red, and anything higher dark red; for
        // example, 1.2 Sv shows yellow.
        double acuteDose = playerData.getAcuteDose();

        // Determine color based on exposure level
        ChatFormatting exposureColor = acuteDose < 0.5 ? ChatFormatting.GREEN :
                acuteDose < 2.0 ? ChatFormatting.YELLOW :
                        acuteDose < 6.0 ? ChatFormatting.RED :
                                ChatFormatting.DARK_RED;

        // Passing false keeps the reading private to the sender instead of broadcasting it to
        // operators.
        source.sendSuccess(
                () -> Component.literal(String.format("%.2f Sv", acuteDose))
                        .withStyle(exposureColor),
                false
        );

        // The cast truncates toward zero, so 2.7 Sv returns 2 and any dose under 1 Sv returns 0.
        return (int) acuteDose;
    }
}
