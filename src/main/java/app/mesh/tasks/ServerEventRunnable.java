/*
 * Shows a toast for a server event, with the message added after a label chosen by the mode.
 */
package app.mesh.tasks;

import com.fenrador.ParaLinkMesh.MainActivity;

public final class ServerEventRunnable implements Runnable {

    public final String message;
    public final MainActivity activity;
    public final int mode;

    public ServerEventRunnable(MainActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Mode 0 is a server error and mode 1 a client disconnect. Any other value is shown as a
        // client connect.
        switch (mode) {
            case 0:
                activity.showToast("Server Error: " + message);
                break;
            case 1:
                activity.showToast("Client disconnected: " + message);
                break;
            default:
                activity.showToast("Client connected: " + message);
                break;
        }
    }
}
