/*
 * get reads the backing map of CreationExtras directly and returns null for an absent key; the
 * cast is unchecked.
 */
package extras;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Creation extras for view models; ViewModelProvider copies their entries into its own.
 */
public class ModelExtras extends CreationExtras {
    @Override
    public <T> T get(CreationExtras.Key<T> key) {
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
