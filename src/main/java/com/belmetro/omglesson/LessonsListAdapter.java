/*
 * Supplies RecyclerView rows for a list of lessons held as JSON objects, using one cell layout
 * that holds both a lesson row and a placeholder view. When the list is empty, getItemCount
 * reports one item, so onBindViewHolder shows the placeholder instead of a row. Each bound row
 * shows the title, week and date, alternates its background shade by position, and opens the
 * lesson screen with the object's JSON text when its ripple area is tapped. A separate optional
 * listener, set through setClickListener, receives taps on the whole item view along with the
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

////////////////////////////////////////////////////////////////////////////////////////////////////
public class LessonsListAdapter extends RecyclerView.Adapter<LessonsListAdapter.ViewHolder> {

    /**
     * The list passed to the constructor is kept by reference, and its elements are cast to
     * JSONObject in onBindViewHolder and getItem, so it must hold only JSONObject instances.
     */
    private ArrayList mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    //----------------------------------------------------------------------------------------------
    LessonsListAdapter(Context context, ArrayList data) {

        mInflater = LayoutInflater.from(context);
        mData = data;

    }

    //----------------------------------------------------------------------------------------------
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.layout_lessonslistcell, parent, false);

        return new ViewHolder(view);

    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Reached only for position 0 when the list is empty; the placeholder height is the screen
        // height minus 240 pixels, e.g. 1920 gives 1680.
        if(mData.size()==0){
            holder.cellBg.setVisibility(View.GONE);
            holder.noContentView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    MyApp.getScreenHeight()-240
            );

            holder.noContentView.setLayoutParams(params);
        }else{
            // Both visibilities are set on every bind because holders are recycled, and a holder
            // that once showed the placeholder would otherwise keep the row hidden.
            holder.cellBg.setVisibility(View.VISIBLE);
            holder.noContentView.setVisibility(View.GONE);
            JSONObject jsonObj =(JSONObject) mData.get(position);

            // A missing key throws here, leaving the previous binding's text and background in
            // place, while the click listener below is still attached.
            try {
                holder.txtTitle.setText(jsonObj.getString("title"));
                // Even positions get a white background and odd ones light gray, so positions 0,
                // 1, 2 come out white, gray, white.
                holder.txtInfo.setText(jsonObj.getString("week")+"  |  "+jsonObj.getString("dateAdded"));

                // cell background
                holder.cellBg.setBackgroundColor(Color.parseColor((position % 2==0) ? "#ffffff" : "#f6f6f6"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // cell action
            holder.ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK must
                    // be set before startActivity; the whole object travels as JSON text under
                    // CONTENT_PAYLOAD.
                    Intent intent = new Intent(MyApp.getContext(), ViewLesson.class);
                    intent.putExtra("CONTENT_PAYLOAD", jsonObj.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent);
                }
            });
        }

    }

    //----------------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {

        // Reporting one item for an empty list gives the placeholder a position to bind.
        if (mData.size()==0){
            return 1;
        }else{
            return mData.size();
        }

    }

    //----------------------------------------------------------------------------------------------
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTitle, txtInfo;
        LinearLayout cellBg, noContentView, ripple;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);

            cellBg = (LinearLayout) itemView.findViewById(R.id.cellBg);
            ripple = (LinearLayout) itemView.findViewById(R.id.ripple);
            noContentView = (LinearLayout) itemView.findViewById(R.id.noContentView);
            // Taps on the item view go to onClick below, which forwards them only if a listener
            // has been set.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    //----------------------------------------------------------------------------------------------
    // convenience method for getting data at click position
    JSONObject getItem(int id) {
        // The index goes straight into the data list, so it must be a real data position.
        return (JSONObject) mData.get(id);
    }

    //----------------------------------------------------------------------------------------------
    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    //----------------------------------------------------------------------------------------------
    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
