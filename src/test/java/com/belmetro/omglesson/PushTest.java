/*
 * Robolectric tests of MyFirebaseMessagingService: a new token registers the device with the
 * server and subscribes to the "general" topic, and incoming messages raise the unread count, show
 * a banner and badge the notifications tab. The user must be signed in first.
 */
package com.belmetro.omglesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * Builds and creates a new service each call, so each message goes to its own instance.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newTokenRegistersTheDevice() throws Exception {
        // Subscriptions are cleared first so the wait sees only the one this test makes.
        FirebaseMessaging.getInstance().topics.clear();
        signIn("teacher", "secret12");
        service().onNewToken("token-abc");
        waitUntil(() -> FirebaseMessaging.getInstance().topics.contains("general"));
        // Exactly one registration reaches the server, carrying user "7", the token and the
        // platform.
        assertEquals(1, server.devices.size());
        assertEquals("{\"userId\":\"7\",\"deviceId\":\"token-abc\",\"platform\":\"Android\"}", server.devices.get(0).toString());
    }

    @Test
    public void messagesShowBannerAndUnreadBadge() {
        MainActivity main = signIn("teacher", "secret12");
        service().onMessageReceived(new RemoteMessage("m1", "Staff meeting", "Friday at 4 pm in the hall."));
        service().onMessageReceived(new RemoteMessage("m2", "Reports due", "Term reports are due on Monday."));
        // Two messages make the stored unread count "2".
        waitUntil(() -> "2".equals(prefs().getString("unreadNotif", "")));

        // The banner is found by its "cookiebar" tag and shows the later message.
        View banner = main.getWindow().getDecorView().findViewWithTag("cookiebar");
        String shown = texts(banner);
        assertTrue(shown, shown.contains("Reports due") && shown.contains("Term reports are due on Monday."));
        View tab = ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getViewAtPosition(2);
        // The badge on bottom tab 2 shows the same count.
        assertEquals("2", ((TextView) tab.findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification)).getText().toString());
    }

    /**
     * Collects the text of every TextView in a view tree depth first, one per line; views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
