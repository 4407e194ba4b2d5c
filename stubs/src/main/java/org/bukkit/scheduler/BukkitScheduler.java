// Stand-in for Bukkit's scheduler: one main thread, 50 ms ticks.
package org.bukkit.scheduler;

import java.util.concurrent.*;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4);

    public ScheduledExecutorService getMainThread() { return main; }
    public void runTask(Plugin plugin, Runnable task) { main.execute(task); }
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { async.execute(task); }
    /**
     * Here a task that throws stops repeating without a word, while Bukkit logs the exception and
     * keeps the task scheduled.
     */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { main.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS); }
    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { async.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS); }

    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }
}
