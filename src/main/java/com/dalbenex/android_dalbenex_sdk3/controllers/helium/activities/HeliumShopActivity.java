/*
 * Shows a shopping screen whose search parameters are saved in the activity's private preferences
 * and restored on the next launch. onCreate loads the saved search, or starts from an empty one,
 * then builds a single team icon in the parameter bar. If the search lacks a team or a league, the
 * icon shows a default flag and the league/team chooser fragment opens. updateSearch merges in new
 * choices, saves the result and rebuilds the icon. getCurrentSearch returns the current search
 * state.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.helium.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.helium.fragments.ChooseLeagueTeamFragment;
import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.SearchParameters;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.helium.RippleImageView;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.squareup.picasso.Picasso;

public class HeliumShopActivity extends BaseHeliumActivity
{
    private static final String SEARCH_PARAMETERS = "searchParameters";
    private static final String LEAGUE_TEAM_FRAGMENT = "leagueTeamFragment";
    private TextView stringRepresentationTextView;
    private LinearLayout parameterContainer;
    private SearchParameters currentSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The string is null when nothing has been saved yet, so the empty search built below is
        // kept.
        final String uri = getPreferences(MODE_PRIVATE).getString(SEARCH_PARAMETERS, null);

        currentSearch = new SearchParameters.SBuilder().build();
        if(uri != null)
        {
            currentSearch = SearchParameters.parseTargetUrl(uri);
        }
        setContentView(R.layout.dalbenex_helium_shopping_layout);

        parameterContainer = (LinearLayout) findViewById(R.id.navigation_search_icons);
        stringRepresentationTextView = (TextView) findViewById(R.id.string_representation);

        addIconsToContainer();
    }

    private void addIconsToContainer()
    {
        // The bar is cleared first so that each rebuild triggered by updateSearch leaves exactly
        // one icon in it.
        parameterContainer.removeAllViews();

        RippleImageView rippleImageView = new RippleImageView(this);
        final ImageView internalImage = rippleImageView.getInternalImage();


        rippleImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToLeagueTeamFragment();
            }
        });

        // The chooser opens whenever either name is missing, so a first launch with no saved
        // search goes straight to it.
        if(currentSearch.getTeamName() == null || currentSearch.getLeagueName() == null)
        {
            internalImage.setImageDrawable(getResources().getDrawable(R.drawable.dalbenex_flag_logo));
            goToLeagueTeamFragment();
        }
        else
        {
            final Team localTeam = MiscFusedDataManager.getInstance().getLocalTeam(currentSearch.getTeamName());
            // A team without an image url leaves the icon blank rather than showing the flag.
            if(localTeam.getImageUrl() != null)
            {
                String imageUrl = ImageUtils.addProtocolToUrlStub(localTeam.getImageUrl());

                Picasso.get()
                       .load(imageUrl)
                       .noPlaceholder()
                       .fit()
                       .into(internalImage);
            }
        }

        parameterContainer.addView(rippleImageView);
    }

    public SearchParameters getCurrentSearch()
    {
        return currentSearch;
    }

    public void updateSearch(SearchParameters newParameters)
    {
        currentSearch = currentSearch.mergePreferTheirs(newParameters);
        // The merged search's url is stored so onCreate can rebuild the same search on the next
        // launch.
        getPreferences(MODE_PRIVATE).edit().putString(SEARCH_PARAMETERS, currentSearch.toString()).apply();
        // The rebuild runs the missing-name check again, so a merged search that still lacks a
        // team or a league reopens the chooser.
        addIconsToContainer();
    }

    @Override
    public void onBackPressed()
    {
        // Back presses are ignored.
    }

    private void goToLeagueTeamFragment()
    {
        // An existing tagged fragment is reused, which keeps its state. Only a newly created
        // chooser is added to the back stack, and because onBackPressed ignores presses, the back
        // button never pops that entry.
        Fragment leagueTeamFragment = getSupportFragmentManager().findFragmentByTag(LEAGUE_TEAM_FRAGMENT);
        if(leagueTeamFragment == null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new ChooseLeagueTeamFragment(), LEAGUE_TEAM_FRAGMENT).addToBackStack(LEAGUE_TEAM_FRAGMENT).commit();
        }
        else
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, leagueTeamFragment, LEAGUE_TEAM_FRAGMENT).commit();
        }
    }
}
