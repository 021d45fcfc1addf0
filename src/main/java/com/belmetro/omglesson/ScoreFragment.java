/*
 * Lists score entries from the local database for the saved school and the configured term and
 * academic year, and lets the user start a new entry or open an existing one's score sheet.
 * onCreateView builds the list around the shared dataArray and registers two local receivers:
 * "reloadScoreEntry" reruns fetchData, and "openScoreSheet", sent by ScoreAdapter after it fills
 * MyApp fields, starts ScoreSheet. fetchData reads the profile and entry config from default
 * SharedPreferences, then loadScoreEntries refills dataArray and switches between the list with
 * the floating button and the empty view with the new-entry button. Both receivers are
 * unregistered in onDestroyView.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belmetro.omglesson.Objects.DBHelper;
import com.belmetro.omglesson.Objects.PlugAlertDialog;
import com.belmetro.omglesson.Objects.RecyclerViewItemDivider;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ScoreAdapter.ItemClickListener  {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    RecyclerView listView;
    LinearLayout noContentView;
    Button newBtn;
    FloatingActionButton fabBtn;

    SwipeRefreshLayout swipeLayout;

    ScoreAdapter listViewAdapter;

    /**
     * The same instance is handed to ScoreAdapter, so loadScoreEntries clears and refills it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList dataArray = new ArrayList();
    SweetAlertDialog pDialog;
    String term;
    String academicYear;
    String userId = "";
    String schoolId;
    Calendar myCalendar = Calendar.getInstance();
    private DBHelper mydb ;


    public ScoreFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go in a Bundle so they survive the fragment being recreated by the system.
     */
    public static ScoreFragment newInstance(String param1, String param2) {
        ScoreFragment fragment = new ScoreFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_score, container, false);

        // Both receivers are registered on every onCreateView and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(reloadScoreEntry,
                new IntentFilter("reloadScoreEntry")
        );


        // Lets a tap on any row's icon or background open ScoreSheet once the adapter has set the
        // MyApp selection.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(openScoreSheet,
                new IntentFilter("openScoreSheet")
        );

        listView = (RecyclerView) view.findViewById(R.id.listView);
        noContentView = view.findViewById(R.id.noContentView);
        listView.setLayoutManager(new LinearLayoutManager(MyApp.getContext()));
        listViewAdapter = new ScoreAdapter(MyApp.getContext(), dataArray);
        // Whole-row clicks reach onItemClick below, which does nothing; opening a sheet goes
        // through the broadcast instead.
        listViewAdapter.setClickListener(this);
        listView.setAdapter(listViewAdapter);

        Drawable dividerDrawable = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.div);
        RecyclerViewItemDivider dividerItemDecoration = new RecyclerViewItemDivider(dividerDrawable);
        listView.addItemDecoration(dividerItemDecoration);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // Configure the refreshing colors
        swipeLayout.setColorSchemeColors(
                Color.parseColor("#ff1111"),  Color.parseColor("#007cfa"), Color.parseColor("#a500c3"));


        newBtn = view.findViewById(R.id.newBtn);
        fabBtn = view.findViewById(R.id.fabBtn);

        // Must exist before fetchData, whose loadScoreEntries call queries it.
        mydb = new DBHelper(MyApp.getContext());

        // Stays hidden until loadScoreEntries finds at least one entry.
        fabBtn.setVisibility(View.GONE);

        // Runs after every view is found because loadScoreEntries toggles listView, noContentView,
        // fabBtn, newBtn and swipeLayout.
        fetchData();

        newBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openNewEntrySheet();
            }
        });

        fabBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openNewEntrySheet();
            }
        });

        return view;
    }

    private  void openNewEntrySheet(){
        Intent intent = new Intent(MyApp.getContext(), NewScoreEntry.class);
        startActivity(intent);
    }


    private void fetchData() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        // Without saved profileData nothing loads; onRefresh still stops the swipe spinner.
        if (settings.contains("profileData")){
            String profileString = settings.getString("profileData","");
            // Falls back to "Teacher" when no userType was saved.
            MyApp.userType = settings.getString("userType","Teacher");
            try {
                final JSONObject profileObject = new JSONObject(profileString);
                // A profile without school_id throws here and nothing reloads, so the list keeps
                // its previous contents.
                schoolId = profileObject.getString("school_id");

                // Without a saved entryConfig the parse throws JSONException and loading is
                // skipped.
                JSONObject entryConfig = new JSONObject(settings.getString("entryConfig",""));

                term = entryConfig.getString("term");
                academicYear = entryConfig.getString("academicYear");

                loadScoreEntries();

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    private void loadScoreEntries(){
        Log.d("xxx", term + academicYear);

        ArrayList result = mydb.fetchScoreEntries(schoolId, term, academicYear);
        // Cleared first so a reload replaces the rows instead of appending duplicates.
        dataArray.clear();
        for (int i=0; i < result.size(); i++) dataArray.add(result.get(i));

        listViewAdapter.notifyDataSetChanged();

        // For example 0 rows shows the empty view and newBtn; 3 rows shows the list and the
        // floating button.
        if (dataArray.size() > 0){
            listView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            fabBtn.setVisibility(View.VISIBLE);
            newBtn.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            fabBtn.setVisibility(View.GONE);
            newBtn.setVisibility(View.VISIBLE);
        }

        // Ends the swipe spinner after a successful load.
        swipeLayout.setRefreshing(false);
    }



    /**
     * Lets other screens refresh this list by broadcast without holding a reference to the
     * fragment.
     */
    private BroadcastReceiver reloadScoreEntry = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent){
            fetchData();
        }
    };

    /**
     * Starts ScoreSheet with no extras; the selected entry travels only in the MyApp fields set
     * before the broadcast.
     */
    private BroadcastReceiver openScoreSheet = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent){
            Intent i = new Intent(MyApp.getContext(), ScoreSheet.class);
            startActivity(i);
        }
    };

    @Override
    public void onRefresh() {
       fetchData();
       // Covers the paths where fetchData returns without reaching loadScoreEntries, such as
       // missing profileData or a JSON error.
       swipeLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops broadcasts from reaching a fragment whose views are gone, since
        // reloadScoreEntry touches listView and swipeLayout.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(reloadScoreEntry);
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(openScoreSheet);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any activity hosting this fragment must implement OnFragmentInteractionListener, or
        // attaching throws.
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
        // Cleared so onButtonPressed does nothing after the fragment is detached.
        mListener = null;
    }

    private void showAlert(String title, String message) {
        // The OK callback adds no action of its own.
        final PlugAlertDialog plugAlertDialog = PlugAlertDialog.create(getActivity(), title, message, new PlugAlertDialog.OnButtonClickListener() {
            @Override
            public void onOK() {
            }
        });
        plugAlertDialog.show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Row clicks from ScoreAdapter.ViewHolder end here and are ignored; entries open through the
     * icon and background listeners instead.
     */
    @Override
    public void onItemClick(View view, int position) {

    }
}
