// Stand-in for Facebook's Graph endpoint (https://graph.facebook.com), as the ANR report upload
// reaches it: an HTTPS server on 127.0.0.1:443 that the same hosts file and trust store lead to,
// with the backend stand-in's key (system property backend.keystore, password changeit). It keeps
// the path and (unzipped) body of every request and answers each with the status and JSON it was
// given.
package graph;

import backend.BackendServer;

import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class GraphEndpoint {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public GraphEndpoint(int status, String reply) throws Exception {
        server = BackendServer.createHttpsServer();
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = in.readAllBytes();
            requests.add(exchange.getRequestURI().getPath() + " " + new String(body, StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
