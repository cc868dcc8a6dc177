// Stand-in for Forge's FMLCommonSetupEvent: collects work for the loader to run after the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        // Completes before the task runs, unlike Forge.
        return CompletableFuture.completedFuture(null);
    }

    public void runWork() { work.forEach(Runnable::run); }
}
