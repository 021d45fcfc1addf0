/*
 * Builds the screen from the JSON lesson in its extra and renders the content field as HTML. It
 * then records the view time in the local database and broadcasts loadViewedLessons so that lists
 * of viewed lessons reload. A missing field stops the work at that point, so a payload without it
 * can leave the view unrecorded.
 */
package com.belmetro.omglesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.belmetro.omglesson.Objects.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one lesson from the "CONTENT_PAYLOAD" JSON extra and marks it viewed, so it is listed
 * under Recently Viewed.
 */
public class ViewLesson extends AppCompatActivity {

    Toolbar toolbar;
    TextView txtTitle;
    TextView txtInfo;
    TextView txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lesson);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Lesson");
        setSupportActionBar(toolbar);
        // The up arrow is handled by onSupportNavigateUp, which behaves like back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtContent = (TextView) findViewById(R.id.txtContent);

        try {
            // The payload must hold title, week, dateAdded, content, userId and lessonId; the
            // first one missing throws, and every step after it is skipped.
            JSONObject lesson = new JSONObject(getIntent().getStringExtra("CONTENT_PAYLOAD"));
            txtTitle.setText(lesson.getString("title"));
            txtInfo.setText(lesson.getString("week") + "  |  " + lesson.getString("dateAdded"));
            txtContent.setText(Html.fromHtml(lesson.getString("content")));

            // The access time sorts as text, so the newest view comes first in Recently Viewed.
            String accessDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Milliseconds keep two views within the same second in order, and Locale.US keeps the
            // digits ASCII whatever the device locale.
            new DBHelper(MyApp.getContext()).updateViewedLesson(lesson.getString("userId"), lesson.getString("lessonId"), accessDate);
            // Sent after the database update, so receivers read the new access time.
            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("loadViewedLessons"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
