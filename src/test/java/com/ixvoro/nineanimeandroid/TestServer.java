/*
 * Starts at most one node process per JVM and caches its address in a static field, so later start
 * calls only rewrite the setting. await and titles are the helpers the tests use to wait on
 * background loads and to read the grid.
 */
package com.ixvoro.nineanimeandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the catalogue stand-in (node stubs/server.js) on a free loopback port for the whole test
 * run and points the app's "server" setting at it.
 */
class TestServer {
    /**
     * Null until the first start; shared by every test in the JVM.
     */
    private static String address;

    static String start() throws Exception {
        if (address == null) {
            int port;
            // Port 0 lets the OS choose a free port; the socket is closed so that node can bind
            // it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // Error output is merged into standard output, so the readLine below also returns if
            // node prints an error first.
            final Process server = new ProcessBuilder("node", "stubs/server.js", String.valueOf(port)).redirectErrorStream(true).start();
            // The server's first line says it listens.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // Kills node when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            address = "http://localhost:" + port + "/";
        }
        // This runs on every call, because each Robolectric test starts from fresh preferences.
        setServer(address);
        return address;
    }

    static void setServer(String server) {
        // commit writes synchronously, so an activity created right afterwards reads the new
        // server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("server", server).commit();
    }

    /** Runs the main looper until the condition holds, the background tasks working meanwhile. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline for the whole wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // The sleep gives background threads time to work; idle then runs the main-thread
            // callbacks they posted, such as delivering results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The titles the listing's adapter shows, each bound as the grid binds it. */
    static List<String> titles(RecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            titles.add(((TextView) bind(view, i).itemView.findViewById(R.id.title)).getText().toString());
        return titles;
    }

    static RecyclerView.ViewHolder bind(RecyclerView view, int position) {
        // View type 0 for every position; a fresh holder per call means items not laid out on
        // screen are read as well.
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().bindViewHolder(holder, position);
        return holder;
    }
}
