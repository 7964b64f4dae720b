/*
 * Pairs a dropdown text view with its end icon. Both fields are public and can be replaced after
 * construction.
 */
package dropdown;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * A dropdown's text view and its end icon.
 */
public class DropdownHolder {
    public AutoCompleteTextView autoCompleteTextView;
    public View iconView;

    public DropdownHolder(AutoCompleteTextView autoCompleteTextView, View iconView) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.iconView = iconView;
    }
}
