/*
 * Checks for an app update and then starts the socket server, on background threads. Mode 0
 * fetches a version string and details over HTTP and waits 3 s. If the version differs from the
 * app's, it posts the update dialog to the main thread; otherwise it starts a new thread running
 * this class in mode 1. Mode 1 gets the shared MainViewModel, reuses or creates its SocketServer,
 * starts the server thread if the server is not running, and dismisses the activity's dialog. The
 * update dialog's Cancel button also leads to mode 1 through NegativeClickListener.
 */
package app.mesh.tasks;

import ui.ServerLogRunnable;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelStore;

import background.BackgroundTask;
import extras.ModelExtras;
import model.MainViewModel;
import provider.ModelProvider;
import server.ServerListener;
import socketserver.SocketServer;

import com.fenrador.ParaLinkMesh.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

public class VersionCheckTask implements Runnable {

    public final MainActivity activity;
    public final MainActivity ownerActivity;
    public final int mode;

    public VersionCheckTask(MainActivity activity, MainActivity ownerActivity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.ownerActivity = ownerActivity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                checkForUpdate();
                break;
            default:
                startServer();
                break;
        }
    }

    /**
     * Runs on a background thread.
     * 1. Fetch the current version from the server.
     * 2. If versions don't match, show the update dialog.
     * 3. Else proceed with starting the server.
     */
    private void checkForUpdate() {
        // Posted to the UI thread before any network work starts.
        activity.runOnUiThread(new ServerLogRunnable(1, this));

        // Perform the URL check
        boolean needsUpdate = false;
        // Starts out as the app's own version, so when the fetch fails the two versions match and
        // needsUpdate stays false.
        String serverVersion = activity.versionName;
        String serverDetails = null;
        HttpURLConnection conn = null;
        try {
            // The URL can be overridden with the paralinkmesh.updateUrl system property.
            URL url = new URL(System.getProperty("paralinkmesh.updateUrl", "https://api.updates.example/version.php"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read are each limited to 5 s, and a timeout lands in the catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                // Read response
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream())
                );
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are trimmed and joined with nothing between them, so the whole body
                    // becomes one string.
                    responseBuilder.append(line.trim());
                }
                reader.close();

                String jsonResponse = responseBuilder.toString();

                // Split the response into server version and details
                StringTokenizer tokenizer = new StringTokenizer(jsonResponse, "**");
                serverVersion = tokenizer.nextToken();
                // A body with only one token throws NoSuchElementException here. serverVersion
                // already holds that token, but needsUpdate stays false, so the server is started.
                serverDetails = tokenizer.nextToken();

                // Compare server version
                Log.d("VersionCheck", "Server version: " + serverVersion
                        + ", app version: " + activity.versionName);
                Log.d("VersionCheck", "Server details: " + serverDetails);
                // An exact string comparison: any difference, including an older server version,
                // counts as needing an update.
                if (!activity.versionName.equals(serverVersion)) {
                    needsUpdate = true;
                } else {
                    Log.d("VersionCheck", "App is up to date.");
                }
            } else {
                Log.e("VersionCheck", "Server responded with: " + responseCode);
            }
        } catch (Exception e) {
            Log.e("VersionCheck", "Error checking version: " + e.getMessage());
        } finally {
            // Closes the socket and the response stream on every path, a failed read included.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // The wait happens on every path, after the network work and before either branch
            // below.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // An interrupt ends this thread with an unchecked exception, so neither the dialog nor
            // the server start runs.
            throw new RuntimeException(e);
        }
        if (needsUpdate) {
            // The activity's dialog is dismissed from this background thread before the update
            // dialog is posted.
            activity.dialog.dismiss();
            Runnable dialogTask = new VersionUpdateDialogRunnable(activity, ownerActivity, serverVersion, serverDetails);
            // Then display the "visit download" dialog:
            // and let user dismiss
            new Handler(Looper.getMainLooper()).post(
                    dialogTask
            );
        }
        else {
            // The version matches or could not be read, so the server is started on its own new
            // thread.
            Runnable task = new VersionCheckTask(activity, ownerActivity, 1);
            new Thread(task).start();
        }
    }

    private void startServer() {
        // Obtain the view model that holds the server
        ViewModelStore store = ownerActivity.getViewModelStore();
        // The factory is created once and kept on ownerActivity, built from the launch intent's
        // extras when there is an intent.
        if (ownerActivity.defaultFactory == null) {
            Application application = ownerActivity.getApplication();
            Bundle bundle = ownerActivity.getIntent() != null ? ownerActivity.getIntent().getExtras() : null;
            ownerActivity.defaultFactory = new SavedStateViewModelFactory(application, ownerActivity, bundle);
        }
        SavedStateViewModelFactory factory = ownerActivity.defaultFactory;
        ModelExtras creationExtras = ownerActivity.getDefaultViewModelCreationExtras();

        // The provider returns the MainViewModel held in ownerActivity's store.
        activity.sessionStore = new ModelProvider(store, factory, creationExtras).get(MainViewModel.class);


        // The server is kept on the view model, so a later call reuses the same instance and
        // creates one only when none exists.
        if (activity.sessionStore.server == null) {
            activity.sessionStore.server = new SocketServer();
        }
        activity.server = activity.sessionStore.server;
        // ownerActivity receives server events, and the same listener is later cast to
        // MainActivity.
        activity.server.listener = ownerActivity;

        // Start the server
        if (!activity.server.running) {
            Log.d("MainActivity", "Attempting to start server...");
            SocketServer server = activity.server;
            if (server.running) {
                ServerListener listener = server.listener;
                if (listener != null) {
                    ((MainActivity) listener).onServerMessage("Server is already running.", null);
                }
            } else {
                BackgroundTask serverTask = new BackgroundTask(5, server);
                (server.serverThread = new Thread(serverTask)).setName("ServerSocketManagerThread");
                server.serverThread.start();
            }
        } else {
            Log.d("MainActivity", "Start server request ignored: Server is already running.");
            // A toast needs the UI thread, and this runs on its own thread.
            activity.runOnUiThread(new ServerLogRunnable(2, this));
        }
        // Runs on both branches, after the server start or the skip message.
        activity.dialog.dismiss();
    }
}
