/*
 * Hosts a grid of ten item views and drives them from client messages, keeping each view paired
 * with a placeholder in clientSlots. A client announces itself with one of two type strings, and
 * showMeshItem then claims the first free slot for its id. Later messages from that id are parsed
 * by handleClientMessage according to the view's mode and written into the view's fields before it
 * is redrawn. removeClient frees a slot again, and sendMessage and addClientSocket find a slot by
 * client id. The lifecycle methods keep the screen awake and, when the activity is finishing, shut
 * the socket server down.
 */
package com.fenrador.ParaLinkMesh;

import messaging.MessageSenderTask;

import app.mesh.tasks.ClientUiRunnable;
import app.mesh.tasks.ClientViewRunnable;
import app.mesh.tasks.ItemEventListener;
import app.mesh.tasks.MultiTaskRunnable;
import app.mesh.tasks.ServerEventRunnable;
import app.mesh.tasks.TtsInitListener;
import app.mesh.tasks.UiHealthCheckRunnable;
import app.mesh.tasks.VersionCheckTask;

import callbacks.SpeakerCallback;

import socketserver.ClientEventListener;
import socketserver.ClientHandler;
import socketserver.SocketServer;

import model.MainViewModel;

import savedstate.ActivityStateProvider;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrador.ParaLinkMesh.views.ParaLinkMeshItemView;

import compat.CompatActivity;
import compat.ContextListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends CompatActivity implements ClientEventListener, SpeakerCallback {

    public static final int initialState = 0;

    public GridLayout gridLayout;
    public FrameLayout fullscreenContainer;
    public ParaLinkMeshItemView meshItem1, meshItem2, meshItem3, meshItem4, meshItem5, meshItem6, meshItem7, meshItem8, meshItem9, meshItem10;
    public View meshItemPlaceholder1, meshItemPlaceholder2, meshItemPlaceholder3, meshItemPlaceholder4, meshItemPlaceholder5, meshItemPlaceholder6, meshItemPlaceholder7, meshItemPlaceholder8, meshItemPlaceholder9, meshItemPlaceholder10;

    public MainViewModel sessionStore;
    public AlertDialog dialog;
    public SocketServer server;
    public TextToSpeech tts;
    public PowerManager.WakeLock wakeLock;
    public String versionName = null;

    /**
     * Slot order decides which view a new client gets: item 1, then items 3 to 10, with item 2
     * last. A slot counts as free while its clientId is null.
     */
    public final ArrayList<mesh.ItemViewHolder> clientSlots = new ArrayList<>();

    /**
     * fullscreen, fullscreenItem and savedIndex change together: when fullscreen is false,
     * fullscreenItem is null and savedIndex is -1.
     */
    public boolean fullscreen = false;
    public ParaLinkMeshItemView fullscreenItem = null;
    public int savedIndex = -1;

    public MainActivity() {
        super();
        this.stateController.registry.registerProvider("androidx:appcompat", new ActivityStateProvider(this));
        addContextListener(new ContextListener(this));
    }

    /**
     * Does nothing outside landscape. Otherwise one call moves the given view out of the grid into
     * fullscreenContainer. The next call puts the saved fullscreenItem back, whichever view is
     * passed that time.
     */
    public static void toggleFullscreen(MainActivity activity, ParaLinkMeshItemView paraLinkMeshItemView) {
        int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        if (!activity.fullscreen) {
            // Save current index and remove view from grid
            ViewGroup parent = (ViewGroup) paraLinkMeshItemView.getParent();
            // The index is kept so the view goes back to the same grid cell; a view at child 3 is
            // added back at position 3, and the others keep their order.
            activity.savedIndex = parent.indexOfChild(paraLinkMeshItemView);
            parent.removeView(paraLinkMeshItemView);

            // Set full screen view
            paraLinkMeshItemView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            activity.fullscreenContainer.addView(paraLinkMeshItemView);
            activity.fullscreenContainer.setVisibility(View.VISIBLE);
            activity.gridLayout.setVisibility(View.GONE);
            activity.fullscreen = true;
            activity.fullscreenItem = paraLinkMeshItemView;
        } else {
            // Restore to original place in grid
            activity.fullscreenContainer.removeView(activity.fullscreenItem);
            // Width and height 0 with weight 1 on the row and the column make the grid share space
            // evenly. The restored view then takes one even cell instead of keeping the
            // MATCH_PARENT params it had while it filled the screen.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = 0;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            activity.fullscreenItem.setLayoutParams(params);
            activity.gridLayout.addView(activity.fullscreenItem, activity.savedIndex);
            activity.fullscreenContainer.setVisibility(View.GONE);
            activity.gridLayout.setVisibility(View.VISIBLE);

            activity.fullscreen = false;
            activity.fullscreenItem = null;
            activity.savedIndex = -1;
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, which would otherwise
        // find nothing.
        setContentView(R.layout.sensor_monitor);

        // These flags keep the display on and let the activity show over the lock screen and wake
        // the screen.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        // Acquire WakeLock
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired with no timeout. onPause releases it and onResume takes it again, so it is held
        // only while the activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                , "ParaLinkMesh::WakeLock");

        wakeLock.acquire();

        gridLayout = findViewById(R.id.gridLayout);
        fullscreenContainer = findViewById(R.id.fullscreen_container);

        // A missing panel is skipped instead of failing.
        LinearLayout legendContainerLeft = findViewById(R.id.legend_container_left);
        if (legendContainerLeft != null) {
            legendContainerLeft.setVisibility(View.GONE);
        }

        LinearLayout rightSidebar = findViewById(R.id.right_sidebar);
        if (rightSidebar != null) {
            rightSidebar.setVisibility(View.GONE);
        }

        // Initialize UI Elements
        meshItem1 = findViewById(R.id.genericmeshItem1);
        meshItem3 = findViewById(R.id.genericmeshItem3);
        meshItem4 = findViewById(R.id.genericmeshItem4);
        meshItem5 = findViewById(R.id.genericmeshItem5);
        meshItem6 = findViewById(R.id.genericmeshItem6);
        meshItem7 = findViewById(R.id.genericmeshItem7);
        meshItem8 = findViewById(R.id.genericmeshItem8);
        meshItem9 = findViewById(R.id.genericmeshItem9);
        meshItem10 = findViewById(R.id.genericmeshItem10);

        meshItem2 = findViewById(R.id.genericmeshItem2);
        meshItemPlaceholder1 = findViewById(R.id.genericmeshItemPlaceholder1);
        meshItemPlaceholder3 = findViewById(R.id.genericmeshItemPlaceholder3);
        meshItemPlaceholder4 = findViewById(R.id.genericmeshItemPlaceholder4);
        meshItemPlaceholder5 = findViewById(R.id.genericmeshItemPlaceholder5);
        meshItemPlaceholder6 = findViewById(R.id.genericmeshItemPlaceholder6);
        meshItemPlaceholder7 = findViewById(R.id.genericmeshItemPlaceholder7);
        meshItemPlaceholder8 = findViewById(R.id.genericmeshItemPlaceholder8);
        meshItemPlaceholder9 = findViewById(R.id.genericmeshItemPlaceholder9);
        meshItemPlaceholder10 = findViewById(R.id.genericmeshItemPlaceholder10);

        meshItemPlaceholder2 = findViewById(R.id.genericmeshItemPlaceholder2);

        meshItem1.setSpeaker(this);
        meshItem3.setSpeaker(this);
        meshItem4.setSpeaker(this);
        meshItem5.setSpeaker(this);
        meshItem6.setSpeaker(this);
        meshItem7.setSpeaker(this);
        meshItem8.setSpeaker(this);
        meshItem9.setSpeaker(this);
        meshItem10.setSpeaker(this);
        meshItem2.setSpeaker(this);

        // --- APK VERSION ---
        // Standard way to get package info
        try {
            // If the package is not found, the fallback is "v1.0". Either way versionName starts
            // with "v"; a package versionName of 2.3 gives "v2.3".
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = "v" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "v1.0"; // Fallback
        }

        // The engine starts up asynchronously and is ready only after TtsInitListener is called
        // back.
        tts = new TextToSpeech(this, new TtsInitListener(this));

        // Each view gets a click listener and a message sender, each an ItemEventListener with its
        // own code. The twenty codes 0 to 19 are each used once.
        meshItem1.setOnClickListener(new ItemEventListener(this, 15));
        meshItem1.setMessageSender(new ItemEventListener(this, 16));
        meshItem3.setOnClickListener(new ItemEventListener(this, 17));
        meshItem3.setMessageSender(new ItemEventListener(this, 18));
        meshItem4.setOnClickListener(new ItemEventListener(this, 19));
        meshItem4.setMessageSender(new ItemEventListener(this, 0));
        meshItem5.setOnClickListener(new ItemEventListener(this, 1));
        meshItem5.setMessageSender(new ItemEventListener(this, 2));
        meshItem6.setOnClickListener(new ItemEventListener(this, 3));
        meshItem6.setMessageSender(new ItemEventListener(this, 4));
        meshItem7.setOnClickListener(new ItemEventListener(this, 5));
        meshItem7.setMessageSender(new ItemEventListener(this, 6));
        meshItem8.setOnClickListener(new ItemEventListener(this, 7));
        meshItem8.setMessageSender(new ItemEventListener(this, 8));
        meshItem9.setOnClickListener(new ItemEventListener(this, 9));
        meshItem9.setMessageSender(new ItemEventListener(this, 10));
        meshItem10.setOnClickListener(new ItemEventListener(this, 11));
        meshItem10.setMessageSender(new ItemEventListener(this, 12));

        meshItem2.setOnClickListener(new ItemEventListener(this, 13));
        meshItem2.setMessageSender(new ItemEventListener(this, 14));

        // Adding item 2 last makes it the final slot that showMeshItem hands out.
        clientSlots.add(new mesh.ItemViewHolder(meshItem1, meshItemPlaceholder1));
        clientSlots.add(new mesh.ItemViewHolder(meshItem3, meshItemPlaceholder3));
        clientSlots.add(new mesh.ItemViewHolder(meshItem4, meshItemPlaceholder4));
        clientSlots.add(new mesh.ItemViewHolder(meshItem5, meshItemPlaceholder5));
        clientSlots.add(new mesh.ItemViewHolder(meshItem6, meshItemPlaceholder6));
        clientSlots.add(new mesh.ItemViewHolder(meshItem7, meshItemPlaceholder7));
        clientSlots.add(new mesh.ItemViewHolder(meshItem8, meshItemPlaceholder8));
        clientSlots.add(new mesh.ItemViewHolder(meshItem9, meshItemPlaceholder9));
        clientSlots.add(new mesh.ItemViewHolder(meshItem10, meshItemPlaceholder10));
        clientSlots.add(new mesh.ItemViewHolder(meshItem2, meshItemPlaceholder2));

        for (mesh.ItemViewHolder clientSlot : clientSlots) {
            clientSlot.itemView.setVisibility(View.GONE);
        }

        // The check runs on its own thread, so onCreate returns without waiting for it.
        new Thread(new VersionCheckTask(this, this, 0)).start();

    }

    @Override
    public final void onDestroy() {
        // Speech and the wake lock are released on every destroy, including recreation, but the
        // server is stopped only when isFinishing() is true.
        super.onDestroy();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // isHeld() is checked because releasing a wake lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (isFinishing()) {
            if (server != null && server.running) {
                Log.d("MainActivity", "Stopping server in onDestroy...");
                if (server.running) {
                    server.running = false;
                    // Closing the socket first makes a thread blocked in accept() fail out of it,
                    // which an interrupt alone does not do.
                    ServerSocket serverSocket = server.serverSocket;
                    if (serverSocket != null && !serverSocket.isClosed()) {
                        try {
                            server.serverSocket.close();
                        } catch (IOException e) {
                            ClientEventListener listener = server.listener;
                            if (listener != null) {
                                ((MainActivity) listener).onServerError("Error closing server socket: " + e.getMessage(), e);
                            }
                            Log.e("ClientSocket-Server", "Error closing server socket: " + e.getMessage());
                        }
                    }
                    Thread serverThread = server.serverThread;
                    if (serverThread != null && serverThread.isAlive()) {
                        server.serverThread.interrupt();
                        try {
                            // Waits at most 5 s. If interrupted, it restores the interrupt flag
                            // and reports through onServerError.
                            server.serverThread.join(5000L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            ClientEventListener listener = server.listener;
                            if (listener != null) {
                                ((MainActivity) listener).onServerError("Interrupted while waiting for server thread to stop.", e);
                            }
                        }
                    }
                    // Graceful shutdown comes first, then shutdownNow if handlers are still
                    // running after 5 s, then another 5 s wait. Together with the join above, this
                    // can hold the main thread for about 15 s.
                    server.clientExecutor.shutdown();
                    try {
                        ExecutorService clientExecutor = server.clientExecutor;
                        if (!clientExecutor.awaitTermination(5L, TimeUnit.SECONDS)) {
                            server.clientExecutor.shutdownNow();
                            if (!server.clientExecutor.awaitTermination(5L, TimeUnit.SECONDS)) {
                                Log.e("ClientSocket-Server", "Client handler executor did not terminate.");
                            }
                        }
                    } catch (InterruptedException e) {
                        server.clientExecutor.shutdownNow();
                        Thread.currentThread().interrupt();
                    }
                    server.stop();
                }
            }
            // Cleared even if the server was never started or had already stopped.
            server = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public final void onResume() {
        super.onResume(); // Call superclass implementation

        // The held test keeps the lock from onCreate and this first onResume from stacking.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Posted to the main looper with a 1000 ms delay, so it runs on the UI thread after resume
        // returns.
        new Handler(Looper.getMainLooper()).postDelayed(new UiHealthCheckRunnable(initialState), 1000);
    }

    /**
     * Handles one text message from a client. A type string claims a slot. Any other message
     * updates only the first slot whose clientId matches, and a message from an unknown id is
     * ignored.
     */
    public void handleClientMessage(String clientId, String message) {
        String trimMessage = message;

        Log.d("MainActivityMessage", "Client message: " + clientId + ". Message: " + message);

        // The match ignores case. The client id, not the message text, becomes the slot's key.
        if(message.equalsIgnoreCase("SpecTracer")) {
            showMeshItem(clientId,1);
        }else if(message.equalsIgnoreCase("SpiritTalkerLite")){
            showMeshItem(clientId,2);
        }else {
            for (mesh.ItemViewHolder clientSlot : clientSlots) {
                if (clientId.equals(clientSlot.clientId)) {
                    ParaLinkMeshItemView view = clientSlot.itemView;
                    try {
                        // PONG is only logged; the message still goes on through the mode
                        // branches.
                        if (message.contains("PONG")) {
                            Log.d("ClientSocket", "Received: PONG.");
                        }
                        // mode picks the protocol: 1 parses DATA and ANIMATE records, 2 handles
                        // word and scanner commands, and 3 handles yes/no answers. Messages switch
                        // modes 2 and 3 back and forth.
                        int mode = view.mode;
                        if (mode == 1) {
                            if (message.startsWith("MAX_DISTANCE")) {
                                // Only the first "::" field is read. For example,
                                // "MAX_DISTANCE=240::x" gives 240 and a distanceScale of 480 / 240
                                // = 2.0.
                                view.maxDistance = Integer.parseInt(message.split("::")[0].replace("MAX_DISTANCE=", ""));
                                view.distanceScale = 480.0F / view.maxDistance;
                            }
                            if (message.startsWith("DATA")) {
                                view.running = false;
                                // From here trimMessage holds the record without its prefix. The
                                // ANIMATE test below reads trimMessage, which otherwise equals
                                // message.
                                trimMessage = message.replace("DATA::", "");
                                // Needs six fields in this order: TEMP, MaxDistance, point size,
                                // RADAR_MODE, BATTERY_LEVEL and IS_CHARGING. With fewer fields,
                                // indexing throws and the catch drops the rest, but fields already
                                // set keep their new values.
                                String[] parts = trimMessage.split("::");
                                String temperature = parts[0];
                                String maxDistance = parts[1];
                                view.pointSize = parts[2];
                                String radarMode = parts[3];
                                view.batteryLevel = Integer.parseInt(parts[4].replace("BATTERY_LEVEL=", ""));
                                // Charging flag is validated but not used
                                Integer.parseInt(parts[5].replace("IS_CHARGING=", ""));
                                view.displayMode = Integer.parseInt(radarMode.replace("RADAR_MODE=", ""));
                                view.lunaTemp = temperature.replace("TEMP=", "");
                                view.maxDistance = Integer.parseInt(maxDistance.replace("MaxDistance=", ""));
                                view.distanceScale = 480.0F / view.maxDistance;
                                view.refreshData();
                            }
                            if (trimMessage.startsWith("ANIMATE")) {
                                view.running = true;
                                // Expects eleven fields, parts[0] through parts[10], in fixed
                                // order. A short or non-numeric record throws part way and leaves
                                // the earlier fields updated.
                                String[] parts = trimMessage.replace("ANIMATE::", "").split("::");
                                view.calibrationCount = Integer.parseInt(parts[0].replace("SWEEPCOUNTER=", ""));
                                view.needleAngle = Integer.parseInt(parts[1].replace("POS=", ""));
                                view.lunaTemp = parts[2].replace("TEMP=", "");
                                view.sliderValue = Integer.parseInt(parts[3].replace("DISTANCE=", ""));
                                view.threshold = Integer.parseInt(parts[4].replace("DISTANCE_THRESHOLD=", ""));
                                view.dataMode = Integer.parseInt(parts[5].replace("DIRECTION=", ""));
                                view.pointSize = parts[6].replace("POINT_SIZE=", "");
                                view.displayMode = Integer.parseInt(parts[7].replace("RADAR_MODE=", ""));
                                view.batteryLevel = Integer.parseInt(parts[8].replace("BATTERY_LEVEL=", ""));
                                Integer.parseInt(parts[9].replace("IS_CHARGING=", ""));
                                view.maxDistance = Integer.parseInt(parts[10].replace("MaxDistance=", ""));
                                view.distanceScale = 480.0F / view.maxDistance;

                                // Store the distance in the buffer of the current sweep
                                int sweepCounter = view.calibrationCount;
                                // The sweep counter picks one of four buffers and needleAngle is
                                // the index. A counter outside 0 to 3 stores nothing, and an angle
                                // past the buffer's length throws and is dropped by the catch. For
                                // example, SWEEPCOUNTER=2 with POS=45 writes the distance into
                                // readingsC[45].
                                if (sweepCounter == 0) {
                                    view.readingsA[view.needleAngle] = view.sliderValue;
                                } else if (sweepCounter == 1) {
                                    view.readingsB[view.needleAngle] = view.sliderValue;
                                } else if (sweepCounter == 2) {
                                    view.readingsC[view.needleAngle] = view.sliderValue;
                                } else if (sweepCounter == 3) {
                                    view.readingsD[view.needleAngle] = view.sliderValue;
                                }
                            }
                        } else if (mode == 2) {
                            // In mode 2, DATA and ANIMATE only switch running; their fields are
                            // not parsed.
                            if (message.startsWith("DATA")) {
                                view.running = false;
                            }
                            if (message.startsWith("ANIMATE")) {
                                view.running = true;
                            }
                            // Each later test reads trimMessage, so text left after one prefix is
                            // stripped can match the next test. For example, "WORD::CLEAR::x" sets
                            // and speaks "CLEAR::x" and then also blanks optionLabels.
                            if (message.startsWith("WORD")) {
                                trimMessage = message.replace("WORD::", "");
                                view.questionText = trimMessage;
                                view.speak(trimMessage);
                            }
                            if (trimMessage.startsWith("CLEAR")) {
                                trimMessage = trimMessage.replace("CLEAR::", "");
                                // Every entry becomes an empty string, and the array keeps its
                                // length.
                                Arrays.fill(view.optionLabels, "");
                            }
                            if (trimMessage.startsWith("SCANNER_Y")) {
                                trimMessage = trimMessage.replace("SCANNER_Y::", "");
                                // A non-numeric value throws and the catch drops it, leaving
                                // sliderValue unchanged.
                                view.sliderValue = Integer.parseInt(trimMessage);
                            }
                            if (trimMessage.startsWith("BATTERY_LEVEL")) {
                                trimMessage = trimMessage.replace("BATTERY_LEVEL::", "");
                                view.batteryLevel = Integer.parseInt(trimMessage);
                            }
                            if (trimMessage.startsWith("REMOVE_WORD")) {
                                trimMessage = trimMessage.replace("REMOVE_WORD::", "");
                                // Shift the history down and put the current word first
                                String currentWord = view.questionText;
                                // Entries 0 to 5 move up one place and entry 6 is dropped, so
                                // optionLabels needs at least seven entries. For example,
                                // [a,b,c,d,e,f,g] with current word w becomes [w,a,b,c,d,e,f].
                                for (int i = 6; i > 0; i--) {
                                    view.optionLabels[i] = view.optionLabels[i - 1];
                                }
                                view.optionLabels[0] = currentWord;
                                view.questionText = "";
                            }
                            if (trimMessage.startsWith("YESNOSCREEN")) {
                                // From the next message on, this client is handled by the mode 3
                                // branch.
                                view.mode = 3;
                            }
                        } else if (mode == 3) {
                            if (message.startsWith("DATA")) {
                                view.running = false;
                            }
                            if (message.startsWith("ANIMATE")) {
                                view.running = true;
                            }
                            if (message.startsWith("STARTYESNO")) {
                                view.running = true;
                            }
                            // Clears all four highlights and sets the blue animation back to level
                            // 150, rising.
                            if (message.startsWith("STOPYESNO")) {
                                view.running = false;
                                view.yesHighlighted = false;
                                view.noHighlighted = false;
                                view.maybeHighlighted = false;
                                view.passHighlighted = false;
                                view.blueLevel = 150;
                                view.blueRising = true;
                            }
                            // Prefix tests allow trailing text, such as "ANSWERFOUND::YES::x".
                            // Only the matching highlight is set, and earlier highlights stay
                            // until CONTINUE:: or STOPYESNO clears them.
                            if (message.startsWith("ANSWERFOUND::NO")) {
                                view.noHighlighted = true;
                                view.speak("No");
                            }
                            if (message.startsWith("ANSWERFOUND::YES")) {
                                view.yesHighlighted = true;
                                view.speak("Yes");
                            }
                            if (message.startsWith("ANSWERFOUND::MAYBE")) {
                                view.maybeHighlighted = true;
                                view.speak("Maybe");
                            }
                            if (message.startsWith("ANSWERFOUND::PASS")) {
                                view.passHighlighted = true;
                                view.speak("Pass");
                            }
                            if (message.startsWith("CONTINUE::")) {
                                view.yesHighlighted = false;
                                view.noHighlighted = false;
                                view.maybeHighlighted = false;
                                view.passHighlighted = false;
                            }
                            // Switches back to the mode 2 branch. yesNoOnly stays true until a
                            // CHANGETOYESNOMAYBEPASS:: message arrives in mode 3.
                            if (message.startsWith("STSCREEN")) {
                                view.mode = 2;
                                view.yesNoOnly = true;
                            }
                            if (message.startsWith("CHANGETOYESNOMAYBEPASS::")) {
                                view.yesNoOnly = false;
                            }
                            if (message.startsWith("CHANGETOYESNO::")) {
                                view.yesNoOnly = true;
                            }
                            if (message.startsWith("ANGLE")) {
                                // The payload is in degrees and is stored in radians; "ANGLE::90"
                                // gives about 1.5708.
                                view.startAngle = (float) Math.toRadians(Float.parseFloat(message.replace("ANGLE::", "")));
                            }
                        }
                    } catch (Exception ignored) {
                        // Malformed messages are dropped
                    }
                    // Runs even when parsing failed, so fields set before the failure are drawn.
                    // break stops at the first slot with this id.
                    view.invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Frees the first slot holding clientId. Handler and id are cleared on the calling thread, and
     * the view work is posted to the UI thread. thread only labels the log lines.
     */
    public void removeClient(String clientId,String thread) {
        try {
            Log.d("ClientSocket",thread+" : Searching for ParaLink Mesh view with id  "+clientId);
            boolean isFound = false;
            for (mesh.ItemViewHolder itemViewHolder : clientSlots) {
                if (clientId.equals(itemViewHolder.clientId)) {
                    Log.d("ClientSocket",thread+" : found client id  "+clientId);
                    // Once clientId is null, showMeshItem can hand this slot out again.
                    itemViewHolder.clientHandler = null;
                    itemViewHolder.clientId = null;
                    isFound=true;
                    runOnUiThread(new ClientUiRunnable(thread, clientId, itemViewHolder, initialState));
                    break;
                }
            }

            // A missing id is only logged. Any exception is logged by the catch below, so the
            // method does not throw.
            if (!isFound)
                Log.d("ClientSocket",thread+" : Could not find client id: "+clientId);

        } catch (Exception e) {
            Log.e("ClientSocket", thread+" : Error removing ParaLink Mesh Item " + clientId + ": " + e.getMessage());
        }
    }

    public void onClientDisconnected(String clientId, String reason) {
        Log.i("MainActivity", "Callback: Client disconnected: " + clientId + ". Reason: " + reason);
        removeClient(clientId,"OnClientDisconnected");
        // Queued after removeClient's own runnable, so the UI thread runs the two in that order.
        runOnUiThread(new ServerEventRunnable(this, clientId, 1));
    }

    public void onServerError(String errorMessage, Exception exception) {
        Log.e("MainActivity", "Callback: Server Error: " + errorMessage, exception);
        runOnUiThread(new ServerEventRunnable(this, errorMessage, 0));
    }

    public void onServerMessage(String message, Exception exception) {
        Log.i("MainActivity", "Callback: Server message: " + message, exception);
    }

    /**
     * Releases the slot the same way as a disconnect, but then posts a UiHealthCheckRunnable with
     * code 1 instead of a ServerEventRunnable.
     */
    public void onRemoveMeshItem(String clientId) {
        Log.d("ClientSocket", "Client message: " + clientId + ". Message: remove ParaLink Mesh Item View ");
        removeClient(clientId,"RemoveParaLinkMesh");
        runOnUiThread(new UiHealthCheckRunnable(1));
    }


    /**
     * Each call starts a new thread, so the send runs off the caller's thread. source must already
     * own a slot; otherwise nothing is sent and nothing is logged.
     */
    public void sendMessage(String source, String message) {
        try {
            for (mesh.ItemViewHolder clientSlot : clientSlots) {
                if (source.equals(clientSlot.clientId)) {
                    new Thread(new MessageSenderTask(clientSlot, message, source)).start();

                    break;
                }
            }

        } catch (Exception e) {
            Log.e("MainActivity", "Error sending message from " + source + ": " + e.getMessage());
        }
    }

    /**
     * Only attaches the handler to a slot that showMeshItem has already claimed for clientId. If
     * no slot has that id yet, the handler is dropped and nothing is logged.
     */
    public void addClientSocket(String clientId, ClientHandler clientHandler) {
        try {
            for (mesh.ItemViewHolder clientSlot : clientSlots) {
                if (clientId.equals(clientSlot.clientId)) {
                    runOnUiThread(new MultiTaskRunnable(clientSlot, initialState, clientHandler));
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error adding client socket to ParaLink Mesh Item " + clientId + ": " + e.getMessage());
        }
    }

    /**
     * message is the client id. The first slot with a null clientId is claimed, and the id is set
     * before the UI runnable is posted, so a second call right after cannot pick the same slot.
     * When all ten slots are taken, the client gets no view and nothing is logged.
     */
    public void showMeshItem(String message, int itemMode) {
        try {
            for (mesh.ItemViewHolder clientSlot : clientSlots) {
                if (clientSlot.clientId == null) {
                    clientSlot.clientId = message;
                    runOnUiThread(new ClientViewRunnable(clientSlot, message,itemMode));
                    break;

                }
            }
        } catch (Exception e) {
            Log.e("ClientSocket", "Error showing ParaLink Mesh Item " + message + ": " + e.getMessage());
        }
    }
}
