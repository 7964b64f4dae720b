/*
 * load reads the executor under the lock, then, on that executor, fetches the font through
 * FontsContract and builds a Typeface. It reports the result, or any throwable, to the
 * LoaderCallback. The executor must be non-null when load is called, or execute throws
 * NullPointerException on the caller's thread.
 */
package emoji;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

/**
 * Fetches the emoji font from the device's font provider on its executor, which is set under lock.
 */
public class FontRequestLoader implements MetadataLoader {
    public final Object lock = new Object();
    public Executor executor;
    public final Context context;
    public final FontRequest request;

    public FontRequestLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void load(final LoaderCallback callback) {
        Executor executor;
        synchronized (lock) {
            // Copying under the lock means the task uses a single executor even if the field is
            // swapped during the call.
            executor = this.executor;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
                    // Throwing inside the try sends a bad status, or an OK status with no fonts,
                    // to onFailed with the status in the message, the same path as errors from
                    // fetchFonts.
                    if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK || result.getFonts().length == 0) {
                        throw new RuntimeException("Emoji font not fetched, status " + result.getStatusCode());
                    }
                    Typeface typeface = FontsContract.buildTypeface(context, null, result.getFonts());
                    callback.onLoaded(typeface);
                } catch (Throwable t) {
                    callback.onFailed(t);
                }
            }
        });
    }
}
