/*
 * Renders the leagues of a page section in one of two layouts, picked from the section's layout
 * string. setPageSection must be called first: it stores the section through the base class,
 * inflates either the primary grid layout or the secondary linear layout, and keeps a reference to
 * the matching container. createAndAddLeagueViewWithClickListener then inflates one child view per
 * league and appends it to that container, repeating the same layout test each time.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;

public class ApiDrivenLeaguesListView extends BaseApiDrivenView {

    private static final String TAG = "LeaguesView";
    private DalbenexGridLayoutView gridView;
    private LinearLayout linearView;

    public ApiDrivenLeaguesListView(Context context) {
        super(context);
        init();
    }

    public ApiDrivenLeaguesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApiDrivenLeaguesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    public void setPageSection(PageSection pageSection) {
        super.setPageSection(pageSection);

        // Only one of gridView and linearView is assigned here and the other stays null, so later
        // calls depend on the layout test giving the same answer.
        if (isPrimaryLeagueCard()) {
            inflate(getContext(), R.layout.dalbenex_layout_primary_leagues, this);
            gridView = (DalbenexGridLayoutView) findViewById(R.id.primary_leagues_container);
        } else {
            inflate(getContext(), R.layout.dalbenex_layout_secondary_leagues, this);
            linearView = (LinearLayout) findViewById(R.id.secondary_leagues_container);
        }
    }

    public void createAndAddLeagueViewWithClickListener(PageSection leagueData,
                                                        OnClickListener headerListener,
                                                        OnClickListener teamsListener) {
        // Repeats the test from setPageSection to reach the container inflated there; before any
        // section is set, pageSection is null and the test throws NullPointerException.
        if (isPrimaryLeagueCard()) {
            DalbenexPrimaryLeagueView view = (DalbenexPrimaryLeagueView) LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.dalbenex_layout_primary_league_view, null, false);
            view.setupApiDrivenPrimaryLeagueView(leagueData, headerListener);
            gridView.addView(view);

            // The params are changed after adding and set back, so the child lays out again with
            // the standard margin on all four sides and a fixed height.
            int padding = getResources().getDimensionPixelSize(R.dimen.dalbenex_standard_margin);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(padding, padding, padding, padding);
            params.height = getResources().getDimensionPixelSize(R.dimen.dalbenex_primary_league_container_height);
            view.setLayoutParams(params);
        } else {
            DalbenexSecondaryLeagueView view = (DalbenexSecondaryLeagueView) LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.dalbenex_layout_secondary_league_view, linearView, false);

            view.setupApiDrivenPrimaryLeagueView(leagueData, headerListener, teamsListener);
            linearView.addView(view);
        }
    }

    /**
     * True only when the layout equals "primary_leagues" ignoring case, so "PRIMARY_LEAGUES"
     * matches; any other value, null included, selects the secondary layout.
     */
    private boolean isPrimaryLeagueCard() {
        return "primary_leagues".equalsIgnoreCase(pageSection.getLayout());
    }
}
