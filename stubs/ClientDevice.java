// Stand-in for a client device (a SpecTracer or SpiritTalkerLite sensor), which can't be had here.
// JDK only, run as: java stubs/ClientDevice.java TYPE [HOST [PORT]]   (default 127.0.0.1 8080)
// Connects, sends TYPE as its first line, then sends each line typed on standard input. Answers
// each PING with PONG and prints each line the app sends. End of input closes the connection.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClientDevice {
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/ClientDevice.java SpecTracer|SpiritTalkerLite [HOST [PORT]]");
            System.exit(2);
        }
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        Socket socket = new Socket(host, port);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        System.out.println("connected to " + host + ":" + port + " as " + socket.getLocalAddress().getHostAddress()
                + ":" + socket.getLocalPort());
        out.println(args[0]);

        Thread listener = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("app: " + line);
                    if (line.trim().equals("PING")) {
                        out.println("PONG");
                    }
                }
            } catch (IOException ignored) {
            }
            System.out.println("connection closed");
            System.exit(0);
        });
        listener.start();

        BufferedReader typed = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = typed.readLine()) != null; ) {
            out.println(line);
        }
        socket.close();
    }
}
