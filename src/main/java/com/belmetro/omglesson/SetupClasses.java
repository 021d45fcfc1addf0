/*
 * Lets the user choose a main class and add other classes with subjects, using three server calls.
 * onCreate reads the user id and draws the list from the cached "userClasses" and
 * "classesAndSubjects" preferences through setupData; fetchData then refreshes "userClasses" from
 * the server and draws again. Four local broadcasts open the class pickers, the subjects dialog or
 * a delete confirmation. Choices go through updatePreference or deleteClass, which on success
 * store the returned data, redraw with setupData and broadcast "fetchProfileData". The selected
 * classes and the current ids are static, so they can be read without a reference to this
 * activity.
 */
package com.belmetro.omglesson;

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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belmetro.omglesson.Objects.APIAdapter;
import com.belmetro.omglesson.Objects.CustomListDialog;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.PlugConfirmAlertDialog;
import com.belmetro.omglesson.Objects.SubjectsListDialog;
import com.belmetro.omglesson.Objects.SubjectsModel;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupClasses extends AppCompatActivity {

    Toolbar toolbar;

    RecyclerView listView;
    SweetAlertDialog pDialog;
    SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * setupData sets it from the cached primaryClass, and a pick in the main-class list replaces
     * it; updatePreference sends it as primaryClass.
     */
    public static String mainClassId;
    public static String mainClassName;
    /**
     * The class most recently picked or announced for subject editing; its name is set to empty
     * when the user picks the main class.
     */
    public static String otherClassId;
    public static String otherClassName;

    /**
     * Comes from "user_id" in profileData and stays null when that preference is absent or
     * unreadable.
     */
    String userId;
    /**
     * Holds the elements of the cached otherClasses array; it is also handed to
     * SubjectsListDialog.
     */
    public static ArrayList dataArray = new ArrayList<>();

    /**
     * mainClassArray holds each class object, and mainClassList holds that class's name at the
     * same index, so a position picked from the name list maps straight back to the object.
     */
    public ArrayList mainClassArray = new ArrayList<>();
    public ArrayList otherClassArray = new ArrayList<>();
    private ArrayList mainClassList = new ArrayList<>();
    /**
     * Built from the cached subjects list; the same list is offered for whichever class is being
     * edited.
     */
    private ArrayList subjectsArray = new ArrayList<>();
    /**
     * If selectedClassId is absent, deleteClass keeps the id it read last, which starts out empty.
     */
    String classId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_classes);

        //setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Set Up Your Classes");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //local broadcast manager
        LocalBroadcastManager.getInstance(this).registerReceiver(openMainClassList, new IntentFilter("openMainClassList"));
        // The same receiver instances must be passed to unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(openOtherClassList, new IntentFilter("openOtherClassList"));
        LocalBroadcastManager.getInstance(this).registerReceiver(confirmClassDelete, new IntentFilter("confirmClassDelete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(openSelectedClassSubjects, new IntentFilter("openSelectedClassSubjects"));

        //get saved string from shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (preferences.contains("profileData")) {
            String string = preferences.getString("profileData", "");

            try {
                JSONObject json = new JSONObject(string);
                userId = json.getString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //setup list items
        sectionAdapter = new SectionedRecyclerViewAdapter();
        sectionAdapter.addSection(new SetupClassesSection());

        //setup views
        listView = (RecyclerView)findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        listView.setAdapter(sectionAdapter);

        //load data into arrays
        setupData();

        // Cached data is drawn first so the list appears without waiting for the network;
        // setupData must come after the adapter is created because it notifies it.
        fetchData();
    }

    /**
     * The two preferences are parsed separately, so if one is absent or malformed the other is
     * still loaded.
     */
    private void setupData(){
        //get data from shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (preferences.contains("userClasses")) {
            String string = preferences.getString("userClasses", "");
            try {
                JSONObject json = new JSONObject(string);
                // dataArray is cleared only after otherClasses parses, so a missing array leaves
                // the old selection. A missing primaryClass after that leaves dataArray updated
                // but skips the id, the name and the redraw.
                JSONArray jsonArray = json.getJSONArray("otherClasses");
                dataArray.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    dataArray.add(jsonArray.get(i));
                }
                JSONObject jsonObject = json.getJSONObject("primaryClass");
                mainClassId = jsonObject.getString("id");
                mainClassName = jsonObject.getString("name");

                //reload view adapter
                sectionAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (preferences.contains("classesAndSubjects")) {
            //load all classes into mainClassArray
            String string = preferences.getString("classesAndSubjects", "");
            try {
                JSONObject json = new JSONObject(string);
                // Every element of classes and subjects must be a JSON object with a "name" (and
                // an "id" for subjects), because each one is cast and read directly.
                JSONArray classArray = json.getJSONArray("classes");
                mainClassArray.clear();
                mainClassList.clear();
                for (int i = 0; i < classArray.length(); i++) {
                    mainClassArray.add(classArray.get(i));

                    JSONObject element = (JSONObject)classArray.get(i);
                    String className = element.getString("name");
                    mainClassList.add(className);
                }
                //load all subjects into subjectsArray
                JSONArray subjectsJsonArray = json.getJSONArray("subjects");
                subjectsArray.clear();
                for (int i = 0; i < subjectsJsonArray.length(); i++) {
                    JSONObject subjectObj = (JSONObject)subjectsJsonArray.get(i);

                    SubjectsModel model = new SubjectsModel(false, subjectObj.getString("name"), subjectObj.getString("id"));
                    subjectsArray.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchData() {

        //api call for fetching the user's selected classes
        JSONObject obj = new JSONObject();
        try {
            // Only the user id is sent; the reply's data object replaces the cached "userClasses".
            obj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.FETCH_USER_SELECTED_CLASSES)
                .addJSONObjectBody(obj)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            int responseCode = response.getInt("responseCode");
                            // Any other responseCode leaves the cache and the list unchanged and
                            // shows the user nothing.
                            if (responseCode == 1) {
                                //save data in shared preferences
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("userClasses", response.getJSONObject("data").toString()); //selected classes
                                editor.apply();

                                //reload setup classes view
                                setupData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        hideProgress();
                    }
                });
    }

    private void deleteClass() {
        // The dialog cannot be cancelled, so it stays until onResponse or onError hides it.
        showProgress("Removing...");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        // The class to remove is whatever id was last stored under selectedClassId, not a value
        // passed in.
        if (preferences.contains("selectedClassId")) {
            classId = preferences.getString("selectedClassId", "");
        }

        //api call for removing the selected class
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("classId", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.REMOVE_SELECTED_CLASS)
                .addJSONObjectBody(obj)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();

                        try {
                            int responseCode = response.getInt("responseCode");
                            if (responseCode == 1) {
                                //save data in shared preferences
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
                                SharedPreferences.Editor editor =preferences.edit();
                                editor.putString("userClasses", response.getJSONObject("data").toString());
                                // Besides the new classes, "0" is stored under lessonsLastSync;
                                // the fetchProfileData broadcast lets registered listeners reload
                                // profile data.
                                editor.putString("lessonsLastSync", "0");
                                editor.apply();
                                
                                //reload setup classes view
                                setupData();

                                Intent intent = new Intent("fetchProfileData");
                                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);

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

    private void openMainClassListBox(){
        // Android rejects showing a dialog on an activity that is closing, so the picker is
        // skipped then.
        if(!isFinishing()) {
            CustomListDialog dialog = CustomListDialog.create(SetupClasses.this, mainClassList, "Select Main Class", new CustomListDialog.OnListItemSelectedListener() {
                @Override
                public void onItemSelected(String item, int position) {
                    JSONObject jsonObj = (JSONObject) mainClassArray.get(position);
                    try {
                        mainClassId = jsonObj.getString("id");
                        // A main-class pick sends an empty otherClasses array with it.
                        // mainClassName is not set here; setupData refreshes it after the server
                        // confirms.
                        updatePreference(mainClassId, new ArrayList());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        }
    }

    private void openOtherClassListBox(){
        if(!isFinishing()) {
            CustomListDialog dialog = CustomListDialog.create(SetupClasses.this, mainClassList, "Select Class", new CustomListDialog.OnListItemSelectedListener() {
                @Override
                public void onItemSelected(String item, int position) {
                    JSONObject jsonObj = (JSONObject) mainClassArray.get(position);
                    try {
                        otherClassId = jsonObj.getString("id");
                        otherClassName = jsonObj.getString("name");

                        // For example, with mainClassId "12", picking a class whose id is "12"
                        // shows the refusal instead of the subjects dialog. A null mainClassId
                        // never matches.
                        if(otherClassId.equals(mainClassId)) {
                            otherClassName = "";
                            sectionAdapter.notifyDataSetChanged();
                            showAlert("SORRY", "You can't add your main class to other classes you teach.");
                        }
                        else{
                            openSubjectsList(otherClassName, otherClassId, subjectsArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * The otherClassId parameter hides the static field of the same name.
     */
    private void openSubjectsList(String className, String otherClassId, ArrayList subjects){
        if(!isFinishing()) {
            SubjectsListDialog dialog = SubjectsListDialog.create(SetupClasses.this, subjects, SetupClasses.dataArray, otherClassId, "Add Subjects: " + className, new SubjectsListDialog.OnAddSubjectsListener() {
                @Override
                public void onAddSubjects(ArrayList subjects) {
                    // The subjects returned by the dialog become the whole otherClasses list, sent
                    // with the current main class id.
                    updatePreference(mainClassId, subjects);
                }
            });
            dialog.show();
        }
    }

    /**
     * otherClasses is the whole list for "otherClasses", turned into a JSONArray.
     */
    private void updatePreference(final String mainClassId, ArrayList otherClasses){
        // Both pickers end here. On responseCode 1 it caches the reply exactly as deleteClass
        // does; on a network error it shows the offline alert.
        showProgress("Updating...");

        //api call for updating selected classes
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("primaryClass", mainClassId);
            obj.put("otherClasses", new JSONArray(otherClasses));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(APIAdapter.UPDATE_SELECTED_CLASSES)
                .addJSONObjectBody(obj)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();

                        try {
                            int responseCode = response.getInt("responseCode");
                            if (responseCode == 1) {
                                //save data in shared preferences
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
                                SharedPreferences.Editor editor =preferences.edit();
                                editor.putString("userClasses", response.getJSONObject("data").toString());
                                editor.putString("lessonsLastSync", "0");
                                editor.apply();
                                
                                //reload setup classes view
                                setupData();

                                Intent intent = new Intent("fetchProfileData");
                                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);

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

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openMainClassList);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openOtherClassList);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(confirmClassDelete);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openSelectedClassSubjects);
    }

    private BroadcastReceiver openMainClassList = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            openMainClassListBox();
        }
    };

    private BroadcastReceiver openOtherClassList = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            openOtherClassListBox();
        }
    };

    private BroadcastReceiver confirmClassDelete = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            confirmClassDelete("REMOVE CLASS", "The class will be removed. This action is irreversible.");
        }
    };

    private BroadcastReceiver openSelectedClassSubjects = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
            // It goes on only when a class name has been stored; the id then falls back to empty
            // if absent.
            if (preferences.contains("selectedClassName")) {
                otherClassName = preferences.getString("selectedClassName", "");
                otherClassId = preferences.getString("selectedClassId", "");
                openSubjectsList(otherClassName, otherClassId, subjectsArray);
            }
        }
    };

    private void showProgress(String title){

        // Each call creates a new dialog, and pDialog keeps only the latest one, which is the one
        // hideProgress dismisses.
        pDialog = new SweetAlertDialog(SetupClasses.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));

        pDialog.setTitleText(title);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void hideProgress(){
        // fetchData can fail before any progress dialog was shown
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    private void showAlert(String title, String message){

        PlugAlertDialog dialog = PlugAlertDialog.create(SetupClasses.this, title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        });
        dialog.show();
    }

    private void successAlert(String title, String message){

        PlugAlertDialog dialog = PlugAlertDialog.create(SetupClasses.this, title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {

                // OK on this alert closes the activity, unlike showAlert, whose OK does nothing.
                SetupClasses.this.finish();
            }
        });
        dialog.show();
    }

    private void confirmClassDelete(String title, String message){

        if(!isFinishing()) {
            // Only the Delete button starts deleteClass; Cancel does nothing further.
            PlugConfirmAlertDialog dialog = PlugConfirmAlertDialog.create(SetupClasses.this, title, message, "Delete", "Cancel", new PlugConfirmAlertDialog.OnButtonClickListener() {
                @Override
                public void onConfirm() {
                    deleteClass();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }
}
