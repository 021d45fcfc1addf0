/*
 * Robolectric tests of score entry: choosing class, subject and test on NewScoreEntry, typing
 * marks into ScoreSheet, searching the sheet, and submitting it to the local server. Each typed
 * value is checked in the score_data table, where each test type has its own column. As in the
 * attendance register, sheet position 0 is not a student, so row n is the n-th student. The server
 * is stopped and its data edited within a test, then reset or restarted.
 */
package com.belmetro.omglesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belmetro.omglesson.Objects.DBHelper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest extends AppTestBase {

    /**
     * The score tab is main-screen tab 2.
     */
    static Fragment signedInScoreTab() {
        return tab(AttendanceTest.signedIn(), 2);
    }

    /**
     * Uses the new button while the list is empty and the floating button once entries exist, then
     * picks class, subject and test by position and confirms START ENTRY.
     */
    static NewScoreEntry pick(Fragment tab, int classIndex, int subjectIndex, int testIndex) {
        tap(tab.getView().findViewById(tab.getView().findViewById(R.id.newBtn).getVisibility() == View.VISIBLE ? R.id.newBtn : R.id.fabBtn));
        NewScoreEntry entry = next(NewScoreEntry.class);
        tap(entry.findViewById(R.id.selectClass));
        choose(dialog("Select Class"), classIndex);
        tap(entry.findViewById(R.id.selectSubject));
        choose(dialog("Select Subject"), subjectIndex);
        tap(entry.findViewById(R.id.selectTest));
        choose(dialog("Select Test"), testIndex);
        tap(entry.findViewById(R.id.startBtn));
        click(dialog("START ENTRY"), R.id.okBtn);
        return entry;
    }

    /**
     * Returns the ScoreSheet that confirming the choice started.
     */
    static ScoreSheet start(Fragment tab, int classIndex, int subjectIndex, int testIndex) {
        pick(tab, classIndex, subjectIndex, testIndex);
        return next(ScoreSheet.class);
    }

    static View sheetRow(ScoreSheet sheet, int position) {
        return row(sheet.findViewById(R.id.listView), position);
    }

    /** Types into a cell and moves the focus away, as leaving the cell does. */
    static void enter(ScoreSheet sheet, int position, int cell, String value) {
        // Row 1 is the first student, S401.
        EditText text = sheetRow(sheet, position).findViewById(cell);
        text.requestFocus();
        text.setText(value);
        // Values are checked in the database right after, so the save that leaving the cell
        // triggers must have run here.
        ScoreSheet.hideKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one column of score_data for the student and subject '10' as text, for example "15".
     */
    static String score(String studentId, String column) {
        return String.valueOf(LessonsTest.count("SELECT " + column + " FROM score_data WHERE studentId = '" + studentId + "' AND subjectId = '10'"));
    }

    @Test
    public void newEntryEnablesStartOnlyWhenAllAreChosen() {
        Fragment tab = signedInScoreTab();
        // With no sheets the no-content view shows, so the new button is the visible one.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.noContentView).getVisibility());
        tap(tab.getView().findViewById(R.id.newBtn));
        NewScoreEntry entry = next(NewScoreEntry.class);
        assertEquals("Hillside Primary School", text(entry.getWindow().getDecorView(), R.id.txtSchool));
        assertEquals("Term 3", text(entry.getWindow().getDecorView(), R.id.txtTerm));
        assertEquals("2026", text(entry.getWindow().getDecorView(), R.id.txtAcademicYear));
        View start = entry.findViewById(R.id.startBtn);
        // Start stays disabled with only class and subject chosen, and is enabled once a test is
        // picked.
        assertFalse(start.isEnabled());
        tap(entry.findViewById(R.id.selectClass));
        choose(dialog("Select Class"), 2);
        tap(entry.findViewById(R.id.selectSubject));
        choose(dialog("Select Subject"), 0);
        assertFalse(start.isEnabled());
        tap(entry.findViewById(R.id.selectTest));
        // Test list position 4 is the mid-term test.
        assertEquals("MID TERM (Mid-term exam)", text(row(dialog("Select Test").findViewById(R.id.rev_list), 4), R.id.txtTitle));
        choose(dialog("Select Test"), 0);
        assertTrue(start.isEnabled());
        tap(start);
        click(dialog("START ENTRY"), R.id.okBtn);
        // Class index 2 has no students, so starting reports it and the chooser stays open.
        assertEquals("No students found for this class.", text(dialog("SORRY"), R.id.dialogMessage));
        assertFalse(entry.isFinishing());
    }

    @Test
    public void twoTestsOnOneSubjectKeepTheirOwnColumns() {
        Fragment tab = signedInScoreTab();
        // With no students stored locally, starting the sheet fetches them, and S401 gets a stored
        // score of 0.
        new DBHelper(MyApp.getContext()).getWritableDatabase().execSQL("DELETE FROM students");
        ScoreSheet cat1 = start(tab, 0, 0, 0);
        assertEquals("0", score("S401", "cat1"));
        assertEquals("P4 > Mathematics > CAT 1", text(row(tab.getView().findViewById(R.id.listView), 0), R.id.txtTitle));
        assertEquals("Term 3 - 2026", text(row(tab.getView().findViewById(R.id.listView), 0), R.id.txtPeriod));
        assertEquals("P4 > Mathematics", text(cat1.getWindow().getDecorView(), R.id.txtPageTitle));
        assertEquals("CAT 1 (Week 3 test) - 20 marks", text(cat1.getWindow().getDecorView(), R.id.txtTest));
        // The CAT 1 sheet shows a bonus cell; the CAT 2 sheet below hides it.
        assertEquals(View.VISIBLE, sheetRow(cat1, 1).findViewById(R.id.bonusBox).getVisibility());
        enter(cat1, 1, R.id.txtScore, "15");
        enter(cat1, 1, R.id.txtBonus, "3");
        enter(cat1, 2, R.id.txtScore, "25");
        enter(cat1, 3, R.id.txtScore, "18");
        enter(cat1, 3, R.id.txtBonus, "7");
        // 15 with bonus 3 is kept; 25 on this 20-mark test is stored as 0, and bonus 7 on 18 is
        // stored as 0 while the 18 is kept.
        assertEquals("15 3 0 18 0", score("S401", "cat1") + " " + score("S401", "bonus") + " " + score("S402", "cat1") + " " + score("S403", "cat1") + " " + score("S403", "bonus"));
        enter(cat1, 4, R.id.txtScore, ".");
        enter(cat1, 4, R.id.txtBonus, ".");
        // A lone "." is stored as 0 in both cells.
        assertEquals("0 0", score("S404", "cat1") + " " + score("S404", "bonus"));
        tap(cat1.findViewById(R.id.saveBtn));
        click(dialog("SAVE DRAFT"), R.id.okBtn);
        assertTrue(cat1.isFinishing());

        // Test index 1 of the same class and subject is CAT 2; its cell starts at 0 while CAT 1's
        // 15 stays in its own column.
        ScoreSheet cat2 = start(tab, 0, 0, 1);
        assertEquals(View.GONE, sheetRow(cat2, 1).findViewById(R.id.bonusBox).getVisibility());
        assertEquals("0", text(sheetRow(cat2, 1), R.id.txtScore));
        enter(cat2, 1, R.id.txtScore, "12");
        assertEquals("15 12", score("S401", "cat1") + " " + score("S401", "cat2"));

        // The newer CAT 2 sheet is listed first, so CAT 1 moves to position 1 and, being unsent,
        // carries the upload icon.
        View cat1Row = row(tab.getView().findViewById(R.id.listView), 1);
        assertEquals("P4 > Mathematics > CAT 1", text(cat1Row, R.id.txtTitle));
        assertEquals(R.drawable.uploadicon, shadowOf(cat1Row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        tap(cat1Row.findViewById(R.id.cellBg));
        ScoreSheet again = next(ScoreSheet.class);
        // Reopening the CAT 1 sheet shows the score and bonus saved earlier.
        assertEquals("15", text(sheetRow(again, 1), R.id.txtScore));
        assertEquals("3", text(sheetRow(again, 1), R.id.txtBonus));
    }

    @Test
    public void searchFiltersByNameAndResetKeepsWhatWasTyped() {
        ScoreSheet sheet = start(signedInScoreTab(), 0, 0, 0);
        // Search hides the action buttons and shows the search field.
        tap(sheet.findViewById(R.id.searchBtn));
        assertEquals(View.GONE, sheet.findViewById(R.id.buttonsView).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.searchView).getVisibility());
        ((EditText) sheet.findViewById(R.id.txtSearch)).setText("mu");
        RecyclerView list = sheet.findViewById(R.id.listView);
        // "mu" matches two names, so the list holds position 0 plus two students.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Brian Mugisha", text(sheetRow(sheet, 1), R.id.txtTitle));
        assertEquals("Clare Namubiru", text(sheetRow(sheet, 2), R.id.txtTitle));
        // Position 2 here is Clare Namubiru, who is row 3 in the full list.
        enter(sheet, 2, R.id.txtScore, "17");

        tap(sheet.findViewById(R.id.resetBtn));
        // The looper clock is moved on 600 ms so the reset's delayed work runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.buttonsView).getVisibility());
        assertEquals(5, list.getAdapter().getItemCount());
        // The score typed while filtered stays on Clare's row after the full list returns.
        assertEquals("17", text(sheetRow(sheet, 3), R.id.txtScore));
    }

    @Test
    public void submitSendsTheSheetOrShowsWhyNot() throws Exception {
        Fragment tab = signedInScoreTab();
        // Test index 4 is the mid-term test, so 44 lands in the "midterm" column.
        ScoreSheet sheet = start(tab, 0, 0, 4);
        enter(sheet, 1, R.id.txtScore, "44");

        goOfflineFor(sheet);
        // An offline submit reports the connection error and leaves the sheet open.
        assertEquals("Could not connect to server. Your Internet connection may be offline.", text(dialog("SORRY"), R.id.dialogMessage));
        click(dialog("SORRY"), R.id.okBtn);
        goOnline();

        // Dropping the mid-term test type from the server's data makes the server refuse the
        // sheet.
        server.data().getJSONArray("testTypes").remove(4);
        tap(sheet.findViewById(R.id.submitBtn));
        click(dialog("SUBMIT NOW"), R.id.okBtn);
        assertEquals("The score sheet is empty or its test is unknown.", text(dialog("SORRY"), R.id.dialogMessage));
        click(dialog("SORRY"), R.id.okBtn);
        // Resetting the server restores its test types so the next submit is accepted.
        server.reset();

        tap(sheet.findViewById(R.id.submitBtn));
        click(dialog("SUBMIT NOW"), R.id.okBtn);
        assertEquals("Scores for P4 have been submitted.", text(dialog("NICE!"), R.id.dialogMessage));
        click(dialog("NICE!"), R.id.okBtn);
        assertTrue(sheet.isFinishing());
        JSONObject sent = server.scoreSheets.get(0);
        // The sheet sends the test id "5" and its type, the term, year and teacher, with one entry
        // per student.
        assertEquals("5 MID TERM Term 3 2026 Grace Nakato", sent.getString("testId") + " " + sent.getString("testType") + " " + sent.getString("term") + " " + sent.getString("academicYear") + " " + sent.getString("teacher"));
        assertEquals(4, sent.getJSONArray("data").length());
        // Each student entry carries every score column; only midterm holds the typed 44.
        assertEquals("{\"studentId\":\"S401\",\"firstName\":\"Amina\",\"lastName\":\"Achieng\",\"gender\":\"Female\",\"cat1\":\"0\",\"cat2\":\"0\",\"cat3\":\"0\",\"cat4\":\"0\",\"midterm\":\"44\",\"bonus\":\"0\",\"eot\":\"0\"}",
                sent.getJSONArray("data").getJSONObject(0).toString());
        assertEquals(R.drawable.uploadedicon, shadowOf(row(tab.getView().findViewById(R.id.listView), 0).findViewById(R.id.icon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRecreatedMainScreenOpensASheetOnce() {
        AttendanceTest.signedIn();
        new DBHelper(MyApp.getContext()).insertScoreEntry("SCH01", "2026-12-01", "01-Dec-2026", "P4", "10", "Mathematics", "1", "CAT 1", "Term 3", "2026", "Grace Nakato", "0");
        tab(mainScreen.get(), 2);
        mainScreen.recreate();
        Fragment tab = mainScreen.get().getSupportFragmentManager().findFragmentByTag("2");
        // Drains activity starts queued by setup and recreation so only the tap's starts are
        // counted.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        tap(row(tab.getView().findViewById(R.id.listView), 0).findViewById(R.id.cellBg));
        next(ScoreSheet.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Stops the server and submits, leaving the error dialog for the caller to read.
     */
    private static void goOfflineFor(ScoreSheet sheet) {
        goOffline();
        tap(sheet.findViewById(R.id.submitBtn));
        click(dialog("SUBMIT NOW"), R.id.okBtn);
    }
}
