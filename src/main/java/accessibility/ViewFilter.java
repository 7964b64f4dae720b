/*
 * Tests whether a view matches; AccessibilityActionCompat stores one per action.
 */
package accessibility;

import android.view.View;

public interface ViewFilter {
    boolean matches(View view);
}
