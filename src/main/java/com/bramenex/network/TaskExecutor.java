/*
 * Runs Runnables on one lazily created cached thread pool. Their Futures are kept in a static map
 * keyed by the Future's hashCode, and submit returns that hashCode as the task id that cancel
 * takes. Finished tasks are pruned on each submit. cancel removes the entry before interrupting a
 * task that is still running.
 */
package com.bramenex.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {
    private static ExecutorService executor;
    private static Map<Integer, Future> pendingFutures = new HashMap<>();

    public static void cancelAll() {
        // copy, since cancel() removes entries from the map
        Collection<Future> futures = new ArrayList<>(pendingFutures.values());
        if (futures.size() > 0) {
            for (Future fu : futures) {
                cancel(fu.hashCode());
            }
        }
    }

    public static void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            cancelAll();
        }
    }

    public static Integer submit(Runnable runnable) {
        if (executor == null) {
            ensureExecutor();
        }
        Future future = executor.submit(runnable);

        // Done futures are dropped here, so the map holds only tasks that were pending or running
        // as of this submit.
        for (Iterator<Future> it = pendingFutures.values().iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        Integer hashCodeId = future.hashCode();
        pendingFutures.put(future.hashCode(), future);
        return hashCodeId;
    }

    public static void cancel(Integer taskId) {
        Future future = pendingFutures.get(taskId);
        if (future != null) {
            pendingFutures.remove(taskId);
            if (!future.isDone() && !future.isCancelled() && executor != null) {
                // cancel(true) interrupts the task's thread if the task has already started.
                future.cancel(true);
            }
        }
    }

}
