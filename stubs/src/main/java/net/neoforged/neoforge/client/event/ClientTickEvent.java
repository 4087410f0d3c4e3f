// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus before (Pre) and after (Post) each client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
