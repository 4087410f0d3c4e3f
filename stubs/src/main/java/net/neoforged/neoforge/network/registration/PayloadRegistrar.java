// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.network.registration;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records payload registrations (type, codec, handler) under one protocol version. */
public class PayloadRegistrar {
    /** One registered payload type; every registration here is play-phase, server to client. */
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler,
            String version,
            boolean optional) {
    }

    private final String version;
    private final boolean optional;
    private final List<Registration<?>> registrations;

    public PayloadRegistrar(String version, boolean optional, List<Registration<?>> registrations) {
        this.version = version;
        this.optional = optional;
        this.registrations = registrations;
    }

    /** A registrar whose payloads may be missing on the other side without refusing the connection. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true, registrations);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        for (Registration<?> existing : registrations) {
            if (existing.type().id().equals(type.id())) {
                throw new IllegalStateException("Payload " + type.id() + " is already registered");
            }
        }
        registrations.add(new Registration<>(type, codec, handler, version, optional));
        return this;
    }
}
