// Replacement for the maker's commons scheduler: one main thread at 20 ticks a second, async tasks on a pool.
package ixririo.plugins.commons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Sched {
    private static final ScheduledExecutorService MAIN = Executors.newSingleThreadScheduledExecutor(daemon("main"));
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool(daemon("async"));
    private static final Map<Integer, Future<?>> TASKS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    private static ThreadFactory daemon(String name) {
        return task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    // A failing task is printed and does not stop the thread or its repeats.
    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        };
    }

    /** Runs the task on the main thread now and then every {@code ticks}; returns its id. */
    public static int repeat(Runnable task, long ticks) {
        int id = IDS.incrementAndGet();
        TASKS.put(id, MAIN.scheduleAtFixedRate(logged(task), 0L, ticks * 50L, TimeUnit.MILLISECONDS));
        return id;
    }

    public static void sync(Runnable task) {
        MAIN.execute(logged(task));
    }

    public static void async(Runnable task) {
        ASYNC.execute(logged(task));
    }

    public static void cancel(int id) {
        Future<?> task = TASKS.remove(id);

        if (task != null)
            task.cancel(false);
    }
}
