// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
