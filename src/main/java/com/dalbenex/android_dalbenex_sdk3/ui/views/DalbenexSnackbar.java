package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;

/**
 * Snackbar implementation used by the Dalbenex SDK
 */

public final class DalbenexSnackbar extends DalbenexBaseTransientBar<DalbenexSnackbar> {

    private static final String TAG = "DalbenexSnackBar";

    /**
     * Private: instances come from make, which supplies the inflated content layout.
     */
    private DalbenexSnackbar(ViewGroup parent, View content, ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    @NonNull
    public static DalbenexSnackbar make(@NonNull ViewGroup view, @NonNull CharSequence text,
                                int duration, int gravity) {
        final LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // The view is inflated with attachToRoot false, so the base bar decides when it is
        // attached to the parent.
        final DalbenexSnackbarContentLayout content =
                (DalbenexSnackbarContentLayout) inflater.inflate(R.layout.dalbenex_layout_snackbar_include, view, false);
        // The content layout is passed twice because it is both the content view and its own
        // ContentViewCallback.
        final DalbenexSnackbar snackbar = new DalbenexSnackbar(view, content, content);
        snackbar.setText(text);
        snackbar.setDuration(duration);
        snackbar.setPosition(gravity);
        return snackbar;
    }

    @NonNull
    public static DalbenexSnackbar make(@NonNull ViewGroup view, @NonNull CharSequence text,
                                int duration) {
        // Uses the same default position value as the resource-id overload without gravity.
        return make(view, text, duration, Gravity.CENTER_HORIZONTAL);
    }

    @NonNull
    public static DalbenexSnackbar make(@NonNull ViewGroup view, @StringRes int resId,
                                int duration, int gravity) {
        return make(view, view.getResources().getText(resId), duration, gravity);
    }

    @NonNull
    public static DalbenexSnackbar make(@NonNull ViewGroup view, @StringRes int resId,
                                int duration) {
        return make(view, view.getResources().getText(resId), duration, Gravity.CENTER_HORIZONTAL);
    }

    @NonNull
    public DalbenexSnackbar setText(@NonNull CharSequence message) {
        // Every accessor assumes the first child of snackbarView is a
        // DalbenexSnackbarContentLayout. Any other layout throws ClassCastException.
        final TextView tv = ((DalbenexSnackbarContentLayout) this.snackbarView.getChildAt(0)).getMessageView();
        tv.setText(message);
        return this;
    }

    @NonNull
    public DalbenexSnackbar setText(@StringRes int resId) {
        return setText(getContext().getText(resId));
    }

    public DalbenexSnackbar setTextColor(@ColorInt int color) {
        final TextView tv = ((DalbenexSnackbarContentLayout) this.snackbarView.getChildAt(0)).getMessageView();
        tv.setTextColor(color);
        return this;
    }

    @NonNull
    public DalbenexSnackbar setAction(@StringRes int resId, View.OnClickListener listener) {
        return setAction(getContext().getText(resId), listener);
    }

    @NonNull
    public DalbenexSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        final TextView tv = ((DalbenexSnackbarContentLayout) this.snackbarView.getChildAt(0)).getActionView();

        // Empty text or a null listener hides the action and clears its click handler, so this
        // call also removes an earlier action.
        if (TextUtils.isEmpty(text) || listener == null) {
            tv.setVisibility(View.GONE);
            tv.setOnClickListener(null);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller's listener runs first, then the snackbar dismisses itself after
                    // every action click.
                    listener.onClick(view);

                    // dismissed by the action
                    dispatchDismiss(1);
                }
            });
        }

        return this;
    }

    @NonNull
    public DalbenexSnackbar setActionTextColor(ColorStateList colors) {
        final TextView tv = ((DalbenexSnackbarContentLayout) this.snackbarView.getChildAt(0)).getActionView();
        tv.setTextColor(colors);
        return this;
    }

    @NonNull
    public DalbenexSnackbar setActionTextColor(@ColorInt int color) {
        final TextView tv = ((DalbenexSnackbarContentLayout) this.snackbarView.getChildAt(0)).getActionView();
        tv.setTextColor(color);
        return this;
    }

    public DalbenexSnackbar setBackgroundColor(@ColorInt int color) {
        this.snackbarView.setBackgroundColor(color);
        return this;
    }

    public DalbenexSnackbar setIconLeft(@DrawableRes int resource_id, float icon_size_in_dp) {
        DalbenexSnackbarContentLayout contentLayout = (DalbenexSnackbarContentLayout) this.snackbarView.getChildAt(0);
        TextView textView = contentLayout.getMessageView();
        Context context = contentLayout.getContext();

        // get actual drawable given the resource id and check to see if icon was found
        Drawable iconDrawable = ContextCompat.getDrawable(contentLayout.getContext(), resource_id);
        if (iconDrawable != null) {
            // The cast truncates any fractional pixel, for example 19.5 becomes 19.
            int icon_size_in_pixels = (int) ImageUtils.convertDpToPixel(icon_size_in_dp, context);

            // resize the drawable to meet our desired icon size
            iconDrawable = fitDrawable(context, iconDrawable, icon_size_in_pixels);

            // we can't just set one compound drawable, others will NOT be refreshed (and will lose their set bounds)
            Drawable[] array = textView.getCompoundDrawables();
            // Compound drawables are ordered left, top, right, bottom. Slot 0 takes the icon.
            textView.setCompoundDrawables(iconDrawable, array[1], array[2], array[3]);
        } else {
            FanLog.e(TAG, "resource_id is not a valid drawable!");
        }

        return this;
    }

    public DalbenexSnackbar setIconRight(@DrawableRes int resource_id, float icon_size_in_dp) {
        DalbenexSnackbarContentLayout contentLayout = (DalbenexSnackbarContentLayout) this.snackbarView.getChildAt(0);
        TextView textView = contentLayout.getMessageView();
        Context context = contentLayout.getContext();

        // get actual drawable given the resource id and check to see if icon was found
        Drawable iconDrawable = ContextCompat.getDrawable(context, resource_id);
        if (iconDrawable != null) {
            int icon_size_in_pixels = (int) ImageUtils.convertDpToPixel(icon_size_in_dp, context);

            // resize the drawable to meet our desired icon size
            iconDrawable = fitDrawable(context, iconDrawable, icon_size_in_pixels);

            // we can't just set one compound drawable, others will NOT be refreshed (and will lose their set bounds)
            Drawable[] array = textView.getCompoundDrawables();
            // Slot 2 is the right-hand drawable.
            textView.setCompoundDrawables(array[0], array[1], iconDrawable, array[3]);
        } else {
            FanLog.e(TAG, "resource_id is not a valid drawable!");
        }

        return this;
    }

    /**
     * Helper method that resizes a drawable to the desired size
     *
     * @param context   Context
     * @param drawable  Drawable
     * @param size The desired new size (this method assumes square icons so it only
     *             needs a single value instead of width and height)
     * @return  Drawable
     */
    private Drawable fitDrawable(Context context, Drawable drawable, int size) {
        // Only BitmapDrawables are rescaled. Other drawables keep their content and are only given
        // bounds.
        Drawable newDrawable = drawable;

        if (drawable.getIntrinsicWidth() != size || drawable.getIntrinsicHeight() != size) {
            // the drawable is NOT the desired size
            if (drawable instanceof BitmapDrawable) {
                // the drawable is a bitmap, we can scale it as desired
                Bitmap bitmap = ImageUtils.getBitmapFromDrawable(drawable);
                // Both sides become size, so a non-square bitmap loses its aspect ratio. Filtering
                // smooths the scaled result.
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                newDrawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }

        // apply new bounds to drawable
        newDrawable.setBounds(0, 0, size, size);

        return newDrawable;
    }

    /**
     * The public (Context) and (Context, AttributeSet) constructors let this layout be created in
     * code or inflated from XML.
     */
    public static final class DalbenexSnackbarLayout extends DalbenexBaseTransientBar.DalbenexSnackbarBaseLayout {
        public DalbenexSnackbarLayout(Context context) {
            super(context);
        }

        public DalbenexSnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

}
