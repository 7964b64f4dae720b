package H;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewTags {
    /**
     * Values kept per view without keeping the view alive.
     */
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();
}
