/*
 * Inflates a vertical stack of three account option rows (help, privacy, terms) and exposes one
 * setter per row. Each setter passes the given click listener straight to its row.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;

/**
 * Container view holding the help, privacy and terms account option views.
 */
public class HelpContainerView extends LinearLayout {

    private static final String TAG = "HelpContainerView";
    private AccountOptionView help;
    private AccountOptionView privacy;
    private AccountOptionView terms;

    public HelpContainerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HelpContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelpContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.dalbenex_layout_help_view_container, this);
        // Orientation is set in code, so the children are stacked vertically whatever the inflated
        // layout says.
        setOrientation(LinearLayout.VERTICAL);
        help = findViewById(R.id.item_help);
        privacy = findViewById(R.id.item_privacy);
        terms = findViewById(R.id.item_terms);
    }

    /**
     * Each row is found in the constructors' init call, so these setters can be used as soon as
     * the view has been constructed.
     */
    public void setHelpOnClickListener(View.OnClickListener listener) {
        help.setOnClickListener(listener);
    }

    public void setPrivacyOnClickListener(View.OnClickListener listener) {
        privacy.setOnClickListener(listener);
    }

    public void setTermsOnClickListener(View.OnClickListener listener) {
        terms.setOnClickListener(listener);
    }
}
