/*
 * WHERE clause templates for ORM queries, each with ? placeholders that the caller fills from a
 * String[] in the same order. Column names are the snake_case forms of model fields; for example,
 * CartItem.getItem queries its itemId field through item_id. League.getTeams passes its arguments
 * in this way.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.helpers;

public final class WhereStrings {

    public static final String LEAGUE_SEARCH = "league = ?";

    public static final String SIZE_CHART_BY_KEY = "key = ?";

    public static final String NAME_SEARCH = "name = ?";
    public static final String TEAM_ID_SEARCH = "team_id = ?";
    public static final String USER_ID_SEARCH = "user_id = ?";
    public final static String ITEM_ID_SEARCH = "item_id = ?";
    /**
     * Takes two placeholders: the team name first, then the league name.
     */
    public final static String TEAM_BY_TEAM_NAME_AND_LEAGUE_NAME = "name = ? AND league_name = ?";
    public final static String PRODUCT_ID_SEARCH = "product_id = ?";
    public static final String KEY_SEARCH = "key = ?";
    public static final String PARENT_PRODUCT_ID_SEARCH = "parent_product_id = ?";
    /**
     * Takes the team name first, then the league name.
     */
    public static final String CUSTOM_OPTION_PLAYER_BY_TEAM_AND_LEAGUE = "team_name = ? AND league_name = ?";
    /**
     * League.getTeams binds the league row id first, then the text "true" for is_top100.
     */
    public static final String LEAGUE_AND_TOP100_SEARCH = "league = ? and is_top100 = ?";
    public static final String CUSTOM_OPTION_ID_SEARCH = "custom_option_id = ?";

    ///////////////////////////////////////////////////////////////////////////
    // Cart searchers
    ///////////////////////////////////////////////////////////////////////////

    public final static String ORDER_ID_SEARCH = "order_id = ?";

    ///////////////////////////////////////////////////////////////////////////
    // Address searchers
    ///////////////////////////////////////////////////////////////////////////

    public final static String ADDRESS_NAME_SEARCH = "address_name = ?";
    public final static String PACKAGE_ID_SEARCH = "package_id = ?";

    ///////////////////////////////////////////////////////////////////////////
    // Country searchers
    ///////////////////////////////////////////////////////////////////////////

    public final static String COUNTRY_NAME_SEARCH = "country_NAME = ?";
    public final static String STATE_NAME_SEARCH = "state_name = ?";
    public final static String COUNTRY_ID_SEARCH = "country_id = ?";

    ///////////////////////////////////////////////////////////////////////////
    // Cc Token searcher
    ///////////////////////////////////////////////////////////////////////////
    public final static String CC_TOKEN_SEARCH = "token = ?";

    ///////////////////////////////////////////////////////////////////////
    // Search searchers
    ///////////////////////////////////////////////////////////////////
    public static final String RECENT_SEARCH_SEARCH = "query like ?";

    public static final String LOYALTY_STATE_SEARCH = "loyalty_state = ?";

}
