/*
 * Lets the user tick subjects for one class in a checkable list and returns the choice as JSON.
 * The caller's subject models are shared with the inner adapter, so the flags set by resetList and
 * by row taps, and read by the add button, all live on the same objects. On creation the views are
 * bound, the list is wired, and the flags are rebuilt from the user's saved classes for the
 * selected class id. Pressing add gathers the ticked ids into one class object, hands it to the
 * listener and dismisses.
 */
package com.belmetro.omglesson.Objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetro.omglesson.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectsListDialog extends AlertDialog implements RecyclerItemClickListener.OnItemClickListener{

    private TextView dialogTitle;
    private RecyclerView revList;
    private Button addBtn;
    
    private ArrayList<SubjectsModel> mItems;
    private ArrayList<JSONObject> mUserClassList;
    private Context mContext;
    private String mDialogTitle;
    private ListAdapter mListAdapter;
    /**
     * Class whose saved subjects preselect rows and whose id goes into the result; it must not be
     * null, since resetList calls equals on it.
     */
    private String mSelectedClassId;

    private OnAddSubjectsListener onAddSubjectsListener;
    
    private SubjectsListDialog(@NonNull Context context, ArrayList<SubjectsModel> items, ArrayList<JSONObject> userClassList, String selectedClassId, String dialogTitle, OnAddSubjectsListener listener) {
        super(context);
        mItems = items;
        mUserClassList = userClassList;
        mContext = context;
        mDialogTitle = dialogTitle;
        mSelectedClassId = selectedClassId;
        onAddSubjectsListener = listener;
    }
    
    public static SubjectsListDialog create(Context context, ArrayList<SubjectsModel> items, ArrayList<JSONObject> userClassList, String selectedClassId, String dialogTitle, OnAddSubjectsListener listener){
        return new SubjectsListDialog(context, items, userClassList, selectedClassId, dialogTitle, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subjectslist_dialog);
        // initViews must run first because initList needs revList and the add handler needs
        // addBtn.
        initViews();
        initList();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ids are collected in list order; with nothing ticked the subjects array ends up
                // empty.
                ArrayList<String> ids = new ArrayList<>();
                SubjectsModel item;

                for (int i=0;i<mItems.size();i++){
                    item = mItems.get(i);
                    if (item.isSelected()){
                        ids.add(item.getSubjectId());
                    }
                }

                // The result looks like {"id": selectedClassId, "subjects": ["a", "c"]}, with ids
                // as plain strings, placed alone in a list for the listener.
                JSONObject classObj = new JSONObject();
                try {
                    classObj.put("id", mSelectedClassId);
                    classObj.put("subjects", new JSONArray(ids));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayList<JSONObject> arrayObj = new ArrayList<>();
                arrayObj.add(classObj);

                onAddSubjectsListener.onAddSubjects(arrayObj);
                dismiss();
            }
        });
        
        // Needs no notify call because the rows are first bound only after onCreate returns, so
        // they already see these flags.
        resetList();

    }

    /**
     * Rebuilds the selection from scratch: every flag is cleared, then each subject listed under a
     * user class whose id equals mSelectedClassId is ticked. With items a and b and a saved class
     * {"id":"5","subjects":[{"id":"a"}]}, selecting class 5 ticks a and leaves b clear, while any
     * other class id leaves both clear.
     */
    private void resetList(){
        SubjectsModel model;
        for (int i=0; i< mItems.size(); i++){
            model = mItems.get(i);
            model.setSelected(false);
            mItems.set(i, model);
        }
        JSONObject object;
        JSONArray jsonArray;
        JSONObject subject;
        for (int i=0; i<mUserClassList.size(); i++){
            object = mUserClassList.get(i);
            // The try sits inside the class loop, so a class missing id or subjects is logged and
            // skipped while the rest are still read.
            try {
                String id = object.getString("id");
                if (mSelectedClassId.equals(id)){
                    jsonArray = object.getJSONArray("subjects");
                    for (int j=0; j<jsonArray.length();j++){
                        // Each saved subject must be a JSON object with an id; a bare string here
                        // fails the cast, which the JSONException handler does not catch.
                        subject = (JSONObject)jsonArray.get(j);
                        for (int s=0; s<mItems.size(); s++){
                            model = mItems.get(s);
                            String subjectId = subject.getString("id");
                            if (model.getSubjectId().equals(subjectId)){
                                model.setSelected(true);
                                mItems.set(s, model);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void initViews(){
        revList = findViewById(R.id.rev_list);
        dialogTitle = findViewById(R.id.dialogTitle);
        dialogTitle.setText(mDialogTitle);
        addBtn = findViewById(R.id.addBtn);
    }
    
    private void initList(){
        revList.setLayoutManager(new LinearLayoutManager(mContext));
        revList.setHasFixedSize(true);
        mListAdapter = new ListAdapter(mContext, mItems);
        // Row taps reach OnItemClick on this dialog through this touch listener.
        revList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, revList, this));
        revList.setAdapter(mListAdapter);
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.div);
        final RecyclerViewItemDivider dividerItemDecoration =
                new RecyclerViewItemDivider(dividerDrawable);
        revList.addItemDecoration(dividerItemDecoration);
    }


    /**
     * Toggles the tapped subject and rebinds every row so its checkbox image shows the new flag.
     */
    @Override
    public void OnItemClick(View v, int position) {
        SubjectsModel model = mItems.get(position);
        if (!model.isSelected()){
            model.setSelected(true);
            mItems.set(position, model);
        }else {
            model.setSelected(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnItemLongClick(View v, int position) {

    }

    /**
     * Adapter over the same list the dialog edits, so it reads the current flags on every bind.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder>{

        private Context mContext;
        private ArrayList<SubjectsModel> mItems;

        ListAdapter(Context context, ArrayList<SubjectsModel> items){
            mContext = context;
            mItems = items;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_customsubjectlist, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

            SubjectsModel model = mItems.get(position);
            
            holder.txtItem.setText(model.getSubjectName());

            // Ticked rows get the checked image and the rest the check image, set on every bind
            // because holders are reused.
            if (model.isSelected()){
                holder.checkBox.setBackgroundResource(R.drawable.checked);
            }else {
                holder.checkBox.setBackgroundResource(R.drawable.check);
            }
            
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder{

            TextView txtItem;
            ImageView checkBox;

            ItemViewHolder(View itemView) {
                super(itemView);
                txtItem = itemView.findViewById(R.id.txtTitle);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }

    /**
     * Receives a list holding the one class object built by the add button.
     */
    public interface OnAddSubjectsListener{
        void onAddSubjects(ArrayList<JSONObject> classes);
    }
}
