/*
 * Runs the real MainActivity end to end. A local HttpServer answers the app's version check, with
 * its URL passed through a system property. Client objects connect to the app's server on port
 * 8080 over loopback sockets, send a greeting line and then protocol lines. Socket threads post UI
 * changes to the main looper, so tests observe results through waitFor, which keeps pumping that
 * looper. Teardown closes every client and finishes the activity, which stops the server and frees
 * the port for the next test. LibraryPartsTest reuses the static tap and draw helpers.
 */
package com.fenrador.ParaLinkMesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrador.ParaLinkMesh.views.ParaLinkMeshItemView;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mesh.ItemViewHolder;
import socketserver.SocketServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as the program does and drives it through real sockets on port 8080.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started once for the whole class and stopped after the last test.
     */
    static HttpServer updateServer;
    /**
     * Volatile because the HTTP handler thread reads the answer while the test thread sets it
     * before each activity start.
     */
    static volatile String updateAnswer;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    final List<Client> clients = new ArrayList<>();

    @BeforeClass
    public static void startUpdateServer() throws IOException {
        // Port 0 picks a free port, and the URL built from it goes into the system property.
        updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body has the form "version**details". An answer matching the app's version, such as
        // "v1.0**same", leads straight to the server start, and a newer one such as "v2.0**Faster
        // sweep" shows the update dialog.
        updateServer.createContext("/version.php", exchange -> {
            byte[] body = updateAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        updateServer.start();
        // Must be set before any activity is built so the update check uses this URL.
        System.setProperty("paralinkmesh.updateUrl", "http://127.0.0.1:" + updateServer.getAddress().getPort() + "/version.php");
    }

    @AfterClass
    public static void stopUpdateServer() {
        updateServer.stop(0);
    }

    /** Starts the activity with an update server that answers the app's own version. */
    void start() {
        startWithUpdate("v1.0**same");
        // The server starts asynchronously after the update check, so tests wait until it is
        // running before connecting clients.
        waitFor(() -> activity.server != null && activity.server.running);
    }

    void startWithUpdate(String answer) {
        updateAnswer = answer;
        // setup() drives create, start and resume, so the update check and dialog begin here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() throws IOException {
        // Every Client adds itself to `clients`, so even sockets a test never stored in a variable
        // get closed.
        for (Client client : clients) {
            client.socket.close();
        }
        if (activity != null) {
            // Finishing stops the server, so port 8080 is free for the next test.
            activity.finish();
            controller.pause().stop().destroy();
        }
    }

    /**
     * Polls for up to ten seconds. Each round advances the main looper 50 ms, so posted UI updates
     * and delayed tasks run, then sleeps 20 ms of real time so socket threads can progress. The
     * assertion fails with "timed out" once the deadline passes.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A client device on a real socket. */
    final class Client {
        final Socket socket;
        final PrintWriter out;
        final BufferedReader in;
        /**
         * "host:port" as the server sees this socket, which is how slot() finds the client's
         * ItemViewHolder and how logged() matches log lines.
         */
        final String id;

        /**
         * The greeting decides the slot's mode: "SpecTracer" gives mode 1, and "SpiritTalkerLite"
         * in either of the casings used gives mode 2. A greeting the app does not recognise, such
         * as "WORD::hello", gets no slot.
         */
        Client(String type) throws IOException {
            socket = new Socket("127.0.0.1", 8080);
            socket.setSoTimeout(5000);
            // Auto-flush makes each println reach the app immediately.
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            id = "127.0.0.1:" + socket.getLocalPort();
            clients.add(this);
            out.println(type);
        }

        void send(String... lines) {
            for (String line : lines) {
                out.println(line);
            }
        }

        /** The next line from the app that is not a ping. */
        String next() throws IOException {
            String line;
            do {
                line = in.readLine();
            } while ("PING".equals(line));
            return line;
        }

        /**
         * Null while the client has no slot, either because none was free or because it has been
         * released.
         */
        ItemViewHolder slot() {
            for (ItemViewHolder slot : activity.clientSlots) {
                if (id.equals(slot.clientId)) {
                    return slot;
                }
            }
            return null;
        }

        /** Waits until the client's slot is shown and can send commands back; returns its view. */
        ParaLinkMeshItemView claimed() {
            // The handler is checked as well as visibility, so taps on the returned view can send
            // commands back to this client.
            waitFor(() -> slot() != null && slot().itemView.getVisibility() == View.VISIBLE && slot().clientHandler != null);
            return slot().itemView;
        }
    }

    /**
     * Down and up at the same instant and point, given in view pixels before any draw transform.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lays the view out at width x height and draws it, which sets the transform its hit boxes use. */
    static void draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Lines from one client are handled in order, so finding a later line in the log proves every
     * earlier line has been processed.
     */
    static boolean logged(Client client, String message) {
        return ShadowLog.getLogsForTag("MainActivityMessage").stream()
                .anyMatch(log -> log.msg.endsWith(client.id + ". Message: " + message));
    }

    /**
     * The last text given to the activity's TextToSpeech, read through its shadow.
     */
    String spoken() {
        return shadowOf(activity.tts).getLastSpokenText();
    }

    @Test
    public void startHidesTenSlotsChecksForUpdateThenStartsServer() throws IOException {
        start();
        assertEquals(10, activity.clientSlots.size());
        for (ItemViewHolder slot : activity.clientSlots) {
            assertEquals(View.GONE, slot.itemView.getVisibility());
            assertEquals(View.GONE, slot.linkedView.getVisibility());
        }
        Dialog checking = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Checking for updates...", shadowOf((AlertDialog) checking).getMessage().toString());
        waitFor(() -> !checking.isShowing());
        waitFor(() -> "Server started on port 8080".equals(ShadowToast.getTextOfLatestToast()));
        new Socket("127.0.0.1", 8080).close();
    }

    @Test
    public void updateDialogOffersDownloadOrStartsServer() throws IOException {
        startWithUpdate("v2.0**Faster sweep");
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Version v2.0 Now Available", shadowOf(update).getTitle().toString());
        assertEquals("Details:\nFaster sweep", shadowOf(update).getMessage().toString());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.updates.example/download", browser.getDataString());
        // Still null because pressing the positive button does not start the server.
        assertNull(activity.server);

        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.server != null && activity.server.running);
    }

    @Test
    public void clientsClaimSlotsInOrderAndAnEleventhGetsNone() throws IOException {
        start();
        List<Client> connected = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            Client client = new Client(i % 2 == 0 ? "SpecTracer" : "spirittalkerlite");
            if (i < 10) {
                client.claimed();
            }
            connected.add(client);
        }
        for (int i = 0; i < 10; i++) {
            ParaLinkMeshItemView view = activity.clientSlots.get(i).itemView;
            assertEquals(connected.get(i).id, view.clientID);
            assertEquals(i % 2 == 0 ? 1 : 2, view.mode);
        }
        // The tenth slot's view is the activity's meshItem2 field.
        assertSame(activity.meshItem2, connected.get(9).slot().itemView);
        // Lines are handled in order, so once PONG is logged the greeting has been handled.
        connected.get(10).send("PONG");
        waitFor(() -> logged(connected.get(10), "PONG"));
        assertNull(connected.get(10).slot());
    }

    @Test
    public void radarMessagesChangeWhatIsDrawn() throws IOException {
        start();
        Client client = new Client("SpecTracer");
        ParaLinkMeshItemView view = client.claimed();
        // Until a message sets it, the scale fits the default 800 cm onto the radar's 480 units.
        assertEquals(480f / 800, view.distanceScale, 0.0001f);

        client.send("MAX_DISTANCE=240::x");
        waitFor(() -> view.distanceScale == 2.0f);
        assertEquals(240, view.maxDistance);

        client.send("DATA::TEMP=41::MaxDistance=600::2::RADAR_MODE=2::BATTERY_LEVEL=50::IS_CHARGING=0");
        waitFor(() -> view.distanceScale == 0.8f);
        assertEquals(600, view.maxDistance);
        assertEquals("41", view.lunaTemp);
        assertEquals("2", view.pointSize);
        assertEquals(2, view.displayMode);
        assertEquals(50, view.batteryLevel);
        assertFalse(view.running);

        // SWEEPCOUNTER 0 to 3 picks readings array A to D, and POS is the index written. So sweep
        // 0 stores 300 at A[10] and sweep 3 stores 303 at D[13], while untouched entries such as
        // A[11] keep 65535.
        for (int sweep = 0; sweep < 4; sweep++) {
            client.send("ANIMATE::SWEEPCOUNTER=" + sweep + "::POS=" + (10 + sweep) + "::TEMP=45::DISTANCE=" + (300 + sweep)
                    + "::DISTANCE_THRESHOLD=20::DIRECTION=1::POINT_SIZE=3::RADAR_MODE=3::BATTERY_LEVEL=75::IS_CHARGING=1::MaxDistance=800");
        }
        // The last message is waited for, so every earlier one has been applied. needleAngle and
        // sliderValue hold the last POS (13) and the last DISTANCE (303), and calibrationCount
        // equals the last sweep counter, 3.
        waitFor(() -> view.readingsD[13] == 303);
        assertEquals(300, view.readingsA[10]);
        assertEquals(301, view.readingsB[11]);
        assertEquals(302, view.readingsC[12]);
        assertEquals(65535, view.readingsA[11]);
        assertTrue(view.running);
        assertEquals(3, view.calibrationCount);
        assertEquals(13, view.needleAngle);
        assertEquals("45", view.lunaTemp);
        assertEquals(303, view.sliderValue);
        assertEquals(20, view.threshold);
        assertEquals(1, view.dataMode);
        assertEquals("3", view.pointSize);
        assertEquals(3, view.displayMode);
        assertEquals(75, view.batteryLevel);
        assertEquals(800, view.maxDistance);
        assertEquals(0.6f, view.distanceScale, 0.0001f);
    }

    @Test
    public void wordMessagesShowSpeakAndKeepHistory() throws IOException {
        start();
        Client client = new Client("SpiritTalkerLite");
        ParaLinkMeshItemView view = client.claimed();

        client.send("WORD::hello");
        waitFor(() -> "hello".equals(spoken()));
        assertEquals("hello", view.questionText);

        client.send("REMOVE_WORD", "WORD::two", "REMOVE_WORD");
        waitFor(() -> view.optionLabels[0].equals("two") && view.questionText.isEmpty());
        assertEquals(Arrays.asList("two", "hello", "", "", "", "", ""), Arrays.asList(view.optionLabels));

        // SCANNER_Y sets the slider, BATTERY_LEVEL uses a "::" separator here, ANIMATE sets
        // running, and CLEAR empties all option labels.
        client.send("SCANNER_Y::200", "BATTERY_LEVEL::25", "ANIMATE", "CLEAR");
        waitFor(() -> Arrays.stream(view.optionLabels).allMatch(String::isEmpty));
        assertEquals(200, view.sliderValue);
        assertEquals(25, view.batteryLevel);
        assertTrue(view.running);

        client.send("YESNOSCREEN");
        waitFor(() -> view.mode == 3);
    }

    @Test
    public void yesNoMessagesHighlightSpeakAndSwitchLayout() throws IOException {
        start();
        Client client = new Client("SpiritTalkerLite");
        ParaLinkMeshItemView view = client.claimed();
        client.send("YESNOSCREEN");
        waitFor(() -> view.mode == 3);

        client.send("STARTYESNO", "ANSWERFOUND::NO", "ANSWERFOUND::PASS");
        waitFor(() -> "Pass".equals(spoken()));
        assertTrue(view.passHighlighted);
        assertTrue(view.noHighlighted);
        assertFalse(view.yesHighlighted);
        assertTrue(view.running);

        // CONTINUE clears every highlight.
        client.send("CONTINUE::");
        waitFor(() -> !view.passHighlighted);
        assertFalse(view.noHighlighted);

        // The blue level is forced to 30 and falling, so the jump to 150 and rising afterwards
        // comes from the ANSWERFOUND::YES and STOPYESNO pair.
        view.blueLevel = 30;
        view.blueRising = false;
        // After STOPYESNO, running is false and YES is no longer highlighted, although "Yes" was
        // still spoken.
        client.send("ANSWERFOUND::YES", "STOPYESNO");
        waitFor(() -> view.blueRising);
        assertFalse(view.running);
        assertFalse(view.yesHighlighted);
        assertEquals("Yes", spoken());
        assertEquals(150, view.blueLevel);
        assertTrue(view.blueRising);

        client.send("CHANGETOYESNOMAYBEPASS::");
        waitFor(() -> !view.yesNoOnly);
        // ANGLE is given in degrees and stored in radians: 90 becomes π/2.
        client.send("CHANGETOYESNO::", "ANGLE::90");
        waitFor(() -> view.yesNoOnly && view.startAngle > 1);
        assertEquals(Math.PI / 2, view.startAngle, 0.0001);

        // After STSCREEN the slot is back in mode 2, and yesNoOnly reads true again despite the
        // preceding switch to yes/no/maybe/pass.
        client.send("CHANGETOYESNOMAYBEPASS::", "STSCREEN");
        waitFor(() -> view.mode == 2 && view.yesNoOnly);
    }

    @Test
    public void buttonsSendTheirCommandsToTheClient() throws IOException {
        start();
        Client radar = new Client("SpecTracer");
        ParaLinkMeshItemView radarView = radar.claimed();
        draw(radarView, 960, 720);
        tap(radarView, 480, 670);
        assertEquals("STARTSTOP", radar.next());
        tap(radarView, 680, 670);
        assertEquals("MAX_DISTANCE", radar.next());
        tap(radarView, 280, 680);
        assertEquals("RADAR_MODE", radar.next());
        // In portrait a tap outside the buttons leaves the slot in the grid.
        tap(radarView, 100, 100);
        assertSame(activity.gridLayout, radarView.getParent());
        assertFalse(activity.fullscreen);

        Client words = new Client("SpiritTalkerLite");
        ParaLinkMeshItemView wordView = words.claimed();
        draw(wordView, 960, 720);
        tap(wordView, 480, 670);
        // On the words view the start/stop tap also sets running locally.
        assertEquals("STARTSTOP", words.next());
        assertTrue(wordView.running);

        words.send("YESNOSCREEN");
        waitFor(() -> wordView.mode == 3);
        draw(wordView, 960, 720);
        tap(wordView, 480, 670);
        assertEquals("STARTSTOPYESNO", words.next());
        // In mode 3 the corner button sends ONLYYESNO and also turns yesNoOnly off locally.
        tap(wordView, 860, 690);
        assertEquals("ONLYYESNO", words.next());
        assertFalse(wordView.yesNoOnly);
    }

    @Test
    @Config(qualifiers = "land")
    public void tapInLandscapeTogglesFullscreenAndBack() throws IOException {
        start();
        new Client("SpecTracer").claimed();
        ParaLinkMeshItemView view = new Client("SpecTracer").claimed();
        int index = activity.gridLayout.indexOfChild(view);
        assertEquals(4, index);

        // A tap outside the buttons moves the view into fullscreenContainer and hides the grid. A
        // second tap puts it back at the same grid index with width 0, shows the grid again, hides
        // the container and clears fullscreenItem.
        tap(view, 100, 100);
        assertSame(activity.fullscreenContainer, view.getParent());
        assertEquals(View.VISIBLE, activity.fullscreenContainer.getVisibility());
        assertEquals(View.GONE, activity.gridLayout.getVisibility());

        tap(view, 100, 100);
        assertSame(activity.gridLayout, view.getParent());
        assertEquals(index, activity.gridLayout.indexOfChild(view));
        assertEquals(0, view.getLayoutParams().width);
        assertEquals(View.VISIBLE, activity.gridLayout.getVisibility());
        assertEquals(View.GONE, activity.fullscreenContainer.getVisibility());
        assertNull(activity.fullscreenItem);
    }

    @Test
    public void exitOrClosedSocketFreesAndResetsTheSlot() throws IOException {
        start();
        Client first = new Client("SpecTracer");
        ParaLinkMeshItemView view = first.claimed();
        assertEquals("PING", first.in.readLine());
        first.send("ANIMATE::SWEEPCOUNTER=0::POS=5::TEMP=50::DISTANCE=200::DISTANCE_THRESHOLD=1::DIRECTION=0::POINT_SIZE=1::RADAR_MODE=1::BATTERY_LEVEL=75::IS_CHARGING=0::MaxDistance=400",
                "EXIT");
        waitFor(() -> view.getVisibility() == View.GONE);
        assertNull(first.slot());
        assertEquals("0", view.lunaTemp);
        assertEquals(65535, view.readingsA[5]);
        assertEquals(800, view.maxDistance);
        assertEquals(480f / 800, view.distanceScale, 0.0001f);
        assertEquals(700, view.sliderValue);
        assertEquals(0, view.needleAngle);
        assertEquals(View.GONE, activity.meshItemPlaceholder1.getVisibility());
        assertNull(first.next());

        // The next client reuses the freed view and takes mode 2 from its greeting. A plain socket
        // close frees the slot as EXIT does.
        Client second = new Client("SpiritTalkerLite");
        assertSame(view, second.claimed());
        assertEquals(2, view.mode);
        second.socket.close();
        waitFor(() -> view.getVisibility() == View.GONE && second.slot() == null);
    }

    @Test
    public void lifecycleHoldsWakeLockAndKeepsServerUntilFinished() throws IOException {
        start();
        assertTrue(activity.wakeLock.isHeld());
        controller.pause();
        assertFalse(activity.wakeLock.isHeld());
        controller.resume();
        assertTrue(activity.wakeLock.isHeld());

        SocketServer server = activity.server;
        controller.recreate();
        activity = controller.get();
        waitFor(() -> activity.server != null);
        assertSame(server, activity.server);
        waitFor(() -> "Server is already running on port 8080".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !activity.dialog.isShowing());

        activity.finish();
        controller.pause().stop().destroy();
        activity = null;
        assertFalse(server.running);
        assertNull(server.serverSocket);
        assertEquals("Server stopped.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedAndUnknownMessagesChangeOnlyWhatCameBefore() throws IOException {
        start();
        Client client = new Client("SpecTracer");
        ParaLinkMeshItemView view = client.claimed();

        client.send("DATA::TEMP=41::MaxDistance=600::2::RADAR_MODE=2::BATTERY_LEVEL=x::IS_CHARGING=0");
        waitFor(() -> view.pointSize.equals("2"));
        assertEquals(100, view.batteryLevel);
        assertEquals(1, view.displayMode);
        assertEquals("0", view.lunaTemp);

        // DISTANCE=far is not a number: temperature and needle still update, but the slider stays
        // 700 and A[10] stays 65535.
        client.send("ANIMATE::SWEEPCOUNTER=0::POS=10::TEMP=33::DISTANCE=far");
        waitFor(() -> view.lunaTemp.equals("33"));
        assertEquals(10, view.needleAngle);
        assertEquals(700, view.sliderValue);
        assertEquals(65535, view.readingsA[10]);

        // An unknown greeting gets no slot. Its MAX_DISTANCE never reaches the claimed view, and
        // slots 2 to 10 stay unclaimed.
        Client stranger = new Client("WORD::hello");
        stranger.send("MAX_DISTANCE=100", "PONG");
        waitFor(() -> logged(stranger, "PONG"));
        assertNull(stranger.slot());
        assertEquals(800, view.maxDistance);
        for (ItemViewHolder slot : activity.clientSlots.subList(1, 10)) {
            assertNull(slot.clientId);
        }
    }
}
