/*
 * Robolectric tests of the attendance tab (main-screen tab 1) and the NewAttendance register
 * screen, run against the local school server that AppTestBase starts and resets before each test.
 * Each test signs in, opens the tab, taps real views, then checks what the rows show and what
 * DBHelper has stored for school SCH01. In a register the class and date header is at position 0
 * and students start at position 1, so row n is the student whose mark is character n-1 of
 * marks(). A mark of "1" is present and "0" absent.
 */
package com.belmetro.omglesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belmetro.omglesson.Objects.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTestBase {

    /**
     * Date key a new register is stored under, in the yyyy-MM-dd form that marks() and the
     * submitted sheet's "date" are compared against; it is computed once, when the class loads.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /**
     * Signs in as the server's teacher account and dismisses the "UPDATE COMPLETE" dialog of the
     * first sync, which otherwise stays open over later dialogs; ScoreTest reuses this.
     */
    static MainActivity signedIn() {
        MainActivity main = signIn("teacher", "secret12");
        LessonsTest.ok("UPDATE COMPLETE");
        return main;
    }

    /**
     * Position 0 of this list is the header holding the class and date pickers.
     */
    static RecyclerView register(NewAttendance a) {
        return a.findViewById(R.id.listView);
    }

    /**
     * Title text of a student row; position 1 is the first student.
     */
    static String name(NewAttendance a, int position) {
        return text(row(register(a), position), R.id.txtTitle);
    }

    /**
     * Reads the state from the drawable resource the checkmark's background was created from,
     * since the row shows no text for it: the checked drawable means present.
     */
    static boolean present(NewAttendance a, int position) {
        return shadowOf(row(register(a), position).findViewById(R.id.checkmk).getBackground()).getCreatedFromResId() == R.drawable.checked;
    }

    /**
     * Joins the "mark" of each stored row for the class and date in the order DBHelper returns
     * them. For example, four students with the first and third present give "1010". With no rows
     * the result is "".
     */
    static String marks(String className, String date) {
        StringBuilder marks = new StringBuilder();
        for (Object row : new DBHelper(MyApp.getContext()).fetchAttendanceData("SCH01", className, date)) {
            marks.append(((org.json.JSONObject) row).optString("mark"));
        }
        return marks.toString();
    }

    /**
     * Taps the tab's new-register button and builds the NewAttendance it started.
     */
    static NewAttendance openNew(Fragment tab) {
        tap(tab.getView().findViewById(R.id.newAttBtn));
        return next(NewAttendance.class);
    }

    /**
     * With no entries the no-content view shows and the add button is hidden; two entries are then
     * written straight to the database and the fragment reloaded.
     */
    @Test
    public void listShowsNoContentThenEntriesWithTheirState() {
        Fragment tab = tab(signedIn(), 1);
        View view = tab.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.noContentView).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fabBtn).getVisibility());

        DBHelper db = new DBHelper(MyApp.getContext());
        db.insertAttendanceEntry("SCH01", "2026-12-01", "01-Dec-2026", "P4", "1", "3", "1", "1");
        db.insertAttendanceEntry("SCH01", "2026-12-02", "02-Dec-2026", "P5", "2", "2", "1", "0");
        ((AttendanceFragment) tab).onRefresh();
        // Once there are entries the two views swap visibility.
        assertEquals(View.VISIBLE, view.findViewById(R.id.fabBtn).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.noContentView).getVisibility());
        // The 2026-12-02 entry is listed before the 2026-12-01 one, so the newest date comes
        // first.
        View newest = row(view.findViewById(R.id.listView), 0);
        assertEquals("P5", text(newest, R.id.txtTitle));
        assertEquals("02-Dec-2026", text(newest, R.id.txtDate));
        assertEquals("2 Present", text(newest, R.id.txtPresent));
        assertEquals("1 Absent", text(newest, R.id.txtAbsent));
        // This entry was inserted with a trailing "0" and shows the upload icon; the older one,
        // inserted with "1", shows the uploaded icon.
        assertEquals(R.drawable.uploadicon, shadowOf(newest.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        View older = row(view.findViewById(R.id.listView), 1);
        assertEquals(R.drawable.uploadedicon, shadowOf(older.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void newRegisterMarksAndSavesADraftThenReopens() {
        Fragment tab = tab(signedIn(), 1);
        NewAttendance att = openNew(tab);
        // A new register opens on class P4 with a header plus four students, all absent for today.
        assertEquals("P4", text(row(register(att), 0), R.id.txtClass));
        assertEquals(5, register(att).getAdapter().getItemCount());
        assertEquals("Amina Achieng", name(att, 1));
        assertEquals("0000", marks("P4", TODAY));

        // Tapping a row or its check button both toggle presence; row 4 is tapped twice and ends
        // absent.
        tap(row(register(att), 1).findViewById(R.id.ripple));
        tap(row(register(att), 3).findViewById(R.id.checkBtn));
        tap(row(register(att), 4).findViewById(R.id.ripple));
        tap(row(register(att), 4).findViewById(R.id.checkBtn));
        // Marks are already in the database before the draft is saved, so each tap is stored at
        // once.
        assertEquals("1010", marks("P4", TODAY));
        assertTrue(present(att, 1) && !present(att, 2) && present(att, 3) && !present(att, 4));

        // Saving asks for confirmation; after OK the register closes and the list shows the new
        // entry on top.
        tap(att.findViewById(R.id.saveBtn));
        click(dialog("SAVE DRAFT"), R.id.okBtn);
        assertTrue(att.isFinishing());
        View entry = row(tab.getView().findViewById(R.id.listView), 0);
        assertEquals("2 Present", text(entry, R.id.txtPresent));
        assertEquals("2 Absent", text(entry, R.id.txtAbsent));
        // A draft has not been sent, so it carries the upload icon.
        assertEquals(R.drawable.uploadicon, shadowOf(entry.findViewById(R.id.icon).getBackground()).getCreatedFromResId());

        // Tapping the entry reopens the same class and date with the marks kept and saving still
        // allowed.
        tap(entry);
        NewAttendance again = next(NewAttendance.class);
        assertTrue(present(again, 1) && !present(again, 2) && present(again, 3));
        assertTrue(again.findViewById(R.id.saveBtn).isEnabled());
        tap(row(register(again), 2).findViewById(R.id.ripple));
        // The extra tap on row 2 makes the second student present: "1010" becomes "1110".
        assertEquals("1110", marks("P4", TODAY));
    }

    @Test
    public void pickersSwitchClassAndDateAndDownloadStudents() throws Exception {
        Fragment tab = tab(signedIn(), 1);
        // Removing P5's students locally makes choosing P5 fetch them from the server.
        new DBHelper(MyApp.getContext()).getWritableDatabase().execSQL("DELETE FROM students WHERE class = 'P5'");
        NewAttendance att = openNew(tab);

        tap(row(register(att), 0).findViewById(R.id.selectClass));
        choose(dialog("Select Class"), 1);
        // Class index 1 is P5; the wait covers the download, ending at the header plus three
        // students, all absent.
        waitUntil(() -> register(att).getAdapter().getItemCount() == 4);
        assertEquals("P5", text(row(register(att), 0), R.id.txtClass));
        assertEquals("Esther Atim", name(att, 1));
        assertEquals("000", marks("P5", TODAY));

        tap(row(register(att), 0).findViewById(R.id.selectDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's latest allowed date is about now, within a minute, so only today and
        // earlier can be chosen.
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);
        picker.updateDate(2026, Calendar.NOVEMBER, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing a date rewrites the header in dd-MMM-yyyy form and stores blank marks under the
        // new yyyy-MM-dd key.
        waitUntil(() -> "03-Nov-2026".equals(text(row(register(att), 0), R.id.txtDate)));
        assertEquals("000", marks("P5", "2026-11-03"));

        tap(row(register(att), 0).findViewById(R.id.selectClass));
        // Class index 2 has no students on the server, so a SORRY dialog shows and only the header
        // row remains.
        choose(dialog("Select Class"), 2);
        assertEquals("No students found for this class.", text(dialog("SORRY"), R.id.dialogMessage));
        assertEquals(1, register(att).getAdapter().getItemCount());

        // With the server stopped and no students cached, choosing P4 reports the offline error.
        goOffline();
        new DBHelper(MyApp.getContext()).getWritableDatabase().execSQL("DELETE FROM students");
        tap(row(register(att), 0).findViewById(R.id.selectClass));
        choose(dialog("Select Class"), 0);
        assertEquals("The Internet connection appears to be offline.", text(dialog("ERROR"), R.id.dialogMessage));
    }

    @Test
    public void submitSendsEveryMarkAndClosesTheRegister() throws Exception {
        Fragment tab = tab(signedIn(), 1);
        NewAttendance att = openNew(tab);
        // Marks only the second student, S402, present before submitting.
        tap(row(register(att), 2).findViewById(R.id.ripple));
        tap(att.findViewById(R.id.submitBtn));
        // Submitting asks for confirmation first, then reports success; the register closes
        // afterwards.
        click(dialog("PLEASE NOTE"), R.id.okBtn);
        click(dialog("NICE!"), R.id.okBtn);
        assertTrue(att.isFinishing());

        assertEquals(1, server.attendanceSheets.size());
        org.json.JSONObject sheet = server.attendanceSheets.get(0);
        assertEquals("P4", sheet.getString("class"));
        assertEquals(TODAY, sheet.getString("date"));
        // The sheet holds each of the four P4 students with their gender, and only S402 is marked
        // "1".
        assertEquals("[{\"studentId\":\"S401\",\"mark\":\"0\",\"gender\":\"Female\"},{\"studentId\":\"S402\",\"mark\":\"1\",\"gender\":\"Male\"},"
                + "{\"studentId\":\"S403\",\"mark\":\"0\",\"gender\":\"Female\"},{\"studentId\":\"S404\",\"mark\":\"0\",\"gender\":\"Male\"}]", sheet.getJSONArray("data").toString());

        View entry = row(tab.getView().findViewById(R.id.listView), 0);
        // The submitted entry now shows the uploaded icon.
        assertEquals(R.drawable.uploadedicon, shadowOf(entry.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        tap(entry);
        NewAttendance closed = next(NewAttendance.class);
        // A submitted register reopens read-only: both buttons are disabled.
        assertFalse(closed.findViewById(R.id.saveBtn).isEnabled());
        assertFalse(closed.findViewById(R.id.submitBtn).isEnabled());
        assertTrue(present(closed, 2));
        tap(row(register(closed), 2).findViewById(R.id.ripple));
        tap(row(register(closed), 1).findViewById(R.id.checkBtn));
        // The two taps leave the stored marks as submitted ("0100") instead of toggling them.
        assertEquals("0100", marks("P4", TODAY));
    }

    @Test
    public void aRecreatedMainScreenOpensAnEntryOnce() {
        signedIn();
        new DBHelper(MyApp.getContext()).insertAttendanceEntry("SCH01", "2026-12-01", "01-Dec-2026", "P4", "1", "3", "1", "0");
        tab(mainScreen.get(), 1);
        mainScreen.recreate();
        Fragment tab = mainScreen.get().getSupportFragmentManager().findFragmentByTag("1");
        // Drains every activity start queued so far, from setup and recreation, so only starts
        // caused by the tap below remain.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        tap(row(tab.getView().findViewById(R.id.listView), 0));
        next(NewAttendance.class);
        // A second queued start would mean the list answered the tap twice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedSubmitSaysWhyAndLeavesTheRegisterOpen() {
        NewAttendance att = openNew(tab(signedIn(), 1));
        tap(row(register(att), 0).findViewById(R.id.selectClass));
        // Class index 2 has no students, so after the SORRY dialog the register holds only its
        // header.
        choose(dialog("Select Class"), 2);
        click(dialog("SORRY"), R.id.okBtn);
        tap(att.findViewById(R.id.submitBtn));
        click(dialog("PLEASE NOTE"), R.id.okBtn);
        assertEquals("The attendance register is incomplete.", text(dialog("SORRY"), R.id.dialogMessage));
        assertFalse(att.isFinishing());
        assertTrue(server.attendanceSheets.isEmpty());
    }

    @Test
    public void schemaUpgradeRebuildsEveryTable() {
        DBHelper db = new DBHelper(MyApp.getContext());
        db.insertAttendanceEntry("SCH01", "2026-12-01", "01-Dec-2026", "P4", "1", "3", "1", "0");
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.fetchAttendanceEntries("SCH01").size());
        db.insertNotif("m1", "t", "b", 0, "2026-12-01", "", "", "7");
        assertEquals(1, db.fetchAllNotifs("7").size());
    }
}
