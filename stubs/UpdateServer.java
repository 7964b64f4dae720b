// Stand-in for the app's update server (https://api.updates.example/version.php), which can't be
// reached here. JDK only, run as: java stubs/UpdateServer.java PORT VERSION DETAILS
// Serves GET /version.php on 127.0.0.1:PORT with "VERSION**DETAILS", as the app's version check reads.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java stubs/UpdateServer.java PORT VERSION DETAILS");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        byte[] answer = (args[1] + "**" + args[2]).getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path);
            if (!path.equals("/version.php")) {
                reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            } else if (!exchange.getRequestMethod().equals("GET")) {
                reply(exchange, 405, "GET only".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, answer);
            }
        });
        server.start();
        System.out.println("Update server stand-in on http://127.0.0.1:" + port + "/version.php answers "
                + new String(answer, StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
