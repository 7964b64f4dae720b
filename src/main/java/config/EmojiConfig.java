package config;

import androidx.emoji2.text.h_2;

/**
 * Where the emoji font comes from.
 */
public class EmojiConfig {
    public final h_2 loader;

    public EmojiConfig(h_2 loader) {
        this.loader = loader;
    }
}
