// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the host is not served by any registry): only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/** The server's side of a connected player. Messages shown to it are kept for the host to print. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, BlockPos.ZERO, 0.0F, name);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** Chat messages, or the action bar's when overlay. */
    public void sendSystemMessage(Component message, boolean overlay) {
        synchronized (systemMessages) {
            (overlay ? overlayMessages : systemMessages).add(message);
        }
    }

    /** The action-bar messages shown to this player since the last call, in order. */
    public List<Component> takeOverlayMessages() {
        synchronized (systemMessages) {
            List<Component> messages = new ArrayList<>(overlayMessages);
            overlayMessages.clear();
            return messages;
        }
    }

    /** The messages shown to this player since the last call, in order. */
    public List<Component> takeSystemMessages() {
        synchronized (systemMessages) {
            List<Component> messages = new ArrayList<>(systemMessages);
            systemMessages.clear();
            return messages;
        }
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.send(new ClientboundSoundPacket(Holder.direct(sound), source, getX(), getY(), getZ(),
                volume, pitch, random.nextLong()));
    }
}
