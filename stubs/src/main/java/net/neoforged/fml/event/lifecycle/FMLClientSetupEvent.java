// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (the host is not served by any registry): only what the mod uses.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

/** Client setup. Work enqueued here runs on the main thread once the event has been dispatched. */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
                throw t;
            }
        });
        return future;
    }

    /** Runs the enqueued work in order; the loader calls this after posting the event. */
    public void runEnqueuedWork() {
        List<Runnable> tasks = new ArrayList<>(work);
        work.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
