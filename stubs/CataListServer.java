package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stand-in for the app's category-list back end, for local runs and tests. JDK only.
 * Run: java stubs/CataListServer.java [port=8080] [dataFile=stubs/catalist.properties]
 * Serves GET /meShow/external/cataList?channel=N on 127.0.0.1, reading the data file once:
 *   known channel               -> 200 {"TagCode":"0","cataList":[{"cataId":1,"cataName":"..."},...]}
 *   unknown/missing/bad channel -> 200 {"TagCode":"404"}  (the one non-zero TagCode used)
 *   other path -> 404 status; other method -> 405 status.
 */
public final class CataListServer {

    static final String PATH = "/meShow/external/cataList";

    /** Binds 127.0.0.1:port (0 = any free port), starts and returns the server; stop it with stop(0). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        data.stringPropertyNames().forEach(channel -> reply(data, channel)); // fail fast on a bad line
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Properties data) throws IOException {
        try (exchange) {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                byte[] body = reply(data, channel(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    /** The channel parameter as a canonical number string, or null if missing or not numeric. */
    private static String channel(String rawQuery) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && "channel".equals(URLDecoder.decode(kv[0], StandardCharsets.UTF_8))) {
                try {
                    return String.valueOf(Integer.parseInt(URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim()));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Data value "1:Animals,2:Fruits" becomes the cataList JSON, in the same order. */
    private static String reply(Properties data, String channel) {
        String value = channel == null ? null : data.getProperty(channel);
        if (value == null) {
            return "{\"TagCode\":\"404\"}";
        }
        StringBuilder json = new StringBuilder("{\"TagCode\":\"0\",\"cataList\":[");
        for (String entry : value.isBlank() ? new String[0] : value.split(",")) {
            String[] idName = entry.split(":", 2); // a missing ':' or a bad id throws
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{")
                    .append("\"cataId\":").append(Integer.parseInt(idName[0].trim()))
                    .append(",\"cataName\":").append(quote(idName[1].trim())).append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/catalist.properties");
        HttpServer server = start(port, dataFile);
        System.out.println("CataListServer listening on http://127.0.0.1:" + server.getAddress().getPort() + PATH
                + " (data " + dataFile + ")");
    }
}
