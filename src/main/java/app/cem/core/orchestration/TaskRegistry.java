package app.cem.core.orchestration;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.cem.core.execution.NetworkTest;

/**
 * The tests that are running at this moment.
 */
public class TaskRegistry
{
    /**
     * Concurrent, so test threads can add and remove while other threads read.
     */
    private final Set<NetworkTest> active = ConcurrentHashMap.newKeySet();

    public Set<NetworkTest> getActiveTasks()
    {
        // A live read-only view, not a snapshot. Iterating it never throws
        // ConcurrentModificationException.
        return Collections.unmodifiableSet(active);
    }

    public void add(NetworkTest test)
    {
        active.add(test);
    }

    public void remove(NetworkTest test)
    {
        active.remove(test);
    }
}
