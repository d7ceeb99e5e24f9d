/*
 * Wraps an ImageView inflated from a navigation bar icon layout and routes clicks to it. Each
 * constructor calls init, which inflates the layout and finds the image. setOnClickListener
 * attaches listeners to that image instead of the frame, and holds any that arrive before init has
 * found it.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.helium;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;

public class RippleImageView extends FrameLayout {

    ImageView internalImage;

    /**
     * Holds a listener received while internalImage was still null; init attaches it and then
     * clears this field.
     */
    private View.OnClickListener pendingClickListener;

    public RippleImageView(Context context) {
        super(context);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init(){
        inflate(getContext(), R.layout.helium_navigation_bar_icon_layout, this);
        internalImage = (ImageView) findViewById(R.id.icon_image);
        if (pendingClickListener != null) {
            internalImage.setOnClickListener(pendingClickListener);
            pendingClickListener = null;
        }
    }

    public void setImage(Drawable d){
        internalImage.setImageDrawable(d);
    }

    public ImageView getInternalImage(){
        return internalImage;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Until init has assigned the image there is nothing to attach to, so the listener waits
        // here.
        if (internalImage == null) {
            pendingClickListener = l;
            return;
        }
        internalImage.setOnClickListener(l);
    }
}
