/*
 * Hosts the app's four-tab screen (lessons, attendance, score, settings) and keeps local data in
 * step with the server. onCreate builds the bottom bar, restores the last tab, registers five
 * local broadcast receivers that onDestroy removes, and starts three requests: classes and
 * subjects, the user's profile and class list, and push-device registration. The profile reply
 * upserts students and, when the lesson sync mark is "0", runs UpdateLessonTask; updateLessons
 * then stores changed lessons as "Unloaded" and fetchLessonContents downloads their bodies in
 * repeated rounds. State is shared through default SharedPreferences and the userId, term and
 * academicYear fields.
 */
package com.belmetro.omglesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belmetro.omglesson.Objects.APIAdapter;
import com.belmetro.omglesson.Objects.CustomListDialog;
import com.belmetro.omglesson.Objects.DBHelper;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.PlugConfirmAlertDialog;

import java.util.ArrayList;

import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the four fragment listener interfaces so each tab fragment can attach to this
 * activity; all of them share the single onFragmentInteraction method.
 */
public class MainActivity extends AppCompatActivity implements LessonsFragment.OnFragmentInteractionListener, ScoreFragment.OnFragmentInteractionListener, AttendanceFragment.OnFragmentInteractionListener, SettingsFragment.OnFragmentInteractionListener {
    /**
     * Progress dialog shown by showProgress and closed by hideProgress; each showProgress call
     * replaces the reference, so hideProgress dismisses only the most recent dialog.
     */
    SweetAlertDialog pDialog;
    /**
     * Local database for students, lessons and notifications; created in onCreate, recreated by
     * updateNotifBadgeCount, and used by the network callbacks that insert or update rows.
     */
    private DBHelper mydb;

    ImageView navlogo;
    RelativeLayout notifBtn;
    LinearLayout notifCountView;
    TextView txtNotifCount;
    LinearLayout marketMenu;
    LinearLayout menuBtn;

    /**
     * Initialised when the activity object is constructed; switchFragments begins every tab
     * transaction from it.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragTransaction;
    /**
     * Index of the tab whose fragment is shown; switchFragments hides the fragment tagged with
     * this index before showing the new one, and saves the new index as lastFragIndex.
     */
    int lastTabPosition;

    /**
     * Current user, term and academic year for lesson queries; filled from the stored profile in
     * onCreate and again by updateLessons before each lesson request, then read by the lesson
     * callbacks and fetchLessonContents. They stay null while no profile has been stored.
     */
    String userId;
    String term;
    String academicYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        navlogo = (ImageView) toolbar.findViewById(R.id.navlogo);
        notifBtn = (RelativeLayout) toolbar.findViewById(R.id.notifBtn);
        notifCountView = (LinearLayout) toolbar.findViewById(R.id.notifCountView);
        txtNotifCount = (TextView) toolbar.findViewById(R.id.txtNotifCount);
        marketMenu = (LinearLayout) toolbar.findViewById(R.id.marketMenu);
        menuBtn = (LinearLayout) toolbar.findViewById(R.id.menuBtn);
        setSupportActionBar(toolbar);

        // The toolbar badge starts hidden and empty; unread counts are shown on the bottom bar
        // through the updateNotifBadge receiver instead.
        notifCountView.setVisibility(View.GONE);
        txtNotifCount.setText("");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must run before the saved tab is selected below, since it creates bottomNavigation and
        // attaches the tab listener that calls switchFragments.
        setupNavBar();

        // Loaded before the tab is selected because switchFragments hides the fragment tagged with
        // lastTabPosition; on first launch the default 0 selects the lessons tab.
        lastTabPosition = prefs.getInt("lastFragIndex", 0);
        bottomNavigation.setCurrentItem(lastTabPosition);


        // Without a stored login, Login is started on top; this activity is not finished, so the
        // rest of onCreate, including the network requests below, still runs.
        Boolean loggedIn = prefs.getBoolean("loggedIn", false);
        if (!loggedIn) {
            Intent loginIntent = new Intent(MainActivity.this, Login.class);
            startActivity(loginIntent);
        }

        //BroadCastReceivers
        LocalBroadcastManager.getInstance(this).registerReceiver(updateNotifBadge, new IntentFilter("updateNotifBadge"));
        LocalBroadcastManager.getInstance(this).registerReceiver(addPushDevice, new IntentFilter("addPushDevice"));
        LocalBroadcastManager.getInstance(this).registerReceiver(showNotifAlert, new IntentFilter("showInAppAlert"));
        LocalBroadcastManager.getInstance(this).registerReceiver(fetchProfileData, new IntentFilter("fetchProfileData"));
        LocalBroadcastManager.getInstance(this).registerReceiver(logOut, new IntentFilter("logOut"));


        // Uses the application context from MyApp rather than this activity.
        mydb = new DBHelper(MyApp.getContext());


        // Three independent asynchronous requests whose replies may arrive in any order;
        // fetchUserClasses and registerPushDevice send nothing unless profileData is stored.
        fetchClassesAndSubjects();
        fetchUserClasses();
        registerPushDevice();

        // The click handler is empty, so tapping the notification button does nothing.
        notifBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avoids showing a dialog on an activity that is already being closed.
                if (!isFinishing()) {
                    ArrayList<String> items = new ArrayList<>();
                    items.add("Update Lessons");

                    // The options list has a single entry, so index 0 is the only selection that
                    // acts: it starts a lesson update.
                    CustomListDialog.create(MainActivity.this, items, "Options", new CustomListDialog.OnListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String selection, int index) {
                            if (index == 0) {
                                new UpdateLessonTask().execute();
                            }
                        }
                    }).show();
                }
            }
        });


        // Restores user, term and year from the cached profile so the lesson methods have values
        // before any network reply; if parsing fails, any field not yet assigned keeps its
        // previous value.
        if (prefs.contains("profileData")) {
            String profileData = prefs.getString("profileData", "");
            try {
                JSONObject jsonObject = new JSONObject(profileData);
                userId = jsonObject.getString("user_id");
                term = jsonObject.getString("term");
                academicYear = jsonObject.getString("academic_year");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps updateLessons so the progress dialog appears first on the main thread. The request
     * inside updateLessons is asynchronous, so doInBackground returns before the reply and
     * onPostExecute has nothing to do; the dialog is closed by the response and error callbacks in
     * updateLessons instead.
     */
    class UpdateLessonTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            showProgress("Updating lessons...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            updateLessons();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
        }
    }


    /**
     * Counts unread notifications for the stored user, saves the count as the string unreadNotif,
     * and broadcasts updateNotifBadge so the receiver redraws the badge. Called after an in-app
     * push alert; without profileData nothing is counted or sent.
     */
    private void updateNotifBadgeCount() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        if (prefs.contains("profileData")) {
            String profileData = prefs.getString("profileData", "");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(profileData);
                String currentUserId = jsonObject.getString("user_id");

                mydb = new DBHelper(MyApp.getContext());
                // The query result holds one row with a count column; moveToFirst positions on it
                // before the value is read and parsed, so a count of 3 is stored as "3".
                Cursor result = mydb.getUnreadNotifs(currentUserId);
                result.moveToFirst();
                int unreadNotifs = Integer.parseInt(result.getString(result.getColumnIndex("count")));
                if (!result.isClosed()) {
                    result.close();
                }

                // The count is written before broadcasting because the updateNotifBadge receiver
                // reads it back from preferences, not from the intent.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("unreadNotif", String.valueOf(unreadNotifs));
                editor.apply();


                Intent intent = new Intent("updateNotifBadge");
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in setupNavBar; the updateNotifBadge receiver writes to it, and receivers are
     * registered in onCreate only after setupNavBar has run.
     */
    AHBottomNavigation bottomNavigation;

    /**
     * Builds the tabs in the order lessons, attendance, score, settings; these positions are what
     * getFragment maps to fragments and what switchFragments uses as fragment tags, so adding or
     * reordering tabs must change both.
     */
    private void setupNavBar() {
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_lessons, R.drawable.tablesson, R.color.tabItemColor);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_attendance, R.drawable.tabattendance, R.color.tabItemColor);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_score, R.drawable.tabscore, R.color.tabItemColor);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_settings, R.drawable.tabsetting, R.color.tabItemColor);


        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#eaeaea"));
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setAccentColor(Color.parseColor("#00649e"));
        bottomNavigation.setInactiveColor(Color.parseColor("#7b7b7b"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored(false);
        // Selected before the listener is attached below; onCreate then selects the saved tab
        // after this method returns.
        bottomNavigation.setCurrentItem(0);


        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#dd1741"));
        // Badge text goes on item index 2, the score tab; the empty string shows no badge, which
        // is also what the updateNotifBadge receiver passes for a zero count.
        bottomNavigation.setNotification("", 2);



        // Every tap, including one on the tab already selected, is passed to switchFragments;
        // returning true accepts the selection.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                switchFragments(position);
                return true;
            }
        });


        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {
            }
        });
    }

    /**
     * Shows the fragment for a tab while keeping the others alive: fragments are tagged with their
     * position as text, such as "2" for score, hidden rather than removed, and created and added
     * only the first time their tab opens. Reselecting the current tab hides and shows the same
     * fragment in one transaction. The index is then saved as lastFragIndex for the next launch.
     */
    private void switchFragments(int position) {
        fragTransaction = fragmentManager.beginTransaction();
        Fragment lastFragObj = fragmentManager.findFragmentByTag(lastTabPosition + "");

        if (lastFragObj != null) {
            fragTransaction.hide(lastFragObj);
        }

        Fragment fragObj = fragmentManager.findFragmentByTag(position + "");
        if (fragObj == null) {
            fragObj = getFragment(position);
            // The tag must match the position string used in findFragmentByTag, or later visits
            // would add a second copy instead of finding this one.
            fragTransaction.add(R.id.content_main, fragObj, position + "");
        }

        fragTransaction.show(fragObj);
        fragTransaction.commit();

        lastTabPosition = position;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastFragIndex", position);
        editor.apply();

        // The options menu, whose only entry updates lessons, is visible only on the lessons tab.
        if (position == 0) {
            menuBtn.setVisibility(View.VISIBLE);
        } else {
            menuBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Maps tab positions 0 to 3 to new fragment instances; any other position falls back to a new
     * SettingsFragment.
     */
    private Fragment getFragment(int position) {
        switch (position) {
            case 0:
                return new LessonsFragment();
            case 1:
                return new AttendanceFragment();
            case 2:
                return new ScoreFragment();
            case 3:
                return new SettingsFragment();
        }
        return new SettingsFragment();
    }

    /**
     * Shows a one-button message dialog; the OK callback is empty.
     */
    private void showAlert(String title, String message) {
        PlugAlertDialog alert = PlugAlertDialog.create(MainActivity.this, title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        });
        alert.show();
    }

    /**
     * Message dialog whose OK button logs the user out: loggedIn is cleared and lessonsLastSync
     * reset to "0" so a full lesson download runs after the next login, then Login is started.
     * Used when the profile request returns response code 9.
     */
    private void showLockAlert(String title, String message) {
        PlugAlertDialog alert = PlugAlertDialog.create(MainActivity.this, title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("loggedIn", false);
                editor.putString("lessonsLastSync", "0");
                editor.apply();

                Intent loginIntent = new Intent(MainActivity.this, Login.class);
                startActivity(loginIntent);
            }
        });
        alert.show();
    }

    /**
     * Two-button dialog labelled Activate and Cancel; both callbacks are empty.
     */
    private void showConfirmAlert(String title, String message) {
        PlugConfirmAlertDialog alert = PlugConfirmAlertDialog.create(MainActivity.this, title, message, "Activate", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        alert.show();
    }


    /**
     * Opens a non-cancelable progress dialog so back cannot close it while lessons download;
     * hideProgress has to follow on both the success and error paths.
     */
    private void showProgress(String title) {
        pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(title);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Relies on showProgress having run earlier, since pDialog is only assigned there.
     */
    private void hideProgress() {
        pDialog.dismiss();
    }

    /**
     * Removes exactly the five receivers registered in onCreate, so later broadcasts no longer
     * reach this destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateNotifBadge);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addPushDevice);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showNotifAlert);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchProfileData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logOut);
    }

    /**
     * Shared callback required by the four fragment listener interfaces; it does nothing.
     */
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Same logout steps as the lock alert's OK button: clears loggedIn, resets the lesson sync
     * mark to "0" and opens Login.
     */
    private BroadcastReceiver logOut = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("loggedIn", false);
            editor.putString("lessonsLastSync", "0");
            editor.apply();

            Intent loginIntent = new Intent(MainActivity.this, Login.class);
            startActivity(loginIntent);
        }
    };

    /**
     * Shows the latest pushed message as a banner for 5000 ms. Title and body are read from
     * preferences, not from the intent, and nothing is shown unless a body has been stored. Any
     * banner already on screen is dismissed first so messages replace rather than stack, then the
     * unread count is refreshed.
     */
    private BroadcastReceiver showNotifAlert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
            if (prefs.contains("pushNotifBody")) {
                String title = prefs.getString("pushNotifTitle", "");
                String body = prefs.getString("pushNotifBody", "");

                CookieBar.dismiss(MainActivity.this);
                CookieBar.build(MainActivity.this)
                        .setTitle(title)
                        .setMessage(body)
                        .setDuration(5000)
                        .setIcon(R.drawable.appnotificon)
                        .show();

                updateNotifBadgeCount();
            }
        }
    };

    /**
     * Redraws the score tab badge from the stored unreadNotif string; "0" becomes empty so no
     * badge shows, and a missing value is empty too.
     */
    private BroadcastReceiver updateNotifBadge = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
            String unread = prefs.getString("unreadNotif", "");
            if(unread.equals("0")) {
                unread = "";
            }

            bottomNavigation.setNotification(unread, 2);
        }
    };

    /**
     * Reloads the profile, class list and students, which may also start a lesson download.
     */
    private BroadcastReceiver fetchProfileData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchUserClasses();
        }
    };

    /**
     * Re-registers the device for push messages through the same checks as at startup.
     */
    private BroadcastReceiver addPushDevice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           registerPushDevice();
        }
    };



    /**
     * Posts the stored user id, then caches the returned profile, assigned classes and entry
     * configuration, sets MyApp's term and year, and inserts or updates each student of the class
     * list. The local userId hides the field of the same name, so this method never changes that
     * field.
     */
    private void fetchUserClasses() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        String userId = "";

        if (prefs.contains("profileData")) {
            String profileData = prefs.getString("profileData", "");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(profileData);
                userId = jsonObject.getString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A missing or unparsable profile leaves userId as the empty string, which skips the
        // request entirely.
        if (!userId.equals("")) {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AndroidNetworking.post(APIAdapter.FETCH_USER_CLASSES).addJSONObjectBody(requestData).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("responseCode") == 1) {

                            //SAVE PROFILE DATA AND CLASSES
                            SharedPreferences.Editor editor;
                            editor = prefs.edit();
                            // Replaces the cached profile with the server's copy, so the user,
                            // term and year that updateLessons reads next come from this reply.
                            editor.putString("profileData", response.getJSONObject("data").toString());
                            editor.putString("userClassesList", response.getJSONObject("data").getString("assigned_classes"));
                            editor.putString("entryConfig", response.getJSONObject("entryConfig").toString());

                            // MyApp's static term and year come from entryConfig, whereas this
                            // activity's fields come from the profile's term and academic_year.
                            MyApp.term = response.getJSONObject("entryConfig").getString("term");
                            MyApp.academicYear = response.getJSONObject("entryConfig").getString("academicYear");

                            editor.apply();

                            String schoolId = response.getJSONObject("data").getString("school_id");
                            JSONArray classList = response.getJSONArray("classList");
                            // Upsert keyed by school and student id: an existing row is updated,
                            // otherwise a new one is inserted, so repeating the request does not
                            // duplicate students.
                            for (int i = 0; i < classList.length(); i++) {
                                JSONObject eachStudent = (JSONObject) classList.get(i);


                                if (mydb.studentExists(schoolId, eachStudent.getString("studentID"))) {
                                    mydb.updateStudent(schoolId, eachStudent.getString("studentID"), eachStudent.getString("firstName"), eachStudent.getString("surname"), eachStudent.getString("classLevel"), eachStudent.getString("gender"), eachStudent.getString("photo"));
                                } else {
                                    mydb.insertStudent(schoolId, eachStudent.getString("studentID"), eachStudent.getString("firstName"), eachStudent.getString("surname"), eachStudent.getString("classLevel"), eachStudent.getString("gender"), eachStudent.getString("photo"));
                                }
                            }

                            //Broadcast here to refresh the list.
                            Intent intent = new Intent("setupLessons");
                            // Sent after the students are saved, so setupLessons listeners read
                            // the updated data.
                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                            // Checks the stored sync mark, so a first launch, a new login after
                            // logout or a main class change (all store "0") starts a full lesson
                            // download here.
                            if (prefs.getString("lessonsLastSync", "0").equals("0")) {
                                new UpdateLessonTask().execute();
                            }

                        } else if (response.getInt("responseCode") == 9) {
                            // Code 9 shows the server's message in the lock alert, whose OK button
                            // logs the user out; other codes are ignored.
                            showLockAlert("SORRY", response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                }
            });
        }
    }

    /**
     * Downloads the classes and subjects list and caches its data object as classesAndSubjects; on
     * failure or another response code the previously cached copy, if any, stays.
     */
    private void fetchClassesAndSubjects() {
        AndroidNetworking.get(APIAdapter.FETCH_CLASSES_AND_SUBJECTS).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("responseCode") == 1) {
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("classesAndSubjects", response.getJSONObject("data").toString());
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
            }
        });
    }

    /**
     * Asks the server for lessons changed since the stored sync mark, "0" when none is stored,
     * then saves the new mark, stores each returned lesson as "Unloaded" and starts
     * fetchLessonContents. The userId, term and academicYear fields are refreshed from the profile
     * first because the callback and fetchLessonContents use them.
     */
    private void updateLessons() {
        String lastSync = "0";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());

        JSONObject requestData = new JSONObject();
        try {
            if (prefs.contains("lessonsLastSync")) {
                lastSync = prefs.getString("lessonsLastSync", "0");
            }

            if (prefs.contains("profileData")) {
                String profileData = prefs.getString("profileData", "");
                JSONObject profileObj = new JSONObject(profileData);

                requestData.put("userId", profileObj.getString("user_id"));
                requestData.put("term", profileObj.getString("term"));
                requestData.put("academicYear", profileObj.getString("academic_year"));


                userId =  profileObj.getString("user_id");
                term = profileObj.getString("term");
                academicYear = profileObj.getString("academic_year");
            }

            // Sent even without a profile, in which case the body holds only the sync mark.
            requestData.put("lastSync", lastSync);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(APIAdapter.FETCH_LESSONS).addJSONObjectBody(requestData).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    if (response.getInt("responseCode") == 1) {
                        SharedPreferences.Editor editor;
                        editor = prefs.edit();
                        // The server's new mark is saved before the lessons are stored, so the
                        // next request asks only for later changes.
                        editor.putString("lessonsLastSync", response.getString("lastSync"));
                        editor.apply();



                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject eachLesson = new JSONObject(data.get(i).toString());

                            String id = eachLesson.getString("id");
                            String classId = eachLesson.getString("class_id");
                            String subjectId = eachLesson.getString("subject_id");
                            String date = eachLesson.getString("date_added");
                            String week = eachLesson.getString("week");
                            String title = eachLesson.getString("title");
                            String timestamp = eachLesson.getString("timestamp");

                            // Each lesson is upserted by user and lesson id with status
                            // "Unloaded", also when it already existed, so a changed lesson has
                            // its content fetched again. A failed write is only logged.
                            if (mydb.lessonExists(userId, id)) {
                                if (!mydb.updateLesson(userId, id, classId, subjectId, date, week, title, "Unloaded", timestamp, term, academicYear)) {
                                    Log.d("ERROR", "Could not update lesson.");
                                }
                            } else {
                                if (!mydb.insertLesson(userId, id, classId, subjectId, date, week, title, "Unloaded", timestamp, term, academicYear)) {
                                    Log.d("ERROR", "Could not insert lesson.");
                                }
                            }
                        }


                        // With no new lessons only loadViewedLessons is sent and a notice shown;
                        // otherwise updateLessonsList is sent too before the success alert. For
                        // example, 3 returned lessons give both broadcasts and "UPDATE COMPLETE".
                        if (data.length() == 0) {
                            showAlert("NO LESSONS", "No new lessons available.");

                            Intent intent2 = new Intent("loadViewedLessons");
                            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent2);
                        } else {
                            //Broadcast here to refresh the list.
                            Intent intent = new Intent("updateLessonsList");
                            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);


                            Intent intent2 = new Intent("loadViewedLessons");
                            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent2);

                            showAlert("UPDATE COMPLETE", "Lessons updated successfully. You are all set!");
                        }

                        // Runs whether or not new lessons arrived, so bodies still missing from
                        // earlier syncs are requested as well.
                        fetchLessonContents();
                    } else {
                        // Any response code other than 1 shows a generic failure alert and leaves
                        // the sync mark unchanged.
                        showAlert("SORRY", "Something went wrong.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // On a network failure the dialog is closed and an offline message shown; the sync
                // mark is not changed, so the next update retries from the same point.
                hideProgress();
                showAlert("SORRY", "The Internet connection appears to be offline.");
            }
        });
    }

    /**
     * Requests the content of each lesson the database lists as unloaded for the current user,
     * term and year, writes each returned body, broadcasts updateLessonsList, then calls itself
     * again. The rounds continue while the database still returns unloaded ids and each reply has
     * response code 1; an empty list, another code or a network error ends them.
     */
    private void fetchLessonContents() {
        ArrayList<String> lessonIdList = mydb.getUnloadedLessons(userId, term, academicYear);

        if (lessonIdList.size() > 0) {
            JSONObject requestData = new JSONObject();
            try {
                // The ids go out as one JSON array, for example ["12","15"] for two unloaded
                // lessons.
                requestData.put("idList", new JSONArray(lessonIdList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNetworking.post(APIAdapter.FETCH_LESSON).addJSONObjectBody(requestData).build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getInt("responseCode") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject eachData = new JSONObject(data.get(i).toString());

                                String lessonId = eachData.getString("id");
                                String lessonContent = eachData.getString("content");

                                mydb.updateLessonContent(lessonId, lessonContent);
                            }

                            //Broadcast here to refresh the list.
                            Intent intent = new Intent("updateLessonsList");
                            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);

                            fetchLessonContents();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                }
            });
        }
    }

    /**
     * Sends the stored device token with the user id and platform "Android"; nothing is sent
     * unless both deviceToken and profileData are stored, and request errors are ignored.
     */
    private void registerPushDevice() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (prefs.contains("deviceToken")) {
            String deviceToken = prefs.getString("deviceToken", "");
            if (!deviceToken.equals(null)) {
                if (prefs.contains("profileData")) {
                    String profileData = prefs.getString("profileData", "");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(profileData);

                        String userId = jsonObject.getString("user_id");

                        JSONObject requestData = new JSONObject();
                        try {
                            requestData.put("userId", userId);
                            requestData.put("deviceId", deviceToken);
                            requestData.put("platform", "Android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AndroidNetworking.post(APIAdapter.ADD_PUSH_DEVICE).addJSONObjectBody(requestData).build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getInt("responseCode") == 1) {
                                        // The general topic is subscribed only after the server
                                        // accepts the device with response code 1.
                                        FirebaseMessaging.getInstance().subscribeToTopic("general");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
