/*
 * Shows a team banner image and a favorite toggle. A blank image URL hides the banner instead of
 * loading it. The favorite button's star and label come from the team's current favorite state,
 * and a null team counts as not favorited. Tapping anywhere on the view toggles the favorite
 * through MiscFusedDataManager, records tracking, logs to Firebase when the team is now a
 * favorite, and redraws the button from the team's state.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

public class DalbenexTeamBannerView extends BaseApiDrivenView {

    private ImageView banner;
    private AppCompatTextView favoriteButton;

    public DalbenexTeamBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DalbenexTeamBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DalbenexTeamBannerView(Context context) {
        super(context);
        init();
    }

    /**
     * This method is public, so calling it again would inflate a second copy of the layout into
     * this view.
     */
    public void init() {
        inflate(getContext(), R.layout.dalbenex_layout_team_banner, this);
        this.banner = (ImageView) findViewById(R.id.team_banner);
        this.favoriteButton = (AppCompatTextView) findViewById(R.id.favorite_button);
    }

    public void setupTeamBanner(final Team team, String imageUrl) {
        // An empty or blank URL hides the banner view, and no image load is started.
        boolean showBanner = !StringUtils.isBlank(imageUrl);
        ViewUtils.showOrHideViews(showBanner, this.banner);
        if (showBanner) {
            ImageUtils.loadImageInto(imageUrl, null, null, banner);
        }
        final boolean isFavorite = team != null && team.isFavorite();
        setupFavoriteButton(isFavorite);
        // The listener is set on the whole view, not only on favoriteButton, so a tap anywhere on
        // the banner toggles the favorite.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (team != null) {
                    MiscFusedDataManager.getInstance().toggleFavorite(team);
                    // Both tracking and the Firebase check read team.isFavorite() after
                    // toggleFavorite returns, so they use whatever state the team holds at that
                    // point.
                    TrackingManager.doFavoriteTracking(getContext(), team, team.isFavorite());
                    if (team.isFavorite()) {
                        FirebaseWrapper.doFavoriteAddedFirebaseLog();
                    }
                }
                // Re-reads the state so the button matches the team after the toggle. With a null
                // team, the tap changes nothing and the button stays unfavorited.
                final boolean isFavorite = team != null && team.isFavorite();
                setupFavoriteButton(isFavorite);
            }
        });
    }

    /**
     * Swaps only the left compound drawable (full or empty star) and the label. The drawable
     * padding is set again on each call.
     */
    private void setupFavoriteButton(boolean isFavorite) {
        if (isFavorite) {
            this.favoriteButton
                    .setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.drawable.dalbenex_ic_star_full_16dp),
                            null, null, null);
            this.favoriteButton.setText(getContext().getString(R.string.dalbenex_favorited));
        } else {
            this.favoriteButton
                    .setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.drawable.dalbenex_ic_star_empty_16dp),
                            null, null, null);
            this.favoriteButton.setText(getContext().getString(R.string.dalbenex_favorite));
        }
        this.favoriteButton.setCompoundDrawablePadding(getContext().getResources()
                .getDimensionPixelSize(R.dimen.dalbenex_standard_margin));
    }
}
