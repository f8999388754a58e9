package com.tapsdk.tapad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file server on 127.0.0.1 for the example and the tests. A path that ends in a number N answers
 * N bytes (any other path answers none); every request is recorded as "GET /path?query".
 */
public class LoopbackFileServer {

    /**
     * Public and synchronized, because the handler adds to it on the server's thread while callers
     * read it.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public LoopbackFileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                String path = exchange.getRequestURI().getPath();
                String last = path.substring(path.lastIndexOf('/') + 1);
                byte[] body = new byte[last.matches("\\d+") ? Integer.parseInt(last) : 0];
                for (int i = 0; i < body.length; i++) {
                    // The bytes count 0, 1, 2 and so on, wrapping every 256, because the cast
                    // keeps only the low byte.
                    body[i] = (byte) i;
                }
                // A length of -1 tells HttpServer that no body follows; 0 would mean a chunked
                // body.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
