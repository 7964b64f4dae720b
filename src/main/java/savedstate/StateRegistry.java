/*
 * A thin wrapper over androidx's registry. Registering a second provider under a key already in
 * use throws IllegalArgumentException, so each key is registered once per registry.
 */
package savedstate;

import androidx.savedstate.SavedStateRegistry;

/**
 * The activity's saved-state registry: each provider's bundle is saved under its key.
 */
public class StateRegistry {
    public final SavedStateRegistry registry;

    public StateRegistry(SavedStateRegistry registry) {
        this.registry = registry;
    }

    public void registerProvider(String key, SavedStateRegistry.SavedStateProvider provider) {
        registry.registerSavedStateProvider(key, provider);
    }
}
