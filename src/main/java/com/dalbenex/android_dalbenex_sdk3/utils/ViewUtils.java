package com.dalbenex.android_dalbenex_sdk3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;

/**
 * Static helpers for measuring, toggling and showing views and dialogs.
 */
public class ViewUtils {

    /**
     * Given a view and an ancestor view, this finds the X location of the first view
     * relative to the ancestor view, ignoring the layout of any parent views.
     *
     * Note: may not work if ancestor is not actually an ancestor of view.
     *
     * @return offset in the X direction
     */
    public static float getRelativeX(@NonNull View view, @NonNull View ancestor) {
        // Sums getX of each view up the parent chain until the parent is the ancestor. The
        // ancestor must be on that chain; otherwise the walk climbs past it to a parent that may
        // not be a View.
        if (view.getParent() == null || view.getParent() == ancestor) {
            return view.getX();
        }
        return view.getX() + getRelativeX((View) view.getParent(), ancestor);
    }

    /**
     * Given a view and an ancestor view, this finds the Y location of the first view
     * relative to the ancestor view, ignoring the layout of any parent views.
     *
     * Note: may not work if ancestor is not actually an ancestor of view.
     *
     * @return offset in the Y direction
     */
    public static float getRelativeY(@NonNull View view, @NonNull View ancestor) {
        // Same walk as getRelativeX, summing getY.
        if (view.getParent() == null || view.getParent() == ancestor) {
            return view.getY();
        }
        return view.getY() + getRelativeY((View) view.getParent(), ancestor);
    }

    /**
     * Changes the selected View to selected, and all the other Views to unselected.
     *
     * @param layout       A layout containing Views to toggle.
     * @param selected     A View from {@code layout} that is selected.
     */
    public static void onSelectedChangedForToggleGroup(ViewGroup layout, View selected) {
        for (int i = 0; i < layout.getChildCount(); i ++) {
            View view = layout.getChildAt(i);
            if (view == null) {
                continue;
            }

            // Disabled children keep whatever selected state they already had.
            if (!view.isEnabled()) {
                // This may be an empty view.
                continue;
            }

            if (view == selected) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Take any given number of views and sets their visibility to GONE or VISIBLE.
     *  If true then sets views to VISIBLE.
     *  If false then sets views to GONE.
     * @param visible {@link Boolean}
     * @param views {@link View}
     */
    public static void showOrHideViews(final boolean visible, final View... views) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        // Every entry must be non-null.
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Given a {@link DalbenexStyledTextView} and {@link CharSequence}, determine from the given string whether it should be shown or not.
     *
     * @param textView The {@link DalbenexStyledTextView} the text would be used to change.
     * @param text The {@link CharSequence} to set the {@link DalbenexStyledTextView} to.
     */
    public static void updateTextView(final DalbenexStyledTextView textView, final CharSequence text) {
        boolean isEmpty = StringUtils.isEmpty(text);

        // Empty text hides the view and leaves its old text in place.
        showOrHideViews(!isEmpty, textView);
        if (!isEmpty) {
            textView.setText(text);
        }
    }

    /**
     * Moves focus from the currently focused view to the next focusable view in the given direction.
     */
    public static void moveFocusAutomatically(Activity activity, int direction) {
        View focusedView = activity.getCurrentFocus();

        if (focusedView != null) {
            View nextFocusView = focusedView.focusSearch(direction);
            if (nextFocusView != null) {
                nextFocusView.requestFocus();
            }
        }
    }

    /**
     * Small optimization to only update the text if the text is not the same already.
     *
     * @param view A TextView to check.
     * @param string A String to check against.
     */
    public static void updateEditTextIfDifferent(TextView view, String string) {
        String viewText = view.getText().toString();

        // Skipping an identical setText avoids firing text watchers again and moving the cursor,
        // which matters when called from inside a watcher.
        if (!viewText.equals(string)) {
            view.setText(string);
        }
    }

    public static void resizeAlertDialog(AlertDialog dialog, int width, float layoutRatioWidth, int height, float layoutRatioHeight) {
        if (dialog.getWindow() == null) {
            return;
        }

        // Truncates toward zero: a width of 1080 with ratio 0.9 gives 972.
        int finalWidth = (int)(width * layoutRatioWidth);
        int finalHeight = (int)(height * layoutRatioHeight);

        dialog.getWindow().setLayout(finalWidth, finalHeight);
    }

    public static void showAppRatingDialog(final Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.dalbenex_satisfied_with_purchase);
        builder.setMessage(R.string.dalbenex_please_rate);
        builder.setPositiveButton(R.string.dalbenex_rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The dialog is dismissed before the store is launched.
                dialog.dismiss();

                Navigator.launchPlayStoreForRating(context);
            }
        });

        builder.setNegativeButton(R.string.dalbenex_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // They selected no thanks, so just close the dialog and do nothing.
                dialog.cancel();
            }
        });

        // Set before the dialog is shown, so it is recorded whether the user rates, declines or
        // dismisses.
        PersistedApplicationStateFusedDataManager.getInstance().setAppRatingCompleted(true);

        builder.create().show();
    }

}
