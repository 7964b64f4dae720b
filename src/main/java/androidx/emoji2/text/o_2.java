package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

/**
 * Fetches the emoji font from the device's font provider on executor f (written under lock d).
 */
public class o_2 implements h_2 {
    public final Object d = new Object();
    public Executor f;
    public final Context context;
    public final FontRequest request;

    public o_2(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void x(final j_2 callback) {
        Executor executor;
        synchronized (d) {
            executor = f;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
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
