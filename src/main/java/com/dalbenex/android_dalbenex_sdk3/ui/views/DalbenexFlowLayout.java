package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;

/**
 * Parent view class that contains a list of children that are laid out in a typical "flow" fashion:
 * from left-to-right, and/or top-to-bottom.
 * <p>
 * Horizontal and/or vertical spacing values may be defined as xml attrs via
 * {@code R.styleable.DalbenexFlowLayout}.  Currently, there is no support for modifying these
 * values at runtime.
 * <p>
 * It is assumed that all children of this class correctly define their {@link ViewGroup.LayoutParams}
 * values (e.g. it is not possible to set a child's layout_width value to 'match_parent').
 */

@SuppressWarnings("unused")
public class DalbenexFlowLayout extends ViewGroup {

    private static final String TAG = "DalbenexFlowLayout";

    private Paint paint;

    private int horizontalSpacing;
    private int verticalSpacing;

    public DalbenexFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Extract xml attributes of custom flow layout and set values for
        // horizontal / vertical spacing
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DalbenexFlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(
                    R.styleable.DalbenexFlowLayout_dalbenexFlowLayoutHorizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(
                    R.styleable.DalbenexFlowLayout_dalbenexFlowLayoutVerticalSpacing, 0);
        } finally {
            a.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Right edge available for a row: the spec size minus the right padding, since x already
        // includes the left padding. Beyond it, a child wraps to a new row.
        int childTooBigWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

        // should we limit the flow layout to a maximum size?
        boolean limit = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        // maxX tracks the widest finished row. x and y are the next child's position, in this
        // view's own coordinates including padding.
        int maxX = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();

        int childHeight = 0;

        int spacing = 0;

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            DalbenexFlowLayout.LayoutParams lp =
                    (DalbenexFlowLayout.LayoutParams) child.getLayoutParams();

            // Spacing is added after every child, trailing one included, and subtracted again
            // wherever a row's width is taken.
            spacing = horizontalSpacing;

            if (limit && x + child.getMeasuredWidth() > childTooBigWidth) {
                // If it's too big, move to new line
                y += childHeight + verticalSpacing;
                // x includes the trailing spacing of the row's last child. With padding 0, spacing
                // 8 and two 100px children, x is 216 and the row is 208 wide.
                maxX = Math.max(maxX, x - spacing);
                x = getPaddingLeft();
                childHeight = 0;
            }

            // This is where we set the x and y value for the child that will be used in layout
            lp.x = x;
            lp.y = y;

            x += child.getMeasuredWidth() + spacing;

            // A row is as tall as its tallest child.
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }

        // there aren't more children to the right of the last one, so don't count its trailing spacing
        int width = Math.max(maxX, x - spacing);
        width += getPaddingRight();

        // our height is dependent on our children's height
        int height = y + childHeight + getPaddingBottom();

        // the view can only shrink as small as its content, plus its padding
        width = resolveSize(width, widthMeasureSpec);
        // resolveSize keeps the content size for UNSPECIFIED, caps it for AT_MOST, and uses the
        // spec size for EXACTLY.
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        int count = getChildCount();
        for( int i=0; i<count; i++ ){

            View child = getChildAt(i);
            DalbenexFlowLayout.LayoutParams lp = (DalbenexFlowLayout.LayoutParams) child.getLayoutParams();
            // This relies on the lp.x and lp.y values stored by the last onMeasure. left and top
            // are not needed because those positions are already relative to this view.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(),
                    lp.y + child.getMeasuredHeight());
        }
    }

    /**
     * Returning false makes the framework convert foreign params through
     * generateLayoutParams(ViewGroup.LayoutParams). onMeasure and onLayout cast every child's
     * params to this type.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {

        return p instanceof DalbenexFlowLayout.LayoutParams;
    }

    @Override
    protected DalbenexFlowLayout.LayoutParams generateDefaultLayoutParams() {

        return new DalbenexFlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public DalbenexFlowLayout.LayoutParams generateLayoutParams(AttributeSet attributeSet) {

        return new LayoutParams(getContext(), attributeSet);
    }

    @Override
    protected DalbenexFlowLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {

        // Only width and height carry over. Margins or any other fields of the incoming params are
        // dropped.
        return new DalbenexFlowLayout.LayoutParams(p.width, p.height);
    }

    /**
     * Holds the per-child position computed during measure, so layout can place children without
     * repeating the flow pass.
     */
    private static class LayoutParams extends ViewGroup.LayoutParams {

        int x;
        int y;

        public LayoutParams(Context context, AttributeSet attr) {
            super(context, attr);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
