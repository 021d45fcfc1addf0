/*
 * Robolectric tests of lesson syncing and browsing: the first sync after sign-in, updating lessons
 * from the main screen's menu, and moving from the My Lessons list to a class's lessons and a
 * lesson's text. Results are checked in the app's SQLite database through count() and in the
 * default preferences. The server's lesson data is edited during a test to simulate new content,
 * and AppTestBase resets it before the next test.
 */
package com.belmetro.omglesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.belmetro.omglesson.Objects.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest extends AppTestBase {

    /**
     * Returns the first column of the first row, so the query must yield a single number such as
     * count(*).
     */
    static long count(String sql) {
        SQLiteDatabase db = new DBHelper(MyApp.getContext()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Waits for a dialog with this title and presses its OK button.
     */
    static void ok(String title) {
        click(dialog(title), R.id.okBtn);
    }

    /** Signs in and waits for the first sync, which downloads every lesson and its content. */
    static MainActivity signedInAndSynced() {
        MainActivity main = signIn("teacher", "secret12");
        ok("UPDATE COMPLETE");
        // Lessons whose content is still the 'Unloaded' placeholder have no body yet, so the wait
        // goes on past the dialog until none are left.
        waitUntil(() -> count("SELECT count(*) FROM lessons WHERE content = 'Unloaded'") == 0);
        return main;
    }

    /**
     * Opens the menu and picks the first entry of the "Options" dialog, which starts a lesson
     * update.
     */
    static void updateLessons(MainActivity main) {
        tap(main.findViewById(R.id.menuBtn));
        Dialog options = dialog("Options");
        choose(options, 0);
    }

    @Test
    public void firstSyncStoresProfileStudentsAndAllLessons() {
        MainActivity main = signedInAndSynced();
        // Profile data lands in preferences as text, so the checks look for one known value in
        // each.
        assertTrue(prefs().getString("classesAndSubjects", "").contains("Social Studies"));
        assertTrue(prefs().getString("userClassesList", "").contains("P5"));
        assertTrue(prefs().getString("entryConfig", "").contains("MID TERM"));
        assertEquals("Term 3", MyApp.term);
        assertEquals("2026", MyApp.academicYear);
        // Eight lessons are stored for user '7' and seven students in all.
        assertEquals(8, count("SELECT count(*) FROM lessons WHERE userId = '7'"));
        assertEquals(7, count("SELECT count(*) FROM students"));

        // Removing a key and sending "fetchProfileData" makes the app fetch the profile again; the
        // student count staying at 7 shows the refetch adds no duplicates.
        prefs().edit().remove("entryConfig").commit();
        android.support.v4.content.LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new android.content.Intent("fetchProfileData"));
        waitUntil(() -> prefs().contains("entryConfig"));
        assertEquals(7, count("SELECT count(*) FROM students"));
    }

    @Test
    public void updateLessonsFromTheMenu() throws Exception {
        MainActivity main = signedInAndSynced();
        updateLessons(main);
        // Right after a full sync the server has nothing newer.
        assertEquals("No new lessons available.", text(dialog("NO LESSONS"), R.id.dialogMessage));
        ok("NO LESSONS");

        JSONObject lesson = server.data().getJSONArray("lessons").getJSONObject(0);
        // Editing the server's first lesson and giving it a later timestamp makes it count as new.
        lesson.put("title", "Counting in tens of thousands").put("content", "<p>New notes</p>").put("timestamp", "1800000000");
        updateLessons(main);
        ok("UPDATE COMPLETE");
        // Lesson 101 is updated in place: its new title and content are stored and the total stays
        // at 8.
        waitUntil(() -> count("SELECT count(*) FROM lessons WHERE lessonId = '101' AND title = 'Counting in tens of thousands' AND content = '<p>New notes</p>'") == 1);
        assertEquals(8, count("SELECT count(*) FROM lessons"));

        tab(main, 1);
        // The menu button shows only on tab 0.
        assertEquals(View.GONE, main.findViewById(R.id.menuBtn).getVisibility());
        tab(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuBtn).getVisibility());

        // With the server stopped, the update reports the offline error.
        goOffline();
        updateLessons(main);
        assertEquals("The Internet connection appears to be offline.", text(dialog("SORRY"), R.id.dialogMessage));
    }

    @Test
    public void myLessonsToALessonThenRecentlyViewed() {
        MainActivity main = signedInAndSynced();
        View fragment = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        RecyclerView recent = fragment.findViewById(R.id.recentListView);
        // Before any lesson is opened the recent list holds one row showing its no-content view.
        assertEquals(View.VISIBLE, row(recent, 0).findViewById(R.id.noContentView).getVisibility());

        ((TabLayout) fragment.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView mine = fragment.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, mine.getVisibility());
        // My Lessons lists three classes; P5 is second, and its first subject button opens that
        // class's lessons.
        assertEquals(3, mine.getAdapter().getItemCount());
        View p5 = row(mine, 1);
        assertEquals("P5", text(p5, R.id.txtTitle));
        tap(((ViewGroup) p5.findViewById(R.id.subjectsView)).getChildAt(0));

        LessonsList list = next(LessonsList.class);
        // The lessons screen is titled with class and subject, and lists Fractions then Decimals.
        assertEquals("P5 > Mathematics", ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView lessons = list.findViewById(R.id.listView);
        assertEquals(2, lessons.getAdapter().getItemCount());
        assertEquals("Fractions", text(row(lessons, 0), R.id.txtTitle));

        tap(row(lessons, 1).findViewById(R.id.ripple));
        ViewLesson decimals = next(ViewLesson.class);
        assertEquals("Decimals", text(decimals.getWindow().getDecorView(), R.id.txtTitle));
        assertTrue(text(decimals.getWindow().getDecorView(), R.id.txtContent).contains("notes, examples and exercises for Week 2"));
        // Decimals is opened first and Fractions second, so the recent list puts the most recent
        // one first.
        tap(row(lessons, 0).findViewById(R.id.ripple));
        next(ViewLesson.class);

        waitUntil(() -> recent.getAdapter().getItemCount() == 2);
        assertEquals("Fractions", text(row(recent, 0), R.id.txtTitle));
        assertEquals("Decimals", text(row(recent, 1), R.id.txtTitle));
    }
}
