/*
 * Shows the settings screen as a one-section RecyclerView whose rows come from the static
 * dataArray and iconArray. onCreateView builds a SectionedRecyclerViewAdapter holding a
 * SettingsSection, then setupData fills the two lists and notifies the adapter. SettingsSection
 * reads the lists by index, so the row order set here decides both what is drawn and which action
 * each click runs. A "reloadSettings" local broadcast re-runs setupData, which also rebinds the
 * header from stored profile data. The host activity must implement OnFragmentInteractionListener.
 */
package com.belmetro.omglesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.RecyclerViewItemDivider;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    /**
     * A simple {@link Fragment} subclass.
     * Activities that contain this fragment must implement the
     * {@link SettingsFragment.OnFragmentInteractionListener} interface
     * to handle interaction events.
     */

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView listView;
    SweetAlertDialog pDialog;
    /**
     * Must be assigned before setupData runs, because setupData and the reload receiver call
     * notifyDataSetChanged on it.
     */
    SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * Stays empty when there is no "profileData" preference or it does not parse as JSON with a
     * "userId" string.
     */
    String userId = "";
    /**
     * Static and raw-typed so SettingsSection can read them without a reference to this fragment;
     * a title and its drawable id share an index, so both lists must keep the same length and
     * order.
     */
    public static ArrayList dataArray = new ArrayList<>();
    public static ArrayList iconArray = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments bundle, which Android keeps when it re-creates the
     * fragment, rather than into constructor parameters.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private String mParam1;
    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        //setup local broadcast
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(reloadSettings, new IntentFilter("reloadSettings"));

        //setup list items
        sectionAdapter = new SectionedRecyclerViewAdapter();
        sectionAdapter.addSection(new SettingsSection());

        //setup views
        listView = (RecyclerView)view.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        listView.setAdapter(sectionAdapter);

        //drawable divider
        Drawable sectionDivider = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.div);
        RecyclerViewItemDivider sectionItemDivider = new RecyclerViewItemDivider(sectionDivider);
        listView.addItemDecoration(sectionItemDivider);

        //load data into arrays
        setupData();
        // setupData, called just above, has to come after sectionAdapter is assigned, since it
        // ends by notifying that adapter.
        return view;
    }

    /**
     * Clears both lists before adding, so repeated calls still leave exactly three titles and
     * three icons.
     */
    private void setupData(){
        //get data from shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        if (preferences.contains("profileData")) {
            String string = preferences.getString("profileData", "");
            try {
                JSONObject json = new JSONObject(string);
                // A missing "userId" key throws JSONException, which is only logged, and userId
                // keeps its previous value.
                userId = json.getString("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //setup list items
        dataArray.clear();
        // Row order matters: SettingsSection opens ChangePassword for index 0 and SetupClasses for
        // index 1, and it sends "logOut" for index 2.
        dataArray.add("Change Password");
        dataArray.add("Set Up Your Classes");
        dataArray.add("Log Out");

        iconArray.clear();
        // Each icon sits at the same index as its title; SettingsSection casts these entries to
        // int.
        iconArray.add(R.drawable.passwordicon);
        iconArray.add(R.drawable.classicon);
        iconArray.add(R.drawable.menulogout);

        //reload view adapter
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows whenever a "reloadSettings" local broadcast arrives. It is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver reloadSettings = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // The notify at the end of setupData also rebinds the header, so profile data saved
            // before the broadcast is shown.
            setupData();
        }
    };

    /**
     * Does nothing after onDetach, because mListener is null then.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement the interface, attaching throws a
        // RuntimeException that names the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the receiver would keep this fragment reachable and keep running setupData
        // after its view is gone.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(reloadSettings);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached activity from being held by this fragment.
        mListener = null;
    }

    private void showAlert(String title, String message){

        PlugAlertDialog dialog = PlugAlertDialog.create(getActivity(), title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        });
        dialog.show();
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
}
