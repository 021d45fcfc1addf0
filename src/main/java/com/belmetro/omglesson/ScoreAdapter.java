/*
 * Shows saved score entries, each a JSONObject, as RecyclerView rows with a class > subject > test
 * title, a date, a term - year period, striped backgrounds and a synced or unsynced icon. Tapping
 * the icon or the row background copies the entry's identifying fields into static MyApp fields
 * and then sends a local "openScoreSheet" broadcast, so a listener reads the chosen entry from
 * MyApp rather than from the intent. The adapter keeps the caller's list by reference, so the host
 * changes that list and then notifies the adapter. ViewHolder also forwards whole-row clicks to an
 * optional ItemClickListener.
 */
package com.belmetro.omglesson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ViewHolder> {

    /**
     * Raw list whose elements are cast to JSONObject in onBindViewHolder and getItem, so any other
     * element type throws ClassCastException there.
     */
    private ArrayList mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    ScoreAdapter(Context context, ArrayList data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_score_cell, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so both click listeners below capture this row's object; every bind installs new
        // listeners, so a recycled holder acts on the entry it now shows.
        final JSONObject jsonObj = (JSONObject) mData.get(position);

        // A missing key throws JSONException and stops binding at that point, leaving the
        // remaining views and listeners as they were.
        try {
            holder.txtTitle.setText(jsonObj.getString("class") + " > " +
                    jsonObj.getString("subjectName") + " > " +
                    jsonObj.getString("testName"));
            holder.txtDate.setText(jsonObj.getString("nieceDateAdded"));
            holder.txtPeriod.setText(jsonObj.getString("term") + " - " +
                    jsonObj.getString("academicYear"));

            // Odd positions get #fafafa and even ones #ffffff, e.g. position 3 is grey and 4 is
            // white, giving striped rows.
            holder.cellBg.setBackgroundColor(Color.parseColor((position % 2 == 1) ? "#fafafa" : "#ffffff"));

            // Only the exact string "1" counts as synced; any other value shows the upload icon.
            if (jsonObj.getString("synced").equals("1")) {
                holder.icon.setBackgroundResource(R.drawable.uploadedicon);
            } else holder.icon.setBackgroundResource(R.drawable.uploadicon);

            // All nine fields are written before the broadcast because the intent carries no
            // extras. If a key is missing, the fields already assigned stay overwritten and no
            // broadcast is sent.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MyApp.schoolId = jsonObj.getString("schoolId");
                        MyApp.selectedClassName = jsonObj.getString("class");
                        MyApp.selectedSubjectId = jsonObj.getString("subjectId");
                        MyApp.term = jsonObj.getString("term");
                        MyApp.academicYear = jsonObj.getString("academicYear");
                        MyApp.testName = jsonObj.getString("testName");
                        MyApp.testId = jsonObj.getString("testId");
                        MyApp.selectedSubjectName = jsonObj.getString("subjectName");
                        MyApp.teacher = jsonObj.getString("teacher");

                        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("openScoreSheet"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Same handler as the icon, so tapping either opens the same score sheet; keep the two
            // in step when changing one.
            holder.cellBg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        MyApp.schoolId = jsonObj.getString("schoolId");
                        MyApp.selectedClassName = jsonObj.getString("class");
                        MyApp.selectedSubjectId = jsonObj.getString("subjectId");
                        MyApp.term = jsonObj.getString("term");
                        MyApp.academicYear = jsonObj.getString("academicYear");
                        MyApp.testName = jsonObj.getString("testName");
                        MyApp.testId = jsonObj.getString("testId");
                        MyApp.selectedSubjectName = jsonObj.getString("subjectName");
                        MyApp.teacher = jsonObj.getString("teacher");

                        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("openScoreSheet"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count follows whatever the host last put in it.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtDate, txtPeriod;
        RelativeLayout cellBg;
        ImageView icon;


        /**
         * Views are looked up once per holder so binding does not repeat findViewById.
         */
        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtPeriod = itemView.findViewById(R.id.txtPeriod);
            cellBg = itemView.findViewById(R.id.cellBg);
            icon = itemView.findViewById(R.id.icon);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed; it
            // is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    JSONObject getItem(int id) {
        // Same cast as in binding; an index outside 0 to size-1 throws.
        return (JSONObject) mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Null is accepted; ViewHolder.onClick checks before calling.
        this.mClickListener = itemClickListener;
    }

    // the host implements this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
