// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.common.world.chunk;

import java.util.function.Consumer;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus at startup; every TicketController must be registered here to be used. */
public class RegisterTicketControllersEvent extends Event {
    private final Consumer<TicketController> registrar;

    public RegisterTicketControllersEvent(Consumer<TicketController> registrar) {
        this.registrar = registrar;
    }

    public void register(TicketController controller) {
        registrar.accept(controller);
    }
}
