package com.fenrador.ParaLinkMesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.PrintWriter;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        // Nothing listens here, so the update check fails fast and the server starts.
        System.setProperty("paralinkmesh.updateUrl", "http://127.0.0.1:9/version.php");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.server != null && activity.server.running);
    }

    @After
    public void finish() {
        // Finishing stops the server, so port 8080 is free for the next test.
        activity.finish();
        controller.pause().stop().destroy();
    }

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

    @Test
    public void specTracerClientClaimsTheFirstSlot() throws Exception {
        waitFor(() -> "Server started on port 8080".equals(ShadowToast.getTextOfLatestToast()));
        try (Socket socket = new Socket("127.0.0.1", 8080)) {
            new PrintWriter(socket.getOutputStream(), true).println("SpecTracer");
            String id = "127.0.0.1:" + socket.getLocalPort();
            waitFor(() -> activity.meshItem1.getVisibility() == View.VISIBLE);
            assertEquals(1, activity.meshItem1.mode);
            assertEquals(id, activity.meshItem1.clientID);
        }
    }
}
