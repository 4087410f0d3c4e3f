// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppingEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted when the server starts stopping, before levels are saved and unloaded. */
public class ServerStoppingEvent extends Event {
    public ServerStoppingEvent(MinecraftServer server) {
    }
}
