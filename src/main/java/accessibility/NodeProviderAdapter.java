/*
 * Adapts the platform AccessibilityNodeProvider interface to an AccessHelper. Node creation, focus
 * lookup and action calls are forwarded to the helper, and any NodeInfoCompat it returns is
 * unwrapped to the platform node. A null from the helper becomes null for the framework. Text
 * search returns null.
 */
package accessibility;

import access.AccessHelper;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public class NodeProviderAdapter extends AccessibilityNodeProvider {
    /**
     * Receives every forwarded call; fixed at construction.
     */
    public final AccessHelper mHelper;

    public NodeProviderAdapter(AccessHelper accessHelper) {
        this.mHelper = accessHelper;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // Null here means the helper has no node for this virtual id.
        NodeInfoCompat createNodeInfo = this.mHelper.createNodeInfo(virtualViewId);
        if (createNodeInfo == null) {
            return null;
        }
        return createNodeInfo.nodeInfo;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        this.mHelper.getClass();
        return null;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final AccessibilityNodeInfo findFocus(int focusType) {
        // Null when the helper reports nothing holding this focus type.
        NodeInfoCompat findFocus = this.mHelper.findFocus(focusType);
        if (findFocus == null) {
            return null;
        }
        return findFocus.nodeInfo;
    }

    @Override // android.view.accessibility.AccessibilityNodeProvider
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // The helper's result is returned unchanged, so true reports the action as handled.
        return this.mHelper.performAction(virtualViewId, action, arguments);
    }
}
