/*
 * Runs on the UI thread as a liveness probe: mode 0 writes a debug log line, and any other mode
 * returns without doing anything.
 */
package app.mesh.tasks;

import android.util.Log;

public class UiHealthCheckRunnable implements Runnable {
    public final int mode;

    public UiHealthCheckRunnable(int mode) {
        this.mode = mode;
    }


    @Override
    public void run() {
        switch (mode) {
            case 0:
                logHeartbeat();
                break;
            default:
                doNothing();
        }
    }

    private void logHeartbeat() {
        Log.d("UI_HEALTH", "✅ UI thread is alive and processing.");
    }

    private void doNothing() {
        return;
    }
}
