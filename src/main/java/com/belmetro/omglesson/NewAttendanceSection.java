/*
 * Draws the attendance list as one header plus one row per entry of NewAttendance.dataArray,
 * reading that static list each time instead of keeping its own copy. The header shows the
 * selected class and date, and tapping either asks the activity to open the class list or date
 * picker through a local broadcast. Each row shows a student's name, photo and check state. When
 * MyApp.canEditAttendance allows, tapping a row calls NewAttendance.updateAttendanceRecord, which
 * flips the stored mark and triggers the reload that redraws this section.
 */
package com.belmetro.omglesson;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetro.omglesson.Objects.StudentsModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

class NewAttendanceSection extends StatelessSection {

    private ArrayList mData;

    /**
     * Supplies the item and header layouts; all data comes from the activity's static fields.
     */
    public NewAttendanceSection() {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.layout_newattendance_item)
                .headerResourceId(R.layout.layout_newattendance_header)
                .build());

    }

    @Override
    public int getContentItemsTotal() {
        // Read live from the shared list, so the count follows each reload once the adapter is
        // notified.
        return NewAttendance.dataArray.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;


        // The position given here is the index among this section's items, which is also the index
        // into dataArray.
        final StudentsModel dataObj = (StudentsModel)NewAttendance.dataArray.get(position);

        itemHolder.txtTitle.setText(dataObj.getFirstName()+" "+dataObj.getSurname());

        // Shows the avatar drawable while the photo loads and if it fails; the photo value doubles
        // as the cache key.
        Picasso.with(MyApp.getContext()).load(dataObj.getPhoto()).placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .stableKey(dataObj.getPhoto())
                .into(itemHolder.photo);

        if (dataObj.isSelected()) {

            itemHolder.checkmark.setBackgroundResource(R.drawable.checked);

        } else {

            itemHolder.checkmark.setBackgroundResource(R.drawable.check);

        }


        String bgColor = "#ffffff"; //white

        // Alternates row colours by position: for example, row 0 is white, row 1 light gray and
        // row 2 white again.
        if (position % 2 == 0) {
            bgColor = "#ffffff"; //white
        } else {
            bgColor = "#f6f6f6"; //gray
        }

        itemHolder.cellBg.setBackgroundColor(Color.parseColor(bgColor));

        // The row and its check area do the same thing, and both use the position captured when
        // the row was bound.
        itemHolder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MyApp.canEditAttendance) {
                    NewAttendance.updateAttendanceRecord(dataObj.getStudentId(), position);
                }

            }
        });


        itemHolder.checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MyApp.canEditAttendance) {
                    NewAttendance.updateAttendanceRecord(dataObj.getStudentId(), position);
                }


            }
        });



    }


    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        // Reads the activity's static selection each time the header is bound, so a new class or
        // date appears after the adapter is notified.
        headerHolder.txtClass.setText(NewAttendance.selectedClassName);
        headerHolder.txtDate.setText(NewAttendance.selectedNiceDate);

        headerHolder.selectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Handled by the activity's "openClassList" receiver, which shows the class
                // picker.
                Intent intent = new Intent("openClassList");
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);


            }
        });


        headerHolder.selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Handled by the activity's "openDatePicker" receiver, which shows a date picker
                // limited to today or earlier.
                Intent intent = new Intent("openDatePicker");
                LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);

            }
        });



    }


    /**
     * Holds the header's class and date labels and the two areas that open the class list and the
     * date picker.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView txtClass;
        public TextView txtDate;

        public RelativeLayout selectClass;
        public RelativeLayout selectDate;


        HeaderViewHolder(View itemView) {
            super(itemView);

            txtClass = (TextView)itemView.findViewById(R.id.txtClass);
            txtDate = (TextView)itemView.findViewById(R.id.txtDate);

            selectClass = (RelativeLayout)itemView.findViewById(R.id.selectClass);
            selectDate = (RelativeLayout)itemView.findViewById(R.id.selectDate);


        }
    }


    /**
     * Holds one row's views: the name, photo, check icon, alternating background and the two
     * tappable areas.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public LinearLayout checkBtn;
        public LinearLayout cellBg, ripple;
        public CircleImageView photo;
        public ImageView checkmark;





        ItemViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            checkBtn = (LinearLayout)itemView.findViewById(R.id.checkBtn);
            cellBg = (LinearLayout)itemView.findViewById(R.id.cellBg);
            ripple = (LinearLayout)itemView.findViewById(R.id.ripple);
            photo = (CircleImageView)itemView.findViewById(R.id.photo);
            checkmark = (ImageView)itemView.findViewById(R.id.checkmk);

        }
    }


}
