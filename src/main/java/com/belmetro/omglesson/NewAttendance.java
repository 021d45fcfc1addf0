/*
 * Lets a user mark which students of one class were present on one date, keeping the marks in a
 * local database and optionally sending them to a server. onCreate builds the list and buttons,
 * then setupData reads the profile and class list from shared preferences and takes the class and
 * date already chosen in MyApp. Unless attendance for that class and date is closed, it seeds an
 * absent mark for each student, then loads the marks into the static dataArray that
 * NewAttendanceSection draws. Class picks, date picks and row taps come back through local
 * broadcasts or the static updateAttendanceRecord; each change writes to the database and then
 * reloads dataArray from it. Save stores the present and absent totals with status "0" and closes
 * the screen, while submit posts every mark and, on success, stores the totals with status "1".
 */
package com.belmetro.omglesson;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belmetro.omglesson.Objects.APIAdapter;
import com.belmetro.omglesson.Objects.CustomListDialog;
import com.belmetro.omglesson.Objects.DBHelper;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.PlugConfirmAlertDialog;
import com.belmetro.omglesson.Objects.StudentsModel;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAttendance extends AppCompatActivity {

    Button submitBtn, saveBtn;

    /**
     * Holds one {id, name} object per class, in the same order as the names in mainClassList, so a
     * position picked in the class dialog indexes both lists.
     */
    public ArrayList mainClassArray = new ArrayList();
    private ArrayList mainClassList = new ArrayList();
    /**
     * Static so that the static updateAttendanceRecord can reach them; they are filled from the
     * "profileData" preference in setupData.
     */
    static String userId, schoolId;
    /**
     * Static for the same reason as schoolId: updateAttendanceRecord is static and writes through
     * this helper.
     */
    private static DBHelper mydb;

    /**
     * Static so the list header in NewAttendanceSection can read the class name and display date
     * directly.
     */
    public static String selectedClassId;
    public static String selectedClassName;
    /**
     * selectedDate is the yyyy-MM-dd key used in every database call and request, and
     * selectedNiceDate is the dd-MMM-yyyy text shown in the header.
     */
    public static String selectedDate;
    public static String selectedNiceDate;

    Toolbar toolbar;
    SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Starts at the current time and keeps the last picked date, so the date picker reopens on it.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Shared with NewAttendanceSection, which reads its size and items on every bind, and rebuilt
     * from the database by initializeAttendance.
     */
    public static ArrayList dataArray = new ArrayList();

    SweetAlertDialog pDialog;

    /**
     * Recounted by each initializeAttendance call and used as the stored totals by save and
     * submit.
     */
    int totalPresent;
    int totalAbsent;

    RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_attendance);

        submitBtn = (Button)findViewById(R.id.submitBtn);
        saveBtn = (Button)findViewById(R.id.saveBtn);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Mark Attendance");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The header sends "openClassList" and "openDatePicker", and updateAttendanceRecord sends
        // "refreshData"; all three are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(openClassList,
                new IntentFilter("openClassList"));

        LocalBroadcastManager.getInstance(this).registerReceiver(openDatePicker,
                new IntentFilter("openDatePicker"));

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshData,
                new IntentFilter("refreshData"));

        // Must exist before setupData, because every step of loading queries it.
        mydb = new DBHelper(MyApp.getContext());

        sectionAdapter = new SectionedRecyclerViewAdapter();
        // A single section supplies the header and one row per entry of dataArray.
        sectionAdapter.addSection(new NewAttendanceSection());

        listView = (RecyclerView)findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        listView.setAdapter(sectionAdapter);

        // Runs after the adapter is attached, because it ends by notifying the adapter of the
        // loaded data.
        setupData();

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the user confirms in the dialog.
                confirmSubmit("PLEASE NOTE", "Once you submit attendance for this class, you can't make any changes. Press cancel to make changes and submit later.");
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmSave("SAVE DRAFT", "Your attendance will now be saved. You can edit and submit this later.");


            }
        });
    }


    /**
     * Loads the user and class data, picks up the chosen class and date, prepares and loads the
     * marks, then sets the buttons and redraws. If a preference is missing or cannot be parsed,
     * the related fields keep whatever values they held before.
     */
    private void setupData() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());

        if (prefs.contains("profileData")) {

            String getValue = prefs.getString("profileData", "");

            try {
                JSONObject obj = new JSONObject(getValue);
                // If "user_id" is missing, getString throws before "school_id" is read, and the
                // catch below leaves schoolId unchanged.
                userId = obj.getString("user_id");
                schoolId = obj.getString("school_id");

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        if (prefs.contains("userClassesList")) {

            String getValue = prefs.getString("userClassesList", "");

            try {
                JSONArray dataArr = new JSONArray(getValue);


                // Cleared first so that a repeated call does not append duplicate classes.
                mainClassArray.clear();
                mainClassList.clear();

                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject dtl = (JSONObject) dataArr.get(i);

                    JSONObject obj = new JSONObject();
                    obj.put("id", dtl.getString("id"));
                    obj.put("name", dtl.getString("name"));

                    mainClassArray.add(obj);
                    mainClassList.add(dtl.getString("name"));

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        // These four values are set in MyApp before this screen opens.
        selectedClassId = MyApp.selectedAttendanceClassId;
        selectedClassName = MyApp.selectedAttendanceClass;
        selectedDate = MyApp.selectedAttendanceDate;
        selectedNiceDate = MyApp.selectedAttendanceNiceDate;

        // For a closed class and date, no new mark rows are seeded and the stored ones are only
        // shown; otherwise missing rows are seeded first.
        if (mydb.attendanceClosedForDate(schoolId, selectedDate, selectedClassName)) {
            initializeAttendance();
        } else {
            prepareStudents();
            initializeAttendance();
        }

        setupButtons();

        sectionAdapter.notifyDataSetChanged();

    }

    /**
     * Enables both buttons only while attendance for the current class and date is open.
     * MyApp.canEditAttendance is read by the list rows to ignore taps when editing is closed.
     */
    private void setupButtons() {

        if (mydb.attendanceClosedForDate(schoolId, selectedDate, selectedClassName)) {
            submitBtn.setEnabled(false);
            submitBtn.setBackgroundResource(R.drawable.disabled_button_block);

            saveBtn.setEnabled(false);
            saveBtn.setBackgroundResource(R.drawable.disabled_button_block);


            MyApp.canEditAttendance = false;

        } else {
            submitBtn.setEnabled(true);
            submitBtn.setBackgroundResource(R.drawable.blue_button_block);


            saveBtn.setEnabled(true);
            saveBtn.setBackgroundResource(R.drawable.blue_button_block);

            MyApp.canEditAttendance = true;
        }


    }

    /**
     * Seeds a mark of "0" (absent) for each locally stored student of the class who has no mark
     * yet for the selected date, so calling it again keeps earlier marks. When no students are
     * stored for the class, it fetches them from the server, and a successful reply calls this
     * method again once they are stored.
     */
    private void prepareStudents() {

        ArrayList dataArr = mydb.fetchStudents(schoolId, selectedClassName);

        if (dataArr.size()>0) {

            for (int i=0; i<dataArr.size(); i++) {
                JSONObject dtl = (JSONObject) dataArr.get(i);

                try {

                    // The existence check matches school, date and student only, while the insert
                    // also records the class name.
                    if (!mydb.attendanceDataExistsForStudent(schoolId, selectedDate, dtl.getString("studentId"))) {

                    mydb.insertAttendanceData(schoolId,
                            selectedDate, selectedClassName,
                                dtl.getString("studentId"), "0");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }



            } else {
                // The fetch is asynchronous, so the caller's initializeAttendance runs first and
                // shows an empty list until the response reloads it.
                fetchStudentData(schoolId, selectedClassName);
            }


        }




    /**
     * Rebuilds dataArray from the stored marks for the current class and date and recounts the
     * totals. A mark of "1" counts as present; any other value counts as absent.
     */
    private void initializeAttendance() {

        try {

        ArrayList dataArr = mydb.fetchAttendanceData(schoolId, selectedClassName, selectedDate);


                // Clearing the list and resetting the counter makes each call count from scratch
                // rather than add to the last result.
                dataArray.clear();

                totalPresent = 0;

                for (int i = 0; i < dataArr.size(); i++) {

                    JSONObject dtl = (JSONObject) dataArr.get(i);

                    Boolean isSelected = dtl.getString("mark").equals("1");

                    if (isSelected) {
                        totalPresent = totalPresent + 1;
                    }


                    StudentsModel customData = new StudentsModel(
                            isSelected,
                            dtl.getString("firstName"),
                            dtl.getString("lastName"), dtl.getString("studentId"),
                            dtl.getString("photo"), dtl.getString("gender"));


                    dataArray.add(customData);


                }

                // For example, five rows marked 1, 0, 1, 1, 0 give totalPresent 3 and totalAbsent
                // 5 - 3 = 2.
                totalAbsent = dataArr.size()-totalPresent;


        }catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Toggles one student's mark: it reads the current state from dataArray at index i and writes
     * the opposite value to the database. The model itself is not changed here; the "refreshData"
     * broadcast makes the activity reload dataArray and the totals from the database and redraw.
     * The index i must be valid in dataArray.
     */
    public static void updateAttendanceRecord(String studentId, int i) {
        StudentsModel selectedObject = (StudentsModel)dataArray.get(i);

        if (selectedObject.isSelected()) {

            mydb.updateAttendanceData(schoolId, selectedDate, selectedClassName,
                    studentId,
                    "0");



        } else {

            mydb.updateAttendanceData(schoolId, selectedDate, selectedClassName,
                    studentId,
                    "1");

        }


        Intent intent = new Intent("refreshData");
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);

    }


    /**
     * Posts the school and class, then writes each returned student into the local table, updating
     * existing ones and inserting new ones. The reply uses "studentID" and "surname" where the
     * local rows use other names. Any other responseCode shows the server's message.
     */
    private void fetchStudentData(String schoolId, String classCode) {

        // Both onResponse and onError hide this dialog before doing anything else.
        showProgress("Loading data...");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("schoolId", schoolId);
            jsonBody.put("className", classCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.FETCH_STUDENTS_FOR_CLASS)
                .addJSONObjectBody(jsonBody)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();

                        try {

                            int responseCode = response.getInt("responseCode");

                            if (responseCode == 1) {

                                JSONArray dataArr = response.getJSONArray("data");

                                for (int i = 0; i < dataArr.length(); i++) {

                                    JSONObject dtl = (JSONObject) dataArr.get(i);

                                    // NewAttendance.schoolId names the static field explicitly
                                    // because the parameter has the same name; at the only call
                                    // site both hold the same value.
                                    if (mydb.studentExists(NewAttendance.schoolId, dtl.getString("studentID"))) {

                                        //call update
                                        mydb.updateStudent(NewAttendance.schoolId,
                                                dtl.getString("studentID"),
                                                dtl.getString("firstName"),
                                                dtl.getString("surname"),
                                                dtl.getString("classLevel"),
                                                dtl.getString("gender"),
                                                dtl.getString("photo"));

                                    } else {


                                        mydb.insertStudent(NewAttendance.schoolId,
                                                dtl.getString("studentID"),
                                                dtl.getString("firstName"),
                                                dtl.getString("surname"),
                                                dtl.getString("classLevel"),
                                                dtl.getString("gender"),
                                                dtl.getString("photo"));

                                    }

                                }

                                // Only a non-empty reply seeds the marks, loads them and redraws;
                                // an empty one just shows a message.
                                if (dataArr.length()>0) {

                                    prepareStudents();
                                    initializeAttendance();

                                    sectionAdapter.notifyDataSetChanged();

                                } else {

                                    showAlert("SORRY", "No students found for this class.");

                                }


                            } else {
                                // Any responseCode other than 1 is treated as a failure, and the
                                // server's message is shown.
                                showAlert("SORRY", response.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    @Override
                    public void onError(ANError error) {
                        hideProgress();

                        showAlert("ERROR", "The Internet connection appears to be offline.");


                    }
                });

    }


    /**
     * Shows the class list only while the activity is not finishing, since a dialog cannot be
     * shown on a closing activity.
     */
    private void openClassListBox() {
        if (!isFinishing()) {
            CustomListDialog.create(this, mainClassList, "Select Class", new CustomListDialog.OnListItemSelectedListener() {
                @Override
                public void onItemSelected(String selectedItem, int position) {

                    // The dialog lists mainClassList, which was built in the same loop and order
                    // as mainClassArray, so the same position selects the matching id and name.
                    JSONObject dtl = (JSONObject) mainClassArray.get(position);

                    try {
                        selectedClassId = dtl.getString("id");
                        selectedClassName = dtl.getString("name");

                        // Uses the same seeding rule as setupData, then reloads, updates the
                        // buttons for the newly chosen class and redraws.
                        if (!mydb.attendanceClosedForDate(schoolId, selectedDate, selectedClassName)) {
                            prepareStudents();
                        }
                        initializeAttendance();
                        setupButtons();
                        sectionAdapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }





                }
            }).show();

        }
    }





    /**
     * Handles a picked date: it stores the date in myCalendar, derives both date strings, then
     * reseeds, reloads and redraws as a class change does. The month from the picker is
     * zero-based, like Calendar.MONTH, so it is passed to the calendar unchanged.
     */
    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            // Locale.US keeps the digits and the month abbreviation below in English on any device
            // locale, so the database key and the header text do not change with the user's
            // settings.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            selectedDate = simpleDateFormat.format(myCalendar.getTime());


            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            selectedNiceDate = simpleDateFormat2.format(myCalendar.getTime());


            if (!mydb.attendanceClosedForDate(schoolId, selectedDate, selectedClassName)) {
                prepareStudents();
            }
            initializeAttendance();
            setupButtons();
            sectionAdapter.notifyDataSetChanged();



        }


    };

    /**
     * Makes the toolbar's up arrow act like the back button.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    private BroadcastReceiver openClassList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            openClassListBox();

        }
    };


    private BroadcastReceiver openDatePicker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isFinishing()) {
                // Opens on myCalendar, which holds the last picked date or the time this screen
                // was created.
                DatePickerDialog dpd = new DatePickerDialog(NewAttendance.this,
                        DatePickerDialog.THEME_HOLO_LIGHT, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                dpd.getDatePicker().setMaxDate(new Date().getTime()); //set maximum date to current date
                dpd.show();

            }

        }
    };

    /**
     * Reloads the marks and totals from the database and redraws; the button state is left as it
     * is.
     */
    private BroadcastReceiver refreshData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            initializeAttendance();
            sectionAdapter.notifyDataSetChanged();

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the three registrations in onCreate, so no receiver stays tied to a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openClassList);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openDatePicker);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshData);

    }

    /**
     * Saves only when the user confirms; Cancel does nothing.
     */
    private void confirmSave(String title, String body) {

        PlugConfirmAlertDialog.create(this, title, body, "Save", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {

                saveAttendance();

            }

            @Override
            public void onCancel() {

            }
        }).show();


    }

    /**
     * Stores the current totals as a draft with status "0", updating the entry for this school,
     * date and class when one exists; otherwise it inserts one that also records the display date
     * and class id. The totals are up to date because every toggle triggers initializeAttendance
     * through "refreshData".
     */
    private void saveAttendance() {

        if (mydb.attendanceEntryExists(schoolId, selectedDate, selectedClassName)) {


            mydb.updateAttendanceEntry(schoolId, selectedDate, selectedClassName,
                    String.valueOf(totalPresent),
                    String.valueOf(totalAbsent),
                    "0");

        } else {

            mydb.insertAttendanceEntry(schoolId,
                    selectedDate,
                    selectedNiceDate, selectedClassName, selectedClassId,
                    String.valueOf(totalPresent),
                    String.valueOf(totalAbsent),
                    "0");

        }

        // Tells any listener for "updateAttendanceEntryList" that the stored entries changed
        // before this screen closes.
        Intent intent = new Intent("updateAttendanceEntryList");
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);



        finish();
    }

    /**
     * Submits only when the user confirms; Cancel does nothing.
     */
    private void confirmSubmit(String title, String body) {

        PlugConfirmAlertDialog.create(this, title, body, "Submit", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {

                submitAttendance();

            }

            @Override
            public void onCancel() {

            }
        }).show();


    }


    /**
     * Posts the school, class, date and one {studentId, mark, gender} object per student. The
     * marks come from the in-memory dataArray rather than a fresh database read, with "1" for a
     * selected student and "0" otherwise.
     */
    private void submitAttendance() {

        showProgress("Sending data...");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("schoolId", schoolId);
            jsonBody.put("class", selectedClassName);
            jsonBody.put("date", selectedDate);


            ArrayList dataArr = new ArrayList();

            for (int i=0; i<dataArray.size(); i++) {
                StudentsModel selectedObject = (StudentsModel)dataArray.get(i);

                JSONObject dtl = new JSONObject();
                dtl.put("studentId", selectedObject.getStudentId());
                String mark = selectedObject.isSelected() ? "1" : "0";
                dtl.put("mark", mark);
                dtl.put("gender", selectedObject.getGender());

                dataArr.add(dtl);

            }

            jsonBody.put("data", new JSONArray(dataArr));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.SUBMIT_ATTENDANCE)
                .addJSONObjectBody(jsonBody)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();

                        try {

                            int responseCode = response.getInt("responseCode");

                            // Only after the server accepts is the local entry written, with
                            // status "1", then listeners are notified and the success alert is
                            // shown.
                            if (responseCode == 1) {

                                if (mydb.attendanceEntryExists(schoolId, selectedDate, selectedClassName)) {


                                    mydb.updateAttendanceEntry(schoolId, selectedDate, selectedClassName,
                                            String.valueOf(totalPresent),
                                            String.valueOf(totalAbsent),
                                            "1");

                                } else {

                                    mydb.insertAttendanceEntry(schoolId,
                                            selectedDate,
                                            selectedNiceDate, selectedClassName, selectedClassId,
                                            String.valueOf(totalPresent),
                                            String.valueOf(totalAbsent),
                                            "1");

                                }

                                Intent intent = new Intent("updateAttendanceEntryList");
                                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);



                                // Closing this alert finishes the activity.
                                successAlert("NICE!", response.getString("message"));



                            } else {
                                showAlert("SORRY", response.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    @Override
                    public void onError(ANError error) {
                        hideProgress();

                        showAlert("ERROR", "The Internet connection appears to be offline.");


                    }
                });

    }


    /**
     * Not cancelable so the user cannot act on the screen while a request is in flight. Each call
     * creates a new dialog, and hideProgress only dismisses the most recent one.
     */
    private void showProgress(String msg) {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(msg);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    /**
     * Dismisses the dialog from the most recent showProgress call, so it must follow one.
     */
    private void hideProgress() {
        pDialog.dismiss();
    }


    /**
     * Its OK handler does nothing more, so the user stays on this screen.
     */
    private void showAlert(String title, String body) {

        PlugAlertDialog.create(this, title, body, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {

            }
        }).show();


    }


    /**
     * Like showAlert, except that pressing OK finishes the activity.
     */
    private void successAlert(String title, String body) {
        PlugAlertDialog.create(this, title, body, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {

                finish();

            }
        }).show();

    }


}
