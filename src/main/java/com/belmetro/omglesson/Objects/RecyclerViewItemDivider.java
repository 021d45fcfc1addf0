package com.belmetro.omglesson.Objects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable as a horizontal line between adjacent rows, spanning the width inside the
 * list's padding.
 */
public class RecyclerViewItemDivider extends RecyclerView.ItemDecoration {

    //the drawable we're going to use as the divider
    private Drawable mDivider;

    public RecyclerViewItemDivider(Drawable d) {
        mDivider = d;
    }

    //obtain the height of our divider drawable and set that as the child view offset starting from the top
    //in other words, push the child view down to make room for the divider...
    //NOTE: only an offset for the top of the list items is set
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //skip rect record for the first child view
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        //set the offset (rect top for divider is the height of our divider drawable)
        outRect.top = mDivider.getIntrinsicHeight();
    }

    //draw the divider
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        //define padding if any and the left and right coordinates for the divider's canvas boundaries
        int left = parent.getPaddingLeft();
        // Example: width 400 with right padding 16 gives right = 384.
        int right = parent.getWidth() - parent.getPaddingRight();

        int top;
        int bottom;

        final int childCount = parent.getChildCount();
        //loop through each view in the RecyclerView except the last one
        for (int i = 0; i < childCount - 1; i++) {
            //get current child view
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //calc the height for the divider
            top = child.getBottom() + params.bottomMargin;
            // Example: child bottom 100, bottom margin 4, drawable height 2 gives a line from 104
            // to 106.
            bottom = top + mDivider.getIntrinsicHeight();
            //set the divider boundaries
            mDivider.setBounds(left, top, right, bottom);
            //draw the divider onto the canvas
            mDivider.draw(canvas);
        }
    }
}
