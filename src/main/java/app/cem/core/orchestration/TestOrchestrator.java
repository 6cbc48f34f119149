package app.cem.core.orchestration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.cem.core.execution.NetworkTest;
import app.cem.core.execution.TestThreadPool;
import app.cem.core.monitors.telephony.PhoneStateMonitor;
import lk.dialog.cemstatslibrary.containers.StatConfig;
import lk.dialog.cemstatslibrary.containers.actions.Actions;
import lk.dialog.cemstatslibrary.messages.ServerResponseMessage;
import lk.dialog.cemstatslibrary.messages.units.TestRequest;

/**
 * Turns test commands into tests on the thread pool and posts each finished test's report to the
 * statistics server from its own thread (run). A report the server did not take waits for the
 * next connectivity change. The server answers a report with its next command.
 */
public class TestOrchestrator implements Runnable
{
    /**
     * Gson instances are thread-safe, so one instance serves the worker thread and the test
     * threads alike.
     */
    private static final Gson GSON = new Gson();

    public final TaskRegistry taskRegistry = new TaskRegistry();
    public final TestManager testManager = new TestManager();

    private final Context context;
    /**
     * Filled from test threads and by onNetworkConnected, but drained only by run, so reports are
     * posted one at a time in queue order.
     */
    private final BlockingQueue<Map<String, Object>> reports = new LinkedBlockingQueue<>();
    /**
     * Guarded by its own lock because the worker adds to it while onNetworkConnected moves it
     * back.
     */
    private final List<Map<String, Object>> unsent = new ArrayList<>();
    /**
     * Volatile because stop runs on the receiver's thread, not on the worker.
     */
    private volatile boolean running = true;
    private volatile Thread worker;

    /** Stops this orchestrator when a newer service is about to start its own. */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            stop();
        }
    };

    public TestOrchestrator(Context context)
    {
        this.context = context;
    }

    public void initialize()
    {
        IntentFilter filter = new IntentFilter(Actions.ACTION_STOP_ORCHESTRATOR);
        // From Android 13 a receiver registered at runtime must say whether it is exported; not
        // exported keeps other apps' broadcasts from stopping it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(stopReceiver, filter);
    }

    public void run()
    {
        // Recorded before the loop test, so a stop that comes earlier ends the loop and a later
        // one interrupts take.
        worker = Thread.currentThread();
        while (running)
        {
            try
            {
                Map<String, Object> report = reports.take();
                // A failed report is parked rather than queued again, which would retry in a tight
                // loop while offline.
                if (!post(report))
                    synchronized (unsent)
                    {
                        unsent.add(report);
                    }
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
    }

    public void stop()
    {
        running = false;
        Thread thread = worker;
        if (thread != null)
            thread.interrupt();
    }

    public void release()
    {
        try
        {
            // Android throws this when the receiver is not registered, as happens when initialize
            // never ran or release runs twice.
            context.unregisterReceiver(stopReceiver);
        }
        catch (IllegalArgumentException ignored) {}
        testManager.cancelAll();
    }

    /**
     * Hands the command's tests to the thread pool as one group, run one test after another.
     */
    public void processServerResponse(ServerResponseMessage message)
    {
        if (message.getTestGroup() == null || message.getTestGroup().isEmpty())
            return;
        List<NetworkTest> group = new ArrayList<>();
        for (TestRequest request : message.getTestGroup())
            group.add(new NetworkTest(this, context, message.getReferenceID(), message.getTestInitiatedBy(), request));
        testManager.addTests(message.getReferenceID(), group);
        // One pool task per reference ID runs its tests in order. An interrupt between tests skips
        // the rest, but a test already running finishes.
        TestThreadPool.getInstance().submit(message.getReferenceID(), () -> {
            for (NetworkTest test : group)
            {
                if (Thread.currentThread().isInterrupted())
                    break;
                test.run();
            }
        });
    }

    public void onNetworkConnected()
    {
        synchronized (unsent)
        {
            // Parked reports go back in the order they failed.
            reports.addAll(unsent);
            unsent.clear();
        }
    }

    /**
     * Queues the test's report, with the events recorded since the last one, and broadcasts that
     * the test finished.
     */
    public void onTestFinished(NetworkTest test)
    {
        testManager.finished(test);
        StatConfig config = new StatConfig(context);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("referenceID", test.referenceID);
        report.put("testInitiatedBy", test.testInitiatedBy);
        report.put("testTypeID", test.getType());
        report.put("userid", config.getUserid());
        report.put("msisdn", config.getMsisdn());
        report.put("version", config.getVersion());
        report.put("hostApp", config.getHostApp());
        report.put("results", test.results);
        report.put("events", PhoneStateMonitor.takeEvents());
        // The queue is unbounded, so this never blocks the test thread; posting happens on the
        // worker.
        reports.add(report);
        // Sent once the report is queued, not once the server has it.
        context.sendBroadcast(test.intent(Actions.ACTION_TASK_FINISHED));
    }

    /**
     * Posts the report as JSON; true when the server took it (HTTP 200). Its answer is kept as the
     * last command and its tests are started.
     */
    private boolean post(Map<String, Object> report)
    {
        StatConfig config = new StatConfig(context);
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(config.getServerLocation()).openConnection();
            // Limits in milliseconds, so a server that does not answer holds the worker for
            // bounded waits instead of indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty(Actions.CUSTOM_HEADER_MSISDN, config.getMsisdn());
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(GSON.toJson(report).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as not taken, and the report is parked.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            String answer;
            try (InputStream in = connection.getInputStream())
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; )
                    body.write(buffer, 0, read);
                // A blank or whitespace-only answer carries no command.
                answer = body.toString("UTF-8").trim();
            }
            if (!answer.isEmpty())
            {
                // The raw answer is stored before parsing, so even an unreadable one becomes the
                // last command.
                config.setCommand(answer);
                try
                {
                    ServerResponseMessage command = GSON.fromJson(answer, ServerResponseMessage.class);
                    if (command != null)
                        processServerResponse(command);
                }
                catch (JsonParseException e)
                {
                    // A bad command does not undo the report: the server took it, so true is still
                    // returned.
                    Log.e("CEM:ORC:", "unreadable command " + answer, e);
                }
            }
            return true;
        }
        catch (IOException e)
        {
            // A malformed server URL is an IOException too, so it parks the report.
            Log.e("CEM:ORC:", "report not sent", e);
            return false;
        }
        finally
        {
            // Runs on every path, including the early false return.
            if (connection != null)
                connection.disconnect();
        }
    }
}
