/*
 * FontRequestLoader reports either outcome on its executor, not on the caller's thread.
 */
package emoji;

/**
 * Loads the emoji font and reports to the given callback.
 */
public interface MetadataLoader {
    void load(LoaderCallback callback);
}
