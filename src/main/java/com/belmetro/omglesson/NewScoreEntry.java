/*
 * Collects a class, subject and test choice for a new score sheet, then creates the local database
 * rows the sheet needs and opens ScoreSheet. setupData fills paired JSON and label lists from
 * three saved preferences. Each picker dialog writes its choice into static fields and calls
 * validateEntry, which enables or disables the start button and copies the selection into MyApp.
 * Confirming the start runs initializeScores, which adds a zero score row for each stored student
 * and one entry record. When no students are stored for the class, fetchStudentData downloads them
 * and then calls initializeScores again.
 */
package com.belmetro.omglesson;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belmetro.omglesson.Objects.APIAdapter;
import com.belmetro.omglesson.Objects.CustomListDialog;
import com.belmetro.omglesson.Objects.DBHelper;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.PlugConfirmAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewScoreEntry extends AppCompatActivity {
    /**
     * Holds {id, name} objects that pair with the names in mainClassList. The index a picker
     * returns is used against both lists, so the two must be filled in the same order. The subject
     * and test lists below work the same way.
     */
    public ArrayList mainClassArray = new ArrayList();
    private ArrayList mainClassList = new ArrayList();
    private ArrayList mainSubjectList = new ArrayList();
    private ArrayList mainSubjectArray = new ArrayList();
    private ArrayList testTypeArray = new ArrayList();
    private ArrayList testTypeList = new ArrayList();
    public static ArrayList dataArray = new ArrayList();
    /**
     * These static selection fields are set by the pickers and setupData. initializeScores reads
     * them when it builds the database rows.
     */
    public static String selectedClassId, selectedClassName, selectedSubjectId, selectedTestId, selectedDate, selectedNiceDate;
    Button startBtn;
    TextView txtSchool, txtClass, txtSubject, txtTest, txtTerm, txtAcademicYear;
    RelativeLayout selectClass, selectSubject, selectTest;
    private static DBHelper mydb;
    SweetAlertDialog pDialog;
    Toolbar toolbar;
    /**
     * Filled by setupData from preferences. fetchStudentData's callback reads schoolId through the
     * class name, not through its own parameter.
     */
    static String schoolId, userId, schoolName, subject, term, academicYear, testType, teacher;
    /**
     * Read once in setupData to build selectedNiceDate. Because it is set when the activity is
     * constructed, it holds the time the screen was created.
     */
    Calendar myCalendar = Calendar.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_score_entry);
        startBtn = (Button)findViewById(R.id.startBtn);
        txtSchool = (TextView)findViewById(R.id.txtSchool);
        txtTerm = (TextView)findViewById(R.id.txtTerm);
        txtAcademicYear = (TextView)findViewById(R.id.txtAcademicYear);
        txtClass = (TextView)findViewById(R.id.txtClass);
        txtSubject = (TextView)findViewById(R.id.txtSubject);
        txtTest = (TextView)findViewById(R.id.txtTest);
        selectClass = (RelativeLayout) findViewById(R.id.selectClass);
        selectSubject = (RelativeLayout) findViewById(R.id.selectSubject);
        selectTest = (RelativeLayout) findViewById(R.id.selectTest);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("New Score Entry");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // mydb is static and replaced each time the activity is created. initializeScores and the
        // download callback both use it.
        mydb = new DBHelper(MyApp.getContext());

        // This must run after the view lookups above, because it writes to the text views and ends
        // with validateEntry, which changes startBtn.
        setupData();

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection("START ENTRY", "Score sheet for the selected class will now be created. Do you want to start now?");
            }
        });

        selectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassListBox();
            }
        });
        selectSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubjectListBox();
            }
        });
        selectTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTestListBox();
            }
        });
    }

    private void openClassListBox() {
        // No picker is shown once the activity is finishing.
        if (!isFinishing()) {
            CustomListDialog.create(NewScoreEntry.this, mainClassList, "Select Class", new CustomListDialog.OnListItemSelectedListener() {
                @Override
                public void onItemSelected(String item, int index) {
                    // The dialog index is used directly against mainClassArray. This only works
                    // because setupData adds to mainClassArray and mainClassList in the same loop
                    // step.
                    JSONObject classEntry = (JSONObject) mainClassArray.get(index);
                    try {
                        selectedClassId = classEntry.getString("id");
                        selectedClassName = classEntry.getString("name");
                        txtClass.setText(classEntry.getString("name"));
                        validateEntry();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).show();
        }
    }

    private void openSubjectListBox() {
        if (!isFinishing()) {
            CustomListDialog.create(NewScoreEntry.this, mainSubjectList, "Select Subject", new CustomListDialog.OnListItemSelectedListener() {
                @Override
                public void onItemSelected(String item, int index) {
                    JSONObject subjectEntry = (JSONObject) mainSubjectArray.get(index);
                    try {
                        selectedSubjectId = subjectEntry.getString("id");
                        subject = subjectEntry.getString("name");
                        txtSubject.setText(subjectEntry.getString("name"));
                        validateEntry();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).show();
        }
    }

    private void openTestListBox() {
        if (!isFinishing()) {
            CustomListDialog.create(NewScoreEntry.this, testTypeList, "Select Test", new CustomListDialog.OnListItemSelectedListener() {
                @Override
                public void onItemSelected(String item, int index) {
                    // The label shown was "name (description)", but only the bare name goes into
                    // testType and the text view.
                    JSONObject testEntry = (JSONObject) testTypeArray.get(index);
                    try {
                        testType = testEntry.getString("name");
                        selectedTestId = testEntry.getString("id");
                        txtTest.setText(testEntry.getString("name"));
                        validateEntry();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).show();
        }
    }

    /**
     * The button is enabled only when all three picker text views hold text. The current selection
     * is copied into MyApp on every call, even an incomplete one, so some MyApp values can still
     * be null.
     */
    private void validateEntry() {
        if(txtClass.getText().length() == 0 || txtSubject.getText().length() == 0 || txtTest.getText().length() == 0) {
            startBtn.setBackgroundResource(R.drawable.disabled_button_block);
            startBtn.setEnabled(false);
        } else {
            startBtn.setBackgroundResource(R.drawable.blue_button_block);
            startBtn.setEnabled(true);
        }
        MyApp.schoolId = schoolId;
        MyApp.selectedClassName = selectedClassName;
        MyApp.selectedSubjectId = selectedSubjectId;
        MyApp.term = term;
        MyApp.academicYear = academicYear;
        MyApp.testName = testType;
        MyApp.testId = selectedTestId;
        MyApp.selectedSubjectName = subject;
    }

    /**
     * Each of the three preference blocks is independent. If a key is absent, its lists stay empty
     * and its fields stay null, and the matching picker shows nothing.
     */
    private void setupData() {
        Calendar c = Calendar.getInstance();
        // Both dates are pinned to Locale.US, which gives, for example, "2024-03-05" and
        // "05-Mar-2024".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // selectedDate comes from a fresh Calendar, and selectedNiceDate comes from the myCalendar
        // field. Both give today's date.
        selectedDate = df.format(c.getTime());
        selectedNiceDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(myCalendar.getTime());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (prefs.contains("profileData")) {
            String profileData = prefs.getString("profileData", "");
            try {
                // All five keys are read in order. A missing key throws and skips the rest. For
                // example, a missing "last_name" leaves schoolId set but teacher and MyApp.teacher
                // unset.
                JSONObject profileSetting = new JSONObject(profileData);
                userId = profileSetting.getString("user_id");
                schoolId = profileSetting.getString("school_id");
                txtSchool.setText(profileSetting.getString("school"));
                schoolName = profileSetting.getString("school");
                teacher = profileSetting.getString("first_name") + " " + profileSetting.getString("last_name");
                MyApp.teacher = teacher;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (prefs.contains("userClassesList")) {
            String userClassesList = prefs.getString("userClassesList", "");
            try {
                JSONArray userList = new JSONArray(userClassesList);
                // Both lists are cleared before filling, so running this again does not add
                // duplicate entries.
                mainClassArray.clear();
                mainClassList.clear();
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject obj = (JSONObject) userList.get(i);
                    // Only id and name are copied from each stored class object.
                    JSONObject classEntry = new JSONObject();
                    classEntry.put("id", obj.getString("id"));
                    classEntry.put("name", obj.getString("name"));
                    mainClassArray.add(classEntry);
                    mainClassList.add(obj.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (prefs.contains("entryConfig")) {
            String entryConfig = prefs.getString("entryConfig", "");
            try {
                // If "term" or "subjects" is missing, the exception also skips the testTypes loop.
                // The test picker then stays empty.
                JSONObject entrySetting = new JSONObject(entryConfig);
                txtTerm.setText(entrySetting.getString("term"));
                txtAcademicYear.setText(entrySetting.getString("academicYear"));
                term = entrySetting.getString("term");
                academicYear = entrySetting.getString("academicYear");
                JSONArray subjectList = entrySetting.getJSONArray("subjects");
                mainSubjectArray.clear();
                mainSubjectList.clear();
                for (int i = 0; i < subjectList.length(); i++) {
                    // Subject objects are stored whole. The picker later reads "id" and "name"
                    // from them.
                    mainSubjectArray.add(subjectList.get(i));
                    JSONObject obj = (JSONObject) subjectList.get(i);
                    mainSubjectList.add(obj.getString("name"));
                }
                JSONArray testItemList = entrySetting.getJSONArray("testTypes");
                testTypeArray.clear();
                testTypeList.clear();
                for (int i = 0; i < testItemList.length(); i++) {
                    testTypeArray.add(testItemList.get(i));
                    JSONObject obj = (JSONObject) testItemList.get(i);
                    // For example, name "CA1" with description "Mid term" shows as "CA1 (Mid
                    // term)".
                    testTypeList.add(obj.getString("name") + " (" + obj.getString("description") + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sets the start button from whatever the picker text views hold now, and copies the
        // profile and config values into MyApp.
        validateEntry();
    }



    private void confirmSelection(String title, String message) {
        // Only the Start button leads on to initializeScores. Cancel just closes the dialog.
        PlugConfirmAlertDialog.create(NewScoreEntry.this, title, message, "Start", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                initializeScores();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void initializeScores() {
        // Students are looked up by school and class name, not by class id.
        ArrayList students = mydb.fetchStudents(schoolId, selectedClassName);
        if (students.size() > 0) {
            for (int i = 0; i < students.size(); i++) {
                JSONObject studentObj = (JSONObject) students.get(i);
                try {
                    // This existence check does not include the test id. A student who already has
                    // a row for this subject, term and academic year gets no second row when a
                    // different test is started.
                    if (!mydb.scoreDataExists(schoolId, selectedClassName, studentObj.getString("studentId"), selectedSubjectId, term, academicYear)) {
                        // A new row gets the seven trailing score values set to the string "0".
                        mydb.insertScoreData(schoolId, selectedClassName, studentObj.getString("studentId"), studentObj.getString("firstName"), studentObj.getString("lastName"), studentObj.getString("gender"), selectedSubjectId, term, academicYear, teacher, "0", "0", "0", "0", "0", "0", "0");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            // The entry record, unlike the student rows, is also keyed by selectedTestId. So each
            // test gets its own entry record.
            if (!mydb.scoreEntryExists(schoolId, selectedClassName, selectedSubjectId, selectedTestId, term, academicYear)) {
                mydb.insertScoreEntry(schoolId, selectedDate, selectedNiceDate, selectedClassName, selectedSubjectId, subject, selectedTestId, testType, term, academicYear, teacher, "0");
            }
            // The local broadcast lets any listener for "reloadScoreEntry" refresh before
            // ScoreSheet opens. Calling finish removes this screen, so pressing Back does not
            // return to it.
            Intent updateSelectionIntent = new Intent("reloadScoreEntry");
            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(updateSelectionIntent);
            Intent intent = new Intent(MyApp.getContext(), ScoreSheet.class);
            startActivity(intent);
            finish();
        } else {
            // No students stored locally yet: download them, then retry
            fetchStudentData(schoolId, selectedClassName);
        }
    }

    private void fetchStudentData(String schoolId, String className) {
        // showProgress must come before the request so that hideProgress in either callback has a
        // dialog to dismiss.
        showProgress("Loading data...");
        JSONObject userObj = new JSONObject();
        try {
            // If the class name is null because no class was chosen, JSONObject.put removes the
            // key, so the request carries only schoolId.
            userObj.put("schoolId", schoolId);
            userObj.put("className", className);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.FETCH_STUDENTS_FOR_CLASS)
                .addJSONObjectBody(userObj)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress dialog is dismissed before parsing. A JSONException below
                        // therefore ends with no dialog and no alert.
                        hideProgress();
                        try {
                            int responseCode = response.getInt("responseCode");
                            // A responseCode of 1 means success and comes with a "data" array. Any
                            // other code shows the server's "message".
                            if (responseCode ==1) {
                                JSONArray studentList = response.getJSONArray("data");
                                for (int i = 0; i < studentList.length(); i++) {
                                    JSONObject studentEntry = (JSONObject) studentList.get(i);
                                    // Each student is updated or inserted by studentID under the
                                    // static schoolId. The server's "surname" field fills the
                                    // last-name column.
                                    if (mydb.studentExists(NewScoreEntry.schoolId, studentEntry.getString("studentID"))) {
                                        mydb.updateStudent(NewScoreEntry.schoolId, studentEntry.getString("studentID"), studentEntry.getString("firstName"), studentEntry.getString("surname"), studentEntry.getString("classLevel"), studentEntry.getString("gender"), studentEntry.getString("photo"));
                                    } else {
                                        mydb.insertStudent(NewScoreEntry.schoolId, studentEntry.getString("studentID"), studentEntry.getString("firstName"), studentEntry.getString("surname"), studentEntry.getString("classLevel"), studentEntry.getString("gender"), studentEntry.getString("photo"));
                                    }
                                }
                                // The retry happens only when the server returned students. An
                                // empty array ends with an alert instead, so initializeScores does
                                // not loop back here.
                                if (studentList.length() > 0) {
                                    initializeScores();
                                } else {
                                    showAlert("SORRY", "No students found for this class.");
                                }
                            } else {
                                showAlert("SORRY", response.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Any request failure, whatever its cause, is reported as the offline
                        // message.
                        hideProgress();
                        showAlert("ERROR", "The Internet connection appears to be offline.");
                    }
                });
    }

    /**
     * Lets the toolbar's up arrow act like the Back button.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void showProgress(String message) {
        // A new dialog is built on each call, and hideProgress dismisses only the latest one. The
        // dialog cannot be cancelled, so the user cannot dismiss it while a request is running.
        pDialog = new SweetAlertDialog(NewScoreEntry.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress() {
        pDialog.dismiss();
    }

    private void showAlert(String title, String message) {
        // The OK button only closes the alert, and the screen stays open.
        PlugAlertDialog.create(NewScoreEntry.this, title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        }).show();
    }
}
