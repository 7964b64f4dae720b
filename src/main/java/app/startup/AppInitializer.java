/*
 * Runs startup initializers listed in a Bundle and caches what each one creates, running its
 * dependencies first. discoverInitializers collects each key whose value matches a resource string
 * and whose class implements Initializer. It then calls initialize on each class with one shared
 * in-progress set. initialize builds the initializer by reflection, recurses into its dependencies
 * and stores the result in initialized, so a class reached twice is created once.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {
    public static final Object LOCK = new Object();
    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads, and
     * the second null test under LOCK stops two racing callers from each building one. Only the
     * first caller's Context is used.
     */
    public static volatile AppInitializer INSTANCE;

    public final Context context;
    public final HashSet discovered;
    public final HashMap initialized;

    public AppInitializer(Context context) {
        // Only the application context is kept, so the shared instance holds no reference to the
        // component that asked for it.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet();
        this.initialized = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new AppInitializer(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * hashSet holds the classes still being initialized on the current call chain, so meeting one
     * of them again means a dependency cycle.
     */
    public final Object initialize(Class cls, HashSet hashSet) {
        boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(cls.getSimpleName());
            }
            // Example: A depends on B and B depends on A. initialize(A) adds A and recurses into
            // B, which recurses into A and throws here; B's catch and then A's catch each wrap the
            // error.
            if (hashSet.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            if (this.initialized.containsKey(cls)) {
                return this.initialized.get(cls);
            }
            hashSet.add(cls);
            try {
                Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                List dependencies = initializer.dependencies();
                if (!dependencies.isEmpty()) {
                    for (Class dependency : (List<Class>) dependencies) {
                        if (!this.initialized.containsKey(dependency)) {
                            initialize(dependency, hashSet);
                        }
                    }
                }
                Object result = initializer.create(this.context);
                // The cycle test runs before the cache test, so the class must leave the
                // in-progress set once it is done or a later path reaching it would be reported as
                // a cycle.
                hashSet.remove(cls);
                this.initialized.put(cls, result);
                return result;
            } catch (Throwable th) {
                // Every failure, including a cycle found deeper in the chain, leaves here wrapped
                // in StartupException.
                throw new StartupException(th);
            }
        } finally {
            // The section is closed even when tracing was not enabled
            Trace.endSection();
        }
    }

    public final void discoverInitializers(Bundle bundle) {
        try {
            HashSet hashSet = new HashSet();
            String marker = this.context.getString(2131689499);
            // A null bundle discovers and initializes nothing.
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    String value = bundle.getString(key, null);
                    if (marker.equals(value)) {
                        Class<?> cls = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.discovered.add(cls);
                        }
                    }
                }
                // The scan is complete first, and classes already created by an earlier dependency
                // chain return from the cache.
                Iterator it = this.discovered.iterator();
                while (it.hasNext()) {
                    initialize((Class) it.next(), hashSet);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new StartupException(e);
        }
    }
}
