package app.cem.core.execution;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.cem.core.monitors.StatCollector;
import app.cem.core.orchestration.TestOrchestrator;
import lk.dialog.cemstatslibrary.containers.StatBundle;
import lk.dialog.cemstatslibrary.containers.StatConfig;
import lk.dialog.cemstatslibrary.containers.actions.Actions;
import lk.dialog.cemstatslibrary.containers.network.ConnectivityInfo;
import lk.dialog.cemstatslibrary.messages.units.Parameters;
import lk.dialog.cemstatslibrary.messages.units.TestRequest;

/**
 * One requested test: runs its measurement for each iteration with the interval between runs,
 * broadcasts each result as progress and hands the finished test to the orchestrator. Ping and
 * bandwidth go to the statistics server (StatConfig's server location).
 */
public class NetworkTest implements Runnable
{
    /**
     * 64 KiB, which is 65536 bytes. With DEFAULT_COUNT, one transfer moves 4 × 65536 = 262144
     * bytes.
     */
    public static final int CHUNK_SIZE = 64 * 1024;
    static final int DEFAULT_COUNT = 4;
    /**
     * Bounds each ping connect and each HTTP connect and read.
     */
    static final int TIMEOUT_MS = 5000;
    static final Gson GSON = new Gson();

    public final String referenceID;
    public final String testInitiatedBy;
    public final TestRequest request;
    /**
     * Filled only by run, in iteration order. A cancel leaves it shorter than the requested
     * iterations.
     */
    public final List<Result> results = new ArrayList<>();

    private final TestOrchestrator orchestrator;
    private final Context context;
    /**
     * Volatile so that a cancel from another thread is seen by the loops in run and ping.
     */
    private volatile boolean cancelled;

    /** What one iteration measured; error is set when the measurement failed. */
    public static class Result
    {
        public int iteration;
        public long timestamp = System.currentTimeMillis();
        public StatBundle statBundle = new StatBundle();
        public ConnectivityInfo connectivityInfo;
        public Transfer upload, download;
        public String error;
    }

    /** Bytes moved, milliseconds taken and the fastest chunk in kbit/s. */
    public static class Transfer
    {
        public long size;
        public long time;
        public double peakRate;
    }

    public NetworkTest(TestOrchestrator orchestrator, Context context, String referenceID,
                       String testInitiatedBy, TestRequest request)
    {
        this.orchestrator = orchestrator;
        this.context = context;
        this.referenceID = referenceID;
        this.testInitiatedBy = testInitiatedBy;
        this.request = request;
    }

    public void cancel()
    {
        cancelled = true;
    }

    public int getType()
    {
        // A missing test type ID reads as 0.
        return request.getTestTypeID() == null ? 0 : request.getTestTypeID();
    }

    public void run()
    {
        // Added before the first iteration and removed in finally. The registry therefore holds
        // the test only while run is in progress, even when measure throws an unchecked exception.
        orchestrator.taskRegistry.add(this);
        try
        {
            // Iterations count from 1. A count of 0 or less runs none and still reports the test
            // as finished.
            for (int i = 1; i <= request.getTestIterations() && !cancelled; i++)
            {
                Result result = measure(i);
                // A result measured while a cancel arrived is dropped, not broadcast.
                if (cancelled)
                    break;
                results.add(result);
                context.sendBroadcast(intent(Actions.ACTION_TASK_PROGRESS)
                        .putExtra(Actions.EXTRA_TASK_RESULT, GSON.toJson(result)));
                // There is no wait after the last iteration.
                if (i < request.getTestIterations())
                    Thread.sleep(request.getTestInterval());
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt during the wait counts as a cancel. The flag is set again so the
            // executor thread still sees the interrupt.
            cancelled = true;
            Thread.currentThread().interrupt();
        }
        finally
        {
            orchestrator.taskRegistry.remove(this);
        }
        // Runs after the finally block, so the test has already left the registry. It is skipped
        // on cancel and on an unchecked exception.
        if (!cancelled)
            orchestrator.onTestFinished(this);
    }

    public Intent intent(String action)
    {
        // setPackage limits delivery to this app's own receivers.
        return new Intent(action).setPackage(context.getPackageName())
                .putExtra(Actions.EXTRA_TASK_TYPE, getType())
                .putExtra(Actions.EXTRA_TASK_REFERENCE_ID, referenceID);
    }

    private Result measure(int iteration)
    {
        Result result = new Result();
        result.iteration = iteration;
        result.statBundle.setReferenceNumber(referenceID);
        Parameters parameters = request.getParameters();
        // A positive generic count sets both the ping attempts and the chunks per transfer;
        // otherwise 4 is used.
        int count = parameters != null && parameters.getGenericCount() > 0 ? parameters.getGenericCount() : DEFAULT_COUNT;
        try
        {
            switch (getType())
            {
                case Actions.TASK_RADIO_HIGH:
                    StatCollector.fill(context, result.statBundle, true);
                    break;
                case Actions.TASK_RADIO_LOW:
                    StatCollector.fill(context, result.statBundle, false);
                    break;
                case Actions.TASK_LOCATION:
                    result.statBundle.setGeographicLocationInfo(StatCollector.location(context));
                    break;
                case Actions.TASK_PING:
                    result.connectivityInfo = ping(count);
                    break;
                case Actions.TASK_BANDWIDTH:
                    // Upload runs before download. If the upload throws, the download is skipped
                    // and the error is recorded.
                    context.sendBroadcast(intent(Actions.ACTION_BANDWIDTH_WAITING));
                    result.upload = transfer(true, count);
                    result.download = transfer(false, count);
                    break;
                default:
                    result.error = "unknown test type " + getType();
            }
        }
        catch (IOException e)
        {
            // Only IOException is caught. The result is still returned with its error set, and
            // location may still be added.
            result.error = e.toString();
        }
        // Runs even after an error. For TASK_LOCATION the location is read a second time and
        // replaces the first.
        if (parameters != null && parameters.isLocation())
            result.statBundle.setGeographicLocationInfo(StatCollector.location(context));
        return result;
    }

    private URL server() throws IOException
    {
        return new URL(new StatConfig(context).getServerLocation());
    }

    /** Times TCP connections to the server, as ICMP is not open to apps. */
    private ConnectivityInfo ping(int count) throws IOException
    {
        URL url = server();
        // getPort is -1 when the URL names no port, so the scheme default is used, e.g. 443 for
        // https.
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        ConnectivityInfo info = new ConnectivityInfo();
        info.setNumberOfPings(count);
        int echoes = 0;
        double min = Double.MAX_VALUE, max = 0, sum = 0;
        // Failed connects count toward the pings but not the echoes.
        for (int i = 0; i < count && !cancelled; i++)
        {
            long start = System.nanoTime();
            try (Socket socket = new Socket())
            {
                socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT_MS);
                // Covers only the TCP connect, in milliseconds.
                double delay = (System.nanoTime() - start) / 1e6;
                echoes++;
                min = Math.min(min, delay);
                max = Math.max(max, delay);
                sum += delay;
            }
            catch (IOException ignored) {}
        }
        info.setNumberOfEchoes(echoes);
        // With no echoes, the delays stay unset rather than reporting MAX_VALUE. Example: echoes
        // of 10, 20 and 30 ms give min 10, max 30 and average 20.
        if (echoes > 0)
        {
            info.setMinDelay(min);
            info.setMaxDelay(max);
            info.setAverageDelay(sum / echoes);
        }
        return info;
    }

    /**
     * Sends count chunks to the server, or fetches as many from it, broadcasting progress after
     * each chunk and the totals at the end.
     */
    private Transfer transfer(boolean upload, int count) throws IOException
    {
        // count × 65536, e.g. 4 gives 262144. total stays within int only for a count up to 32767.
        int total = count * CHUNK_SIZE;
        // The download request asks the server for exactly total bytes. The received size is not
        // checked against it.
        URL url = new URL(server() + (upload ? "?upload" : "?download=" + total));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        Transfer transfer = new Transfer();
        byte[] chunk = new byte[CHUNK_SIZE];
        long start = System.nanoTime();
        try
        {
            if (upload)
            {
                connection.setDoOutput(true);
                // The body streams unbuffered and must be exactly total bytes, which count full
                // chunks match.
                connection.setFixedLengthStreamingMode(total);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = connection.getOutputStream())
                {
                    for (int i = 0; i < count; i++)
                    {
                        // Taken before each write, so a chunk's time covers only its write and
                        // flush.
                        long chunkStart = System.nanoTime();
                        out.write(chunk);
                        out.flush();
                        progress(true, transfer, CHUNK_SIZE, chunkStart, start);
                    }
                }
                // A non-200 answer becomes an IOException, so the finish broadcast is skipped.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("upload answered " + connection.getResponseCode());
            }
            else try (InputStream in = connection.getInputStream())
            {
                long chunkStart = System.nanoTime();
                int read;
                while ((read = readChunk(in, chunk)) > 0)
                {
                    progress(false, transfer, read, chunkStart, start);
                    // Reset after progress, so the broadcast time is not counted in the next
                    // chunk.
                    chunkStart = System.nanoTime();
                }
            }
        }
        finally
        {
            // Runs on failure too.
            connection.disconnect();
        }
        // Sent only when the transfer completed without an exception.
        context.sendBroadcast(intent(upload ? Actions.ACTION_UPLOAD_FINISH : Actions.ACTION_DOWNLOAD_FINISH)
                .putExtra(upload ? Actions.EXTRA_UPLOAD_SIZE : Actions.EXTRA_DOWNLOAD_SIZE, transfer.size)
                .putExtra(upload ? Actions.EXTRA_UPLOAD_TIME : Actions.EXTRA_DOWNLOAD_TIME, transfer.time)
                .putExtra(upload ? Actions.EXTRA_UPLOAD_PEAK_RATE : Actions.EXTRA_DOWNLOAD_PEAK_RATE, transfer.peakRate));
        return transfer;
    }

    private void progress(boolean upload, Transfer transfer, int bytes, long chunkStart, long start)
    {
        long now = System.nanoTime();
        transfer.size += bytes;
        // Cumulative milliseconds since the transfer started, not per chunk.
        transfer.time = (now - start) / 1000000;
        // At least 1 ns, so the division never hits zero. Example: 65536 bytes in 50 ms gives
        // 524288 / 50 ≈ 10486 kbit/s.
        double ms = Math.max(now - chunkStart, 1) / 1e6;
        // bits per millisecond are kbit/s
        transfer.peakRate = Math.max(transfer.peakRate, bytes * 8 / ms);
        context.sendBroadcast(intent(upload ? Actions.ACTION_UPLOAD_PROGRESS : Actions.ACTION_DOWNLOAD_PROGRESS)
                .putExtra(upload ? Actions.EXTRA_UPLOAD_CHUNKSIZE : Actions.EXTRA_DOWNLOAD_CHUNKSIZE, CHUNK_SIZE)
                .putExtra(upload ? Actions.EXTRA_UPLOAD_SIZE : Actions.EXTRA_DOWNLOAD_SIZE, transfer.size)
                .putExtra(upload ? Actions.EXTRA_UPLOAD_TIME : Actions.EXTRA_DOWNLOAD_TIME, transfer.time));
    }

    private static int readChunk(InputStream in, byte[] chunk) throws IOException
    {
        int filled = 0, read;
        // Loops until the chunk is full or the stream ends. Every chunk is therefore full except
        // possibly the last, and 0 means end of stream.
        while (filled < chunk.length && (read = in.read(chunk, filled, chunk.length - filled)) > 0)
            filled += read;
        return filled;
    }
}
