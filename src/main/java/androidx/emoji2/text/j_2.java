package androidx.emoji2.text;

import android.graphics.Typeface;

import emoji.EmojiLoadCallback;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Hands the loader's result on to the callback, then shuts the loading executor down.
 */
public class j_2 {
    public final EmojiLoadCallback callback;
    public final ThreadPoolExecutor executor;

    public j_2(EmojiLoadCallback callback, ThreadPoolExecutor executor) {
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
