package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.WindowManager;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.BuildServerConfigurationData;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.orm.util.ContextUtil;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Utility class to help us determine what flavor of the sdk this is
 */
public class ConfigUtils {

  private static final String TAG = "ConfigUtils";

  /**
   * The token template value for when this is a team sdk
   */
  public static final int TEAM_SDK_TOKEN_TEMPLATE = 1;

  /**
   * The token template value for when this is a league sdk (i.e. dalbenex, nba, nfl, mlb)
   */
  public static final int LEAGUE_SDK_TOKEN_TEMPLATE = 2;

  /**
   * The token template value for when this is an in-house application.
   */
  public static final int IN_HOUSE_APP_TOKEN_TEMPLATE = 3;

  public static final String BUILD_SERVER_PROVIDED_INFORMATION_JSON_FILE_NAME = "build_server_provided_information.json";

  /**
   * Once set, this is never reloaded. It is set by the first successful read, or left as a default
   * instance after an IOException.
   */
  private static BuildServerConfigurationData buildServerConfigurationData; //so we can use gson only the first time around
  private static ConfigUtils configUtils;

  /**
   * One Point is shared by every caller of getWindowDisplaySize, and each call overwrites it in
   * place.
   */
  private static Point screenSize;

  /**
   * Created on first call; all cached data lives in static fields, not on the instance.
   */
  public static ConfigUtils getInstance() {
    return (configUtils == null) ? configUtils = new ConfigUtils() : configUtils;
  }

  private ConfigUtils() {
    //do nothing
  }

  /**
   * Determines if this is an NHL sdk or not
   *
   * @return true if this is an NHL sdk, false otherwise
   */
  public boolean isNhlSdk() {
    // This is stricter than isNhlShop because it also requires the league token template. An NHL
    // Shop token with another template returns false.
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    return LeagueConstants.LEAGUE_NHL.equalsIgnoreCase(dataManager.getLeagueName())
        && LeagueConstants.TEAM_NHL_SHOP.equalsIgnoreCase(dataManager.getTeamName())
        && ConfigUtils.isLeagueSdk();
  }

  /**
   * @return Returns .US, .CANADA, or .CANADA_FRENCH based on the current locale
   */
  public Locale getDeviceLocale() {
    Locale currentLocale;
    // getLocales() only exists from API 24; older releases expose just the single deprecated
    // locale field.
    if (AndroidVersionUtils.isNougatOrLater()) {
      currentLocale = DalbenexContextManager.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
    } else {
      //noinspection depecation
      currentLocale = DalbenexContextManager.getApplicationContext().getResources().getConfiguration().locale;
    }

    // Locale.equals compares language, country and variant, so en_GB or fr_FR fall back to US. The
    // result is always one of the three.
    if (currentLocale.equals(Locale.CANADA) || currentLocale.equals(Locale.CANADA_FRENCH) || currentLocale.equals(Locale.US)) {
      return currentLocale; //it's valid return it
    } else {
      return Locale.US;
    }
  }

  /**
   * Determines if this is a Dalbenex sdk or not
   *
   * @return true if this is a Dalbenex sdk, false otherwise
   */
  public static boolean isDalbenexApp() {
    // Only the league name is checked; the team name is ignored here.
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    return LeagueConstants.LEAGUE_DALBENEX.equalsIgnoreCase(dataManager.getLeagueName());
  }

  /**
   * Determines if this is an NFL sdk or not
   *
   * @return true if this is an NFL sdk, false otherwise
   */
  public static boolean isNflShop() {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    // Both league and team must match, compared case-insensitively.
    return LeagueConstants.LEAGUE_NFL.equalsIgnoreCase(dataManager.getLeagueName())
        && LeagueConstants.TEAM_NFL_SHOP.equalsIgnoreCase(StoreTokenFusedDataManager.getInstance().getTeamName());
  }

  /**
   * Only the four league-shop tokens return a league; team partner and Dalbenex tokens give an
   * empty string. Each check needs a different league name, so at most one matches.
   */
  public static String getLeagueName() {
    if (isNflShop()) {
      return LeagueConstants.LEAGUE_NFL;
    } else if (isMlbShop()) {
      return LeagueConstants.LEAGUE_MLB;
    } else if (isNbaShop()) {
      return LeagueConstants.LEAGUE_NBA;
    } else if (isNhlShop()) {
      return LeagueConstants.LEAGUE_NHL;
    }
    return Literals.EMPTY_STRING;
  }

  /**
   * Determines if this is an MLB sdk or not
   *
   * @return true if this is an MLB sdk, false otherwise
   */
  public static boolean isMlbShop() {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    return LeagueConstants.LEAGUE_MLB.equalsIgnoreCase(dataManager.getLeagueName())
        && LeagueConstants.TEAM_MLB_SHOP.equalsIgnoreCase(StoreTokenFusedDataManager.getInstance().getTeamName());
  }

  /**
   * Determines if this is an NBA sdk or not
   *
   * @return true if this is an NBA sdk, false otherwise
   */
  public static boolean isNbaShop() {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    return LeagueConstants.LEAGUE_NBA.equalsIgnoreCase(dataManager.getLeagueName())
        && LeagueConstants.TEAM_NBA_SHOP.equalsIgnoreCase(StoreTokenFusedDataManager.getInstance().getTeamName());
  }

  /**
   * Determines if this is an NHL sdk or not
   *
   * @return true if this is an NHL sdk, false otherwise
   */
  public static boolean isNhlShop() {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    return LeagueConstants.LEAGUE_NHL.equalsIgnoreCase(dataManager.getLeagueName())
        && LeagueConstants.TEAM_NHL_SHOP.equalsIgnoreCase(StoreTokenFusedDataManager.getInstance().getTeamName());
  }

  /**
   * Determines if this is an in-house application which means that the application is deployed specifically for a single partner.
   *
   * @return true if this is an in-house application, false otherwise
   */
  public static boolean isInHouseApp() {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();

    // The template is stored as a string, and a non-numeric value makes parseInt throw
    // NumberFormatException. The values 1, 2 and 3 map to the three constants.
    return Integer.parseInt(dataManager.getTemplate()) == IN_HOUSE_APP_TOKEN_TEMPLATE;
  }

  /**
   * Determines if this is a league.
   *
   * @return true if this is a league build, false otherwise
   */
  public static boolean isLeagueSdk() {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    return Integer.parseInt(dataManager.getTemplate()) == LEAGUE_SDK_TOKEN_TEMPLATE;
  }

  /**
   * Determines if this is a team partner sdk or not.
   *
   * @return true if this is a team sdk, false otherwise
   */
  public static boolean isTeamSdk() {
    StoreTokenFusedDataManager dataManager = StoreTokenFusedDataManager.getInstance();
    return Integer.parseInt(dataManager.getTemplate()) == TEAM_SDK_TOKEN_TEMPLATE;
  }

  /**
   * @return Whether this is a debuggable build or not
   */
  public static boolean isDebuggableBuild() {
    // Passing null makes the overload use the application context from DalbenexContextManager.
    return isDebuggableBuild(null);
  }

  /**
   * @param context The android context to get the application info from
   * @return Whether this was a debuggable build
   */
  public static boolean isDebuggableBuild(Context context) {
    Context c = context != null
        ? context
        : DalbenexContextManager.getApplicationContext();
    // This reads FLAG_DEBUGGABLE of the host application, so it reflects how the embedding app was
    // built.
    return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  /**
   * Returns the shared Point, so callers that keep it see later updates. With a null context it
   * returns the last measured size, or (0, 0) on the first call.
   */
  public static Point getWindowDisplaySize(Context context) {
    if (screenSize == null) {
      screenSize = new Point();
    }

    if (context != null) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getSize(screenSize);
    } else {
      FanLog.e(TAG, "Could not get window display size - context is null");
    }

    return screenSize;
  }

  public String getApplicationVersionStringToDisplay() {
    // This is the fallback only when the host package can't be found. The same literal is returned
    // by getDisplayDalbenexSdkVersion.
    String sdkVersionNameToReturn = "3.5.3-4112";

    try {
      PackageInfo pInfo = DalbenexContextManager.getApplicationContext().getPackageManager().getPackageInfo(DalbenexContextManager.getApplicationContext().getPackageName(), 0);
      // This is the host application's versionName, not the SDK version.
      sdkVersionNameToReturn = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      //do nothing - fall back to the sdk version name
    }
    return sdkVersionNameToReturn;
  }

  public static BuildServerConfigurationData getBuildServerConfigurationData() {
    if (buildServerConfigurationData == null) {
      // This default is what stays cached if the asset can't be opened, so an IOException is never
      // retried.
      buildServerConfigurationData = new BuildServerConfigurationData();
      //GSON SECTION
      try (InputStream in = ContextUtil.getAssets().open(BUILD_SERVER_PROVIDED_INFORMATION_JSON_FILE_NAME);
           JsonReader reader = new JsonReader(new InputStreamReader(in, Literals.UTF_8))) {
        Gson gson = new Gson();
        // Gson's unchecked JsonSyntaxException on malformed JSON is not caught here and reaches
        // the caller.
        buildServerConfigurationData = gson.fromJson(reader, BuildServerConfigurationData.class);
      } catch (IOException temp) {
        FanLog.e(TAG, "IO exception: " + temp);
      }
    }

    return buildServerConfigurationData;
  }

  /**
   * Hard-coded SDK version, independent of the host app's versionName.
   */
  public String getDisplayDalbenexSdkVersion() {
    return "3.5.3-4112";
  }
}
