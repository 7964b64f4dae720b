/*
 * Serves one TCP client on its own thread. It reads newline-terminated text lines, passes each to
 * the listener (cast to MainActivity), records PONG replies, and stops on EXIT, end of stream, a
 * 10-second silent read or a socket error. While the client is connected, a single-thread
 * scheduler runs a BackgroundTask holding this handler every 2 seconds. sendMessage writes lines
 * from other threads, and closeConnection tears everything down. The running flag, the streams and
 * the scheduler are shared among the reader thread, the scheduler thread and outside callers.
 * Leaving run always goes through closeConnection in the finally block.
 */
package socketserver;

import background.BackgroundTask;

import android.util.Log;

import com.fenrador.ParaLinkMesh.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ClientHandler implements Runnable {
    public final String clientId;
    public BufferedReader in;
    public final ClientEventListener listener;
    public ScheduledExecutorService pingScheduler;
    public PrintWriter out;
    /**
     * Set true when run starts and false only in closeConnection. Volatile because the read loop
     * and sendMessage check it across threads.
     */
    public volatile boolean running = false;
    public final Socket socket;
    /**
     * Starts at construction time and is refreshed by the reader thread on each line containing
     * PONG.
     */
    public volatile long lastPongTime;

    public ClientHandler(Socket socket, String clientId, ClientEventListener listener) {
        this.lastPongTime = System.currentTimeMillis();
        this.socket = socket;
        this.clientId = clientId;
        this.listener = listener;
     }

    @Override
    public final void run() {
        // Set before the streams open, so a failure while opening is still logged below and then
        // closed in finally.
        this.running = true;
        try {
            // readLine blocks at most 10000 ms. A client silent that long raises
            // SocketTimeoutException and is disconnected.
            socket.setSoTimeout(10000); 
            // Autoflush is on, so println pushes each line out.
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            Log.d("ClientSocket", "Handler started for client: " + this.clientId);
            // Registered before any line is read, so messages can be sent to this id straight
            // away.
            if (this.listener != null) {
                ((MainActivity) this.listener).addClientSocket(this.clientId, this);
            }


            this.pingScheduler = Executors.newSingleThreadScheduledExecutor();
            BackgroundTask pingTask = new BackgroundTask(4, this);
            // First run immediately, then 2 seconds after each run ends. A slow run delays the
            // next one rather than overlapping it.
            this.pingScheduler.scheduleWithFixedDelay(pingTask, 0, 2, TimeUnit.SECONDS);

            String inputLine;
            while (this.running && !Thread.currentThread().isInterrupted()) {
                try {
                    // Null means the peer closed its end of the stream.
                    inputLine = in.readLine(); 
                    if (inputLine == null) {
                        Log.d("ClientSocket", "Client " + this.clientId + " closed the connection.");
                        break; 
                    }
                    Log.d("ClientSocket", "Received from " + this.clientId + ": " + inputLine);


                    // Every line, PONG and EXIT included, reaches the listener before the checks
                    // below.
                    if (this.listener != null) {
                        ((MainActivity) this.listener).handleClientMessage(this.clientId, inputLine);
                    }
                    // A trimmed, case-insensitive match of either name registers this handler
                    // again under the same id.
                    if ("SpecTracer".equalsIgnoreCase(inputLine.trim())) { 
                        if (this.listener != null) {
                            ((MainActivity) this.listener).addClientSocket(this.clientId, ClientHandler.this);
                        }
                    } else if ("SpiritTalkerLite".equalsIgnoreCase(inputLine.trim())) { 
                        if (this.listener != null) {
                            ((MainActivity) this.listener).addClientSocket(this.clientId, ClientHandler.this);
                        }
                    }

                    // A substring check that is case-sensitive: "PONG 5" counts, but "pong" does
                    // not. EXIT must be the whole trimmed line, in any case, and is only tested
                    // when the line has no PONG.
                    if (inputLine.trim().contains("PONG")) {
                        this.lastPongTime = System.currentTimeMillis();
                    } else if ("EXIT".equalsIgnoreCase(inputLine.trim())) {
                        Log.d("ClientSocket", "Client " + this.clientId + " requested EXIT.");
                        break; // Exit the loop and close connection
                    }


                } catch (SocketTimeoutException e) {
                    Log.e("ClientSocket", "SocketTimeoutException for client " + this.clientId + ": " + e.getMessage());
                    // A timed-out client is closed here and once more on the way out.
                    try {
                        closeConnection("Connection ended.");
                    } catch (Exception e1) {}
                    break;
                }
            }
        } catch (SocketException e) {
            // When closeConnection closed the socket from another thread, running is already
            // false, so the resulting exception is not logged.
            if (this.running) {
                Log.e("ClientSocket", "SocketException for client " + this.clientId + ": " + e.getMessage());
            }
        } catch (IOException e) {
            if (this.running) {
                Log.e("ClientSocket", "IOException for client " + this.clientId + ": " + e.getMessage());
            }
        } finally {
            try {
                closeConnection("Connection ended.");
            } catch (Exception e) {}
        }
    }

    /**
     * Any thread may call this. On failure it also closes the connection and stops the ping
     * scheduler.
     */
    public final void sendMessage(String message) {
        Log.d("ClientSocket", "Sending Message to " + this.clientId + ": " + message);
        // checkError also flushes. Sending stops once running is false or the stream has failed.
        // out is read once, as closeConnection may null it on another thread.
        PrintWriter out = this.out;
        // Once running is false the message is dropped and closeConnection runs again, reporting
        // another disconnect.
        if (out != null && !out.checkError() && this.running) {
            out.println(message);
            out.flush();
            Log.d("ClientSocket", "Sent to " + this.clientId + ": " + message);
        } else {
            Log.e("ClientSocket", "Could not send message to " + this.clientId + ". Output stream closed or error.");
            try {
                closeConnection("Error sending message.");
            } catch (Exception e) {}
            if (this.pingScheduler != null) {
                this.pingScheduler.shutdown();
                this.pingScheduler = null;
            }
        }
    }
    /**
     * Can be called more than once. Only the first call while running closes streams and removes
     * the mesh item, but every call reports onClientDisconnected. A timeout therefore reports it
     * twice and removes the item once. Calls from the reader and ping threads take turns.
     */
    public final synchronized void closeConnection(String event) {
        Log.d("ClientSocket", "Closing connection for client " + this.clientId + ". Reason: " + event);
        try {
            // Shuts the scheduler down on every call, including calls after the connection has
            // already closed.
            if (this.pingScheduler != null) {
                this.pingScheduler.shutdown();
                this.pingScheduler = null;
            }
        } catch (Exception e) {
            Log.d("ClientSocket", "Error removing scheduler for client " + this.clientId);

        }

        if (!this.running) {
            Log.d("ClientSocket", "Connection for client " + this.clientId + " already closed");
            Log.d("ClientSocket", "Disconnected for client " + this.clientId);
            if (this.listener != null) {
                Log.d("ClientSocket", "onClientDisconnected for client id " + this.clientId);
                try {
                    ((MainActivity) this.listener).onClientDisconnected(this.clientId, event);
                } catch (Exception e) {
                    Log.d("ClientSocket", "Error calling onclientdisconnected for client " + this.clientId);
                }
            } else {
                Log.d("ClientSocket", "event listener gone for client id " + this.clientId);
            }
            return;
        }
        // Cleared before the streams close, so the read loop and sendMessage stop. A reader
        // blocked in readLine then fails quietly.
        this.running = false; 
        try {
            if (this.out != null) {
                this.out.close();
            }
            if (this.in != null) {
                this.in.close();
            }
            // Closing the streams may already have closed the socket, hence the check.
            if (this.socket != null && !this.socket.isClosed()) {
                this.socket.close();
            }
        } catch (IOException e) {
            Log.e("ClientSocket", "Error while closing resources for client " + this.clientId + ": " + e.getMessage());
        } finally {

            // Nulled even when closing threw, so sendMessage falls into its error path afterwards.
            this.out = null;
            this.in = null;
            if (this.listener != null) {
                try {
                    ((MainActivity) this.listener).onClientDisconnected(this.clientId, event);
                } catch (Exception e) {
                    Log.d("ClientSocket", "Error calling onclientdisconnected for client " + this.clientId);                }
            } else {
                Log.d("ClientSocket", "(finally) event listener gone for client id " + this.clientId);
            }
            Log.d("ClientSocket", "Handler for client " + this.clientId + " finished.");
        }
        // Runs only on the first call, after onClientDisconnected has been reported.
        try {
            if (this.listener != null) {
                Log.d("ClientSocket", "Removing ParaLink Mesh View for client " + this.clientId);

                ((MainActivity) this.listener).onRemoveMeshItem(this.clientId);
            }

        } catch (Exception e) {
            Log.d("ClientSocket", "Error removing ParaLink Mesh view for client " + this.clientId);
        }
    }
}
