package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Paper's global region scheduler: a delayed task runs on the tick that its delay
 * reaches, when the stand-in server ticks.
 */
public class GlobalRegionScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private record Task(Consumer<ScheduledTask> action, long dueTick) implements ScheduledTask {
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> action, long delayTicks) {
        Task task = new Task(action, currentTick + delayTicks);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs the tasks then due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.dueTick() <= currentTick) {
                tasks.remove(task);
                task.action().accept(task);
            }
        }
    }
}
