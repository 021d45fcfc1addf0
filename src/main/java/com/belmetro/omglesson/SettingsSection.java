/*
 * Supplies the header and rows of the settings list to SectionedRecyclerViewAdapter. The row
 * count, titles and icons come from SettingsFragment's static dataArray and iconArray. A row's
 * click action is chosen by its index, so the fragment's list order decides what each row does.
 * The header is refilled from the "profileData" preference on every bind, so a
 * notifyDataSetChanged on the adapter is enough to show new profile details.
 */
package com.belmetro.omglesson;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import org.json.JSONException;
import org.json.JSONObject;

class SettingsSection extends StatelessSection{

    public SettingsSection() {
        // The library inflates these layouts and passes the views to getItemViewHolder and
        // getHeaderViewHolder, so their ids must match the lookups in the holders below.
        super(SectionParameters.builder().itemResourceId(R.layout.layout_settings_section1_item).headerResourceId(R.layout.layout_settings_section1_header).build());
    }

    @Override
    public int getContentItemsTotal() {
        // The size is read live, so a list that was cleared and refilled shows correctly after
        // notifyDataSetChanged.
        return SettingsFragment.dataArray.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        itemHolder.txtTitle.setText(String.valueOf(SettingsFragment.dataArray.get(position)));
        // iconArray needs an entry at every index that dataArray has, because the count comes from
        // dataArray alone.
        itemHolder.imgIcon.setImageResource((int)SettingsFragment.iconArray.get(position));

        String color = "#f6f6f6";
        // Rows alternate in shade: even positions are white and odd ones light grey, so rows 0, 1
        // and 2 come out white, grey, white.
        if( position % 2 == 0){
            color = "#ffffff";
        }
        itemHolder.cellBg.setBackgroundColor(Color.parseColor(color));

        // Each bind replaces the listener with one that captures this bind's position, so a
        // recycled view always acts on its current row.
        itemHolder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == 0){
                    Intent intent = new Intent(MyApp.getContext(), ChangePassword.class);
                    // Android requires this flag when startActivity is called on a context that is
                    // not an Activity, and here MyApp.getContext() is used instead of the hosting
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent);
                }
                else if(position == 1){
                    Intent intent = new Intent(MyApp.getContext(), SetupClasses.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApp.getContext().startActivity(intent);
                }
                else if(position == 2){
                    //logout
                    Intent loginIntent = new Intent("logOut");
                    // Log-out is only announced as a "logOut" local broadcast; what follows is up
                    // to the receivers registered for that action.
                    LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(loginIntent);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        //get string from shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        // Without "profileData" the header views keep whatever they already show.
        if (preferences.contains("profileData")) {
            String string = preferences.getString("profileData", "");

            try {
                JSONObject json = new JSONObject(string);
                // A missing key throws JSONException and ends the block. If "school" is absent,
                // for example, the name is set but the school, term, year and photo are not.
                headerHolder.txtName.setText(json.getString("first_name")+" "+json.getString("last_name"));
                headerHolder.txtSchool.setText(json.getString("school"));
                headerHolder.txtTerm.setText(json.getString("term_title"));
                headerHolder.txtAcademicYear.setText(json.getString("academic_year"));
                // When photo_url is "None", Picasso is skipped and the view keeps its layout
                // image.
                if(!json.getString("photo_url").equals("None")) {
                    String imageUrl = json.getString("photo_url");
                    // The avatar drawable shows while the image loads and if the load fails;
                    // stableKey uses the URL itself as the cache key.
                    Picasso
                            .with(MyApp.getContext())
                            .load(imageUrl)
                            .placeholder(R.drawable.avatar)
                            .error(R.drawable.avatar)
                            .stableKey(imageUrl)
                            .into(headerHolder.imgProfile);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cellBg takes the row shading and ripple takes the click listener.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public ImageView imgIcon;
        public LinearLayout cellBg;
        public LinearLayout ripple;

        ItemViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView)itemView.findViewById(R.id.imgIcon);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);

            cellBg = (LinearLayout)itemView.findViewById(R.id.cellBg);
            ripple = (LinearLayout) itemView.findViewById(R.id.ripple);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public TextView txtSchool;
        public TextView txtTerm;
        public TextView txtAcademicYear;
        public CircleImageView imgProfile;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView)itemView.findViewById(R.id.txtName);
            txtSchool = (TextView)itemView.findViewById(R.id.txtSchool);
            txtTerm = (TextView)itemView.findViewById(R.id.txtTerm);
            txtAcademicYear = (TextView)itemView.findViewById(R.id.txtAcademicYear);
            imgProfile = (CircleImageView)itemView.findViewById(R.id.photo);

        }
    }

}
