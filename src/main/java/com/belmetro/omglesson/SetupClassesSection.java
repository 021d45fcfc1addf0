/*
 * Supplies one header and one row per entry of the static SetupClasses.dataArray, and reads that
 * list and SetupClasses.mainClassName on every bind. The activity must therefore update them
 * before it asks the adapter to refresh. Rows show a class name with its subject names joined by
 * commas. Every tap becomes a local broadcast named after the action wanted, and where a class is
 * involved it is written to default preferences first; the activity's receivers do the work.
 */
package com.belmetro.omglesson;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single section of SetupClasses: the header holds the main class and the add button, and the
 * rows are the other classes in SetupClasses.dataArray. Taps reach the activity by broadcast.
 */
class SetupClassesSection extends StatelessSection {

    /**
     * The item and header layouts are fixed here and there is no footer, so the header shows even
     * when there are no rows.
     */
    public SetupClassesSection() {
        super(SectionParameters.builder().itemResourceId(R.layout.layout_setupclasses_item).headerResourceId(R.layout.layout_setupclasses_header).build());
    }

    @Override
    public int getContentItemsTotal() {
        // Read on every call, so the row count follows the list's current size.
        return SetupClasses.dataArray.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Elements must be JSONObject with id, name and subjects; the cast fails on anything else.
        final JSONObject classObj = (JSONObject) SetupClasses.dataArray.get(position);
        final String classId;
        final String className;
        try {
            classId = classObj.getString("id");
            className = classObj.getString("name");
            JSONArray subjects = classObj.getJSONArray("subjects");
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < subjects.length(); i++) {
                // The separator goes before every name but the first: subjects Maths and English
                // give "Maths, English", and an empty array gives an empty line.
                names.append(i > 0 ? ", " : "").append(subjects.getJSONObject(i).getString("name"));
            }
            itemHolder.txtTitle.setText(className);
            itemHolder.txtInfo.setText(names.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // The return is needed because classId and className are final and unassigned on this
            // path, and the listeners below capture them.
            return;
        }
        // Same striping as the lesson list: position 0 is white and position 1 light grey.
        itemHolder.cellBg.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#ffffff" : "#f6f6f6"));

        itemHolder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit();
                // The broadcast carries no extras, so the name and id are written first and the
                // receiver finds the chosen class in preferences.
                editor.putString("selectedClassName", className);
                editor.putString("selectedClassId", classId);
                editor.apply();
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("openSelectedClassSubjects"));
            }
        });

        itemHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit();
                // Only the id is saved for a removal; selectedClassName keeps whatever value it
                // had.
                editor.putString("selectedClassId", classId);
                editor.apply();
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("confirmClassDelete"));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // mainClassName is read each time the header binds, so a new main class appears once the
        // adapter is notified.
        headerHolder.txtMainClass.setText(SetupClasses.mainClassName);

        headerHolder.selectMainClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header actions involve no particular class, so these broadcasts send only
                // their action names.
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("openMainClassList"));
            }
        });

        headerHolder.addClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(new Intent("openOtherClassList"));
            }
        });
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public TextView txtInfo;
        public LinearLayout cellBg;
        public LinearLayout ripple;
        public Button removeBtn;

        ItemViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
            cellBg = (LinearLayout) itemView.findViewById(R.id.cellBg);
            ripple = (LinearLayout) itemView.findViewById(R.id.ripple);
            removeBtn = (Button) itemView.findViewById(R.id.removeBtn);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView txtMainClass;
        public LinearLayout selectMainClass;
        public Button addClassBtn;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtMainClass = (TextView) itemView.findViewById(R.id.txtMainClass);
            selectMainClass = (LinearLayout) itemView.findViewById(R.id.selectMainClass);
            addClassBtn = (Button) itemView.findViewById(R.id.addClassBtn);
        }
    }
}
