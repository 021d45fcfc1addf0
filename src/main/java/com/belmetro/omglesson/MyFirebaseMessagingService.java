/*
 * Handles two push events. A new token is kept in default preferences under deviceToken and
 * announced with an addPushDevice broadcast. A notification message is saved as the latest push
 * and filed in the local database under the signed-in user, then announced with a showInAppAlert
 * broadcast. The service reaches the rest of the app only through shared preferences, the database
 * and local broadcasts.
 */
package com.belmetro.omglesson;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.belmetro.omglesson.Objects.DBHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push tokens and messages. A new token is saved and registered by MainActivity; a
 * message is stored unread for the signed-in user and shown as an in-app banner.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit();
        editor.putString("deviceToken", token);
        editor.apply();

        // Receivers read the token back from preferences, so it is written first; apply updates
        // the in-memory preferences at once.
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("addPushDevice"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are dropped entirely: nothing is saved
        // and no banner is broadcast.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pushNotifTitle", title);
        editor.putString("pushNotifBody", body);
        editor.apply();

        // Without a saved profile there is no user id to file the message under, so it is only
        // kept as the latest push.
        if (prefs.contains("profileData")) {
            try {
                String userId = new JSONObject(prefs.getString("profileData", "")).getString("user_id");
                Date now = new Date();
                // Both date strings come from one Date, so the two stored times always agree.
                new DBHelper(MyApp.getContext()).insertNotif(remoteMessage.getMessageId(), title, body, 0,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now), "",
                        new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(now), userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("showInAppAlert"));
    }
}
