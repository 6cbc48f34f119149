package app.cem.core.orchestration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cem.core.execution.NetworkTest;

/**
 * The tests that were handed in and have not finished, by reference ID.
 */
public class TestManager
{
    private final Map<String, List<NetworkTest>> tests = new HashMap<>();

    public synchronized void addTests(String referenceID, List<NetworkTest> group)
    {
        List<NetworkTest> known = tests.get(referenceID);
        if (known == null)
            tests.put(referenceID, known = new ArrayList<>());
        // Adding a test twice keeps two entries, and finished removes one at a time.
        known.addAll(group);
    }

    public synchronized void cancelTests(String referenceID)
    {
        List<NetworkTest> known = tests.get(referenceID);
        // Cancelling leaves the lists in place. Entries go only through finished or removeTests.
        if (known != null)
            for (NetworkTest test : known)
                test.cancel();
    }

    public synchronized void cancelAll()
    {
        // cancelTests does not change the map, so this iteration is safe. The lock is reentrant.
        for (String referenceID : tests.keySet())
            cancelTests(referenceID);
    }

    public synchronized void removeTests(String referenceID)
    {
        tests.remove(referenceID);
    }

    public synchronized void finished(NetworkTest test)
    {
        List<NetworkTest> known = tests.get(test.referenceID);
        // NetworkTest does not override equals, so removal is by identity. An emptied list drops
        // its reference ID.
        if (known != null && known.remove(test) && known.isEmpty())
            tests.remove(test.referenceID);
    }
}
