// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: server, level, entity, player, tick and client game events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
