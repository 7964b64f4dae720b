/*
 * Handles the Cancel button of the update dialog by dismissing the dialog and starting the server
 * on a new thread with VersionCheckTask mode 1.
 */
package app.mesh.tasks;

import android.content.DialogInterface;

import com.fenrador.ParaLinkMesh.MainActivity;

public class NegativeClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final MainActivity ownerActivity;

    public NegativeClickListener(MainActivity activity, MainActivity ownerActivity) {
        this.activity = activity;
        this.ownerActivity = ownerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A new thread runs the server start, so none of it runs on the thread that called
        // onClick.
        new Thread(
                new VersionCheckTask(activity, ownerActivity, 1)
        ).start();
    }
}
