/*
 * A TypedArray built from this array has letterSpacing at index 0; any added attribute must keep
 * the sort and shifts the indices after it.
 */
package res;

import com.fenrador.ParaLinkMesh.R;

public final class StyleableAttrs {
    /**
     * Attributes read from a text appearance, sorted ascending as obtainStyledAttributes needs:
     * 1 is the platform line height, 2 the app's.
     */
    public static final int[] textAppearance = {
            android.R.attr.letterSpacing,
            android.R.attr.lineHeight,
            R.attr.lineHeight
    };
}
