/*
 * Inflates a secondary league card and fills it from a PageSection, with the title as text and the
 * image URL loaded into the logo. A title containing "sale", in any case, marks the card as
 * activated and switches its click handler to the sale listener. The kept section supplies
 * getTargetUrl after setup.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.Locale;

public class DalbenexSecondaryLeagueView extends LinearLayout {

    private TextView leagueName;
    private ImageView logo;
    private PageSection rawPageSection;

    private static final String SALE = "sale";

    public DalbenexSecondaryLeagueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DalbenexSecondaryLeagueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DalbenexSecondaryLeagueView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_secondary_league_include,
                this);
        leagueName = (TextView) findViewById(R.id.league_name);
        logo = (ImageView) findViewById(R.id.logo);
        setClipToOutline(true);
    }

    /**
     * The normal listener is set first and replaced when the title matches "sale", so only one of
     * the two listeners is ever active. A null title leaves the normal listener in place and the
     * text unchanged.
     */
    public void setupApiDrivenPrimaryLeagueView(PageSection rawPageSection, View.OnClickListener listener, View.OnClickListener saleListener) {
        this.rawPageSection = rawPageSection;
        this.setOnClickListener(listener);
        String url = this.rawPageSection.getImageUrl();
        if (url != null) {
            ImageUtils.loadImageInto(url, logo);
        }
        String title = this.rawPageSection.getTitle();
        if (title != null) {
            this.leagueName.setText(title);
            // Sale sections are highlighted and use their own click handler
            if (StringUtils.toLowerCase(title, Locale.ROOT).contains(SALE)) {
                // The activated state is set but never cleared, so calling setup again with a
                // title that has no "sale" leaves the card activated.
                this.setActivated(true);
                this.setOnClickListener(saleListener);
            }
        }
    }

    /**
     * Reads the section stored by setup, so it must not be called before setup.
     */
    public String getTargetUrl() {
        return rawPageSection.getLinkUrl();
    }
}
