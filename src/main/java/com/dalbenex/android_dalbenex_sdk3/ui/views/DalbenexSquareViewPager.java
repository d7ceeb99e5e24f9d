package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that is always as tall as it is wide, so square product images fill it.
 */
public class DalbenexSquareViewPager extends ViewPager {

    public DalbenexSquareViewPager(Context context) {
        super(context);
    }

    public DalbenexSquareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width spec is used for both sides, and the pages are measured at that square size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
