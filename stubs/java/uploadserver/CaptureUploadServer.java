// Stand-in for the capture upload endpoint that the image uploader posts to (the capture's URL).
// It listens on 127.0.0.1, takes the posted form (order_id, img in Base64, img_size,
// md5checksumEncImg, encoded_asky, ...), checks the image against its size and checksum and a size
// limit, keeps it by order id and answers {"success":true}, or {"success":false,"error":...}.
// At /logTracker.php it is the log tracker of the capture URL's host (port 80): it keeps the posted
// log form (id, filename, file: the gzip of the log in Base64, my_pid, my_tid) by id.
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaptureUploadServer {

  /** One stored upload: the form as posted and the image bytes it carried. */
  public static class Upload {
    public final Map<String, String> form;
    public final byte[] image;

    Upload(Map<String, String> form, byte[] image) {
      this.form = form;
      this.image = image;
    }
  }

  private final HttpServer server;
  private final int maxImageBytes;
  private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
  private final Map<String, Upload> logs = new ConcurrentHashMap<>();
  private volatile int posts;

  /** Listens on 127.0.0.1 at port (0: any free one); images above maxImageBytes are refused. */
  public CaptureUploadServer(int port, int maxImageBytes) throws IOException {
    this.maxImageBytes = maxImageBytes;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public Map<String, Upload> uploads() {
    return uploads;
  }

  /** The logs posted to /logTracker.php by id; an Upload's image holds the gzip file. */
  public Map<String, Upload> logs() {
    return logs;
  }

  /** How many forms were posted, stored or refused. */
  public int posts() {
    return posts;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String answer;
    if (!"POST".equals(exchange.getRequestMethod())) {
      answer = "{\"success\":false,\"error\":\"POST only\"}";
    } else if ("/logTracker.php".equals(exchange.getRequestURI().getPath())) {
      answer = storeLog(parse(body));
    } else {
      answer = store(parse(body));
    }
    posts++;
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String store(Map<String, String> form) {
    String id = form.get("order_id");
    String img = form.get("img");
    if (id == null || img == null) {
      return refuse("order_id and img are required");
    }
    byte[] image = Base64.getMimeDecoder().decode(img);
    if (!String.valueOf(image.length).equals(form.get("img_size"))) {
      return refuse("img_size does not match the image");
    }
    if (image.length > maxImageBytes) {
      return refuse("image larger than " + maxImageBytes + " bytes");
    }
    String md5 = form.get("md5checksumEncImg");
    if (md5 != null && !md5.isEmpty() && !md5.equals(md5Hex(image))) {
      return refuse("md5checksumEncImg does not match the image");
    }
    uploads.put(id, new Upload(form, image));
    return "{\"success\":true}";
  }

  private String storeLog(Map<String, String> form) {
    String id = form.get("id");
    String file = form.get("file");
    if (id == null || file == null) {
      return refuse("id and file are required");
    }
    logs.put(id, new Upload(form, Base64.getMimeDecoder().decode(file)));
    return "{\"success\":true}";
  }

  private static String refuse(String why) {
    return "{\"success\":false,\"error\":\"" + why + "\"}";
  }

  private static Map<String, String> parse(String body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  private static String md5Hex(byte[] data) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
