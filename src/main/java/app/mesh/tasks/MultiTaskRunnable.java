/*
 * Runs one of four small jobs chosen by the mode, using activeTask and param in the role that job
 * expects. Mode 0 attaches a client handler to an item view holder. Mode 1 schedules a profile
 * install on the main thread. Mode 2 runs a task and then releases a lock. Any other mode hands a
 * typeface to a callback.
 */
package app.mesh.tasks;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import font.TypefaceCallback;
import mesh.ItemViewHolder;
import lock.LockReleaser;
import profile.HandlerFactory;
import profile.ProfileInstallRunnable;
import socketserver.ClientHandler;

import java.util.Random;

public class MultiTaskRunnable implements Runnable {
    public final int mode;
    /**
     * Holder in mode 0, lock in mode 2 and typeface callback in the default mode; mode 1 does not
     * read it.
     */
    public final Object activeTask;
    /**
     * Client handler, context, task or typeface, depending on the mode.
     */
    public final Object param;

    public MultiTaskRunnable(Object activeTask, int mode, Object param) {
        this.mode = mode;
        this.activeTask = activeTask;
        this.param = param;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ((ItemViewHolder) activeTask).clientHandler = (ClientHandler) param;
                break;

            case 1:
                scheduleProfileInstall();
                break;

            case 2:
                runThenRelease((Runnable) param);
                break;

            default:
                deliverTypeface((Typeface) param);
        }
    }

    /**
     * Posts the profile installation to the main thread after a randomized delay.
     */
    private void scheduleProfileInstall() {
        Context context = (Context) param;
        // On P and newer the handler comes from HandlerFactory.createAsync, on older releases from
        // the plain constructor; both post to the main looper.
        Handler h =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? HandlerFactory.createAsync(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper());

        Random random = new Random();
        // Math.max(1000, 1) is 1000, so nextInt returns 0 to 999 and the delay falls between 5000
        // and 5999 ms.
        int delayInMs = 5000 + random.nextInt(Math.max(1000, 1));

        h.postDelayed(new ProfileInstallRunnable(context, 0),  delayInMs);
    }

    private void runThenRelease(Runnable task) {
        LockReleaser lock = (LockReleaser) activeTask;

        try {
            task.run();
        } finally {
            lock.release();
        }
    }

    private void deliverTypeface(Typeface font) {
        TypefaceCallback callback = (TypefaceCallback) activeTask;
        callback.onTypefaceLoaded(font);
    }

}
