/*
 * Only stores the callback given at construction; whoever holds the binder calls onResult.
 */
package profile;

import java.io.Serializable;

/**
 * Hands a result code and its data to a callback.
 */
public class ItemBinder {
    public interface Callback {
        void onResult(int code, Serializable data);
    }

    public final Callback callback;

    public ItemBinder(Callback callback) {
        this.callback = callback;
    }
}
