/*
 * Lists the attendance entries stored locally for the user's school, read through DBHelper into a
 * RecyclerView with swipe-to-refresh. It opens NewAttendance either for a new entry, using today's
 * date and the primary class, or for an existing entry chosen in the adapter. The user's profile
 * comes from default SharedPreferences as JSON under "profileData"; without it nothing loads. Two
 * local broadcasts drive the screen: "updateAttendanceEntryList" reloads the list and
 * "openSelectedAttendance" opens the entry. Both receivers are registered in onCreateView and
 * removed in onDestroyView. The hosting context must implement OnFragmentInteractionListener.
 */
package com.belmetro.omglesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmetro.omglesson.Objects.DBHelper;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.RecyclerViewItemDivider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AttendanceFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AttendanceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AttendanceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AttendanceAdapter.ItemClickListener{

    /**
     * Keys under which newInstance stores its two strings in the fragment's arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView listView;
    AttendanceAdapter listViewAdapter;
    /**
     * The adapter holds this same instance. loadAttendanceEntries therefore refills it in place
     * rather than assigning a new list, which would leave the adapter showing the old one.
     */
    ArrayList dataArray = new ArrayList();
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private DBHelper mydb;
    LinearLayout noContentView;
    Button newAttBtn;
    /**
     * schoolId stays empty until profileData parses. It is the filter passed to
     * fetchAttendanceEntries.
     */
    String userId = "";
    String schoolId = "";
    FloatingActionButton fabBtn;
    SweetAlertDialog pDialog;

    public AttendanceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AttendanceFragment.
     */
    public static AttendanceFragment newInstance(String param1, String param2) {
        AttendanceFragment fragment = new AttendanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * fetchData fills these from preferences and the profile JSON on each load.
     */
    String userType, userClass;
    SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        listView = view.findViewById(R.id.listView);
        noContentView = view.findViewById(R.id.noContentView);
        newAttBtn = view.findViewById(R.id.newAttBtn);
        fabBtn = view.findViewById(R.id.fabBtn);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        // The adapter starts with the still-empty dataArray; fetchData fills it further down.
        listViewAdapter = new AttendanceAdapter(MyApp.getContext(), dataArray);
        listViewAdapter.setClickListener(this);
        listView.setAdapter(listViewAdapter);
        Drawable drawable = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.div);
        RecyclerViewItemDivider itemDecoration = new RecyclerViewItemDivider(drawable);
        listView.addItemDecoration(itemDecoration);

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(
                Color.parseColor("#ff1111"),
                Color.parseColor("#007cfa"),
                Color.parseColor("#a500c3")
        );
        mydb = new DBHelper(MyApp.getContext());
        // The FAB stays hidden until loadAttendanceEntries finds at least one entry. With no
        // entries, newAttBtn in noContentView is the way to start one.
        fabBtn.setVisibility(View.GONE);
        // fetchData runs only after mydb and swipeLayout are assigned, because
        // loadAttendanceEntries uses both.
        fetchData();
        // Registration happens once per view creation and is paired with the unregistration in
        // onDestroyView.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(
                updateAttendanceEntryList, new IntentFilter("updateAttendanceEntryList"));
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(
                openSelectedAttendance, new IntentFilter("openSelectedAttendance"));
        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewAttendance();
            }
        });
        newAttBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewAttendance();
            }
        });
        return view;
    }

    /**
     * Fills the MyApp selection for a fresh entry: not closed, the profile's primary class, and
     * today's date in a stored form and a display form.
     */
    private void openNewAttendance() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        MyApp.isSelectedAttendanceClosed = false;
        // If profileData is absent or fails to parse, only isSelectedAttendanceClosed is reset.
        // The class and date fields keep values from an earlier selection, and NewAttendance still
        // starts.
        if(sharedPref.contains("profileData")){
            String profileData = sharedPref.getString("profileData","");
            try {
                JSONObject jsonObj = new JSONObject(profileData);
                MyApp.selectedAttendanceClass = jsonObj.getString("primary_class_name");
                MyApp.selectedAttendanceClassId = jsonObj.getString("primary_class");
                Date date = Calendar.getInstance().getTime();
                // The stored date uses the yyyy-MM-dd pattern. The display date uses dd-MMM-yyyy
                // with US month abbreviations, taken from the same date.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                MyApp.selectedAttendanceDate = dateFormat.format(date);
                DateFormat niceDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);
                MyApp.selectedAttendanceNiceDate = niceDateFormat.format(date);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(MyApp.getContext(), NewAttendance.class);
        startActivity(intent);
    }

    /**
     * userType defaults to "Teacher" and is stored both here and in MyApp. loadAttendanceEntries
     * runs only when school_id and primary_class_name both parse; otherwise the list stays as it
     * was.
     */
    private void fetchData(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if(sharedPref.contains("profileData")){
            String profileData = sharedPref.getString("profileData","");
            userType = sharedPref.getString("userType","Teacher");
            MyApp.userType = sharedPref.getString("userType", "Teacher");
            try {
                JSONObject jsonObj = new JSONObject(profileData);
                schoolId = jsonObj.getString("school_id");
                userClass = jsonObj.getString("primary_class_name");
                loadAttendanceEntries();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAttendanceEntries(){
        // Reads the entries for the current schoolId; an empty schoolId is passed through
        // unchanged.
        ArrayList loadData = mydb.fetchAttendanceEntries(schoolId);
        // Entries are copied one by one into the shared list so that the adapter's reference stays
        // valid.
        dataArray.clear();
        for (int i = 0; i < loadData.size(); i++) {
            dataArray.add(loadData.get(i));
        }
        // The adapter is notified after the list is complete, so rows are never bound against a
        // partly filled list.
        listViewAdapter.notifyDataSetChanged();
        // With one or more entries, the list and FAB are shown. With none, only noContentView is
        // shown.
        if(dataArray.size() > 0){
            listView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            fabBtn.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            fabBtn.setVisibility(View.GONE);
        }
        // This line runs only when a load happens. onRefresh stops the spinner again for the case
        // where fetchData skips the load.
        swipeLayout.setRefreshing(false);
    }

    private void showAlert(String title, String msg){
        // The OK callback does nothing further.
        PlugAlertDialog.create(getActivity(), title, msg, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {}
        }).show();
    }

    // This event fires 1st, before creation of fragment or any views
    // The onAttach method is called when the Fragment instance is associated with an Activity.
    // This does not mean the Activity is fully initialized.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed after detach does nothing.
        mListener = null;
    }

    /**
     * Row-view taps arrive here and do nothing. Opening an entry goes through the
     * openSelectedAttendance broadcast sent by the adapter.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onRefresh() {
        // fetchData can return without loading when the profile is missing or incomplete, so the
        // spinner is stopped here as well.
        fetchData();
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both receivers registered in onCreateView, so broadcasts sent after the view is
        // gone do not reach this fragment.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(updateAttendanceEntryList);
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(openSelectedAttendance);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Forwards the uri to the host only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Reloads from the database whenever updateAttendanceEntryList is broadcast locally while this
     * view exists.
     */
    private BroadcastReceiver updateAttendanceEntryList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchData();
        }
    };

    /**
     * Starts NewAttendance with no extras. The chosen entry travels only in the MyApp fields that
     * the adapter sets before broadcasting.
     */
    private BroadcastReceiver openSelectedAttendance = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intent1 = new Intent(MyApp.getContext(), NewAttendance.class);
            startActivity(intent1);
        }
    };
}
