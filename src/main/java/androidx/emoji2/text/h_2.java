package androidx.emoji2.text;

/**
 * Loads the emoji font and reports to the given callback.
 */
public interface h_2 {
    void x(j_2 callback);
}
