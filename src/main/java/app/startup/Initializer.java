/*
 * create builds the component from a context, and dependencies lists the Initializer classes that
 * must be created before it.
 */
package app.startup;

import android.content.Context;

import java.util.List;

/**
 * A startup component that AppInitializer creates after the components it depends on.
 */
public interface Initializer {
    Object create(Context context);

    List<Class<?>> dependencies();
}
