package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;

/**
 * Lays children out as a vertical stack of horizontal rows of columnNumber equal-width cells.
 * Empty cells are DalbenexEmptyView placeholders, so rows stay aligned.
 */
public class DalbenexGridLayoutView extends LinearLayout {

    private static final int DEFAULT_COLUMN_NUMBER = 2;

    private int columnNumber = DEFAULT_COLUMN_NUMBER;

    public DalbenexGridLayoutView(Context context) {
        super(context);
        init(null);
    }

    public DalbenexGridLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DalbenexGridLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * With no attrs (the code-only constructor), the default of 2 columns is kept. The TypedArray
     * is recycled once the value has been read.
     */
    private void init(AttributeSet attrs) {
        this.setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.DalbenexGridLayoutView);
            columnNumber =
                    a.getInteger(R.styleable.DalbenexGridLayoutView_dalbenexGridColumnNumber,
                            DEFAULT_COLUMN_NUMBER);
            a.recycle();
        }
    }

    /**
     * Places the child in the first row that still ends in a placeholder, or in a new row. With 2
     * columns, adding A then B gives [A, B], and adding C then starts [C, placeholder].
     */
    @Override
    public void addView(View child) {
        LinearLayout currentLayout = null;

        // Reuse the first row whose last cell is still a placeholder
        for (int i = 0; i < this.getChildCount(); i++) {
            // Every direct child is assumed to be a row built below.
            if (((LinearLayout) getChildAt(i)).getChildAt(columnNumber - 1)
                    instanceof DalbenexEmptyView) {
                currentLayout = (LinearLayout) this.getChildAt(i);
                break;
            }
        }

        if (currentLayout == null) {
            currentLayout = new LinearLayout(this.getContext());
            LayoutParams layoutParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                            columnNumber);
            currentLayout.setOrientation(HORIZONTAL);
            currentLayout.setLayoutParams(layoutParams);
            // super.addView is used so that the row itself does not go back through this placement
            // logic.
            super.addView(currentLayout);
        }

        // A full row has reached this point only because its last cell is a placeholder, so that
        // cell gives up its slot to the child.
        if (currentLayout.getChildCount() == columnNumber) {
            currentLayout.removeViewAt(columnNumber - 1);
        }

        // Width 0 with weight 1 splits the row width evenly. The same params object is shared by
        // the child and its placeholders.
        LayoutParams linearLayoutParams =
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.f);
        // The child takes the first placeholder cell, so cells stay in the order they were added
        int childIndex = 0;
        while (childIndex < currentLayout.getChildCount()
                && !(currentLayout.getChildAt(childIndex) instanceof DalbenexEmptyView)) {
            childIndex++;
        }
        currentLayout.addView(child, childIndex, linearLayoutParams);
        // Pad the row with placeholders so every cell keeps the same width
        while (currentLayout.getChildCount() < columnNumber) {
            currentLayout.addView(new DalbenexEmptyView(child.getContext(), null),
                    linearLayoutParams);
        }
    }
}
