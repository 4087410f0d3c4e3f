// Stand-in for NeoForge's net.neoforged.fml.event.config.ModConfigEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

/**
 * Posted on the owning mod's bus when one of its configs is loaded or reloaded. Not abstract, so
 * a listener can take every kind at once.
 */
public class ModConfigEvent extends Event {
    protected ModConfigEvent(ModConfig config) {
    }

    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }
}
