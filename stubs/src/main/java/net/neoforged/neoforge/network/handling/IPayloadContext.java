// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (the host is not served by any registry): only what the mod uses.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

/** Given to payload handlers; enqueueWork runs the task on the receiving side's main thread. */
public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
