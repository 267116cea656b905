// Stand-in for the traffic data service behind FeedServiceProxy.LTA_DATA_SVC_ENDPOINT: a small
// HTTP server on 127.0.0.1 that serves the files of a folder given at start. It holds no data.
//
// File layout, for GET (or HEAD) /<path>?<query>:
//   1. <folder>/<path>-<value>.json for the first query parameter whose file exists
//      (e.g. /ltadata/carpark_availability?region=north -> ltadata/carpark_availability-north.json)
//   2. else <folder>/<path>.json  (e.g. /ltadata/traffic_incidents2 -> ltadata/traffic_incidents2.json)
//   3. else <folder>/<path> as it is (camera images and any other file); the content type comes
//      from the extension, or from the first bytes when there is none
//   4. else 404. Paths leaving the folder get 404; other methods get 405.
// Usage: java feedserver.FeedServer <folder> [port]   (port defaults to 8089; 0 = any free port)
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FeedServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final File folder;

    private FeedServer(File folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: FeedServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        FeedServer feedServer = start(new File(args[0]), port);
        System.out.println("Serving " + args[0] + " at " + feedServer.getBaseUrl());
    }

    /** Starts serving folder on 127.0.0.1:port; port 0 takes any free port (see getPort). */
    public static FeedServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FeedServer feedServer = new FeedServer(folder.getCanonicalFile(), server);
        server.createContext("/", feedServer::handle);
        server.start();
        return feedServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to use as the app's endpoint, ending in a slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            File file = find(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file));
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    /** The file for a request, following the layout at the top of this file, or null. */
    private File find(String path, String rawQuery) throws IOException {
        String relative = path.replaceAll("^/+|/+$", "");
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String value = URLDecoder.decode(parameter.substring(parameter.indexOf('=') + 1),
                        StandardCharsets.UTF_8);
                File file = value.isEmpty() ? null : inFolder(relative + "-" + value + ".json");
                if (file != null) return file;
            }
        }
        File json = inFolder(relative + ".json");
        return json != null ? json : inFolder(relative);
    }

    /** The existing regular file at relative inside the folder, or null. */
    private File inFolder(String relative) throws IOException {
        File file = new File(folder, relative).getCanonicalFile();
        boolean inside = file.toPath().startsWith(folder.toPath());
        return inside && file.isFile() ? file : null;
    }

    private static String contentType(File file) throws IOException {
        if (file.getName().endsWith(".json")) return "application/json; charset=utf-8";
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
                type = URLConnection.guessContentTypeFromStream(in);
            }
        }
        return type != null ? type : "application/octet-stream";
    }
}
