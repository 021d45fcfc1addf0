/*
 * Displays attendance records, held as JSONObjects in a list shared with the owner, as rows
 * showing date, class, present and absent counts, and an icon that reflects the synced flag.
 * Tapping a row's icon or background copies that record's fields into static fields on MyApp and
 * then sends a local "openSelectedAttendance" broadcast. Any receiver of that broadcast can read
 * the selection from MyApp. The adapter keeps the caller's list itself, so the owner refills it in
 * place and calls notifyDataSetChanged.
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

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy. Elements are cast to JSONObject in onBindViewHolder
     * and getItem, so any other element type throws ClassCastException there.
     */
    private ArrayList mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    // data is passed into the constructor
    AttendanceAdapter(Context context, ArrayList data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_attendance_cell, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The record is captured as final so that both click listeners below read the record bound
        // now. A later bind of this recycled holder replaces those listeners.
        final JSONObject jsonObj = (JSONObject) mData.get(position);
        // If any key is missing, getString throws and the remaining steps are skipped. The
        // recycled holder then keeps whatever text and listeners an earlier bind gave it.
        try {
            holder.txtDate.setText(jsonObj.getString("nieceDateAdded"));
            holder.txtTitle.setText(jsonObj.getString("class"));
            holder.txtPresent.setText(jsonObj.getString("present") + " Present");
            holder.txtAbsent.setText(jsonObj.getString("absent") + " Absent");
            // Only the exact string "1" shows uploadedicon. Any other value, such as "0" or
            // "true", shows uploadicon.
            if(jsonObj.getString("synced").equals("1")){
                holder.icon.setBackgroundResource(R.drawable.uploadedicon);
            }else{
                holder.icon.setBackgroundResource(R.drawable.uploadicon);
            }
            String bgCol = "#ffffff";
            // Rows alternate colours: positions 0 and 2 are white, 1 and 3 are #fafafa. The colour
            // is set on every bind because a holder can move between odd and even positions.
            if (position % 2 == 1) {
                bgCol = "#fafafa";
            }
            holder.cellBg.setBackgroundColor(Color.parseColor(bgCol));
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The record is treated as closed when synced is "1". All five MyApp
                        // fields are written before the broadcast is sent, so a receiver reading
                        // MyApp sees this record.
                        MyApp.isSelectedAttendanceClosed = jsonObj.getString("synced").equals("1");
                        MyApp.selectedAttendanceClass = jsonObj.getString("class");
                        MyApp.selectedAttendanceDate = jsonObj.getString("dateAdded");
                        MyApp.selectedAttendanceNiceDate = jsonObj.getString("nieceDateAdded");
                        MyApp.selectedAttendanceClassId = jsonObj.getString("classId");
                        Intent intent = new Intent("openSelectedAttendance");
                        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Same selection and broadcast as the icon listener, so a tap on either view has the
            // same effect.
            holder.cellBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MyApp.isSelectedAttendanceClosed = jsonObj.getString("synced").equals("1");
                        MyApp.selectedAttendanceClass = jsonObj.getString("class");
                        MyApp.selectedAttendanceDate = jsonObj.getString("dateAdded");
                        MyApp.selectedAttendanceNiceDate = jsonObj.getString("nieceDateAdded");
                        MyApp.selectedAttendanceClassId = jsonObj.getString("classId");
                        Intent intent = new Intent("openSelectedAttendance");
                        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Reflects the shared list's current size, so the owner must notify after each refill.
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtDate, txtPresent, txtAbsent;
        ImageView icon;
        RelativeLayout cellBg;
        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtAbsent = itemView.findViewById(R.id.txtAbsent);
            txtPresent = itemView.findViewById(R.id.txtPresent);
            icon = itemView.findViewById(R.id.icon);
            cellBg = itemView.findViewById(R.id.cellBg);
            // Taps on the row view go to mClickListener. Taps on icon or cellBg are handled by
            // their own listeners set during binding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is being
            // removed or the data is changing.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    JSONObject getItem(int id) {
        // id is a list index. An out-of-range value throws IndexOutOfBoundsException.
        return (JSONObject) mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the owner to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
