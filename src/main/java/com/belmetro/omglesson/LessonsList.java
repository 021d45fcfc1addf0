/*
 * Lists the lessons of one subject for the class selected earlier, read from the local database.
 * onCreate builds the list and the database helper, then calls setupData. setupData takes the
 * subject id and name from the "LESSONLIST_PAYLOAD" JSON extra, the class id and name from shared
 * preferences, and the user, term and academic year from "profileData", then queries the database.
 * An "updateLessonsList" local broadcast repeats that whole step; its receiver is registered from
 * onCreate until onDestroy.
 */
package com.belmetro.omglesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belmetro.omglesson.Objects.DBHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsList extends AppCompatActivity implements LessonsListAdapter.ItemClickListener {

    Toolbar toolbar;
    RecyclerView listView;
    LessonsListAdapter listViewAdapter;

    private DBHelper mydb;

    /**
     * Given to the adapter once; loadDataFromDb refills this same list so the adapter sees each
     * update.
     */
    ArrayList dataArray = new ArrayList<>();

    /**
     * Holds the parsed payload. The profile parse in setupData uses a local variable with the same
     * name, so this field keeps the payload.
     */
    JSONObject jsonObj;

    String subjectId;
    String classId;
    String userId;
    String term;
    String academicYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessonslist);

        LocalBroadcastManager.getInstance(this).registerReceiver(loadData, new IntentFilter("updateLessonsList"));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //SETUP LISTVIEW
        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        listViewAdapter = new LessonsListAdapter(MyApp.getContext(), dataArray);
        listViewAdapter.setClickListener(this);
        listView.setAdapter(listViewAdapter);

        mydb = new DBHelper(MyApp.getContext());

        setupData();
    }

    /**
     * Does nothing when the intent has no extras. For example, with a stored class name of "Grade
     * 5" and a payload name of "Algebra", the title becomes "Grade 5 > Algebra"; without a stored
     * class name it is just "Algebra".
     */
    private void setupData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String receivedData = extras.getString("LESSONLIST_PAYLOAD");
            try {
                jsonObj = new JSONObject(receivedData);
                subjectId = jsonObj.getString("id");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (prefs.contains("selectedClassName")) {
                    toolbar.setTitle(prefs.getString("selectedClassName","") + " > " + jsonObj.getString("name"));
                } else {
                    toolbar.setTitle(jsonObj.getString("name"));
                }
                if (prefs.contains("selectedClassId")) {
                    classId = prefs.getString("selectedClassId", "");
                }
                if (prefs.contains("profileData")) {
                    String profileData = prefs.getString("profileData", "");
                    try {
                        JSONObject jsonObj = new JSONObject(profileData);
                        userId = jsonObj.getString("user_id");
                        term = jsonObj.getString("term");
                        academicYear = jsonObj.getString("academic_year");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even if a parse failed, querying with whatever ids were set, which may be null.
            loadDataFromDb();
        }
    }

    private void loadDataFromDb() {
        // All five values go to the query as they are, and the result replaces the list contents.
        ArrayList lessons = mydb.fetchLessons(userId, classId, subjectId, term, academicYear);
        dataArray.clear();
        for (int i = 0; i < lessons.size(); i++) {
            dataArray.add(lessons.get(i));
        }
        listViewAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver loadData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupData();
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Unregisters the receiver registered in onCreate, so no broadcast reaches a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadData != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loadData);
    }

    /**
     * Row taps are delivered here but trigger no action.
     */
    @Override
    public void onItemClick(View view, int position) {
    }
}
