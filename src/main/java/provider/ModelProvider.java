/*
 * Passes the store, factory and extras straight to ViewModelProvider, which looks up or creates
 * view models in that store.
 */
package provider;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import extras.ModelExtras;

public class ModelProvider extends ViewModelProvider {
    public ModelProvider(ViewModelStore store, ViewModelProvider.Factory factory, ModelExtras extras) {
        super(store, factory, extras);
    }
}
