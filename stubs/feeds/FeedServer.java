/*
 * Stand-in for the app's servers (the ISS two-line elements, the events feed, the video channel
 * list), which are not to be had: serves the plain data files in this folder over HTTP on this
 * machine, at http://localhost:8765/<file>. The app's URL settings (string resources) point here.
 * Start it alone with: java -cp target/classes feeds.FeedServer ; the start command and the tests
 * start it themselves.
 */
package feeds;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {
    public static final int PORT = 8765;
    private static HttpServer server;

    /** Starts the server once per process; one that already listens on the port is used as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        File root = new File(System.getProperty("feeds.dir", "stubs/feeds"));
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException alreadyServed) {
            return;
        }
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type",
                    name.endsWith(".json") ? "application/json"
                    : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                    : name.endsWith(".ts") ? "video/mp2t" : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Serving " + new File(System.getProperty("feeds.dir", "stubs/feeds")).getAbsolutePath()
                + " at http://localhost:" + PORT + "/");
    }
}
