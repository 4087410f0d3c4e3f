// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.ServerTickEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted before (Pre) and after (Post) each server tick. */
public abstract class ServerTickEvent extends Event {
    protected ServerTickEvent(MinecraftServer server) {
    }

    public static class Pre extends ServerTickEvent {
        public Pre(MinecraftServer server) {
            super(server);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
