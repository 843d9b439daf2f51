package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;


/**
 * Stand-in for the video service, for running the MIDlet locally (not MIDlet code). It serves the
 * requests of CdnConfig and SyncEngine from a data folder and appends one line per request to a
 * log file.
 *
 * <pre>java -cp target/standin standin.StandIn PORT DATA_DIR [LOG_FILE_OR_DIR]</pre>
 * PORT 0 picks a free port; the port in use is printed on stdout. The log defaults to the system
 * property standin.log, else standin.log in the working directory.
 */
public final class StandIn {
    private static final Pattern THUMB = Pattern.compile("(\\d+)x(\\d+)\\.jpg");

    private final File data;
    private final File log;
    private final String self;
    private final AtomicInteger events = new AtomicInteger();

    private StandIn(File data, File log, int port) {
        this.data = data;
        this.log = log;
        this.self = "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        File log = new File(args.length > 2 ? args[2] : System.getProperty("standin.log", "standin.log"));
        if (log.isDirectory()) {
            log = new File(log, "standin.log");
        }
        StandIn standIn = new StandIn(new File(args[1]), log, server.getAddress().getPort());
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = readAll(x.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        x.setAttribute("body", text);
        String range = x.getRequestHeaders().getFirst("Range");
        try {
            if (path.equals("/api/mobiapp/appsync")) {
                reply(x, "text/xml", xml("<sync><uuid>" + UUID.randomUUID() + "</uuid></sync>"));
            } else if (path.equals("/api/mobiapp/appauth")) {
                reply(x, "text/xml", file(new File(data, "appauth.xml"), true));
            } else if (path.startsWith("/api/channel/")) {
                reply(x, "text/xml", file(inside(new File(data, "channels"), path.substring(13) + ".xml"), true));
            } else if (path.startsWith("/api/file/")) {
                reply(x, type(path), media(inside(new File(data, "files"), path.substring(10))));
            } else if (path.equals("/api/mobiapp/ping")) {
                reply(x, "text/plain", ack(text).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/mobiapp/event/")) {
                int id = first(range) ? events.incrementAndGet() : events.get();
                reply(x, "text/xml", xml("<event><id>" + id + "</id></event>"));
            } else if (path.startsWith("/help/") || path.equals("/terms.html")) {
                reply(x, type(path), file(new File(data, "pages/" + path.substring(path.lastIndexOf('/') + 1)), false));
            } else {
                reply(x, "text/plain", null);
            }
        } catch (Exception e) {
            if (x.getResponseCode() < 0) {
                send(x, 500, -1);
            }
        } finally {
            x.close();
        }
    }

    /** A range past the first one continues a reply already recorded. */
    private static boolean first(String range) {
        return range == null || range.startsWith("bytes=0-");
    }

    /**
     * Records the request's line, then sends the reply's headers: the line is in the log before
     * the app can have the reply.
     */
    private void send(HttpExchange x, int code, long length) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        if (first(range)) {
            String text = (String) x.getAttribute("body");
            record(x.getRequestMethod() + " " + x.getRequestURI() + " " + code + (range == null ? "" : " " + range)
                    + (text.isEmpty() ? "" : " body=" + text.replace("\\", "\\\\").replace("\n", "\\n")));
        }
        x.sendResponseHeaders(code, length);
    }

    /**
     * Sends body (404 when null), the requested byte range of it (206) or 416 when the range
     * starts past its end.
     */
    private void reply(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("x-amz-request-id", UUID.randomUUID().toString().replace("-", ""));
        if (body == null) {
            send(x, 404, -1);
            return;
        }
        x.getResponseHeaders().set("Content-Type", type);
        int from = 0;
        int to = body.length - 1;
        int code = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            if (bounds[0].isEmpty()) {
                from = Math.max(0, body.length - Integer.parseInt(bounds[1]));
            } else {
                from = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) {
                    to = Math.min(to, Integer.parseInt(bounds[1]));
                }
            }
            if (from >= body.length) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(x, 416, -1);
                return;
            }
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        send(x, code, to - from + 1);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body, from, to - from + 1);
        }
    }

    /**
     * The ping body holds one "key url" line per event; the reply acknowledges every key.
     */
    private static String ack(String pingBody) {
        StringBuilder keys = new StringBuilder();
        for (String line : pingBody.split("\n")) {
            String key = line.trim().split(" ")[0];
            if (!key.isEmpty()) {
                keys.append(keys.length() == 0 ? "" : " ").append(key);
            }
        }
        return keys.toString();
    }

    /**
     * A file under files/, or a thumbnail WxH.jpg scaled from the 100x80.jpg beside it.
     */
    private byte[] media(File f) throws IOException {
        if (f == null || f.isFile()) {
            return file(f, false);
        }
        Matcher m = THUMB.matcher(f.getName());
        File source = new File(f.getParentFile(), "100x80.jpg");
        if (!m.matches() || !source.isFile()) {
            return null;
        }
        int w = Integer.parseInt(m.group(1));
        int h = Integer.parseInt(m.group(2));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        scaled.getGraphics().drawImage(ImageIO.read(source).getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The file's bytes, or null if there is none; with fill, "${server}" becomes this server's url.
     */
    private byte[] file(File f, boolean fill) throws IOException {
        if (f == null || !f.isFile()) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        return fill ? new String(bytes, StandardCharsets.UTF_8).replace("${server}", self).getBytes(StandardCharsets.UTF_8) : bytes;
    }

    /**
     * The file at path below dir, or null when the path leaves dir.
     */
    private static File inside(File dir, String path) throws IOException {
        File f = new File(dir, path).getCanonicalFile();
        return f.getPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
    }

    private static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": return "image/jpeg";
            case "png": return "image/png";
            case "wav": return "audio/x-wav";
            case "3gp": return "video/3gpp";
            case "xhtml": return "application/xhtml+xml";
            case "html": return "text/html";
            default: return "application/octet-stream";
        }
    }

    private static byte[] xml(String root) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + root).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private synchronized void record(String line) throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
            out.println(Instant.now() + " " + line);
        }
    }
}
