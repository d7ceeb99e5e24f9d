/*
 * Maps the identifier strings sent for page sections to view types. Each constant holds one
 * identifier, and fromIdentifier scans the constants in declaration order for the first exact,
 * case-sensitive match.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

public enum ApiDrivenPageSectionViewType {

    DEPARTMENT_LIST("department_grid_list"),
    DIVIDER_CARD("divider"),
    ENTITY_LIST("entity_list"),
    FAVORITES("favorite_teams"),
    FEATURED_PLAYER("top_players"),
    FEATURED_PRODUCTS("product_carousel_product_group"),
    HERO_BANNER("promo_banner"),
    HERO_BANNER_CAROUSEL("promo_carousel"),
    INCENTIVE_BANNER("global_banner"),
    NEARBY_TEAMS_GRID("teams_near_you"),
    PRODUCT_CARD_CAROUSEL("product_carousel_product_featured"),
    PRODUCT_CAROUSEL("product_carousel_product_carousel"),
    PRODUCT_CAROUSEL_FAVORITES("product_carousel_favorites"),
    PRODUCT_GRID("product_carousel_product_grid"),
    LEAGUES("league_list"),
    SHORTCUTS("shortcuts"),
    BROWSE_HISTORY("browse_history"),
    TEAM_BANNER("favorite_team_banner"),
    FAVORITE_TEAMS_PRODUCT_CAROUSELS("favorite_teams_product_carousels"),
    /**
     * Has the same identifier as FAVORITES, which is declared earlier, so
     * fromIdentifier("favorite_teams") returns FAVORITES rather than this constant.
     */
    HOME_SCREEN_SUGGESTED_TEAMS("favorite_teams"),
    TEAMS_FROM_LEAGUE_LIST("teams");

    private String identifier;
    ApiDrivenPageSectionViewType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Throws IllegalArgumentException for an identifier that StringUtils.isEmpty rejects, and
     * returns null when no constant matches; "League_List" gives null because the comparison is
     * case-sensitive.
     */
    public static ApiDrivenPageSectionViewType fromIdentifier(String identifier) {
        if (StringUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("Identifier must not be empty");
        }

        for (ApiDrivenPageSectionViewType type : ApiDrivenPageSectionViewType.values()) {
            if (type.getIdentifier().equals(identifier)) {
                return type;
            }
        }

        return null;
    }
}
