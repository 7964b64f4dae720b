/*
 * Shows a toast for a server state change: mode 0 reports that the server started, and any other
 * mode reports that it stopped.
 */
package app.mesh.tasks;

import com.fenrador.ParaLinkMesh.MainActivity;

public final class ServerStateRunnable implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public ServerStateRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // This text is fixed here and is not read from the server's real port.
                activity.showToast("Server started on port 8080");
                break;
            default:
                activity.showToast("Server stopped.");
                break;
        }
    }
}
