/*
 * Pairs an icon and a text label, inflated from a league icon layout, inside a frame. Each
 * constructor calls init to inflate the layout and look up the image, the text and their
 * LinearLayout container. Callers set the text through setText and reach the image through its
 * getter, and clicks are handled by the container.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.helium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;

public class TextAndIcon extends FrameLayout{

    ImageView internalImageView;
    private TextView internalTextView;
    private LinearLayout container;

    public TextAndIcon(Context context) {
        super(context);
        init();
    }

    public TextAndIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextAndIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.helium_league_icon_layout, this);
        internalImageView = (ImageView) findViewById(R.id.icon_image);
        internalTextView = (TextView) findViewById(R.id.league_text);
        container = (LinearLayout) findViewById(R.id.container);
    }

    /**
     * Listeners attach to the inflated container rather than to this frame, which itself never
     * gets a listener from this method.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        container.setOnClickListener(l);
    }

    public ImageView getInternalImageView(){
        return internalImageView;
    }

    public void setText(String text){
        internalTextView.setText(text);
    }

}
