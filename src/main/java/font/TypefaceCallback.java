/*
 * A single-method interface, so a lambda can implement it.
 */
package font;

import android.graphics.Typeface;

/**
 * Receives a loaded font.
 */
public interface TypefaceCallback {
    void onTypefaceLoaded(Typeface typeface);
}
