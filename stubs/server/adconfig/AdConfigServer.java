// Stand-in for the ad-config server that com.renredex.ads.AdsService calls, whose address is not
// reachable here. Serves GET /config/<package> from <package>.json in its folder as JSON, and 404
// for a package it does not hold. Run: java stubs/server/adconfig/AdConfigServer.java [port] [folder]
package adconfig;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdConfigServer {

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config/", exchange -> {
            String packageName = exchange.getRequestURI().getPath().substring("/config/".length());
            Path file = folder.resolve(packageName + ".json");
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/server/adconfig");
        start(port, folder);
        System.out.println("Ad-config server on http://127.0.0.1:" + port + "/ serving " + folder);
    }
}
