/*
 * One runnable type for profile-install jobs chosen by mode; only mode 0 does any work, and any
 * other mode returns at once.
 */
package profile;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

public class ProfileInstallRunnable implements Runnable {
    public final Context context;
    public final int mode;

    public ProfileInstallRunnable(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Mode 0 writes the app's baseline profile for the runtime to compile ahead of time.
        if (mode == 0) {
            ProfileInstaller.writeProfile(context);
        }
    }
}
