/*
 * Example: a dropdown whose inputType is none gives TYPE_NULL (0) and returns false; any text
 * input type returns true.
 */
package widget;

import android.text.InputType;
import android.widget.AutoCompleteTextView;

public final class ViewUtils {
    /**
     * A text view that takes typed input; an input type of none makes it a plain dropdown.
     */
    public static boolean isEditable(AutoCompleteTextView autoCompleteTextView) {
        return autoCompleteTextView.getInputType() != InputType.TYPE_NULL;
    }
}
