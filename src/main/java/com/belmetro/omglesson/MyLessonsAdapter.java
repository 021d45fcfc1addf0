/*
 * Binds a list of class JSON objects, each with id, name and a subjects array, to rows that show
 * every subject as its own tappable line. A subject tap writes the class id and name to default
 * preferences and starts LessonsList with the subject's JSON. That screen therefore gets the class
 * from preferences and the subject from its extra. The listener set through setClickListener hears
 * whole-row taps only.
 */
package com.belmetro.omglesson;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per assigned class, listing its subjects; choosing a subject opens its lessons.
 */
public class MyLessonsAdapter extends RecyclerView.Adapter<MyLessonsAdapter.ViewHolder> {
    /**
     * Raw list whose elements must be JSONObject; onBindViewHolder casts each one and fails on
     * anything else.
     */
    private ArrayList mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    MyLessonsAdapter(Context context, ArrayList data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public MyLessonsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_mylessonscell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyLessonsAdapter.ViewHolder holder, int position) {
        final JSONObject classObj = (JSONObject) mData.get(position);
        // Holders are recycled, so the subject lines of the class shown before must be removed
        // before this class's lines are added.
        holder.subjectsView.removeAllViews();
        try {
            final String className = classObj.getString("name");
            JSONArray subjects = classObj.getJSONArray("subjects");
            holder.txtTitle.setText(className);
            // The count is the array length, so an empty subjects array shows 0 subject(s) and no
            // subject lines.
            holder.txtInfo.setText(subjects.length() + " subject(s)");
            // Even positions are white and odd ones light grey, so the rows alternate; position 3,
            // for example, gets #f6f6f6.
            holder.cellBg.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#ffffff" : "#f6f6f6"));

            for (int i = 0; i < subjects.length(); i++) {
                final JSONObject subject = subjects.getJSONObject(i);
                // Passing the parent with attachToRoot false gives the line the parent's layout
                // params without adding it; addView below adds it.
                TextView txtSubject = (TextView) mInflater.inflate(R.layout.layout_customlist, holder.subjectsView, false);
                txtSubject.setText(subject.getString("name"));
                txtSubject.setTextColor(Color.parseColor("#00649e"));
                txtSubject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).edit();
                        try {
                            // If the class has no id, the error is only logged and the name is
                            // still saved, so the id already stored stays in place.
                            editor.putString("selectedClassId", classObj.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        editor.putString("selectedClassName", className);
                        editor.apply();

                        Intent intent = new Intent(MyApp.getContext(), LessonsList.class);
                        intent.putExtra("LESSONLIST_PAYLOAD", subject.toString());
                        // Started from the application context, which is not an activity, so the
                        // new-task flag is required.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApp.getContext().startActivity(intent);
                    }
                });
                holder.subjectsView.addView(txtSubject);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle;
        TextView txtInfo;
        LinearLayout cellBg;
        LinearLayout subjectsView;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
            cellBg = (LinearLayout) itemView.findViewById(R.id.cellBg);
            subjectsView = (LinearLayout) itemView.findViewById(R.id.subjectsView);
            // Whole-row taps go to mClickListener with the holder's current adapter position,
            // which can be NO_POSITION while the layout is changing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
