/*
 * The view fields are fixed for the slot's life, while clientId and clientHandler change as
 * clients take and leave it. MessageSenderTask reads clientHandler when it runs, not when it is
 * created.
 */
package mesh;

import android.view.View;

import com.fenrador.ParaLinkMesh.views.ParaLinkMeshItemView;

import socketserver.ClientHandler;

/**
 * One client slot: the item view, the view shown and hidden with it, and the client that holds the
 * slot. clientId is null while the slot is free.
 */
public class ItemViewHolder {
    public final ParaLinkMeshItemView itemView;
    public final View linkedView;
    public String clientId;
    public ClientHandler clientHandler;

    public ItemViewHolder(ParaLinkMeshItemView itemView, View linkedView) {
        this.itemView = itemView;
        this.linkedView = linkedView;
    }
}
