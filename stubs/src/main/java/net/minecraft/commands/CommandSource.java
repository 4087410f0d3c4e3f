// Stand-in for Minecraft's net.minecraft.commands.CommandSource (the host is not served by any registry): only what the mod uses.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever receives a command's feedback: a player's chat, the server console... */
public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
