package app.cem.core.execution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The threads that run test groups, one group per thread, and the handles of the groups that were
 * handed in under each reference ID so they can be cancelled.
 */
public class TestThreadPool
{
    private static TestThreadPool instance;

    /**
     * At most three groups run at once. The queue is unbounded, so further groups wait and are
     * never rejected. Daemon threads do not keep the process alive.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "CEM-test");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Guarded by this object's monitor.
     */
    private final Map<String, List<Future<?>>> running = new HashMap<>();

    private TestThreadPool()
    {
        // Idle threads end after 30 s, even the core ones.
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized TestThreadPool getInstance()
    {
        if (instance == null)
            instance = new TestThreadPool();
        return instance;
    }

    public synchronized void submit(String referenceID, Runnable group)
    {
        List<Future<?>> futures = running.get(referenceID);
        if (futures == null)
            running.put(referenceID, futures = new ArrayList<>());
        // Finished handles are pruned only for this reference ID, on each submit.
        for (Iterator<Future<?>> i = futures.iterator(); i.hasNext(); )
            if (i.next().isDone())
                i.remove();
        futures.add(executor.submit(group));
    }

    /**
     * Cancels the groups of the reference ID, interrupting those that are running.
     */
    public synchronized void reconcileThreads(String referenceID)
    {
        // Removing the ID means a later submit starts a fresh list. cancel(true) interrupts
        // running groups, and queued ones never start.
        List<Future<?>> futures = running.remove(referenceID);
        if (futures != null)
            for (Future<?> future : futures)
                future.cancel(true);
    }
}
