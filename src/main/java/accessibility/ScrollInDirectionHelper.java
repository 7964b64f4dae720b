/*
 * Callers must first check that the device runs API 34 or above, because older devices lack this
 * field.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public final class ScrollInDirectionHelper {
    /**
     * The platform's scroll-in-direction action (API 34 and above).
     */
    public static AccessibilityNodeInfo.AccessibilityAction getAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }
}
