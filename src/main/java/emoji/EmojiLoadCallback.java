/*
 * Decides where the emoji font comes from and defines the two outcomes a load can have.
 * createConfig asks the package manager for content providers that answer the emoji-font load
 * intent and takes the first one installed as a system app. LoaderCallback then forwards the
 * fetched Typeface, or the failure, to a subclass.
 */
package emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.provider.FontRequest;

import config.EmojiConfig;

/**
 * Receives the emoji font, or why it could not be had.
 */
public abstract class EmojiLoadCallback {

    /**
     * A config that fetches the font from the device's system emoji font provider, or null where
     * the device has none.
     */
    public static EmojiConfig createConfig(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            // Only system apps qualify, so a provider from an ordinarily installed app is never
            // chosen.
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // The query string names the font to the provider. When several system providers
                // exist, the order returned by queryIntentContentProviders decides which one is
                // used.
                FontRequest request = new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font");
                return new EmojiConfig(new FontRequestLoader(context, request));
            }
        }
        return null;
    }

    public abstract void onLoaded(Typeface typeface);

    public abstract void onFailed(Throwable throwable);
}
