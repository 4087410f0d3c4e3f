// Stand-in for NeoForge's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus at startup; payload types are registered through its registrars. */
public class RegisterPayloadHandlersEvent extends Event {
    private final List<PayloadRegistrar.Registration<?>> registrations = new ArrayList<>();

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, false, registrations);
    }

    /** Everything registered so far, in order. */
    public List<PayloadRegistrar.Registration<?>> getRegistrations() {
        return Collections.unmodifiableList(registrations);
    }
}
