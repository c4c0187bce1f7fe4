/*
 * Stand-in for the search-by-image server on the internet, which these machines cannot reach.
 * JDK only, on 127.0.0.1: tests start it in-process, and `java stubs/server/searchserver/SearchServer.java PORT`
 * runs it alone. POST /searchbyimage/upload keeps the multipart part "encoded_image" under the
 * SHA-1 of its bytes and answers 302 with a link to GET /search?image=ID, a page that shows the
 * image from GET /image/ID and its size. See README.md.
 */
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SearchServer {

    private final HttpServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1 at the given port; 0 takes a free one. */
    public SearchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/searchbyimage/upload", this::upload);
        server.createContext("/search", this::search);
        server.createContext("/image/", this::image);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] image = null;
        if ("POST".equals(exchange.getRequestMethod()) && at >= 0) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            image = part(body, "--" + type.substring(at + 9).trim(), "encoded_image");
        }
        if (image == null || image.length == 0) {
            send(exchange, 400, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = sha1(image);
        images.put(id, image);
        String link = address() + "/search?image=" + id;
        exchange.getResponseHeaders().set("Location", link);
        send(exchange, 302, "text/html", ("<HTML><BODY>The document has moved <A HREF=\"" + link
                + "\">here</A>.</BODY></HTML>").getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the part with that name, or null. The body's bytes are kept one char each. */
    private static byte[] part(String body, String delimiter, String name) {
        for (String part : body.split(delimiter, -1)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
                return part.substring(headersEnd + 4, Math.max(headersEnd + 4, end)).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private void search(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("image=") ? query.substring(6) : "";
        byte[] image = images.get(id);
        if (image == null) {
            send(exchange, 404, "text/plain", "unknown image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The result page only shows the uploaded image and its byte count, where the real service
        // answers with search results.
        send(exchange, 200, "text/html", ("<html><body><h1>Search result</h1><img src=\"/image/" + id
                + "\"><p>" + image.length + " bytes</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        byte[] image = images.get(exchange.getRequestURI().getPath().substring("/image/".length()));
        if (image == null) {
            send(exchange, 404, "text/plain", "unknown image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/jpeg", image);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        SearchServer server = new SearchServer(Integer.parseInt(args[0]));
        System.out.println("Search server at " + server.address() + "/searchbyimage/upload");
    }
}
