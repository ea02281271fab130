package app.http;

import java.net.InetSocketAddress;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpServer;

/**
 * The README's app.http example, doing the script host's part: installs the plug-in through StartupHook, sets
 * its d to two form fields and calls its get binding on a small server on 127.0.0.1 that answers with the
 * method and body it received; prints what the callback got.
 */
public final class HttpExample {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        ScriptTable[] registered = new ScriptTable[1];
        RequestHost host = library -> registered[0] = library;
        new StartupHook().install(host);
        ScriptTable fields = new ScriptTable.Plain();
        fields.put("name", "Ann Lee");
        fields.put("score", "10");
        registered[0].put("d", fields);
        Consumer<Document> callback = document -> System.out.println("callback got: " + document.text);
        ((BindingView) registered[0].get("get")).call(host, "http://127.0.0.1:" + server.getAddress().getPort() + "/", callback);
        server.stop(0);
    }
}
