package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbenex.android_dalbenex_sdk3.R;

/**
 * Transient bar of the SDK, built on the design library's bottom bar: showing, queueing, timing
 * (a duration that is not a design-library length and not positive lasts as long as LENGTH_LONG),
 * swipe to dismiss and the slide animations all come from there. It adds its own bar layout and a
 * position within the parent.
 */
public abstract class DalbenexBaseTransientBar<B extends DalbenexBaseTransientBar<B>> extends BaseTransientBottomBar<B> {

    /**
     * Lets the content view animate itself while the bar slides in or out.
     */
    public interface ContentViewCallback extends android.support.design.snackbar.ContentViewCallback {
    }

    /**
     * The bar itself. Its only child, at index 0, is the content view given to the constructor.
     */
    protected final ViewGroup snackbarView;

    protected DalbenexBaseTransientBar(@NonNull ViewGroup parent, @NonNull View content, @NonNull ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
        snackbarView = (ViewGroup) getView();
    }

    /**
     * Called from the design library's constructor to inflate the bar that wraps the content.
     */
    @Override
    protected int getSnackbarBaseLayoutResId() {
        return R.layout.dalbenex_layout_snackbar;
    }

    /**
     * Places the bar in its parent using Gravity values. A gravity without a vertical part keeps
     * the bar at the bottom, so 1 (center horizontal) gives a bottom bar centered horizontally.
     */
    @SuppressWarnings("unchecked")
    public B setPosition(int gravity) {
        int layoutGravity = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? gravity | Gravity.BOTTOM : gravity;
        ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = layoutGravity;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = layoutGravity;
        }
        snackbarView.setLayoutParams(params);
        return (B) this;
    }

    /**
     * Root class of the bar layout. It keeps the design library's accessibility and layout
     * handling and opens the constructors to subclasses named in XML.
     */
    public static class DalbenexSnackbarBaseLayout extends BaseTransientBottomBar.SnackbarBaseLayout {
        public DalbenexSnackbarBaseLayout(Context context) {
            super(context);
        }

        public DalbenexSnackbarBaseLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
