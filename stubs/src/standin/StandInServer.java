/*
 * Stand-in for the game server (not the real server): a small HTTP server on 127.0.0.1 that
 * answers the client's requests from a world kept in memory (seeded from stubs/world.txt), so
 * the client can be run and tested without the real game server. See stubs/README.md.
 *
 *   POST .../kingWapServer/HttpClient   the packet channel (Game)
 *   GET  anything else                  passport, bulletins, resources, billing (Passport)
 *
 * Build and start:
 *   javac -d stubs/target stubs/src/standin/*.java
 *   java -cp stubs/target standin.StandInServer --port 8080 --data stubs/world.txt
 * From a test: StandInServer.Handle h = StandInServer.start(port, "stubs/world.txt"); ... h.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** A running stand-in: its port, and stop(). */
    public static final class Handle {
        private final HttpServer server;
        private final ExecutorService executor;

        private Handle(HttpServer server, ExecutorService executor) {
            this.server = server;
            this.executor = executor;
        }

        public int port() {
            return server.getAddress().getPort();
        }

        public void stop() {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private StandInServer() {
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with the world of dataFile. */
    public static Handle start(int port, String dataFile) throws IOException {
        World world = World.load(Paths.get(dataFile));
        Game game = new Game(world);
        Passport passport = new Passport(world);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, game, passport);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply(exchange, 500, new byte[0]);
            } finally {
                exchange.close();
            }
        });
        ExecutorService executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return new Handle(server, executor);
    }

    private static void handle(HttpExchange ex, Game game, Passport passport) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        byte[] body = readAll(ex.getRequestBody());
        if (path.endsWith("/kingWapServer/HttpClient")) {
            reply(ex, 200, game.exchange(body));
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        byte[] answer = passport.answer(p, query(ex.getRequestURI().getRawQuery()), host);
        if (answer == null) {
            reply(ex, 404, new byte[0]);
        } else {
            reply(ex, 200, answer);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String data = "stubs/world.txt";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = args[i + 1];
            }
        }
        Handle h = start(port, data);
        System.out.println("stand-in game server on 127.0.0.1:" + h.port() + " (world " + data + ")");
    }
}
