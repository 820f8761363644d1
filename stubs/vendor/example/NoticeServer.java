/* Stand-in for the vendor.example notice server, which can't be had here: a small HTTP server on this
   machine that serves the files under a folder by their path, e.g. the new-version notice at
   /notification/new_version_ivd. The app's "remoteNotificationUrl" preference points the fetch at it.
   It also stands in for the post-page site (a post link such as /instagram.com/p/ABC answers its page). */
package vendor.example;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class NoticeServer {
    public final HttpServer server;

    /** Serves the files under root on a free port of localhost until stop(). */
    public NoticeServer(File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The URL of a path on this server, e.g. "/notification/new_version_ivd". */
    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the folder given as the argument until the process ends, and prints its address. */
    public static void main(String[] args) throws IOException {
        System.out.println(new NoticeServer(new File(args[0])).url("/"));
    }
}
