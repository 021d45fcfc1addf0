/*
 * Shows a list of lesson JSON objects, with one row for each lesson: its title, a "week |
 * dateAdded" line and alternating background colours. An empty list is shown as a single
 * placeholder row instead. Tapping a row's ripple view opens ViewLesson with that lesson's JSON as
 * a string extra. A tap on the whole item view is passed to an optional ItemClickListener with the
 * adapter position.
 */
package com.belmetro.omglesson;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentLessonsAdapter extends RecyclerView.Adapter<RecentLessonsAdapter.ViewHolder> {
    private ArrayList mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;
    
    RecentLessonsAdapter(Context context, ArrayList data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }


    @Override
    public RecentLessonsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_recentlessonscell, parent, false);
        return new ViewHolder(view);
    }
    

    @Override
    public void onBindViewHolder(RecentLessonsAdapter.ViewHolder holder, int position) {
        // The placeholder row is the only row when the list is empty, because getItemCount returns
        // 1 in that case.
        if (mData.size() == 0) {
            holder.cellBg.setVisibility(View.GONE);
            holder.noContentView.setVisibility(View.VISIBLE);
            // The placeholder height is the screen height minus 500 pixels. For example, on a
            // 1920-pixel screen it is 1420 pixels tall.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MyApp.getScreenHeight() - 500));
            holder.noContentView.setLayoutParams(layoutParams);
        } else {
            holder.cellBg.setVisibility(View.VISIBLE);
            holder.noContentView.setVisibility(View.GONE);
            // jsonObj is final so the click listener below can capture the lesson for this row.
            final JSONObject jsonObj = (JSONObject) mData.get(position);
            try {
                holder.txtTitle.setText(jsonObj.getString("title"));
                holder.txtSubjectCount.setText(jsonObj.getString("week") + "  |  " + jsonObj.getString("dateAdded"));
                // Even positions are white and odd positions light grey. For example, position 3
                // gives "#f6f6f6".
                String bgColor = position%2 == 0 ? "#ffffff" : "#f6f6f6";
                holder.cellBg.setBackgroundColor(Color.parseColor(bgColor));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            holder.ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyApp.getContext(), ViewLesson.class);
                    intent.putExtra("CONTENT_PAYLOAD", jsonObj.toString());
                    // The activity is started from the application context, not from an activity,
                    // so Android requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent);
                }
            });
        }
    }

    // An empty list still shows one row holding the "no content" view
    @Override
    public int getItemCount() {
        return mData.size() == 0 ? 1 : mData.size();
    }

    /**
     * id must be a real data index. The empty-list placeholder row has no item behind it.
     */
    JSONObject getItem(int id) {
        return (JSONObject)mData.get(id);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle;
        TextView txtSubjectCount;
        LinearLayout cellBg;
        LinearLayout ripple;
        LinearLayout noContentView;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubjectCount = (TextView) itemView.findViewById(R.id.txtSubjectCount);
            cellBg = (LinearLayout) itemView.findViewById(R.id.cellBg);
            ripple = (LinearLayout) itemView.findViewById(R.id.ripple);
            noContentView = (LinearLayout) itemView.findViewById(R.id.noContentView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional. With none set, item view clicks do nothing.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
