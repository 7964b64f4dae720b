/*
 * Runs from CompatActivity.onCreate after the registry has restored. Consuming the key removes
 * that bundle from the registry, so a second read gets null, and the returned bundle is discarded
 * here.
 */
package compat;

import android.content.Context;

import com.fenrador.ParaLinkMesh.MainActivity;

/**
 * Runs when the activity is created: takes back the state that ActivityStateProvider saved under
 * "androidx:appcompat".
 */
public class ContextListener {
    public final MainActivity activity;

    public ContextListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
        activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
    }
}
