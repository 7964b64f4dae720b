/*
 * Applies a line height from a text appearance style whenever setTextAppearance is called. After
 * the superclass applies the appearance, and only while a boolean theme attribute resolves true
 * (true when unset), the style's attributes are read. The pixel size is taken from index 1, or
 * from index 2 if index 1 gives nothing. A size that resolves is set as the line height. The
 * static helper reads dimensions and follows theme attribute references.
 */
package app.textstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import res.StyleableAttrs;
import res.ThemeAttributes;
import widget.BaseTextView;

public final class LineHeightTextView extends BaseTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    // Returns the pixel size of the first attribute that resolves, following theme attribute references.
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... indexes) {
        TypedArray attrs;
        int dimensionPixelSize = -1;
        // The loop stops at the first non-negative size. For indexes 1 and 2, an absent index 1
        // gives -1 and index 2 is tried; if neither resolves, -1 is returned.
        for (int i = 0; i < indexes.length && dimensionPixelSize < 0; i++) {
            int index = indexes[i];
            TypedValue typedValue = new TypedValue();
            // TYPE_ATTRIBUTE is a theme reference, so it is resolved through the theme rather than
            // read as a dimension.
            if (!typedArray.getValue(index, typedValue) || typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
                dimensionPixelSize = typedArray.getDimensionPixelSize(index, -1);
            } else {
                // The referenced theme attribute is read through a one-element array, so the
                // result is at index 0, and that array is recycled right away.
                attrs = context.getTheme().obtainStyledAttributes(new int[] {typedValue.data});
                dimensionPixelSize = attrs.getDimensionPixelSize(0, -1);
                attrs.recycle();
            }
        }
        return dimensionPixelSize;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (ThemeAttributes.resolveBoolean(context, 2130904066, true)) {
            // The typed array is recycled right after use and before the line height is applied.
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(resId, StyleableAttrs.textAppearance);
            int resolveDimensionPixelSize = resolveDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            // A -1 result means neither index resolved, and the current line height is kept.
            if (resolveDimensionPixelSize >= 0) {
                setLineHeight(resolveDimensionPixelSize);
            }
        }
    }
}
