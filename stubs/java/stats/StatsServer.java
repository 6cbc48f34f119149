// Stand-in for the statistics server (Actions.REMOTE_SERVER_LOCATION) that CEM reports to. It
// listens on 127.0.0.1 only and does the server's part: it keeps each posted JSON report and
// answers it with the next test command scheduled for the device ("{}" when none), takes the
// bandwidth test's upload (POST ?upload) and sends its download (GET ?download=bytes). While
// marked unavailable it answers reports with 503 and keeps none.
package stats;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class StatsServer
{
    private static final int MAX_DOWNLOAD = 16 * 1024 * 1024;

    private final HttpServer server;
    private final List<JsonObject> reports = new ArrayList<>();
    private final Deque<String> commands = new ArrayDeque<>();
    private long uploaded;
    private int refused;
    private boolean available = true;

    public StatsServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/qoe/report.php";
    }

    public void stop()
    {
        server.stop(0);
    }

    public synchronized List<JsonObject> reports()
    {
        return new ArrayList<>(reports);
    }

    public synchronized long uploaded()
    {
        return uploaded;
    }

    public synchronized int refused()
    {
        return refused;
    }

    public synchronized void setAvailable(boolean available)
    {
        this.available = available;
    }

    /** The command that answers the next report. */
    public synchronized void schedule(String command)
    {
        commands.add(command);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String query = exchange.getRequestURI().getQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (query != null && query.startsWith("download="))
        {
            int size = Math.min(Integer.parseInt(query.substring("download=".length())), MAX_DOWNLOAD);
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(new byte[size]);
            }
            return;
        }
        if ("upload".equals(query))
        {
            synchronized (this)
            {
                uploaded += body.length;
            }
            answer(exchange, 200, "{\"received\":" + body.length + "}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            answer(exchange, 405, "");
            return;
        }
        JsonObject report;
        try
        {
            report = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (JsonSyntaxException | IllegalStateException e)
        {
            answer(exchange, 400, "");
            return;
        }
        String command;
        synchronized (this)
        {
            if (!available)
            {
                refused++;
                command = null;
            }
            else
            {
                reports.add(report);
                command = commands.isEmpty() ? "{}" : commands.poll();
            }
        }
        answer(exchange, command == null ? 503 : 200, command == null ? "" : command);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
