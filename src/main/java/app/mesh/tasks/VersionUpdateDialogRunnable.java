/*
 * Builds and shows the update-available dialog on ownerActivity. The title includes the server
 * version and the body the server details. Cancel starts the server through NegativeClickListener,
 * and the positive button opens the download page.
 */
package app.mesh.tasks;

import android.app.AlertDialog;

import com.fenrador.ParaLinkMesh.MainActivity;

public class VersionUpdateDialogRunnable implements  Runnable {

    public final MainActivity activity;
    public final MainActivity ownerActivity;
    public final String version;
    public final String details;

    public VersionUpdateDialogRunnable(MainActivity activity, MainActivity ownerActivity, String version, String details) {
        this.activity = activity;
        this.ownerActivity = ownerActivity;
        this.version = version;
        this.details = details;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        // The dialog is cancelable, and no cancel listener is set, so closing it with back runs
        // neither button listener.
        builder.setTitle("Update Version " + version + " Now Available").setMessage("Details:\n" + details).setCancelable(true)
                .setNegativeButton("Cancel", new NegativeClickListener(activity, ownerActivity))
                .setPositiveButton("Visit Download Page", new VisitDownloadClickListener(ownerActivity));
        builder.create().show();
    }
}
