/*
 * A single Runnable that does one of two jobs, chosen by mode: a keep-alive check on one client,
 * or the server's accept loop. activeTask is cast to ClientHandler or SocketServer to match the
 * mode, so a mismatched pair throws ClassCastException when the task runs. The accept loop fills
 * in the server's socket and running flag, tells the activity on its UI thread, and then blocks,
 * handing each connection to the server.
 */
package background;

import android.util.Log;

import app.mesh.tasks.ServerStateRunnable;

import com.fenrador.ParaLinkMesh.MainActivity;

import socketserver.ClientHandler;
import socketserver.SocketServer;

import java.io.IOException;
import java.net.ServerSocket;

public class BackgroundTask implements Runnable {
    public final int mode;
    public final Object activeTask;

    public BackgroundTask(int mode, Object activeTask) {
        this.mode = mode;
        this.activeTask = activeTask;
    }

    @Override
    public void run() {
        // Mode 4 pings one client, and every other mode runs the server's accept loop.
        switch (mode) {
            case 4:
                pingClient((ClientHandler) activeTask);
                break;
            default:
                acceptClients((SocketServer) activeTask);
        }
    }

    /**
     * Runs every 2 s. A client whose last PONG is older than the 10 s read timeout is closed;
     * otherwise it is sent PING.
     */
    private void pingClient(ClientHandler handler) {
        // Example: with the last PONG at t=0 and now at t=10001, 10001 > 10000, so the client is
        // closed; at exactly 10000 it is still pinged.
        if (System.currentTimeMillis() - handler.lastPongTime > 10000) {
            handler.closeConnection("No PONG received.");
        } else {
            handler.sendMessage("PING");
        }
    }

    /**
     * Listens on port 8080 and hands each accepted socket to the server until it is stopped.
     */
    private void acceptClients(SocketServer server) {
        try {
            server.serverSocket = new ServerSocket(8080);
            server.running = true;
            Log.d("ClientSocket-Server", "Server started on port 8080");
            MainActivity activity = (MainActivity) server.listener;
            if (activity != null) {
                // UI changes must run on the main thread, while this loop runs on whatever thread
                // executes the task.
                activity.runOnUiThread(new ServerStateRunnable(activity, 0));
            }
            while (server.running) {
                // accept blocks until a client connects, and the next accept waits until
                // handleClient returns.
                server.handleClient(server.serverSocket.accept());
            }
        } catch (IOException e) {
            // Closing the socket to stop the server also ends accept(); that is not an error.
            if (server.running && server.listener != null) {
                ((MainActivity) server.listener).onServerError("Server error: " + e.getMessage(), e);
            }
        }
    }
}
