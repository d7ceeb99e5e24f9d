package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalbenex.android_dalbenex_sdk3.R;

/**
 * Text field that shows a clear "x" at its end while it has focus, is enabled and holds text.
 * Tapping the "x" empties the field. The focus listener stays free for the screens, so the icon
 * follows focus through onFocusChanged.
 */
public class ClearableTextInputEditText extends TextInputEditText {

    private Drawable clearIcon;
    /**
     * The end drawable the icon covers while shown, put back when the icon hides.
     */
    private Drawable coveredEndDrawable;

    public ClearableTextInputEditText(Context context) {
        super(context);
        init();
    }

    public ClearableTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = AppCompatResources.getDrawable(getContext(), R.drawable.abc_ic_clear_material);
        if (clearIcon != null) {
            clearIcon = clearIcon.mutate();
            clearIcon.setTint(getCurrentHintTextColor());
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    /**
     * A touch released on the icon clears the text and is not passed on, so it neither moves the
     * cursor nor opens the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearIconShown() && isOnClearIcon(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isClearIconShown() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        return clearIcon != null && drawables[2] == clearIcon;
    }

    private boolean isOnClearIcon(MotionEvent event) {
        // The end compound padding spans the icon, its padding and the view's end padding.
        int iconAreaWidth = getCompoundPaddingEnd();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return event.getX() <= iconAreaWidth;
        }
        return event.getX() >= getWidth() - iconAreaWidth;
    }

    /**
     * Only the end drawable is swapped; the other compound drawables keep what the layout set.
     */
    private void updateClearIcon() {
        if (clearIcon == null) {
            return;
        }
        boolean show = isFocused() && isEnabled() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean shown = drawables[2] == clearIcon;
        if (show && !shown) {
            coveredEndDrawable = drawables[2];
            setCompoundDrawablesRelative(drawables[0], drawables[1], clearIcon, drawables[3]);
        } else if (!show && shown) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], coveredEndDrawable, drawables[3]);
            coveredEndDrawable = null;
        }
    }
}
