/*
 * Runs actions a set number of game ticks later on a level. A static task list is checked after
 * each server tick and cleared when the server stops.
 */
package com.project.explosive.util;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "projectexplosive", bus = EventBusSubscriber.Bus.GAME)
public final class DelayedTaskScheduler {

    private static final Logger LOGGER = LogUtils.getLogger();

    private DelayedTaskScheduler() {}

    private record Task(ServerLevel level, long fireGameTime, Runnable action) {}

    private static final List<Task> TASKS = new ArrayList<>();

    public static void schedule(ServerLevel level, long delayTicks, Runnable action) {
        // The fire time uses the level's own game time; a negative delay counts as 0, which makes
        // the task due at the next post-tick check.
        TASKS.add(new Task(level, level.getGameTime() + Math.max(0L, delayTicks), action));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (TASKS.isEmpty()) return;

        // Drop tasks whose level has no server; run each due task on its own so one
        // failure is logged without stopping the rest.
        List<Task> due = new ArrayList<>();
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            if (t.level().getServer() == null) { it.remove(); continue; }
            if (t.level().getGameTime() >= t.fireGameTime()) {
                it.remove();
                due.add(t);
            }
        }
        // Actions run only after the list pass, so an action can schedule new tasks without
        // disturbing that iteration; those new tasks are checked on a later tick.
        for (Task t : due) {
            try {
                t.action().run();
            } catch (Throwable e) {
                LOGGER.error("Scheduled explosive task threw", e);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Pending tasks are discarded without running.
        TASKS.clear();
    }
}
