/*
 * Makes an image view square by measuring normally and then forcing the height to equal the
 * measured width.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A quick square ImageView. The height follows the measured width.
 */
public class DalbenexSquareImageView extends AppCompatImageView {

    public DalbenexSquareImageView(Context context) {
        super(context);
    }

    public DalbenexSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DalbenexSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure has to run first so getMeasuredWidth holds a value. The height it worked
        // out from heightMeasureSpec is then thrown away and replaced by the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
