/*
 * Inflates a league card and fills it from a PageSection. The title is split on spaces, and its
 * first two words are formatted into a string resource as HTML. The result is shown as the league
 * name, and its plain text is parsed into a LeagueName that picks the color of the bar. The
 * section's image URL is loaded into the logo. The section is kept, so getTargetUrl and
 * getImageUrl work only after setupApiDrivenPrimaryLeagueView has run, because rawPageSection is
 * assigned nowhere else.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.Locale;

public class DalbenexPrimaryLeagueView extends RelativeLayout {

    private TextView leagueName;
    private ImageView logo;
    private View leagueCardColorBar;
    /**
     * Assigned only in setupApiDrivenPrimaryLeagueView and read by both getters, so it stays null
     * until setup has run.
     */
    private PageSection rawPageSection;

    /**
     * Log tag, used only when colorLeagueBar reaches its default case.
     */
    private static final String TAG = "PrimaryLeagueView";

    public DalbenexPrimaryLeagueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DalbenexPrimaryLeagueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DalbenexPrimaryLeagueView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflating with this as the root attaches the layout's children to this view. The
     * findViewById lookups below need those ids to exist in that layout.
     */
    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_primary_league_include,
                this);
        leagueName = (TextView) findViewById(R.id.league_name);
        logo = (ImageView) findViewById(R.id.logo);
        leagueCardColorBar = findViewById(R.id.primary_league_color_bar);
        setClipToOutline(true);
    }

    /**
     * Only the first two space-separated words of the title are used, so the title needs at least
     * two. For "NFL Football", parts is ["NFL", "Football"], and those two words fill the
     * resource's placeholders. LeagueName then gets the formatted plain text, including any words
     * the resource adds. A constant matches only if that text, with spaces turned into underscores
     * and upper-cased, equals its name exactly. Anything else gives null, and the bar turns grey.
     */
    public void setupApiDrivenPrimaryLeagueView(PageSection rawPageSection, OnClickListener listener) {
        this.rawPageSection = rawPageSection;
        this.setOnClickListener(listener);
        Spanned title;
        String[] parts;
        // Splitting on a single space means a leading space or two spaces in a row produce an
        // empty element, which shifts the words taken into parts[0] and parts[1].
        parts = rawPageSection.getTitle().split(" ");
        title = Html.fromHtml(getContext().getString(R.string.dalbenex_homescreen_primary_banner_title, parts[0], parts[1]));
        if (title != null) {
            this.leagueName.setText(title);
            // The league is derived from the displayed title
            this.colorLeagueBar(LeagueName.valueOfIgnoreCase(title.toString()));
        }
        // With no image URL, nothing is loaded and the logo keeps whatever drawable it already
        // had.
        String url = this.rawPageSection.getImageUrl();
        if (url != null) {
            ImageUtils.loadImageInto(url, logo);
        }
    }

    public String getTargetUrl() {
        return rawPageSection.getLinkUrl();
    }

    public String getImageUrl() {
        return rawPageSection.getImageUrl();
    }

    /**
     * A null league, which is what valueOfIgnoreCase returns when nothing matches, gives the same
     * dark grey bar as the default case but logs no error.
     */
    public void colorLeagueBar(LeagueName league) {
        if (league == null) {
            this.leagueCardColorBar
                    .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_line_dark_grey));
            return;
        }

        switch (league) {
            case NFL_FOOTBALL:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_nfl_primary_league_banner_color));
                break;
            case MLB_BASEBALL:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_mlb_primary_league_banner_color));
                break;
            case NCAA_COLLEGE:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_ncaa_primary_league_banner_color));
                break;
            case NBA_BASKETBALL:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_nba_primary_league_banner_color));
                break;
            case NHL_HOCKEY:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_nhl_primary_league_banner_color));
                break;
            case NASCAR_RACING:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_nascar_primary_league_banner_color));
                break;
            case MLS_SOCCER:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_mls_primary_league_banner_color));
                break;
            case INTERNATIONAL_CLUB:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_intl_soccer_primary_league_banner_color));
                break;
            // All eight constants have their own case, so this branch runs only for a constant
            // added to the enum without a matching case here.
            default:
                this.leagueCardColorBar
                        .setBackgroundColor(this.getResources().getColor(R.color.dalbenex_line_dark_grey));
                FanLog.e(TAG, "Unexpected League Name encountered. Please double check the leagues provided " +
                        "and the relevant ENUMs listed as valid leagues.");
                break;
        }
    }

    /**
     * Enumeration for the various leagues displayed from the landing page of the app.
     */
    public enum LeagueName {
        NFL_FOOTBALL,
        MLB_BASEBALL,
        NCAA_COLLEGE,
        NBA_BASKETBALL,
        NHL_HOCKEY,
        NASCAR_RACING,
        MLS_SOCCER,
        INTERNATIONAL_CLUB;

        /**
         * Spaces become underscores. Only strings with no digits are then upper-cased in
         * Locale.ROOT, so results do not depend on the device locale, and looked up: "nfl
         * football" becomes NFL_FOOTBALL. An empty string or any string with a digit returns null.
         * A digit-free name that matches no constant returns null as well.
         */
        public static LeagueName valueOfIgnoreCase(String leagueString) {
            // The null check has to come before replace, which would otherwise be called on a null
            // reference.
            if (leagueString == null) {
                return null;
            }
            leagueString = leagueString.replace(" ", "_");
            if (leagueString.matches("\\D+")) {
                leagueString = StringUtils.toUpperCase(leagueString, Locale.ROOT);
                try {
                    return LeagueName.valueOf(leagueString);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            return null;
        }
    }
}
