/*
 * Bridges a plain Activity to androidx. Each platform callback is forwarded as the matching
 * Lifecycle event. Saved state is restored in onCreate and written in onSaveInstanceState. The
 * ViewModelStore passes to the next instance through onRetainNonConfigurationInstance. Context
 * listeners run once in onCreate, after state is restored, so they can read restored bundles.
 */
package compat;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

import extras.ModelExtras;
import savedstate.StateRegistry;

import java.util.ArrayList;

/**
 * A plain Activity with a lifecycle, a saved-state registry and a view model store that survives
 * recreation, as androidx's view models need.
 */
public class CompatActivity extends Activity implements SavedStateRegistryOwner, ViewModelStoreOwner {
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public final StateController stateController = new StateController(this);
    /**
     * The list is read only in onCreate, so a listener added after onCreate has run is never
     * called.
     */
    public final ArrayList<ContextListener> contextListeners = new ArrayList<>();
    public SavedStateViewModelFactory defaultFactory;
    /**
     * Null until getViewModelStore first runs; after that, the same store is returned until the
     * activity is destroyed.
     */
    public ViewModelStore viewModelStore;

    /**
     * Holds androidx's saved-state controller and the registry that providers join.
     */
    public static final class StateController {
        public final SavedStateRegistryController controller;
        public final StateRegistry registry;

        public StateController(SavedStateRegistryOwner owner) {
            controller = SavedStateRegistryController.create(owner);
            registry = new StateRegistry(controller.getSavedStateRegistry());
        }
    }

    public void addContextListener(ContextListener listener) {
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restoring must come before the listeners below, because ContextListener consumes the
        // state saved under its key, and the registry refuses reads before restore.
        stateController.controller.performRestore(savedInstanceState);
        // The store of the instance before a recreation can be had only until this one resumes.
        getViewModelStore();
        for (ContextListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so the registry providers' bundles are added to the outState that the
        // platform has already filled.
        stateController.controller.performSave(outState);
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // A configuration change keeps the store for the next instance. Only a destroy without a
        // configuration change clears it, which calls onCleared on its view models.
        if (viewModelStore != null && !isChangingConfigurations()) {
            viewModelStore.clear();
        }
        super.onDestroy();
    }

    /**
     * Hands the store to the next instance across a configuration change.
     */
    @Override
    public final Object onRetainNonConfigurationInstance() {
        return getViewModelStore();
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (viewModelStore == null) {
            // Holds the object that the previous instance returned from
            // onRetainNonConfigurationInstance, or null on a fresh start. Any object that is not a
            // store is ignored, and a new store is made.
            Object last = getLastNonConfigurationInstance();
            viewModelStore = last instanceof ViewModelStore ? (ViewModelStore) last : new ViewModelStore();
        }
        return viewModelStore;
    }

    public ModelExtras getDefaultViewModelCreationExtras() {
        // Each call returns a new empty extras object, so nothing put into one reaches the next.
        return new ModelExtras();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        return stateController.controller.getSavedStateRegistry();
    }
}
