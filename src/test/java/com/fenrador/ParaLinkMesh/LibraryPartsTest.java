/*
 * Checks library pieces one at a time under Robolectric: startup initializer ordering, line-height
 * attribute lookup, accessibility action equality, the node-provider bridge, dropdown icon
 * visibility under touch exploration, the task runnables, the ping keep-alive over a real socket,
 * and the item view's hit boxes and temperature colours. JUnit builds a fresh instance for each
 * test, so the instance fields start empty. `created` is static and must be cleared by any test
 * that reads it. The anonymous AccessHelper answers only virtual view 1 and logs each
 * performAction into `calls`, which later assertions inspect.
 */
package com.fenrador.ParaLinkMesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import access.AccessHelper;
import accessibility.AccessibilityActionCompat;
import accessibility.NodeInfoCompat;
import accessibility.NodeProviderAdapter;
import accessibility.TouchExplorationListener;
import androidx.startup.StartupException;
import app.mesh.tasks.ClientUiRunnable;
import app.mesh.tasks.ClientViewRunnable;
import app.mesh.tasks.MultiTaskRunnable;
import app.startup.AppInitializer;
import app.startup.Initializer;
import app.textstyle.LineHeightTextView;
import background.BackgroundTask;
import callbacks.ItemViewCallback;
import com.fenrador.ParaLinkMesh.views.ParaLinkMeshItemView;
import dropdown.DropdownHolder;
import dropdown.HolderRef;
import emoji.EmojiLoadCallback;
import font.TypefaceCallback;
import lock.LockReleaser;
import profile.ItemBinder;
import res.StyleableAttrs;
import socketserver.ClientHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Static because Radio and Power reach AppInitializer only as classes and hold no reference to
     * the test instance; appended to in creation order so the test can check dependency ordering.
     */
    static final List<String> created = new ArrayList<>();
    final Context context = RuntimeEnvironment.getApplication();
    final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
    /**
     * Per-test log shared by the helper, lock, runnable, binder, message sender and click
     * listener, so each test asserts the exact sequence of side effects it caused.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * createNodeInfo returns the shared node only for virtual view 1 and null otherwise, which
     * lets the adapter test cover both the forwarded and the null path. performAction records
     * "id/action/value of k" and calls getString on the arguments, so it needs a non-null Bundle.
     */
    final AccessHelper helper = new AccessHelper(context) {
        @Override
        public NodeInfoCompat createNodeInfo(int virtualViewId) {
            return virtualViewId == 1 ? new NodeInfoCompat(node) : null;
        }

        @Override
        public NodeInfoCompat findFocus(int focusType) {
            return new NodeInfoCompat(node);
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            calls.add(virtualViewId + "/" + action + "/" + arguments.getString("k"));
            return true;
        }
    };

    /**
     * Radio depends on Power, so discovering Radio alone must create Power first.
     */
    public static class Radio implements Initializer {
        public Object create(Context context) {
            created.add("Radio");
            return new Object();
        }

        public List<Class<?>> dependencies() {
            return Collections.singletonList(Power.class);
        }
    }

    public static class Power implements Initializer {
        public Object create(Context context) {
            created.add("Power");
            return "power";
        }

        public List<Class<?>> dependencies() {
            return Collections.emptyList();
        }
    }

    /**
     * Left and Right name each other as dependencies, forming the two-step cycle that initialize
     * must refuse.
     */
    public static class Left implements Initializer {
        public Object create(Context context) {
            return "left";
        }

        public List<Class<?>> dependencies() {
            return Collections.singletonList(Right.class);
        }
    }

    public static class Right implements Initializer {
        public Object create(Context context) {
            return "right";
        }

        public List<Class<?>> dependencies() {
            return Collections.singletonList(Left.class);
        }
    }

    @Test
    public void appInitializerRunsDependenciesFirstCachesAndRefusesCycles() {
        created.clear();
        AppInitializer initializer = new AppInitializer(context);
        Bundle metadata = new Bundle();
        metadata.putString(Radio.class.getName(), "androidx.startup");
        metadata.putString(Left.class.getName(), "not a startup entry");
        initializer.discoverInitializers(metadata);
        assertEquals(Arrays.asList("Power", "Radio"), created);

        // A second initialize of Radio returns the instance cached in `initialized`, and `created`
        // stays at two entries, so neither create method ran again.
        Object radio = initializer.initialized.get(Radio.class);
        assertSame(radio, initializer.initialize(Radio.class, new HashSet()));
        assertEquals(2, created.size());

        // The cycle error can arrive wrapped, so the loop walks getCause to the innermost
        // throwable before checking its message.
        StartupException failure = assertThrows(StartupException.class, () -> initializer.initialize(Left.class, new HashSet()));
        Throwable cause = failure;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage().contains("Cycle detected"));
    }

    /**
     * Builds a text-appearance TypedArray in which the platform lineHeight, the app lineHeight, or
     * both are set; null leaves that attribute out. Values may be plain sizes such as "30px" or
     * theme references.
     */
    TypedArray textAppearance(String platformLineHeight, String appLineHeight) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        if (platformLineHeight != null) {
            builder.addAttribute(android.R.attr.lineHeight, platformLineHeight);
        }
        if (appLineHeight != null) {
            builder.addAttribute(R.attr.lineHeight, appLineHeight);
        }
        AttributeSet attributes = builder.build();
        return context.obtainStyledAttributes(attributes, StyleableAttrs.textAppearance);
    }

    @Test
    public void lineHeightComesFromTheFirstAttributeThatResolves() {
        assertEquals(30, LineHeightTextView.resolveDimensionPixelSize(context, textAppearance(null, "30px"), 1, 2));
        assertEquals(12, LineHeightTextView.resolveDimensionPixelSize(context, textAppearance("12px", "30px"), 1, 2));
        // The expected value is read straight from the theme. Asserting it is positive keeps the
        // comparison from passing trivially as -1 against -1.
        TypedArray themed = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.listPreferredItemHeightSmall});
        int fromTheme = themed.getDimensionPixelSize(0, -1);
        assertTrue(fromTheme > 0);
        assertEquals(fromTheme, LineHeightTextView.resolveDimensionPixelSize(context,
                textAppearance("?android:attr/listPreferredItemHeightSmall", "30px"), 1, 2));
        assertEquals(-1, LineHeightTextView.resolveDimensionPixelSize(context, textAppearance(null, null), 1, 2));
    }

    @Test
    public void accessibilityActionsCompareByActionAndNameThemselves() {
        assertEquals(16, AccessibilityActionCompat.ACTION_CLICK.getId());
        assertEquals(AccessibilityActionCompat.ACTION_CLICK, new AccessibilityActionCompat(16));
        assertEquals(AccessibilityActionCompat.ACTION_CLICK.hashCode(), new AccessibilityActionCompat(16).hashCode());
        assertNotEquals(AccessibilityActionCompat.ACTION_CLICK, AccessibilityActionCompat.ACTION_DISMISS);
        assertEquals("AccessibilityActionCompat: ACTION_CLICK", AccessibilityActionCompat.ACTION_CLICK.toString());
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_UP", AccessibilityActionCompat.ACTION_SCROLL_UP.toString());
        assertEquals("AccessibilityActionCompat: Custom", new AccessibilityActionCompat(null, 0x7f0a0001, "Custom", null, null).toString());
        assertEquals("AccessibilityActionCompat: ACTION_UNKNOWN", new AccessibilityActionCompat(0x7f0a0002).toString());
    }

    @Test
    public void nodeProviderAdapterForwardsToTheHelper() {
        NodeProviderAdapter adapter = new NodeProviderAdapter(helper);
        assertSame(node, adapter.createAccessibilityNodeInfo(1));
        assertNull(adapter.createAccessibilityNodeInfo(2));
        assertSame(node, adapter.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        assertNull(adapter.findAccessibilityNodeInfosByText("x", 1));
        Bundle arguments = new Bundle();
        arguments.putString("k", "v");
        assertTrue(adapter.performAction(3, 16, arguments));
        assertEquals(Collections.singletonList("3/16/v"), calls);
    }

    @Test
    public void touchExplorationHidesTheIconOfANonEditableDropdown() {
        AutoCompleteTextView text = new AutoCompleteTextView(context);
        text.setInputType(InputType.TYPE_NULL);
        View icon = new View(context);
        TouchExplorationListener listener = new TouchExplorationListener(new HolderRef(new DropdownHolder(text, icon)));
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, icon.getImportantForAccessibility());
        listener.onTouchExplorationStateChanged(false);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, icon.getImportantForAccessibility());

        text.setInputType(InputType.TYPE_CLASS_TEXT);
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, icon.getImportantForAccessibility());
    }

    @Test
    public void multiTaskRunnableSchedulesProfileRunsUnderLockAndHandsOnTypeface() {
        new MultiTaskRunnable(null, 1, context).run();
        // The delay is the scheduled uptime minus the current uptime, so it must fall in [5000,
        // 6000) ms.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue("delay " + delay, delay >= 5000 && delay < 6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        LockReleaser lock = () -> calls.add("released");
        new MultiTaskRunnable(lock, 2, (Runnable) () -> calls.add("ran")).run();
        assertThrows(IllegalStateException.class, () -> new MultiTaskRunnable(lock, 2, (Runnable) () -> {
            throw new IllegalStateException("task failed");
        }).run());
        assertEquals(Arrays.asList("ran", "released", "released"), calls);

        Typeface[] loaded = new Typeface[1];
        new MultiTaskRunnable((TypefaceCallback) typeface -> loaded[0] = typeface, 3, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, loaded[0]);
    }

    @Test
    public void clientViewRunnableDeliversResultToBinder() {
        // The binder's listener receives the code and the payload exactly as given to the
        // runnable.
        new ClientViewRunnable(new ItemBinder((code, data) -> calls.add(code + ":" + data)), 7, "payload").run();
        assertEquals(Collections.singletonList("7:payload"), calls);
    }

    @Test
    public void emojiLoadWithoutFontProviderFailsAndShutsExecutorDown() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        Throwable[] failure = new Throwable[1];
        EmojiLoadCallback callback = new EmojiLoadCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                calls.add("loaded");
            }

            @Override
            public void onFailed(Throwable throwable) {
                failure[0] = throwable;
            }
        };
        new ClientUiRunnable(helper, callback, executor, 1).run();
        assertEquals("EmojiCompat font provider not available on this device.", failure[0].getMessage());
        assertTrue(executor.isShutdown());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void pingKeepsAnsweringClientAndClosesSilentOne() throws Exception {
        try (ServerSocket listening = new ServerSocket(0);
             Socket device = new Socket("127.0.0.1", listening.getLocalPort())) {
            // The five-second read timeout makes a missing line fail the test instead of blocking
            // it forever.
            device.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(device.getInputStream()));
            ClientHandler handler = new ClientHandler(listening.accept(), "device", null);
            new Thread(handler).start();
            // Starting the handler thread sends a first PING at once.
            assertEquals("PING", in.readLine());

            // BackgroundTask with code 4 pings again while the last PONG is recent enough.
            new BackgroundTask(4, handler).run();
            assertEquals("PING", in.readLine());

            // Moving lastPongTime 10001 ms into the past pushes it beyond the ten-second silence
            // limit, so the next check stops the handler.
            handler.lastPongTime = System.currentTimeMillis() - 10001;
            new BackgroundTask(4, handler).run();
            assertFalse(handler.running);
            // A closed handler sends nothing more.
            handler.sendMessage("STARTSTOP");
            // readLine returns null because the handler closed its end of the socket.
            assertNull(in.readLine());
        }
    }

    @Test
    public void itemViewHitBoxesFollowTheDrawTransformAndTemperatureTiersColour() {
        ParaLinkMeshItemView view = new ParaLinkMeshItemView(context, null);
        view.setMessageSender((clientId, command) -> calls.add(command));
        view.setOnClickListener((ItemViewCallback) clicked -> calls.add("click"));
        // 1920 x 1080 fits the 960 x 720 frame at scale 1.5, centred 240 px from the left.
        MainActivityTest.draw(view, 1920, 1080);
        // Frame point (480, 670) is the start/stop button; mapped through the transform it becomes
        // screen (960, 1005). The raw tap at (480, 670) maps back to frame (160, about 446.7),
        // misses every button and reaches the click listener.
        MainActivityTest.tap(view, 240 + 480 * 1.5f, 670 * 1.5f);
        MainActivityTest.tap(view, 480, 670);
        assertEquals(Arrays.asList("STARTSTOP", "click"), calls);

        Paint[] temperaturePaint = new Paint[1];
        // Canvas subclass that records the Paint used for the "<lunaTemp>C" label, so each draw
        // shows which colour tier the temperature picked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals(view.lunaTemp + "C")) {
                    temperaturePaint[0] = paint;
                }
                super.drawText(text, x, y, paint);
            }
        };
        // Three readings cover three tiers: 60 draws brown, 57 orange and 54 with the ordinary
        // small-label paint.
        view.lunaTemp = "60";
        view.draw(canvas);
        assertSame(view.brownPaint, temperaturePaint[0]);
        view.lunaTemp = "57";
        view.draw(canvas);
        assertSame(view.orangePaint, temperaturePaint[0]);
        view.lunaTemp = "54";
        view.draw(canvas);
        assertSame(view.smallLabelPaint, temperaturePaint[0]);
    }
}
