package station;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for a radio station's server, which can't be had here. It answers on 127.0.0.1 with the
 * files of its folder: a .pls and an .m3u playlist, an audio stream (stream.ogg), a SHOUTcast-style
 * status line (/7.html) and an HTML page; anything else is 404.
 * Start it by hand, from the project's folder: java stubs/station/StationServer.java [port, default 8157]
 */
public final class StationServer {
    public static final int PORT = 8157;

    private final HttpServer server;

    private StationServer(HttpServer server) {
        this.server = server;
    }

    public static StationServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            if (file.getName().isEmpty() || !file.isFile() || !file.getParentFile().equals(folder)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new StationServer(server);
    }

    static String contentType(String name) {
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".pls")) return "audio/x-scpls";
        if (name.endsWith(".m3u")) return "audio/x-mpegurl";
        return "text/html";
    }

    public void stop() {
        this.server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File folder = new File("stubs/station").getAbsoluteFile();
        start(port, folder);
        System.out.println("Station stand-in on http://127.0.0.1:" + port + "/ serving " + folder);
    }
}
