/*
 * Shows two switchable lists under a two-tab bar. One holds the user's assigned classes, parsed
 * from the "profileData" JSON in default shared preferences; the other holds recently viewed
 * lessons, fetched from the local database by user, term and academic year. onCreateView builds
 * both RecyclerViews around list fields that live as long as the fragment, opens the database
 * helper, and fills both lists. After that, local broadcasts named "setupLessons" and
 * "loadViewedLessons" refill the lists in place and notify the adapters. The host must implement
 * OnFragmentInteractionListener, which is checked when the fragment is attached.
 */
package com.belmetro.omglesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmetro.omglesson.Objects.DBHelper;
import com.belmetro.omglesson.Objects.PlugAlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonsFragment extends Fragment implements MyLessonsAdapter.ItemClickListener, RecentLessonsAdapter.ItemClickListener {
    /**
     * Argument keys that newInstance uses for its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    TabLayout tabLayout;
    RecyclerView listView;
    MyLessonsAdapter listViewAdapter;
    RecyclerView recentListView;
    RecentLessonsAdapter recentListViewAdapter;

    private DBHelper mydb;

    /**
     * Raw ArrayLists handed to the adapters in onCreateView. setupData and loadRecentData clear
     * and refill these same instances rather than replacing them, so the adapters keep seeing the
     * current contents.
     */
    ArrayList lessonsDataArray = new ArrayList<>();
    ArrayList recentDataArray = new ArrayList<>();

    SweetAlertDialog pDialog;

    SwipeRefreshLayout swipeLayout;

    public LessonsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the argument bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static LessonsFragment newInstance(String param1, String param2) {
        LessonsFragment fragment = new LessonsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Copies every element of the "assigned_classes" array into lessonsDataArray. A missing key or
     * unreadable JSON throws before the clear, so the previous list and display stay as they were.
     * With no "profileData" at all, nothing changes either.
     */
    private void setupData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (prefs.contains("profileData")) {
            String profileData = prefs.getString("profileData", "");
            JSONArray lessonsData = null;
            try {
                JSONObject jsonObj = new JSONObject(profileData);
                lessonsData = jsonObj.getJSONArray("assigned_classes");
                lessonsDataArray.clear();

                // For example, an array of three class objects gives three rows in the My Lessons
                // list.
                for (int i = 0; i < lessonsData.length(); i++) {
                    lessonsDataArray.add(lessonsData.get(i));
                }
                listViewAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs mydb and recentListViewAdapter, which exist only after onCreateView. "user_id", "term"
     * and "academic_year" must all be present; if any is missing, the exception skips both the
     * fetch and the clear, leaving the old recent list.
     */
    private void loadRecentData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (prefs.contains("profileData")) {
            String profileData = prefs.getString("profileData", "");
                try {
                    JSONObject jsonObj = new JSONObject(profileData);
                    String userId = jsonObj.getString("user_id");
                    String term = jsonObj.getString("term");
                    String academicYear = jsonObj.getString("academic_year");
                    ArrayList recentLessons = mydb.fetchRecentLessons(userId, term, academicYear);
                    recentDataArray.clear();
                    for (int i = 0; i < recentLessons.size(); i++) {
                        recentDataArray.add(recentLessons.get(i));
                    }
                    recentListViewAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Rebuilds the My Lessons list when a "setupLessons" local broadcast arrives.
     */
    private BroadcastReceiver setupLessons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupData();
        }
    };

    /**
     * Rebuilds the recently viewed list. The action it listens for is "loadViewedLessons", which
     * differs from this field's name, so senders must use that action string.
     */
    private BroadcastReceiver loadRecentLessons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecentData();
        }
    };

    /**
     * Receivers are registered before the adapters and the database exist; a broadcast arriving in
     * between would touch null fields. Each view creation registers them again, and onDestroyView
     * unregisters them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(setupLessons, new IntentFilter("setupLessons"));
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(loadRecentLessons, new IntentFilter("loadViewedLessons"));
        View view = inflater.inflate(R.layout.fragment_lessons, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Tab order fixes the positions checked below: 0 is Recently Viewed and 1 is My Lessons.
        tabLayout.addTab(tabLayout.newTab().setText("Recently Viewed"));
        tabLayout.addTab(tabLayout.newTab().setText("My Lessons"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only one list is visible at a time. Switching tabs just toggles visibility and
                // does not reload any data.
                if (tab.getPosition() == 0) {
                    listView.setVisibility(View.GONE);
                    recentListView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    recentListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        listView = (RecyclerView) view.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        listViewAdapter = new MyLessonsAdapter(MyApp.getContext(), lessonsDataArray);
        listViewAdapter.setClickListener(this);
        listView.setAdapter(listViewAdapter);

        recentListView = (RecyclerView) view.findViewById(R.id.recentListView);
        recentListView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        recentListViewAdapter = new RecentLessonsAdapter(MyApp.getContext(), recentDataArray);
        recentListViewAdapter.setClickListener(this);
        recentListView.setAdapter(recentListViewAdapter);

        // Matches the first tab, which TabLayout selects when it is added, so the recent list
        // shows first.
        listView.setVisibility(View.GONE);
        recentListView.setVisibility(View.VISIBLE);

        // Created before the two loads because loadRecentData queries it.
        mydb = new DBHelper(MyApp.getContext());
        setupData();
        loadRecentData();

        return view;
    }

    /**
     * Forwards a Uri to the host only while attached, because mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so every host activity
        // must implement it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Pairs with the registrations in onCreateView, so a recreated view does not add a second
     * registration of each receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(setupLessons);
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(loadRecentLessons);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void showProgress(String message) {
        pDialog = new SweetAlertDialog(MyApp.getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#10aa95"));
        pDialog.setTitleText(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Needs showProgress to have run first, otherwise pDialog is null.
     */
    private void hideProgress() {
        pDialog.hide();
    }

    private void showAlert(String title, String message) {
        PlugAlertDialog
                .create(MyApp.getContext(), title, message, new PlugAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onOK() {
                    }
                })
                .show();
    }

    /**
     * Both adapters were given this fragment as their click listener; the body is empty, so row
     * taps have no effect here.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
