/*
 * Shows a title and a list of strings in an AlertDialog with its own layout, with a divider
 * drawable between the text rows. Instances come only from create, and the views are built in
 * onCreate, so the list exists only once the dialog is shown. Row taps arrive through
 * RecyclerItemClickListener as OnItemClick, which passes the string and its position on, then
 * dismisses.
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
import android.widget.TextView;

import com.belmetro.omglesson.R;

import java.util.ArrayList;

/**
 * Single-choice list; a tap reports the item and its index to the listener, then closes the dialog.
 */
public class CustomListDialog extends AlertDialog implements RecyclerItemClickListener.OnItemClickListener {

    private TextView dialogTitle;
    private RecyclerView revList;

    /**
     * The caller's list is kept, not copied, so later changes to it appear in the dialog only when
     * rows rebind.
     */
    private ArrayList<String> mItems;
    private Context mContext;
    private String mDialogTitle;

    private OnListItemSelectedListener onListItemSelectedListener;

    /**
     * Private, so every dialog is made through create.
     */
    private CustomListDialog(@NonNull Context context, ArrayList<String> items, String dialogTitle, OnListItemSelectedListener listener) {
        super(context);
        mItems = items;
        mContext = context;
        mDialogTitle = dialogTitle;
        onListItemSelectedListener = listener;
    }

    public static CustomListDialog create(Context context, ArrayList<String> items, String dialogTitle, OnListItemSelectedListener listener){
        return new CustomListDialog(context, items, dialogTitle, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customlist_dialog);

        dialogTitle = findViewById(R.id.dialogTitle);
        dialogTitle.setText(mDialogTitle);

        revList = findViewById(R.id.rev_list);
        revList.setLayoutManager(new LinearLayoutManager(mContext));
        revList.setAdapter(new ListAdapter());
        // Taps are caught by one touch listener on the list rather than by per-row click
        // listeners, and the dialog itself receives them as the OnItemClickListener.
        revList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, revList, this));
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.div);
        revList.addItemDecoration(new RecyclerViewItemDivider(dividerDrawable));
    }

    @Override
    public void OnItemClick(View v, int position) {
        // The listener is called before dismiss without a null check, so it must be non-null.
        onListItemSelectedListener.onItemSelected(mItems.get(position), position);
        dismiss();
    }

    /**
     * Long presses reach this method but do nothing: they neither select a row nor close the
     * dialog.
     */
    @Override
    public void OnItemLongClick(View v, int position) {

    }

    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder>{

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the context given to create, not the parent's context.
            return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_customlist, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.txtItem.setText(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder{

            TextView txtItem;

            ItemViewHolder(View itemView) {
                super(itemView);
                txtItem = itemView.findViewById(R.id.txtTitle);
            }
        }
    }

    public interface OnListItemSelectedListener {
        void onItemSelected(String item, int index);
    }
}
