/*
 * Restores or updates UI state as a Runnable whose mode is fixed by the constructor used. The
 * holder-and-client-ID constructor sets mode 0, which makes the item view and its linked view
 * visible and gives the item view its client ID and type. The binder constructor sets mode 1,
 * which passes an index and a message to the binder's callback. All fields are shared between the
 * two modes, as their comments describe.
 */
package app.mesh.tasks;

import android.view.View;

import mesh.ItemViewHolder;
import profile.ItemBinder;

import java.io.Serializable;

public class ClientViewRunnable implements Runnable {

    // Item view holder in mode 0, item binder in mode 1
    public final Object viewHolder;
    // Client ID in mode 0, result data in mode 1
    public final Serializable data;
    // Selects the use case
    public final int mode;
    // Client type in mode 0, result code in mode 1
    public final int code;

    public ClientViewRunnable(ItemViewHolder viewHolder, String clientID, int clientType) {
        this.viewHolder = viewHolder;
        this.mode = 0;
        this.data = clientID;
        this.code = clientType;
    }

    public ClientViewRunnable(ItemBinder itemBinder, int clientIndex, Serializable message) {
        this.viewHolder = itemBinder;
        this.mode = 1;
        this.data = message;
        this.code = clientIndex;
    }

    @Override
    public void run() {
        // The constructors only set 0 or 1, so the default branch handles mode 1.
        switch(this.mode) {
            case 0:
                showItemView((ItemViewHolder) viewHolder, (String) data, code);
                break;
            default:
                deliverResult((ItemBinder) viewHolder, code, data);
                break;
        }
    }

    private void showItemView(ItemViewHolder viewHolder, String clientID, int clientType) {
        // Restore visibility
        viewHolder.itemView.setVisibility(View.VISIBLE);
        View cv = viewHolder.linkedView;
        if (cv != null) cv.setVisibility(View.VISIBLE);
        // The client ID and type are set after the views are made visible; a null linkedView is
        // skipped.
        viewHolder.itemView.setClientID(clientID);
        viewHolder.itemView.setType(clientType);
    }

    private void deliverResult(ItemBinder viewHolder, int clientIndex, Serializable message) {

        viewHolder.callback.onResult(clientIndex, message);
    }
}
