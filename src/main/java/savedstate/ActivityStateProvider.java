/*
 * Once registered under its key, saveState runs inside the controller's performSave and always
 * returns a new empty bundle, which ContextListener consumes on the next create.
 */
package savedstate;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import com.fenrador.ParaLinkMesh.MainActivity;

/**
 * The activity's own bundle under "androidx:appcompat". The activity keeps no state of its own
 * there (the server lives in the view model), so the bundle is empty.
 */
public class ActivityStateProvider implements SavedStateRegistry.SavedStateProvider {
    public final MainActivity activity;

    public ActivityStateProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Bundle saveState() {
        return new Bundle();
    }
}
