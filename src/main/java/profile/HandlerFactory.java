/*
 * Callers must check for API 28 first; older devices lack Handler.createAsync and throw
 * NoSuchMethodError.
 */
package profile;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {
    /**
     * A handler whose messages are not held back by sync barriers (API 28 and above).
     */
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
