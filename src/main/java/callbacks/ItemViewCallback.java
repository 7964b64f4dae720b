/*
 * Called with the mesh item view that was selected.
 */
package callbacks;

import com.fenrador.ParaLinkMesh.views.ParaLinkMeshItemView;

public interface ItemViewCallback {
    void onItemSelected(ParaLinkMeshItemView parentLinkMeshItemView);
}
