package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Stand-in for the server's scheduler: time moves only when the console advances the ticks. */
public class BukkitScheduler {
    private static final class Task {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long period, long due) {
            this.runnable = runnable;
            this.period = period;
            this.due = due;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private int currentTick;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(task, 0, currentTick + delay));
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, period, currentTick + delay));
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /** Not in the real API: runs the server for the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.due > currentTick) continue;
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
                task.runnable.run();
            }
        }
    }
}
