/*
 * Resolves through theme references, because the third argument is true, so an attribute that
 * points to another boolean attribute still yields that value.
 */
package res;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeAttributes {
    /**
     * The theme's boolean attribute attr, or defaultValue when the theme does not set it as a
     * boolean.
     */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)
                && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
            // Any nonzero data counts as true.
            return typedValue.data != 0;
        }
        return defaultValue;
    }
}
