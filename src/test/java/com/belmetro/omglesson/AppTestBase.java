package com.belmetro.omglesson;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** Starts the server replacement once, resets it and the app's preferences before each test. */
public abstract class AppTestBase {

    /**
     * Static, so one server and its port serve every test class in the JVM; only its data is reset
     * between tests.
     */
    static SchoolServer server;
    static int port;
    static boolean offline;
    /** The main screen that signIn started. */
    static ActivityController<MainActivity> mainScreen;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new SchoolServer();
            // Port 0 lets the server pick any free port; it is kept so goOnline can reopen the
            // same one the app's URL names.
            port = server.start(0);
            // The app builds APIAdapter.BASE_URL from this property, so it must be set before that
            // class first loads; the last check in this method fails if it was not.
            System.setProperty("omglesson.server", "http://localhost:" + port + "/api/");
        } else if (offline) {
            // A test that went offline leaves the server stopped, and reset below needs it
            // running.
            goOnline();
        }
        // Runs before every test so data changed by an earlier test, such as a removed test type,
        // does not leak.
        server.reset();
        // The support library keeps one broadcast manager per process; each test gets a new one so
        // screens of earlier tests do not answer.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, null);
        assertTrue(System.getProperty("omglesson.server").equals(com.belmetro.omglesson.Objects.APIAdapter.BASE_URL));
    }

    /** Takes the server away until the next test. */
    static void goOffline() {
        server.stop();
        offline = true;
    }

    /** Brings the server back on its port, as the data file has it. */
    static void goOnline() throws Exception {
        // The same port is required because the app keeps the URL it was given at start.
        server.start(port);
        offline = false;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
    }

    /** Runs the main looper until the condition holds, letting network threads answer. */
    static void waitUntil(BooleanSupplier condition) {
        // Ten seconds in all; the assertion below fails the test once they pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle only runs work already posted to the main thread; replies from network threads
            // post later, hence the sleep and retry.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the given one started, created as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The message is the class that did start, so a wrong screen shows by name.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a showing dialog whose title is the given text. */
    static Dialog dialog(String title) {
        // A one-slot array lets the lambda hand back what it found.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs without a title view are skipped; if several match, the last one listed
                // wins.
                if (d.isShowing() && d.findViewById(R.id.dialogTitle) != null
                        && title.equals(((TextView) d.findViewById(R.id.dialogTitle)).getText().toString())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens a tab of the main screen and returns its fragment once it is there. */
    static android.support.v4.app.Fragment tab(MainActivity main, int index) {
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(index);
        // Tab fragments are tagged with their index as a string, e.g. "1".
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(index + "") != null);
        return main.getSupportFragmentManager().findFragmentByTag(index + "");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view at an adapter position of a list, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        // Robolectric does no layout on its own; 480 by 4000 px gives room for rows to be bound. A
        // position with no bound row makes findViewHolderForAdapterPosition return null, and this
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item at a position of the list in a CustomListDialog or SubjectsListDialog. */
    static void choose(Dialog d, int position) {
        RecyclerView list = d.findViewById(R.id.rev_list);
        View item = row(list, position);
        // Centre of the row in the list's own coordinates, since getLeft and getTop are relative
        // to the parent.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart reach the list as a tap, not a click on
        // the row view.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly; no key events or focus changes happen.
     */
    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and signs in through its Login screen; returns the main screen. */
    static MainActivity signIn(String username, String password) {
        // The controller is kept so tests can recreate the main screen.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // A fresh main screen is expected to start Login at once; next fails if it starts anything
        // else.
        Login login = next(Login.class);
        type(login, R.id.txtEmail, username);
        type(login, R.id.txtPassword, password);
        login.loginBtn(null);
        // Login finishing is the sign that sign-in succeeded.
        waitUntil(login::isFinishing);
        return main;
    }
}
