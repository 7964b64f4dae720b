/*
 * Handles the update dialog's positive button by opening the download page in an app that can view
 * the URI.
 */
package app.mesh.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenrador.ParaLinkMesh.MainActivity;

public class VisitDownloadClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public VisitDownloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.updates.example/download"));
        // This method does not start the server, so choosing the download page skips the server
        // start.
        activity.startActivity(browserIntent);
    }
}
