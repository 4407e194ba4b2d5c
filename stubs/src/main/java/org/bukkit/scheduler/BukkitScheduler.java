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
    public void runTask(Plugin plugin, Runnable task) { schedule(main, task, 0, 0); }
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { schedule(async, task, 0, 0); }
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { schedule(main, task, delay, period); }
    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { schedule(async, task, delay, period); }

    // The server's shutdown: no task runs after it
    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }

    private void schedule(ScheduledExecutorService executor, Runnable task, long delay, long period) {
        Runnable logged = () -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
        if (period > 0) {
            executor.scheduleAtFixedRate(logged, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        } else {
            executor.schedule(logged, delay * 50, TimeUnit.MILLISECONDS);
        }
    }
}
