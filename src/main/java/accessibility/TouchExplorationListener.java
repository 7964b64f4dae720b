/*
 * Listens for touch exploration being switched on or off and, for a non-editable
 * AutoCompleteTextView, changes whether the dropdown's icon view is important for accessibility.
 * equals and hashCode depend only on the HolderRef, so two listeners built over the same ref are
 * interchangeable.
 */
package accessibility;

import dropdown.DropdownHolder;
import dropdown.HolderRef;
import widget.ViewUtils;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    /**
     * Its value is cast to DropdownHolder on every event, so the holder current at that moment is
     * used.
     */
    public final HolderRef delegate;

    public TouchExplorationListener(HolderRef holderRef) {
        this.delegate = holderRef;
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean enabled) {
        AutoCompleteTextView autoCompleteTextView;
        DropdownHolder dropdownHolder = (DropdownHolder) this.delegate.value;
        autoCompleteTextView = dropdownHolder.autoCompleteTextView;
        // With no text view, or an editable one, the icon is left untouched.
        if (autoCompleteTextView == null || ViewUtils.isEditable(autoCompleteTextView)) {
            return;
        }
        // While touch exploration is on, the icon is hidden from accessibility; otherwise it is
        // exposed.
        dropdownHolder.iconView.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TouchExplorationListener) {
            return this.delegate.equals(((TouchExplorationListener) obj).delegate);
        }
        return false;
    }

    public final int hashCode() {
        return this.delegate.hashCode();
    }
}
