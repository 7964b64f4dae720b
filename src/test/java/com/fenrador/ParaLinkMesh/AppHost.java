/*
 * Turns one JUnit test into an interactive session: main runs the test class, and run starts the
 * activity and loops. Each tick advances the main looper 50 ms, draws, reports new outputs and
 * carries out at most one command. A daemon thread reads stdin lines into a queue, so the
 * Robolectric main thread never blocks on input, and the end of input becomes quit. The seen
 * counters persist across ticks, so each toast, dialog and spoken line prints once.
 */
package com.fenrador.ParaLinkMesh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import mesh.ItemViewHolder;

/**
 * The app's host for a person: runs MainActivity under Robolectric on a landscape tablet screen,
 * draws its window every tick as a display would, prints what the app shows and says, and takes
 * commands from standard input (see README). Not a test: started from main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AppHost {
    /**
     * After a rotate, the new activity is reached only through controller.get(), so the activity
     * must be fetched again on each use, as handle does.
     */
    ActivityController<MainActivity> controller;
    /**
     * Reused between ticks and reallocated only when the window size changes, as after a rotation.
     */
    Bitmap screen;
    /**
     * Counts of items already printed; report resumes each list from these indexes.
     */
    int toastsSeen, dialogsSeen, spokenSeen;
    /**
     * The activity's TextToSpeech at the last report; a different one resets spokenSeen to 0.
     */
    TextToSpeech ttsSeen;

    public static void main(String[] args) {
        // Real pixels (for shot) need NATIVE graphics, whose native library exists on x86_64 only.
        String arch = System.getProperty("os.arch");
        // An explicit robolectric.graphicsMode property is left alone; on other architectures the
        // default mode stays, and shot refuses to run.
        if (System.getProperty("robolectric.graphicsMode") == null && (arch.equals("amd64") || arch.equals("x86_64"))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // Running through JUnitCore gives the Robolectric runner its sandbox and Config; each
        // failure trace is printed, and the exit status is 1.
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to standard output, alongside the HOST lines.
        ShadowLog.stream = System.out;
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                // Lines are trimmed, so a blank line becomes an empty command, which the loop
                // skips.
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            // End of input, or a read error, queues quit, so the session winds the activity down
            // instead of waiting forever.
            commands.add("quit");
        }, "host-stdin");
        // A daemon thread cannot hold the JVM open while it is blocked in readLine.
        reader.setDaemon(true);
        reader.start();

        // setup drives create, start, postCreate, resume and visible, so the window exists before
        // the first draw.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("HOST: started; commands: tap X Y | slots | rotate | press positive | press negative | shot FILE | quit");
        boolean running = true;
        while (running) {
            // Advances the paused main looper's clock by 50 ms and runs what has become due, so
            // posted and delayed UI work goes on between commands.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
            report();
            // poll returns as soon as a line arrives; otherwise an idle tick takes about 50 ms of
            // wall time plus the work above, while the app's clock moves 50 ms.
            String command = commands.poll(50, TimeUnit.MILLISECONDS);
            if (command != null && !command.isEmpty()) {
                // Splits on runs of whitespace: tap 100 200 gives three words. A missing argument
                // throws ArrayIndexOutOfBoundsException, which ends the test.
                running = handle(command.split("\\s+"));
            }
        }
    }

    /**
     * Returns false only for quit, which stops the loop.
     */
    boolean handle(String[] words) throws Exception {
        MainActivity activity = controller.get();
        switch (words[0]) {
            case "tap":
                // Coordinates are decor-view pixels; at mdpi, one dp is one pixel.
                tap(activity.getWindow().getDecorView(), Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "slots":
                for (ItemViewHolder slot : activity.clientSlots) {
                    View view = slot.itemView;
                    // isShown also requires every ancestor to be visible and the view to be
                    // attached, so hidden slots are skipped.
                    if (view.isShown()) {
                        int[] at = new int[2];
                        view.getLocationInWindow(at);
                        // Prints the view's resource entry name, the client id (null for a free
                        // slot), and the position and size from the last layout.
                        System.out.println("HOST: slot " + activity.getResources().getResourceEntryName(view.getId())
                                + " client " + slot.clientId + " mode " + slot.itemView.mode + " at " + at[0] + "," + at[1]
                                + " size " + view.getWidth() + "x" + view.getHeight());
                    }
                }
                break;
            case "rotate":
                boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // The leading plus applies only the orientation qualifier on top of the current
                // configuration instead of replacing it.
                RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
                // recreate destroys and rebuilds the activity as a configuration change does,
                // passing the retained view model store and the saved state to the new instance.
                controller.recreate();
                System.out.println("HOST: rotated to " + (landscape ? "portrait" : "landscape"));
                break;
            case "press":
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the newest dialog is considered; any word other than positive presses the
                // negative button.
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    ((AlertDialog) dialog).getButton(words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                } else {
                    System.out.println("HOST: no dialog on screen");
                }
                break;
            case "shot":
                // Checked at run time, because main leaves the default mode on other architectures
                // or when the property is already set.
                if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
                    System.out.println("HOST: shot needs NATIVE graphics, which runs on x86_64 Linux only");
                } else {
                    try (OutputStream out = new FileOutputStream(words[1])) {
                        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("HOST: wrote " + words[1]);
                }
                break;
            case "quit":
                // finish marks the activity as finishing before the controller walks it through
                // pause, stop and destroy. The final idle and report flush work and output posted
                // during teardown.
                activity.finish();
                controller.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
                report();
                return false;
            default:
                System.out.println("HOST: unknown command " + words[0]);
        }
        return true;
    }

    /**
     * Both events share one location and a downTime of now, with ACTION_UP 50 ms later, so views
     * read them as a short tap, not a long press.
     */
    static void tap(View window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        // Recycling returns the events to the MotionEvent pool, so they must not be used
        // afterwards.
        down.recycle();
        up.recycle();
    }

    /** Draws the activity's window, so the views lay out their buttons as a display shows them. */
    void draw() {
        View window = controller.get().getWindow().getDecorView();
        // Before the first layout the decor view has zero size, and a zero-size bitmap cannot be
        // created, so that tick draws nothing.
        if (window.getWidth() == 0 || window.getHeight() == 0) {
            return;
        }
        if (screen == null || screen.getWidth() != window.getWidth() || screen.getHeight() != window.getHeight()) {
            screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Runs every view's onDraw into the bitmap that shot writes out.
        window.draw(new Canvas(screen));
    }

    /** Prints each toast, dialog, spoken text and started activity that is new since the last tick. */
    void report() {
        Application application = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(application).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast text is read by reflection from the ShadowToast's private text field.
            System.out.println("HOST: toast \"" + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text") + "\"");
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            // Other Dialog types are counted as seen but not printed.
            if (dialog instanceof AlertDialog) {
                System.out.println("HOST: dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\": \""
                        + shadowOf((AlertDialog) dialog).getMessage() + "\"");
            }
        }
        TextToSpeech tts = controller.get().tts;
        // A recreated activity can bring a new TextToSpeech whose spoken list starts empty, so
        // counting restarts from 0.
        if (tts != ttsSeen) {
            ttsSeen = tts;
            spokenSeen = 0;
        }
        if (tts != null) {
            List<String> spoken = shadowOf(tts).getSpokenTextList();
            for (; spokenSeen < spoken.size(); spokenSeen++) {
                System.out.println("HOST: speaks \"" + spoken.get(spokenSeen) + "\"");
            }
        }
        // getNextStartedActivity removes each intent as it returns it, so this loop drains the
        // queue and each start prints once.
        for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
            System.out.println("HOST: starts activity " + intent.getAction() + " " + intent.getData());
        }
    }
}
