/*
 * Tracks a listening socket and a cached thread pool for clients. handleClient labels each
 * accepted socket "host:port", posts a connected notice to the activity's UI thread, and submits a
 * new ClientHandler to the pool. stop clears running, closes the server socket and posts a stopped
 * notice to the UI thread.
 */
package socketserver;

import app.mesh.tasks.ServerEventRunnable;
import app.mesh.tasks.ServerStateRunnable;

import android.util.Log;

import com.fenrador.ParaLinkMesh.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SocketServer {
    public ClientEventListener listener;
    public ServerSocket serverSocket;
    /**
     * Cached pool: each live ClientHandler occupies one thread, and idle threads are reused.
     */
    public final ExecutorService clientExecutor = Executors.newCachedThreadPool();
    public volatile boolean running = false;
    public Thread serverThread;

    public final void stop() {
        this.running = false;
        if (this.serverSocket != null && !this.serverSocket.isClosed()) {
            try { this.serverSocket.close(); } catch (IOException e) {}
        }
        // Set to null even if close threw, so a second stop skips the close.
        this.serverSocket = null;
        if (this.listener != null) {
            MainActivity activity = (MainActivity) this.listener;
            Log.i("MainActivity", "Callback: Server successfully stopped.");
            activity.runOnUiThread(new ServerStateRunnable(activity, 1));
        }
        Log.d("ClientSocket-Server", "Server stopped.");
    }

    public final void handleClient(Socket clientSocket) {
        String clientId = clientSocket.getInetAddress().getHostAddress() + ":" + clientSocket.getPort();
        if (this.listener != null) {
            MainActivity activity = (MainActivity) this.listener;
            Log.i("MainActivity",
                    "Callback: Client connected: " + clientId + " from " + clientSocket.getInetAddress().getHostAddress());
            activity.runOnUiThread(new ServerEventRunnable(activity, clientId, 2));
        }
        Log.d("ClientSocket-Server", "Client connected: " + clientId);

        ClientHandler handler = new ClientHandler(clientSocket, clientId, this.listener);
        // Returns at once; the handler's read loop runs on a pool thread.
        clientExecutor.submit(handler);
    }
}
