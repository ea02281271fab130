/*
 * Starts a local HTTP server with a redirecting path and an echoing one, installs the startup hook
 * into a host that captures the table it registers, and calls that table's get binding twice with
 * the same callback. The echo answers with the request method, a space and the request body, so
 * each received text shows how its call was sent.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpVariableStoreTest {
    @Test
    public void getBindingPostsFieldsFollowsRedirectAndGetsWhenDIsUnset() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back for the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/echo");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/echo", exchange -> {
            byte[] reply = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            ScriptTable[] registered = new ScriptTable[1];
            RequestHost host = library -> registered[0] = library;
            new StartupHook().install(host);
            ScriptTable fields = new ScriptTable.Plain();
            fields.put("name", "Ann Lee");
            fields.put("note", "a&b=ü");
            registered[0].put("d", fields);
            List<String> received = new ArrayList<>();
            Consumer<Document> callback = document -> received.add(document.text);
            BindingView get = (BindingView) registered[0].get("get");

            get.call(host, base + "/moved", callback);
            get.call(host, base + "/echo", callback);

            // The first call reaches the echo through the 302 still as a POST, carrying the d
            // fields form-encoded, each prefixed by &, in the order they were put; the second
            // expects a GET with an empty body, so the first call must leave d unset.
            assertEquals(List.of("POST &name=Ann+Lee&note=a%26b%3D%C3%BC", "GET "), received);
        } finally {
            server.stop(0);
        }
    }
}
