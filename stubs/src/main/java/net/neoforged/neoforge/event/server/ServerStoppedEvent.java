// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppedEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted once the server has stopped. */
public class ServerStoppedEvent extends Event {
    public ServerStoppedEvent(MinecraftServer server) {
    }
}
