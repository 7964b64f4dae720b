/*
 * Sets UK English on the activity's text-to-speech engine once the engine reports that it is
 * ready, and logs when that fails.
 */
package app.mesh.tasks;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.fenrador.ParaLinkMesh.MainActivity;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // activity.tts must already be assigned when onInit is called; only a SUCCESS status
            // gets this far.
            int result = activity.tts.setLanguage(Locale.UK);
            // The missing-data and not-supported results are logged only, and the engine is left
            // as setLanguage left it.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Language not supported");
            }
        } else {
            Log.e("TTS", "Init failed");
        }
    }
}
