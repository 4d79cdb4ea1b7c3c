/* Stand-in for the Pelradex backend, which cannot be had here: it takes the SDK's events and answers a config request with a config file. */
package io.pelradex.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 for POST /v1/events/{name}, prints each event it receives and keeps it, and
 * answers "requestConfig" with {"config": the config file}, any other event with {}.
 * Run: java -cp target/classes io.pelradex.backend.StandInBackend PORT CONFIG_FILE
 */
public class StandInBackend {

    private final HttpServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    public StandInBackend(int port, Path configFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/events/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/v1/events/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            events.add(name + " " + body);
            System.out.println("event " + name + " " + body);
            String answer = name.equals("requestConfig") ? "{\"config\":" + Files.readString(configFile) + "}" : "{}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The address that the SDK's stored backend setting takes. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each event received, as its name, a space and its body. */
    public List<String> getEvents() {
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Stand-in backend on " + backend.getUrl() + ", answering config requests with " + args[1]);
    }
}
