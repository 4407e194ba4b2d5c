// Stand-in for Bukkit's scheduler: one thread is the main thread, a tick is 50 ms, async tasks run on other threads.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4);

    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) { return main.submit(task); }
    public void runTask(Plugin plugin, Runnable task) { main.execute(task); }
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { async.execute(task); }
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { repeat(main, task, delay, period); }
    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { repeat(async, task, delay, period); }

    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }

    // An exception is printed and the task runs again, as on the server
    private void repeat(ScheduledExecutorService executor, Runnable task, long delay, long period) {
        executor.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }
}
