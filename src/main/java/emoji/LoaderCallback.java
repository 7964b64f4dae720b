/*
 * Each outcome shuts the executor down in finally, so it stops even when the callback throws.
 * Shutdown lets queued tasks finish but accepts no new ones, so the executor takes no work after
 * the first outcome.
 */
package emoji;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Hands the loader's result on to the callback, then shuts the loading executor down.
 */
public class LoaderCallback {
    public final EmojiLoadCallback callback;
    public final ThreadPoolExecutor executor;

    public LoaderCallback(EmojiLoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onLoaded(Typeface typeface) {
        try {
            callback.onLoaded(typeface);
        } finally {
            executor.shutdown();
        }
    }

    public void onFailed(Throwable throwable) {
        try {
            callback.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
