/*
 * Posted to the UI thread to do one of two screen actions, chosen by mode, both through the
 * VersionCheckTask's activity.
 */
package ui;

import android.app.AlertDialog;

import app.mesh.tasks.VersionCheckTask;

public class ServerLogRunnable implements Runnable {
    public final int mode;
    public final VersionCheckTask task;

    public ServerLogRunnable(int mode, VersionCheckTask task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        // Mode 1 shows the dialog that the version check dismisses when it is done. Any other mode
        // tells that the server already runs.
        switch (mode) {
            case 1:
                // The dialog is kept on the activity so the version check can dismiss it later. It
                // is built on task.ownerActivity and is not cancelable, so the back key and taps
                // outside leave it open.
                task.activity.dialog = new AlertDialog.Builder(task.ownerActivity)
                        .setTitle("ParaLink Mesh")
                        .setMessage("Checking for updates...")
                        .setCancelable(false)
                        .create();
                task.activity.dialog.show();
                break;
            default:
                task.activity.showToast("Server is already running on port 8080");
        }
    }
}
