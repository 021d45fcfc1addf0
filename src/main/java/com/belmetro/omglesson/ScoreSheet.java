/*
 * Shows one class's scores for one subject and test as a list and sends them to the server when
 * the teacher submits. onCreate reads the test's settings from the saved "entryConfig" preference
 * into MyApp, loads rows from the local database into the static dataArray, and wires up the save,
 * submit and search buttons. ScoreSheetSection draws each row from dataArray and calls back into
 * updateRecord as fields are edited, so every edit reaches the database and dataArray before any
 * save or submit. Search swaps dataArray for matching rows, and reset reloads the full set. Both
 * save and submit log the entry's status, broadcast "reloadScoreEntry" and close the screen: save
 * does so at once, submit only after the server accepts.
 */
package com.belmetro.omglesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belmetro.omglesson.Objects.APIAdapter;
import com.belmetro.omglesson.Objects.DBHelper;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.PlugConfirmAlertDialog;
import com.belmetro.omglesson.Objects.ScoreModel;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields let ScoreSheetSection call hideKeyboard and updateRecord and read dataArray
 * without holding the activity. They hold nothing until onCreate assigns them, so those static
 * methods must only run after that.
 */
public class ScoreSheet extends AppCompatActivity {

    static Button resetBtn;
    static String schoolId;
    static  EditText txtDummy;
    static  Button dummyBtn;
    Toolbar toolbar;
    TextView txtPageTitle;
    RecyclerView listView;
    LinearLayout buttonsView;
    Button submitBtn;
    Button saveBtn;
    LinearLayout searchBtn;
    static EditText txtSearch;
    LinearLayout searchView;
    /**
     * Set in onCreate and shared by the static updateRecord, so every row edit writes through this
     * one helper.
     */
    private static DBHelper mydb;
    TextView txtTest;
    private static InputMethodManager imm;
    SectionedRecyclerViewAdapter sectionAdapter;
    Calendar myCalendar = Calendar.getInstance();
    SweetAlertDialog pDialog;
    /**
     * A raw list of ScoreModel rows. initializeSheet and searchList replace it as a whole,
     * updateRecord changes one slot in place, and ScoreSheetSection and submitScoreSheet read it
     * directly.
     */
    public static ArrayList dataArray = new ArrayList<>();
    static String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scoresheet);
        // This receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadAllData, new IntentFilter("reloadAllData"));
        submitBtn = (Button) findViewById(R.id.submitBtn);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        txtTest = (TextView) findViewById(R.id.txtTest);
        txtDummy = (EditText) findViewById(R.id.txtDummy);
        dummyBtn = (Button) findViewById(R.id.dummyBtn);
        txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        searchBtn = (LinearLayout) findViewById(R.id.searchBtn);
        searchView = (LinearLayout) findViewById(R.id.searchView);
        buttonsView = (LinearLayout) findViewById(R.id.buttonsView);
        resetBtn = (Button) findViewById(R.id.resetBtn);
        txtSearch = (EditText) findViewById(R.id.txtSearch);

        // Buttons don't take focus in touch mode by default. hideKeyboard needs this one to take
        // focus so that no score field keeps it.
        dummyBtn.setFocusableInTouchMode(true);
        searchView.setVisibility(View.GONE);
        // A text field without suggestions, starting each sentence with a capital.
        txtSearch.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // For example, class "P5" and subject "Maths" give the title "P5 > Maths".
        txtPageTitle.setText(MyApp.selectedClassName + " > " + MyApp.selectedSubjectName);

        mydb=new DBHelper(MyApp.getContext());

        sectionAdapter = new SectionedRecyclerViewAdapter();
        sectionAdapter.addSection(new ScoreSheetSection());
        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        listView.setAdapter(sectionAdapter);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        // The test settings must be in MyApp before rows are bound, because ScoreSheetSection
        // picks the score column and the input limits from them.
        if (preferences.contains("entryConfig")) {
            String entryConfig = preferences.getString("entryConfig", "");

            try {
                JSONObject entrySetting = new JSONObject(entryConfig);
                JSONArray testItemList = entrySetting.getJSONArray("testTypes");
                // Each entry whose id equals MyApp.testId overwrites the MyApp test fields, so if
                // there are duplicates the last one wins. If none match, the fields keep the
                // values they held before.
                for (int x = 0; x < testItemList.length(); x++) {
                    JSONObject obj = (JSONObject) testItemList.get(x);
                    if (MyApp.testId.equals(obj.getString("id"))) {
                        txtTest.setText(obj.getString("name") + " (" + obj.getString("description") + ") - " + obj.getString("max_score") + " marks");
                        MyApp.testMaxScore = obj.getString("max_score");
                        MyApp.testMaxBonus = obj.getString("max_bonus");
                        // Bonus entry is turned on only by the exact string "Yes". Any other
                        // value, such as "yes", turns it off.
                        MyApp.testAllowBonus = obj.getString("allow_bonus").equals("Yes");
                        MyApp.testType = obj.getString("name");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        // Loads every student's row for the selected school, class, subject, term and academic
        // year.
        initializeSheet();

        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Moving focus off the active score field fires that field's focus listener, which
                // stores the typed value before the dialog opens.
                hideKeyboard();
                // Submitting sends every row in the current dataArray. A search hides these buttons
                // and leaving it reloads the whole sheet, so that is every student.
                confirmSubmit("SUBMIT NOW", "Your score sheet will now be submitted for this class. This action is irreversible.");
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                confirmSave("SAVE DRAFT", "Your score sheet will now be saved. You can edit and submit this later.");
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The save and submit buttons stay hidden while searching, because dataArray then
                // holds only the matching rows.
                buttonsView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);

                txtSearch.setText("");
                txtSearch.requestFocus();
                // A local InputMethodManager that shadows the static imm field. It only shows the
                // keyboard for the search box.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                // The reload runs 500 ms later, after hideKeyboard has moved focus off any score
                // field and its focus listener has stored the edit.
                Handler someHandler = new Handler();
                someHandler.postDelayed(new Runnable() {
                    public void run() {
                        buttonsView.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                        initializeSheet();
                    }
                }, 500);

            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is wrapped in % signs, so typing "ann" searches with "%ann%". Emptying
                // the box reloads the full sheet instead of searching with "%%".
                if(s.length() > 0){
                    searchList("%" + s.toString() + "%");
                }
                else{
                    initializeSheet();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        hideKeyboard();
    }

    private void searchList(String searchText) {
        // Uses the same filters as initializeSheet plus the pattern. The new list replaces
        // dataArray, and the adapter is told to redraw.
        dataArray = mydb.searchScoreData(MyApp.schoolId, MyApp.selectedClassName, MyApp.selectedSubjectId, MyApp.term, MyApp.academicYear, searchText);
        sectionAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver reloadAllData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Depends on txtDummy, imm and dummyBtn having been set in onCreate. The IME is closed using
     * txtDummy's window token, and focus then moves on to dummyBtn so that no EditText holds it
     * afterward.
     */
    public static void hideKeyboard(){
        txtDummy.requestFocus();
        imm.hideSoftInputFromWindow(txtDummy.getWindowToken(), 0);
        dummyBtn.requestFocus();
    }

    private void initializeSheet(){
        // Replaces the whole list from the local database, which drops any search filter.
        dataArray = mydb.fetchScoreData(MyApp.schoolId, MyApp.selectedClassName, MyApp.selectedSubjectId, MyApp.term, MyApp.academicYear);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Called from a row's focus listener with the model it has just changed. Writes every score
     * column plus MyApp.testType to the local database, then puts the model back at position so
     * that submit sends the edited values.
     */
    public static void updateRecord(ScoreModel obj, int position) {
        mydb.updateScoreData(MyApp.schoolId, MyApp.selectedClassName, obj.getStudentId(), obj.getFirstName(), obj.getLastName(), obj.getGender(), obj.getSubjectId(), obj.getTerm(), obj.getAcademicYear(), obj.getCat1(), obj.getCat2(), obj.getCat3(), obj.getCat4(), obj.getMidterm(), obj.getBonus(), obj.getEot(), MyApp.testType);
        dataArray.set(position, obj);
    }

    /**
     * Posts schoolId and className. On responseCode 1 each returned student is inserted, or
     * updated if it already exists, under the static schoolId field. A non-empty list then reloads
     * the sheet.
     */
    private void fetchStudentData(String schoolId, String className){
        showProgress("Loading data...");
        JSONObject json = new JSONObject();
        try {
            json.put("schoolId", schoolId);
            json.put("className", className);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.FETCH_STUDENTS_FOR_CLASS)
                .addJSONObjectBody(json)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so a JSONException or a
                        // responseCode other than 1 leaves the screen without any message.
                        hideProgress();
                        try {
                            int responseCode = response.getInt("responseCode");
                            if(responseCode == 1){
                                JSONArray studentList = response.getJSONArray("data");
                                for (int x = 0; x < studentList.length(); x++) {
                                    JSONObject studentEntry = (JSONObject) studentList.get(x);
                                    if(!mydb.studentExists(ScoreSheet.schoolId, studentEntry.getString("studentID"))){
                                        mydb.insertStudent(ScoreSheet.schoolId, studentEntry.getString("studentID"), studentEntry.getString("firstName"), studentEntry.getString("surname"), studentEntry.getString("classLevel"), studentEntry.getString("gender"), studentEntry.getString("photo"));
                                    }else{
                                        mydb.updateStudent(ScoreSheet.schoolId, studentEntry.getString("studentID"), studentEntry.getString("firstName"), studentEntry.getString("surname"), studentEntry.getString("classLevel"), studentEntry.getString("gender"), studentEntry.getString("photo"));
                                    }
                                }
                                if(studentList.length() > 0){
                                    initializeSheet();
                                    sectionAdapter.notifyDataSetChanged();
                                }
                                else {
                                    // no student found
                                    showAlert("SORRY", "No students found for this class.");
                                }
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

    private void confirmSave(String title, String message) {
        PlugConfirmAlertDialog.create(this, title, message, "Save", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                saveScoreSheet();
            }
            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Scores already reach the database on each edit through updateRecord. Saving therefore only
     * records the entry log with flag "0", tells other screens to reload, and closes.
     */
    private void saveScoreSheet() {
        // Save to local DB only
        mydb.updateScoreEntry(MyApp.schoolId, MyApp.selectedClassName, MyApp.selectedSubjectId, MyApp.testId, MyApp.term, MyApp.academicYear, "0"); // Save score entry log
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("reloadScoreEntry")); // Reload score entries
        finish();
    }

    private void confirmSubmit(String title, String message) {
        PlugConfirmAlertDialog.create(this, title, message, "Submit", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                submitScoreSheet();
            }
            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Builds the body from MyApp's selection and one object per row in dataArray, all values taken
     * as strings from ScoreModel. A JSONException stops filling the body, but the request is still
     * sent with whatever was put.
     */
    private void submitScoreSheet(){
        showProgress("Sending data...");

        final JSONObject json = new JSONObject();
        try {
            json.put("schoolId", MyApp.schoolId);
            json.put("class", MyApp.selectedClassName);
            json.put("subjectId", MyApp.selectedSubjectId);
            json.put("testId", MyApp.testId);
            json.put("testType", MyApp.testType);
            json.put("term", MyApp.term);
            json.put("academicYear", MyApp.academicYear);
            json.put("teacher", MyApp.teacher);
            // Score fields are copied in the order cat1 to cat4, midterm, bonus, eot. Every column
            // is sent whatever the test type.
            ArrayList<JSONObject> list = new ArrayList();
            for(int x = 0; x < dataArray.size(); x++){
                ScoreModel obj = (ScoreModel) dataArray.get(x);
                final JSONObject scoreObj = new JSONObject();
                scoreObj.put("studentId", obj.getStudentId());
                scoreObj.put("firstName", obj.getFirstName());
                scoreObj.put("lastName", obj.getLastName());
                scoreObj.put("gender", obj.getGender());
                scoreObj.put("cat1", obj.getCat1());
                scoreObj.put("cat2", obj.getCat2());
                scoreObj.put("cat3", obj.getCat3());
                scoreObj.put("cat4", obj.getCat4());
                scoreObj.put("midterm", obj.getMidterm());
                scoreObj.put("bonus", obj.getBonus());
                scoreObj.put("eot", obj.getEot());
                list.add(scoreObj);
            }
            JSONArray array = new JSONArray(list);
            json.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.SUBMIT_SCORESHEET)
                .addJSONObjectBody(json)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            int responseCode = response.getInt("responseCode");
                            // Only responseCode 1 records the entry log with flag "1" and shows a
                            // success alert whose OK closes the screen. Any other code shows the
                            // server's message and leaves the sheet open for another try.
                            if(responseCode == 1){
                                // write score log to DB
                                mydb.updateScoreEntry(MyApp.schoolId, MyApp.selectedClassName, MyApp.selectedSubjectId, MyApp.testId, MyApp.term, MyApp.academicYear, "1"); // Save score entry log
                                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("reloadScoreEntry")); // Reload score entries
                                successAlert("NICE!", response.getString("message"));
                            }else{
                                showAlert("SORRY", response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        hideProgress();
                        showAlert("SORRY", "Could not connect to server. Your Internet connection may be offline.");
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden first so that the focused field's value is stored before the
        // activity goes back.
        hideKeyboard();
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, using the same receiver instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadAllData);
    }

    /**
     * A new dialog is created for each call. hideProgress dismisses only the latest one, so calls
     * must pair up one-to-one.
     */
    private void showProgress(String message){
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Dismisses the most recent dialog from showProgress. It needs showProgress to have run at
     * least once.
     */
    private void hideProgress(){
        pDialog.dismiss();
    }

    private void showAlert(String title, String description){
        PlugAlertDialog.create(this, title, description, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        }).show();
    }

    /**
     * Unlike showAlert, pressing OK here finishes the activity.
     */
    private void successAlert(String title, String description){
        PlugAlertDialog.create(this, title, description, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
                finish();
            }
        }).show();
    }

}
