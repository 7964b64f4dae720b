/*
 * Only holds the loader chosen by EmojiLoadCallback.createConfig; the field never changes after
 * construction.
 */
package config;

import emoji.MetadataLoader;

/**
 * Where the emoji font comes from.
 */
public class EmojiConfig {
    public final MetadataLoader loader;

    public EmojiConfig(MetadataLoader loader) {
        this.loader = loader;
    }
}
