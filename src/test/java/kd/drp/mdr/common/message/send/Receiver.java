/*
 * A test HTTP server. For each request it decodes the form field message from the first body line
 * into messages. It then looks up the request path in replies and answers with the first three
 * characters as the status and the text after the space as the body.
 */
package kd.drp.mdr.common.message.send;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * A receiving system on 127.0.0.1 with an OS-given port: each path answers "status body" as set in replies;
 * the form field message of every post is kept in order.
 */
public class Receiver {
    /**
     * Synchronized because the server thread adds to it while the test thread reads.
     */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * A plain HashMap the server thread reads without locking, so fill it before any request;
     * entries look like "200 {...}", or "500 " for an empty body.
     */
    public final Map<String, String> replies = new HashMap<>();
    private final HttpServer server;

    public Receiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the first line is read, which is enough for a URL-encoded form because it has
            // no line breaks.
            String form = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
            // Assumes the body starts with message=; the rest is URL-decoded back to the posted
            // JSON text.
            messages.add(URLDecoder.decode(form.substring("message=".length()), "UTF-8"));
            String reply = replies.get(exchange.getRequestURI().getPath());
            byte[] body = reply.substring(4).getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which HttpServer takes as no body; "500 "
            // gives status 500 and nothing more.
            exchange.sendResponseHeaders(Integer.parseInt(reply.substring(0, 3)), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
