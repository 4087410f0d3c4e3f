// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the host is not served by any registry): only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** The client's own player, in the client level. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, BlockPos pos, float yRot, String name) {
        super(level, pos, yRot, name);
    }
}
