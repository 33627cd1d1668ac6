// Stand-in of the Bukkit API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs what is due on each server tick; a disabled plug-in's tasks are dropped. */
public class BukkitScheduler {
    private record Task(Plugin plugin, Runnable runnable, long due, long period) {}
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    /**
     * These return nothing here, so a task cannot be cancelled; Bukkit returns a BukkitTask.
     */
    public void runTask(Plugin plugin, Runnable runnable) { runTaskTimer(plugin, runnable, 1, 0); }
    public void runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(plugin, runnable, now + Math.max(1, delay), period));
    }
    public void tick() {
        now++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due > now) continue;
            tasks.remove(task);
            if (!task.plugin.isEnabled()) continue;
            if (task.period > 0) tasks.add(new Task(task.plugin, task.runnable, now + task.period, task.period));
            task.runnable.run();
        }
    }
}
