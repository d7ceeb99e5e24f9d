package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: finds shown views by their text and taps them as a user would. */
final class BrowseViews {

    private BrowseViews() {
    }

    /** The shown text view whose text is exactly the given one. */
    static TextView text(Activity activity, String text) {
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("No \"" + text + "\" shown");
    }

    /** Taps the view, or the nearest of its parents that takes taps. */
    static void tap(View view) {
        View target = view;
        while (!target.isClickable()) {
            ViewParent parent = target.getParent();
            if (!(parent instanceof View)) {
                throw new AssertionError("Nothing takes taps on " + view);
            }
            target = (View) parent;
        }
        target.performClick();
    }

    static void tap(Activity activity, String text) {
        tap(text(activity, text));
    }

    /**
     * Draws the screen frame by frame for a second: animations that move on as the views are drawn
     * (a drawer sliding open) get to their end, which Robolectric, drawing nothing, never reaches.
     */
    static void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
