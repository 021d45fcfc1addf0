/*
 * Drives the settings tab and the class set-up screen in Robolectric. The helpers sign in as the
 * teacher account, open the settings list and tap its second action row to reach SetupClasses. The
 * tests then tap rows, pick dialog entries and check three things: the rendered rows, the users
 * data returned by server.data() and the shared preferences. Rows are read by adapter position, so
 * row 0 is always the header (the profile on settings, the main class on set-up) and the later
 * rows follow in list order.
 */
package com.belmetro.omglesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Tab index 3 holds the settings list. Its row 0 is the profile header and rows 1 to 3 are the
     * action rows, so row 2 is Set Up Your Classes.
     */
    static RecyclerView settings(MainActivity main) {
        return tab(main, 3).getView().findViewById(R.id.listView);
    }

    static SetupClasses setupClasses() {
        MainActivity main = signIn("teacher", "secret12");
        LessonsTest.ok("UPDATE COMPLETE");
        tap(row(settings(main), 2).findViewById(R.id.ripple));
        SetupClasses setup = next(SetupClasses.class);
        // Returns only once the userClasses preference has been saved, so every test that starts
        // here reads the list after that key exists.
        waitUntil(() -> prefs().contains("userClasses"));
        return setup;
    }

    static RecyclerView list(SetupClasses setup) {
        return setup.findViewById(R.id.listView);
    }

    /**
     * The first entry of the server's users array. Tests read primary_class and other_classes from
     * it to see what the app sent.
     */
    static JSONObject teacher() throws Exception {
        return server.data().getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void settingsShowTheProfileAndTheRows() {
        // lastFragIndex is set to 3 before sign-in, and the list is then looked up by fragment tag
        // "3" without selecting the tab.
        prefs().edit().putInt("lastFragIndex", 3).commit();
        MainActivity main = signIn("teacher", "secret12");
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.listView);
        // The header fields are asserted only after the name has appeared in row 0.
        waitUntil(() -> "Grace Nakato".equals(text(row(list, 0), R.id.txtName)));
        View header = row(list, 0);
        assertEquals("Hillside Primary School", text(header, R.id.txtSchool));
        assertEquals("Third Term", text(header, R.id.txtTerm));
        assertEquals("2026", text(header, R.id.txtAcademicYear));
        // Four items: one header plus the three rows below, which sit at positions 1 to 3 (hence i
        // + 1 in the loop).
        assertEquals(4, list.getAdapter().getItemCount());
        String[] rows = {"Change Password", "Set Up Your Classes", "Log Out"};
        int[] icons = {R.drawable.passwordicon, R.drawable.classicon, R.drawable.menulogout};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i], text(row(list, i + 1), R.id.txtTitle));
            // The Robolectric shadow reports which drawable resource the icon was created from, so
            // each row's icon is matched by id.
            assertEquals(icons[i], shadowOf(((ImageView) row(list, i + 1).findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        }
        tap(row(list, 2).findViewById(R.id.ripple));
        next(SetupClasses.class);
    }

    @Test
    public void setupShowsMainAndOtherClassesFromTheServer() {
        SetupClasses setup = setupClasses();
        // Three items are expected: the main class P4 in row 0, then the other classes P5 at 1 and
        // P7 at 2. A row's info line joins its subjects with ", ".
        waitUntil(() -> list(setup).getAdapter().getItemCount() == 3);
        assertEquals("P4", text(row(list(setup), 0), R.id.txtMainClass));
        assertEquals("P7", text(row(list(setup), 2), R.id.txtTitle));
        assertEquals("P5", text(row(list(setup), 1), R.id.txtTitle));
        assertEquals("Mathematics, English", text(row(list(setup), 1), R.id.txtInfo));
    }

    @Test
    public void chooseMainClassUpdatesServerAndProfile() throws Exception {
        SetupClasses setup = setupClasses();
        // Starting from "1" means a reset of the mark to "0" shows up as a change the listener can
        // see.
        prefs().edit().putString("lessonsLastSync", "1").commit();
        java.util.List<String> syncMarks = new java.util.ArrayList<>();
        // Records every new value of lessonsLastSync, in order, while the main class is changed.
        android.content.SharedPreferences.OnSharedPreferenceChangeListener watcher = (p, key) -> {
            if ("lessonsLastSync".equals(key)) {
                syncMarks.add(p.getString(key, ""));
            }
        };
        prefs().registerOnSharedPreferenceChangeListener(watcher);
        tap(row(list(setup), 0).findViewById(R.id.selectMainClass));
        // Entry 2 of the main-class dialog is P6, as the header then shows.
        choose(dialog("Select Main Class"), 2);
        waitUntil(() -> "P6".equals(text(row(list(setup), 0), R.id.txtMainClass)));
        // The server stores the chosen class by its id, 3, as the teacher's primary_class.
        assertEquals("3", teacher().getString("primary_class"));
        assertEquals("P5", text(row(list(setup), 1), R.id.txtTitle));
        // The first recorded change of lessonsLastSync is "0", so choosing a main class clears the
        // lesson sync mark.
        assertEquals("0", syncMarks.get(0));
        waitUntil(() -> prefs().getString("profileData", "").contains("\"primary_class_name\":\"P6\""));
    }

    @Test
    public void aReopenedSetupScreenAsksOnceToRemoveAClass() {
        SetupClasses setup = setupClasses();
        // A second SetupClasses is built and fully torn down while the first one stays open.
        Robolectric.buildActivity(SetupClasses.class).setup().pause().stop().destroy();
        waitUntil(() -> list(setup).getAdapter().getItemCount() == 3);
        tap(row(list(setup), 1).findViewById(R.id.removeBtn));
        // Counts only showing dialogs that have a title view reading REMOVE CLASS. Exactly one
        // must be open after a single tap, even though another instance of the screen was created
        // and destroyed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.dialogTitle) != null && "REMOVE CLASS".equals(text(d, R.id.dialogTitle))).count());
    }

    @Test
    public void addEditAndRemoveOtherClasses() throws Exception {
        SetupClasses setup = setupClasses();
        tap(row(list(setup), 0).findViewById(R.id.addClassBtn));
        // Entry 0 of Select Class is the main class P4, so it is refused with a SORRY dialog
        // instead of opening subjects.
        choose(dialog("Select Class"), 0);
        assertEquals("You can't add your main class to other classes you teach.", text(dialog("SORRY"), R.id.dialogMessage));
        click(dialog("SORRY"), R.id.okBtn);

        tap(row(list(setup), 0).findViewById(R.id.addClassBtn));
        // Entry 2 is P6, as the subject dialog's title confirms.
        choose(dialog("Select Class"), 2);
        Dialog subjects = dialog("Add Subjects: P6");
        // For a class not yet taught, subject row 0 shows R.drawable.check. P5, which already has
        // that subject, shows R.drawable.checked at the same row further down.
        assertEquals(R.drawable.check, shadowOf(row(subjects.findViewById(R.id.rev_list), 0).findViewById(R.id.checkbox).getBackground()).getCreatedFromResId());
        choose(subjects, 2);
        choose(subjects, 3);
        click(subjects, R.id.addBtn);
        // P6 is appended as row 3, after P5 and P7, with the subjects picked at entries 2 and 3.
        waitUntil(() -> list(setup).getAdapter().getItemCount() == 4);
        assertEquals("P6", text(row(list(setup), 3), R.id.txtTitle));
        assertEquals("Science, Social Studies", text(row(list(setup), 3), R.id.txtInfo));
        assertEquals("Mathematics", text(row(list(setup), 2), R.id.txtInfo));
        assertEquals("Mathematics, English", text(row(list(setup), 1), R.id.txtInfo));

        tap(row(list(setup), 1).findViewById(R.id.ripple));
        subjects = dialog("Add Subjects: P5");
        assertEquals(R.drawable.checked, shadowOf(row(subjects.findViewById(R.id.rev_list), 0).findViewById(R.id.checkbox).getBackground()).getCreatedFromResId());
        // Entry 1 (English) is toggled off, leaving P5 with Mathematics only, while P6's subjects
        // stay as they were.
        choose(subjects, 1);
        click(subjects, R.id.addBtn);
        waitUntil(() -> "Mathematics".equals(text(row(list(setup), 1), R.id.txtInfo)));
        assertEquals("Science, Social Studies", text(row(list(setup), 3), R.id.txtInfo));

        tap(row(list(setup), 1).findViewById(R.id.removeBtn));
        // Cancel must change nothing on the server: the teacher still has three other classes (P5,
        // P7, P6).
        click(dialog("REMOVE CLASS"), R.id.cancelBtn);
        assertEquals(3, teacher().getJSONArray("other_classes").length());
        tap(row(list(setup), 1).findViewById(R.id.removeBtn));
        click(dialog("REMOVE CLASS"), R.id.okBtn);
        waitUntil(() -> list(setup).getAdapter().getItemCount() == 3);
        assertEquals("P7", text(row(list(setup), 1), R.id.txtTitle));
        // After P5 is removed the server keeps P7 (id 4, subject 10) and P6 (id 3, subjects 12 and
        // 13), in that order.
        assertEquals("[{\"id\":\"4\",\"subjects\":[\"10\"]},{\"id\":\"3\",\"subjects\":[\"12\",\"13\"]}]", teacher().getJSONArray("other_classes").toString());
        // The saved userClassesList must lose P5 and still hold P6.
        waitUntil(() -> prefs().getString("userClassesList", "").contains("P6") && !prefs().getString("userClassesList", "").contains("P5"));
    }
}
