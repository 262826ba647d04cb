// Stand-in for the internet speed-test servers the app's speed test measures against: ping, download, upload on loopback.
package speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class SpeedTestServer {

    public static HttpServer start(int port) throws IOException {
        // Binds to the loopback address only, so, unlike the internet servers it imitates, it
        // answers clients on the same machine alone.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ping", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/download", SpeedTestServer::download);
        server.createContext("/upload", SpeedTestServer::upload);
        server.start();
        return server;
    }

    private static void download(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        long left = Long.parseLong(query.substring(query.indexOf("bytes=") + 6).split("&")[0]);
        ex.sendResponseHeaders(200, left > 0 ? left : -1);
        byte[] chunk = new byte[64 * 1024];
        try (OutputStream out = ex.getResponseBody()) {
            while (left > 0) {
                int n = (int) Math.min(chunk.length, left);
                out.write(chunk, 0, n);
                left -= n;
            }
        }
    }

    private static void upload(HttpExchange ex) throws IOException {
        long count = 0;
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) != -1; ) {
                count += n;
            }
        }
        byte[] reply = Long.toString(count).getBytes(StandardCharsets.US_ASCII);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Speed test server on 127.0.0.1:" + port);
    }
}
