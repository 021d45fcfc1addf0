/*
 * Draws the score sheet as one header followed by one row per ScoreModel in ScoreSheet.dataArray.
 * Each row shows the student's name, photo and the score column chosen by MyApp.testType, plus a
 * bonus field when the test allows one. Typed values are checked on each keystroke against the
 * MyApp limits. They are stored only when the field loses focus, by setting the model and calling
 * ScoreSheet.updateRecord. The row count and data are read live from the activity's static list,
 * so replacing that list and notifying the adapter is enough to refresh.
 */
package com.belmetro.omglesson;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.omglesson.Objects.ScoreModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

class ScoreSheetSection extends StatelessSection {

    private ArrayList mData;

    public ScoreSheetSection() {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.layout_scoresheet_item)
                .headerResourceId(R.layout.layout_scoresheet_header)
                .build());
    }

    @Override
    public int getContentItemsTotal() {
        // Reads the static list each time, so a list swapped in by ScoreSheet is picked up on the
        // next notify.
        return ScoreSheet.dataArray.size(); // number of items of this section
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The row's model is captured here and kept by every listener below, so later edits change
        // this object even after ScoreSheet replaces its list.
        final ScoreModel obj = (ScoreModel) ScoreSheet.dataArray.get(position);
        itemHolder.txtTitle.setText(obj.getFirstName() + " " + obj.getLastName());

        // The test name picks the column: "CAT 1" to "CAT 4", "MID TERM" or "EOT". Any other name
        // sets no score text here.
        if(MyApp.testType.equals("CAT 1")){
            itemHolder.txtScore.setText(obj.getCat1());
        }else if(MyApp.testType.equals("CAT 2")){
            itemHolder.txtScore.setText(obj.getCat2());
        }else if(MyApp.testType.equals("CAT 3")){
            itemHolder.txtScore.setText(obj.getCat3());
        }else if(MyApp.testType.equals("CAT 4")){
            itemHolder.txtScore.setText(obj.getCat4());
        }else if(MyApp.testType.equals("MID TERM")){
            itemHolder.txtScore.setText(obj.getMidterm());
        }else if(MyApp.testType.equals("EOT")){
            itemHolder.txtScore.setText(obj.getEot());
        }

        // The bonus text is set in both branches, so a hidden bonus box still holds the row's
        // value. Only its visibility depends on the setting.
        if(MyApp.testAllowBonus){
            itemHolder.txtBonus.setText(obj.getBonus());
            itemHolder.bonusBox.setVisibility(View.VISIBLE);
        }else{
            itemHolder.txtBonus.setText(obj.getBonus());
            itemHolder.bonusBox.setVisibility(View.GONE);
        }

        // The avatar is shown while loading and on failure. The photo URL doubles as the cache
        // key.
        Picasso.with(MyApp.getContext()).load(obj.getPhoto()).placeholder(R.drawable.avatar).error(R.drawable.avatar).stableKey(obj.getPhoto()).into(itemHolder.photo);

        // Rows alternate colour: position 0 is white, 1 is light grey, 2 is white again.
        itemHolder.cellBg.setBackgroundColor(Color.parseColor(position%2 == 0 ? "#ffffff":"#f6f6f6"));


        // An empty field becomes "0" both on screen and in the model. Clearing a score and tapping
        // elsewhere therefore stores "0", never an empty value, under the column that matches the
        // test type.
        itemHolder.txtScore.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String value = itemHolder.txtScore.getText().toString();
                    if(value.length() == 0){
                        itemHolder.txtScore.setText("0");
                        value = "0";
                    }
                    if(value.length() > 0){
                        if(MyApp.testType.equals("CAT 1")){
                            obj.setCat1(value);
                        }else if(MyApp.testType.equals("CAT 2")){
                            obj.setCat2(value);
                        }else if(MyApp.testType.equals("CAT 3")){
                            obj.setCat3(value);
                        }else if(MyApp.testType.equals("CAT 4")){
                            obj.setCat4(value);
                        }else if(MyApp.testType.equals("MID TERM")){
                            obj.setMidterm(value);
                        }else if(MyApp.testType.equals("EOT")){
                            obj.setEot(value);
                        }
                        ScoreSheet.updateRecord(obj, position);
                    }
                }
            }
        });
        itemHolder.txtScore.setSelectAllOnFocus(true);

        // Listeners are added on each bind, so a recycled view gathers watchers from earlier
        // bindings. Any entry above testMaxScore is cleared. For example, with a max of 20, typing
        // 25 clears the field, and so does text that is not a number.
        itemHolder.txtScore.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() > 0){
                    // Text that is not a number, such as a lone "." or "-", is cleared too.
                    try {
                        double scoreValue = Double.parseDouble(String.valueOf(s));
                        // The limit is parsed on each keystroke. If testMaxScore is not a number,
                        // the catch clears every entry.
                        double maxScore = Double.parseDouble(MyApp.testMaxScore);
                        if(scoreValue > maxScore){
                            // Setting the text here runs this watcher again with empty text, which
                            // the length check skips.
                            itemHolder.txtScore.setText("");
                        }
                    } catch (NumberFormatException e) {
                        itemHolder.txtScore.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        itemHolder.txtScore.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only writes "0" into an empty field. The value reaches the model through
                // hideKeyboard, which moves focus away and fires the focus listener above.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String value = itemHolder.txtScore.getText().toString();
                    if(value.length() == 0){
                        itemHolder.txtScore.setText("0");
                    }
                    ScoreSheet.hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Same as the score field, except the value always goes to the bonus column whatever the
        // test type.
        itemHolder.txtBonus.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String value = itemHolder.txtBonus.getText().toString();
                    if(value.length() == 0){
                        itemHolder.txtBonus.setText("0");
                        value = "0";
                    }
                    if(value.length() > 0){
                        obj.setBonus(value);
                        ScoreSheet.updateRecord(obj, position);
                    }
                }
            }
        });
        itemHolder.txtBonus.setSelectAllOnFocus(true);

        itemHolder.txtBonus.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() > 0){
                    try {
                        double scoreValue = Double.parseDouble(String.valueOf(s));
                        // Checked against testMaxBonus instead. With a max bonus of 5, typing 6
                        // clears the field.
                        double maxScore = Double.parseDouble(MyApp.testMaxBonus);
                        if(scoreValue > maxScore){
                            itemHolder.txtBonus.setText("");
                        }
                    } catch (NumberFormatException e) {
                        itemHolder.txtBonus.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        itemHolder.txtBonus.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String value = itemHolder.txtBonus.getText().toString();
                    if(value.length() == 0){
                        itemHolder.txtBonus.setText("0");
                    }
                    ScoreSheet.hideKeyboard();
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * The header layout is shown as inflated, with nothing bound to it.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /**
     * Holds the views of one layout_scoresheet_item row, looked up once when the holder is
     * created.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public LinearLayout checkBtn;
        public LinearLayout cellBg;
        public LinearLayout ripple;
        public CircleImageView photo;
        EditText txtScore;
        EditText txtBonus;
        public LinearLayout bonusBox;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            this.checkBtn = (LinearLayout) itemView.findViewById(R.id.checkBtn);
            this.cellBg = (LinearLayout) itemView.findViewById(R.id.cellBg);
            this.ripple = (LinearLayout) itemView.findViewById(R.id.ripple);
            this.photo = (CircleImageView) itemView.findViewById(R.id.photo);
            this.txtScore = (EditText) itemView.findViewById(R.id.txtScore);
            this.txtBonus = (EditText) itemView.findViewById(R.id.txtBonus);
            this.bonusBox = (LinearLayout) itemView.findViewById(R.id.bonusBox);
        }
    }

    /**
     * Holds no view references, since the header has no data to bind.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
