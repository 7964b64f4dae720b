package androidx.fragment.app;

import android.content.Context;
import android.os.Trace;
import android.util.TypedValue;

public final class v_2 {
    /**
     * Whether system tracing is on, so that trace sections are worth opening.
     */
    public static boolean F() {
        return Trace.isEnabled();
    }

    /**
     * The theme's boolean attribute attr, or defaultValue when the theme does not set it as a
     * boolean.
     */
    public static boolean U(Context context, int attr, boolean defaultValue) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)
                && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
            return typedValue.data != 0;
        }
        return defaultValue;
    }
}
