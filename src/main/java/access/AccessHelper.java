/*
 * Subclasses map a virtual view id to node info, report the node holding a given focus type, and
 * run an action with its arguments; context is fixed at construction.
 */
package access;

import android.content.Context;
import android.os.Bundle;

import accessibility.NodeInfoCompat;

/**
 * Answers accessibility requests for a view's virtual children; NodeProviderAdapter forwards to it.
 */
public abstract class AccessHelper {
    public final Context context;

    public AccessHelper(Context context) {
        this.context = context;
    }

    public abstract NodeInfoCompat createNodeInfo(int virtualViewId);

    public abstract NodeInfoCompat findFocus(int focusType);

    public abstract boolean performAction(int virtualViewId, int action, Bundle arguments);
}
