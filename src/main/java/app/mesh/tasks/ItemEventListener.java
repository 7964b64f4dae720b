/*
 * Handles mesh item events for MainActivity, taking both a string-pair callback and an
 * item-selection callback. A string pair is forwarded to activity.sendMessage. A selected item
 * view is logged by ID and passed to MainActivity.toggleFullscreen. The mode is kept and switched
 * on, but every branch in both methods does the same work.
 */
package app.mesh.tasks;

import android.util.Log;

import callbacks.ItemViewCallback;

import com.fenrador.ParaLinkMesh.MainActivity;
import com.fenrador.ParaLinkMesh.views.ParaLinkMeshItemView;

public final class ItemEventListener implements
        callbacks.StringCallback,
        ItemViewCallback
{

    public final MainActivity activity;
    /**
     * Switched on in both methods, but no value changes the outcome.
     */
    public final int mode;

    public ItemEventListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void handle(String activeID, String clientID) {
        // Modes 2, 4 and every other value all forward the same two IDs to sendMessage.
        switch (this.mode) {
            case 2:
                activity.sendMessage(activeID, clientID);
                break;
            case 4:
                activity.sendMessage(activeID, clientID);
                break;
            default:
                activity.sendMessage(activeID, clientID);
        }

    }

    @Override
    public void onItemSelected(ParaLinkMeshItemView selectedView) {
        // Modes 1, 3, 5 and every other value all log the view ID and toggle fullscreen for the
        // selected view.
        switch (this.mode) {
            case 1:
                Log.d("ParaLink Mesh Item", "ParaLink Mesh Item clicked: " + selectedView.getId());
                MainActivity.toggleFullscreen(activity, selectedView);
                break;
            case 3:
                Log.d("ParaLink Mesh Item", "ParaLink Mesh Item clicked: " + selectedView.getId());
                MainActivity.toggleFullscreen(activity, selectedView);
                break;
            case 5:
                Log.d("ParaLink Mesh Item", "ParaLink Mesh Item clicked: " + selectedView.getId());
                MainActivity.toggleFullscreen(activity, selectedView);
                break;
            default:
                Log.d("ParaLink Mesh Item", "ParaLink Mesh Item clicked: " + selectedView.getId());
                MainActivity.toggleFullscreen(activity, selectedView);

        }
    }
}
