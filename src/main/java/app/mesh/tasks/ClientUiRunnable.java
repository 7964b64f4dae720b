/*
 * Clears or loads UI state depending on the mode passed in. Each instance carries three untyped
 * items and a mode, and run() casts the items to the types that mode expects. Mode 0 hides a mesh
 * item view and resets its fields to their starting values. Any other mode loads emoji font
 * metadata on a given executor and reports failure to a callback.
 */
package app.mesh.tasks;

import config.EmojiConfig;

import android.util.Log;
import android.view.View;

import access.AccessHelper;
import emoji.EmojiLoadCallback;
import emoji.FontRequestLoader;
import emoji.LoaderCallback;
import mesh.ItemViewHolder;

import com.fenrador.ParaLinkMesh.views.ParaLinkMeshItemView;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

public class ClientUiRunnable implements Runnable {
    /**
     * Picks the branch in run(). Only 0 is tested; every other value takes the emoji path.
     */
    public final int mode;
    /**
     * The three items must match the mode's types, or run() throws ClassCastException when it
     * casts them.
     */
    public final Object item1;
    public final Object item2;
    public final Object item3;

    public ClientUiRunnable(Object item1, Object item2, Object item3, int mode) {
        this.mode = mode;
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                resetItemView((String) item1, (String) item2, (ItemViewHolder) item3);
                break;
            default:
                loadEmojiMetadata((AccessHelper) item1, (EmojiLoadCallback) item2, (ThreadPoolExecutor) item3);
        }
    }

     private void resetItemView(String activeID, String clientID, ItemViewHolder preFilled) {

        try {
            Log.d("ClientSocket", activeID + " : Checking if visibility is not gone for " + clientID);
            ParaLinkMeshItemView view = preFilled.itemView;
            // Only a visible or invisible view is reset. A view that is already GONE is left as it
            // is, so a repeated call only logs.
            if (view.getVisibility() != View.GONE) {
                Log.d("ClientSocket", activeID + " : Nope, making gone for " + clientID);
                view.clearReadings();
                Arrays.fill(view.optionLabels, "");
                view.mmWave = false;
                view.lunaTemp = "0";
                // maxDistance must be set before the next line, which divides by it: 480 / 800
                // gives a distanceScale of 0.6.
                view.maxDistance = 800;
                view.distanceScale = 480f / view.maxDistance;
                view.calibrationCount = 0;
                view.needleAngle = 0;
                view.lastAngle = -1;
                view.delete = 0;
                view.sliderValue = 700;
                view.attached = false;
                view.setVisibility(View.GONE);
                // also hide the linked view, if any
                View cv = preFilled.linkedView;
                if (cv != null) cv.setVisibility(View.GONE);
            } else {
                Log.d("ClientSocket", activeID + " : Visibility already gone for " + clientID);
            }
        } catch (Exception e) {
            Log.e("ClientSocket", "Exception inside runOnUiThread: " + e.getMessage(), e);
        }
    }

    /**
     * Loads the emoji font metadata on the given executor.
     */
    private void loadEmojiMetadata(AccessHelper origin, EmojiLoadCallback callback, ThreadPoolExecutor threadPoolExecutor) {
        try {
            // A null config means no font provider, and the exception thrown next goes to the
            // catch below like any other failure.
            EmojiConfig config = EmojiLoadCallback.createConfig(
                    origin.context
            );
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }

            // The loader must be a FontRequestLoader. Otherwise ClassCastException is thrown and
            // handled by the catch below.
            FontRequestLoader fontLoader = (FontRequestLoader) config.loader;
            // The executor is written while holding the loader's lock.
            synchronized (fontLoader.lock) {
                // Set before load() is called, so the loader already holds this executor when
                // loading starts.
                fontLoader.executor = threadPoolExecutor;
            }

            // On success the executor is not shut down here; it goes to LoaderCallback together
            // with the callback.
            config.loader.load(new LoaderCallback(callback, threadPoolExecutor));
        } catch (Throwable t) {
            // Every failure, including the null config and a failed cast, reaches the callback,
            // and then the executor is shut down.
            callback.onFailed(t);
            threadPoolExecutor.shutdown();
        }
    }

}
