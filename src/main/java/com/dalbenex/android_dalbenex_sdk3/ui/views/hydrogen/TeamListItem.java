/*
 * Row view that inflates a layout with a team name, a logo image and a container, and caches the
 * three views for the methods below.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;

public class TeamListItem extends FrameLayout {

    private DalbenexStyledTextView teamName;
    private ImageView logo;
    private LinearLayout container;

    public TeamListItem(Context context) {
        super(context);
        init();
    }

    public TeamListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeamListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.dalbenex_layout_teams_list_item, this);
        teamName = findViewById(R.id.team_name);
        logo = findViewById(R.id.logo);
        container = findViewById(R.id.team_item_container);
    }

    /**
     * Clicks are routed to the inner container instead of this frame, so the listener fires for
     * taps inside the container and the frame itself keeps no listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }

    public void setTeamName(CharSequence s) {
        teamName.setText(s);
    }

    /**
     * The logo is exposed rather than set here, so callers load the image into it themselves.
     */
    public ImageView getLogoView() {
        return logo;
    }
}
