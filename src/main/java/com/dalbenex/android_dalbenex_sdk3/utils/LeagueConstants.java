/*
 * League names and league-shop team names that ConfigUtils compares, ignoring case, with the store
 * token's league and team names.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

public class LeagueConstants {

  public static final String LEAGUE_DALBENEX = "DALBENEX";
  public static final String LEAGUE_NFL = "NFL";
  public static final String LEAGUE_NBA = "NBA";
  public static final String LEAGUE_MLB = "MLB";
  public static final String LEAGUE_NHL = "NHL";

  /**
   * A league-shop token matches only when both the league name and its shop team name match.
   */
  public static final String TEAM_NFL_SHOP = "NFL Shop";
  public static final String TEAM_NBA_SHOP = "NBA Shop";
  public static final String TEAM_MLB_SHOP = "MLB Shop";
  public static final String TEAM_NHL_SHOP = "NHL Shop";
}
