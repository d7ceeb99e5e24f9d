/*
 * Serves locally stored records to callers first and then refreshes them from the REST service,
 * writing changed results back to the store before reporting them. Most asynchronous methods read
 * the database on an executor thread and hand the result to the callback's onInitialData. They
 * then enqueue a Retrofit call whose response the model converter turns into persistent models,
 * which are compared with the saved copy, persisted, and passed to onBackgroundTasksComplete. The
 * singleton uses the inherited api, data and modelConverter fields, and synchronized helpers guard
 * the delete-then-insert syncs of per-product child rows. Favorites, viewed-product history and a
 * QR code record live in the same store, and static helpers decide free-shipping eligibility and
 * messages from site settings.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.SearchParameters;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Category;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomValue;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Favorite;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.League;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.QrCodeFirebaseDatabasePersistentModel;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SiteSettings;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SizeChart;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SortOrders;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ViewedProduct;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.models.BrowseResultsContainer;
import com.dalbenex.android_dalbenex_sdk3.networking.models.FlattenedProduct;
import com.dalbenex.android_dalbenex_sdk3.networking.models.LeagueListLeague;
import com.dalbenex.android_dalbenex_sdk3.networking.models.LeaguesList;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCheckoutConfirmation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLeague;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiProduct;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiSizeChart;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiTeam;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageMap;
import com.dalbenex.android_dalbenex_sdk3.networking.models.ProductPageList;
import com.dalbenex.android_dalbenex_sdk3.networking.models.Section;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ProductViewUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MiscFusedDataManager extends FusedDataManager {
  private static final String TAG = "MiscFusedDataManager";

  /**
   * Passed as text in the third argument of the history query in getViewedProducts, alongside the
   * "time_stamp desc" order.
   */
  private static final int MAX_PRODUCT_HISTORY = 10;

  /**
   * Set only by getInstance; the protected constructor builds separate managers around the given
   * dependencies and never assigns this field.
   */
  private static MiscFusedDataManager instance;

  /**
   * Called only from getInstance; the dependencies come from the parent's no-argument constructor.
   */
  private MiscFusedDataManager() {
    super();
  }

  protected MiscFusedDataManager(DalbenexService api, DalbenexData data, DalbenexModelConverter modelConverter) {
    super(api, data, modelConverter);
  }

  public static MiscFusedDataManager getInstance() {
    // The null check and creation happen under a lock on the class, so concurrent first calls
    // build a single instance.
    synchronized (MiscFusedDataManager.class) {
      if (instance == null) {
        instance = new MiscFusedDataManager();
      }
    }
    return instance;
  }

  /*****************************
   *          SORTING          *
   ****************************/
  public SortOrders getSortOrders() {
    // Reads the record stored under id 1 on the caller's thread; unlike the methods below, no
    // network refresh follows.
    SortOrders savedSortOrders = data.getObjectOfType(SortOrders.class, 1);

    // no need for background task
    return savedSortOrders;
  }

  /*****************************
   *          PRODUCT          *
   ****************************/

  /**
   * This gets a full product from the API or database.
   *
   *
   * @param productId
   * @param forMergingCart  A boolean indicating if the product is being used for merging in a cart
   * @param callback
   */
  public void getProduct(final long productId, final boolean forMergingCart, final DataManagerCallbackInterface<Product> callback) {
    // The whole body runs on the executor so the database read and lazy loads stay off the
    // caller's thread; the API call is then enqueued and answers on its own callback.
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        // this will load from the database and will notify about it, if it was loaded from database notify
        final Product savedProduct = data.findObjectWhere(Product.class, "product_id = ?", Long.toString(productId));

        // The getter calls force each lazily loaded relation to load here on the background
        // thread, before the callback receives the product.
        if (savedProduct != null) {
          // lazy load of related data
          savedProduct.getItems();
          savedProduct.getRelatedProducts();
          savedProduct.getColorSwatches();
          savedProduct.getCustomOptions();
          savedProduct.getAlternateImageUrls();
          callback.onInitialData(savedProduct);
        }

        // A missing saved product yields 0, so the comparison below treats any API product with a
        // non-zero hash as changed.
        int savedProductHashCode = savedProduct != null ? savedProduct.hashCode() : 0;

        // after retrieving the product from the api
        Call<MapiProduct> call = api.getProduct(productId);
        call.enqueue(new DalbenexApiCallback<MapiProduct>(callback) {
          @Override
          public void onResponse(Call<MapiProduct> call, Response<MapiProduct> response) {
            // The parent callback sees the response first; only a successful response is converted
            // below, so a failed one produces no completion call from this method.
            super.onResponse(call, response);

            if (response.isSuccessful()) {
              final MapiProduct mapiProduct = response.body();

              // The converter splits the response into the product itself plus its child lists
              // (items, images, swatches, custom options, players, related products).
              final FlattenedProduct flattenedProduct = modelConverter.convertProductFromMapiProduct(mapiProduct, data);
              final Product apiProduct = flattenedProduct.getProduct();
              final int apiProductHashCode = apiProduct.hashCode();

              // Save related products BEFORE you update the parent product
              data.addObjects(flattenedProduct.getRelatedProducts());
              // Both related-product lists are stored before the parent, so the lazy reload that
              // follows reads them back from the database.
              data.updateObjects(flattenedProduct.getRelatedProductProducts());

              // clear out the related products so they get loaded again from the database
              apiProduct.setRelatedProducts(null);

              // make sure lazy-loading happens
              apiProduct.getRelatedProducts();
              // Change detection relies only on hashCode. For example, saved hash 0 (nothing
              // stored) against any non-zero API hash counts as changed; equal hashes skip every
              // write below and leave child rows as they are.
              boolean hasDataChanged = savedProductHashCode != apiProductHashCode;

              if (hasDataChanged) {
                data.updateObject(apiProduct);
              }

              // Child rows are rewritten only when the product changed, so an unchanged product
              // never touches items, images, swatches, options or players.
              if (hasDataChanged) {
                if (flattenedProduct.getItems() != null) {
                  data.updateObjects(flattenedProduct.getItems());
                }

                if (flattenedProduct.getAlternateImageUrls() != null) {
                  data.updateObjects(flattenedProduct.getAlternateImageUrls());
                  // Setting the images on the returned object lets the caller see them without
                  // another database read.
                  apiProduct.setAlternateImageUrls(flattenedProduct.getAlternateImageUrls());
                }

                // Each helper loads the rows saved for this product id and replaces them only when
                // hasUpdatedData reports a difference.
                updateColorSwatches(flattenedProduct.getColorSwatches(), apiProduct.getProductId());
                updateCustomOptionObjects(flattenedProduct.getCustomOptions(), apiProduct.getProductId());
                updateCustomOptionPlayers(flattenedProduct.getCustomOptionPlayers(), apiProduct.getProductId());

                // The fresh lists are attached directly, so the returned product carries them even
                // when the helpers wrote nothing.
                apiProduct.setCustomOptions(flattenedProduct.getCustomOptions());
                apiProduct.setCustomOptionPlayers(flattenedProduct.getCustomOptionPlayers());
              }

              // Unchanged data is reported as null, so callers keep what onInitialData gave them;
              // a cart merge always receives the API product, changed or not.
              if (hasDataChanged || forMergingCart) {
                callback.onBackgroundTasksComplete(apiProduct);
              } else {
                callback.onBackgroundTasksComplete(null);
              }
            }
          }
        });
      }
    });
  }

  /**
   * Takes no callback; failures go only to the parent callback, and success triggers a silent
   * re-sign-in.
   */
  public void getNewSession() {
    // The session header is emptied before the request so the new session call is sent without the
    // old value.
    DefaultRestHeadersFusedDataManager.getInstance().getDefaultRestHeaders().setSession("");
    api.getSession().enqueue(new DalbenexApiCallback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        super.onResponse(call, response);
        if (response.isSuccessful()) {
          // Runs only after a successful session response, with false and null passed straight
          // through to reSignIn.
          UserFusedDataManager.getInstance().reSignIn(false, null);
        }
      }
    });
  }

  /**
   * Synchronous lookup on the caller's thread by item_id; nothing is fetched from the API.
   */
  public Item getProductItem(long itemId) {
    Item savedItem = data.findObjectWhere(Item.class, "item_id = ?", Long.toString(itemId));

    // no need for background task
    return savedItem;
  }

  /**
   * Null or empty input returns an empty list. Ids with no stored swatch are skipped, so ids {4,
   * 9} with only 9 stored give a one-element list; order follows the input array.
   */
  public List<ColorSwatch> getColorSwatchesFromIds(@Nullable long[] colorSwatchIds) {
    List<ColorSwatch> colorSwatches = new ArrayList<>();
    if (colorSwatchIds == null || colorSwatchIds.length <= 0) {
      return colorSwatches;
    }

    for (long colorSwatchId : colorSwatchIds) {
      ColorSwatch colorSwatch = data.getObjectOfType(ColorSwatch.class, colorSwatchId);
      if (colorSwatch != null) {
        colorSwatches.add(colorSwatch);
      }
    }
    return colorSwatches;
  }

  /**
   * Nulls on either side become empty lists so hasUpdatedData can compare them; an empty API list
   * against saved rows removes all saved rows. Replacement is all-or-nothing, never row by row.
   */
  private void updateColorSwatches(List<ColorSwatch> apiColorSwatches, long productId) {
    List<ColorSwatch> savedColorSwatches = data.findObjectsWhere(
        ColorSwatch.class,
        "product_id = ?",
        new String[]{String.valueOf(productId)},
        -1
    );
    if (savedColorSwatches == null) {
      savedColorSwatches = new ArrayList<>();
    }

    if (apiColorSwatches == null) {
      apiColorSwatches = new ArrayList<>();
    }

    // Any difference in size or membership deletes every saved swatch of the product and inserts
    // the whole API list.
    if (hasUpdatedData(savedColorSwatches, apiColorSwatches)) {
      data.removeObjects(savedColorSwatches);
      data.addObjects(apiColorSwatches);
    }
  }

  /**
   * Sync up local and api custom option objects. This call is synchronized because multiple api
   * calls can be responding at the same time, and want to make sure that non-empty data written
   * to the databases.
   *
   * @param apiCustomOptions
   * @param productId
   */
  private synchronized void updateCustomOptionObjects(List<CustomOption> apiCustomOptions, long productId) {
    // Options and their values are synced in two levels: the option rows are replaced first, then
    // each option's values are compared and replaced separately.
    List<CustomOption> savedCustomOptions = data.findObjectsWhere(
        CustomOption.class,
        "product_id = ?",
        new String[]{String.valueOf(productId)},
        -1
    );

    // Update the custom options
    if (hasUpdatedData(savedCustomOptions, apiCustomOptions)) {
      // Deleted rows are also dropped from the local list, which is then refilled with the API
      // options so it mirrors what was just written.
      if (savedCustomOptions.size() > 0) {
        data.removeObjects(savedCustomOptions);
        savedCustomOptions.clear();
      }
      data.addObjects(apiCustomOptions);
      savedCustomOptions.addAll(apiCustomOptions);

      // Now update the custom values
      for (CustomOption apiCustomOption : apiCustomOptions) {
        // Values are looked up by each API option's id, so values belonging to options that
        // disappeared from the API are not revisited here.
        List<CustomValue> savedValues = data.findObjectsWhere(
            CustomValue.class,
            "custom_option_id = ?",
            new String[]{String.valueOf(apiCustomOption.getCustomOptionId())},
            -1
        );

        // An option with null values is compared as empty, so any values saved for it are removed.
        List<CustomValue> apiValues = apiCustomOption.getCustomValues() != null ? apiCustomOption.getCustomValues() : new ArrayList<CustomValue>();

        if (hasUpdatedData(savedValues, apiValues)) {
          if (savedValues.size() > 0) {
            data.removeObjects(savedValues);
          }
          data.addObjects(apiValues);
        }
      }
    }
  }

  /**
   * Sync up local and api player entry objects. This call is synchronized because multiple api
   * calls can be responding at the same time, and want to make sure that non-empty data written
   * to the databases.
   *
   * @param apiPlayers
   * @param productId
   */
  private synchronized void updateCustomOptionPlayers(List<CustomOptionPlayer> apiPlayers, long productId) {
    // Same replace-all rule as the options: any difference in size or membership deletes the
    // product's saved players and inserts the API list.
    List<CustomOptionPlayer> savedPlayers = data.findObjectsWhere(
        CustomOptionPlayer.class,
        "product_id = ?",
        new String[]{String.valueOf(productId)},
        -1
    );

    // Update the players
    if (hasUpdatedData(savedPlayers, apiPlayers)) {
      if (savedPlayers.size() > 0) {
        data.removeObjects(savedPlayers);
      }
      data.addObjects(apiPlayers);
    }
  }

  /**
   * Unlike getProduct, onInitialData is called even when nothing is stored, so it can receive
   * null.
   */
  public void getSizeChart(@NonNull final String sizeChartKey, @NonNull final DataManagerCallback<SizeChart> callback) {
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        // load from the database first and notify with whatever was found
        final SizeChart savedSizeChart = data.findObjectWhere(SizeChart.class, "key = ?", sizeChartKey);

        // Delivered before the network request is enqueued, so the stored chart always reaches the
        // caller first.
        callback.onInitialData(savedSizeChart);

        // after retrieving the size chart from the api
        Call<List<MapiSizeChart>> call = api.getSizeCharts(sizeChartKey);
        call.enqueue(new DalbenexApiCallback<List<MapiSizeChart>>(callback) {
          @Override
          public void onResponse(Call<List<MapiSizeChart>> call, Response<List<MapiSizeChart>> response) {
            super.onResponse(call, response);

            if (response.isSuccessful()) {
              final List<MapiSizeChart> mapiSizeCharts = response.body();

              // An empty list is logged and ends the call with no completion callback.
              if (mapiSizeCharts.size() < 1) {
                FanLog.e(TAG, "Unexpected number of size charts!");
                return;
              }

              // The converter merges the whole list into one chart under the requested key.
              final SizeChart apiSizeChart = modelConverter.convertSizeChart(sizeChartKey, mapiSizeCharts);
              // An equal chart ends silently. When nothing was saved, savedSizeChart is null,
              // equals returns false and the chart is stored.
              if (apiSizeChart.equals(savedSizeChart)) {
                return;
              }

              // The completion gets the chart as re-read from the database, and only when
              // updateObject returns true.
              if (data.updateObject(apiSizeChart)) {
                final SizeChart updatedApiSizeChart = data.findObjectWhere(SizeChart.class, "key = ?", sizeChartKey);
                callback.onBackgroundTasksComplete(updatedApiSizeChart);
              }
            }
          }
        });
      }
    });
  }

  /**
   * Retrieve a list of teams for a given league.
   *
   *
   * @param league
   * @param maxTeams the maximum number of teams to return
   * @param isTop100
   */
  public void getTeamsFromLeague(final League league,
                                 @Nullable final Integer maxTeams,
                                 final boolean isTop100,
                                 @Nullable final DataManagerCallback<List<Team>> callback) {
    // The callback may be null; every use of it is guarded. Saved teams come from the league with
    // the same limit and top-100 flag that are sent to the API.
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {

        // load from the database first and notify if anything was found
        final List<Team> savedTeams = league.getTeams(maxTeams, isTop100);

        // An empty or missing local list triggers no initial callback, only the later API result.
        if (!CollectionUtils.isEmptyCollection(savedTeams) && callback != null) {
          callback.onInitialData(savedTeams);
        }

        Call<MapiLeague> call = api.getTeamsFromLeague(league.getName(), maxTeams, isTop100);
        call.enqueue(new DalbenexApiCallback<MapiLeague>(callback) {
          @Override
          public void onResponse(Call<MapiLeague> call, Response<MapiLeague> response) {
            super.onResponse(call, response);

            if (!response.isSuccessful()) {
              return;
            }

            // Every API team is converted and linked to this league with the same top-100 flag
            // before counting.
            List<MapiTeam> mapiTeams = response.body().getTeams();
            List<Team> teams = new ArrayList<>(mapiTeams.size());
            for (MapiTeam team : mapiTeams) {
              teams.add(DalbenexModelConverter.convertTeamFromMapiTeam(team, league, isTop100));
            }

            // only save and notify when the number of teams changed
            if (teams.size() != savedTeams.size()) {
              // Example: 12 saved and 15 from the API writes all 15 and re-reads through
              // league.getTeams, so the callback gets the stored, limited list. Equal counts write
              // nothing even when the teams differ.
              if (data.updateObjects(teams) && callback != null) {
                List<Team> updatedTeams = league.getTeams(maxTeams, isTop100);
                callback.onBackgroundTasksComplete(updatedTeams);
              }
            }
          }
        });
      }
    });
  }

  /**
   * Retrieve the departments (categories) of a team from the database and the API.
   *
   * @param teamName
   * @param leagueName
   */
  public void getDepartments(final String teamName, final String leagueName, final DataManagerCallback<List<Category>> callback) {
    // The team is looked up by both name and league; initial categories are sent only when it
    // exists.
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        final Team teamObject = data.findObjectWhere(Team.class, "name = ? AND league_name = ?", teamName, leagueName);

        if (teamObject != null) {
          final List<Category> savedCategories = teamObject.getCategories();
          callback.onInitialData(savedCategories);
        }

        api.getDepartments(leagueName, teamName).enqueue(new DalbenexApiCallback<BrowseResultsContainer>(callback) {
          @Override
          public void onResponse(Call<BrowseResultsContainer> call, Response<BrowseResultsContainer> response) {
            super.onResponse(call, response);

            if (!response.isSuccessful()) {
              return;
            }
            BrowseResultsContainer browseResultsContainer = response.body();
            List<Section> sections = browseResultsContainer.getSections();

            // Exactly one section is accepted; any other count is logged and no completion is
            // sent.
            if (sections.size() == 1) {
              // A department browse result has a single section
              long parentId = teamObject != null ? teamObject.getId() : -1;

              // With no local team the parent id is -1, and the converted categories are reported
              // without being saved.
              List<Category> apiCategories = modelConverter.convertCategoriesFromSection(sections.get(0), parentId);

              // Save the categories
              if (teamObject != null && teamObject.getCategories().size() != apiCategories.size()) {
                // Saves only when the team exists and the stored count differs. For example, 3
                // stored against 5 from the API writes the 5 and re-reads them by team_id;
                // otherwise the unsaved converted list goes to the callback.
                if (data.updateObjects(apiCategories)) {
                  apiCategories = data.findObjectsWhere(Category.class, "team_id = ?", new String[]{Long.toString(parentId)}, -1);
                }
              }
              callback.onBackgroundTasksComplete(apiCategories);
            } else {
              FanLog.e(TAG, "Unexpected number of sections in a browse results!");
            }
          }
        });
      }
    });
  }

  /**
   * Matches by name alone, so teams with the same name in different leagues cannot be told apart
   * here.
   */
  public Team getLocalTeam(String teamName) {
    return data.findObjectByName(Team.class, teamName);
  }

  /**
   * A team found locally by name is reported only through onInitialData, with no later completion;
   * otherwise the league's full team list is fetched.
   */
  public void getTeam(final String leagueName, final String teamName, final DataManagerCallback<Team> callback) {
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        //check for team locally
        Team localTeam = data.findObjectByName(Team.class, teamName);

        //return found team
        if (localTeam != null) {
          callback.onInitialData(localTeam);
        }
        else {
          // getLeague creates and stores a bare league record if none exists, so the team fetch
          // always has a league to use.
          League league = getLeague(leagueName);
          // Fetches with no team limit and the top-100 flag off, then answers only through the
          // inner callback.
          getTeamsFromLeague(league, null, false, new DataManagerCallback<List<Team>>() {
            @Override
            public void onBackgroundTasksComplete(List<Team> freshData) {
              // The fresh list is ignored; the team is looked up again by name in the database
              // after the save.
              Team freshTeam = data.findObjectByName(Team.class, teamName);
              if (freshTeam != null) {
                callback.onBackgroundTasksComplete(freshTeam);
              }
              else {
                // A team still missing after the refresh is reported as an error with the generic
                // resource message and no retry callback.
                String errorText = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_standard_error_there_was_a_problem);
                callback.onError(errorText, null);
              }
            }

            @Override
            public void onError(String errorText, @Nullable RetryOnErrorCallback retryCallback) {
              // Errors are forwarded unchanged, including any retry callback.
              callback.onError(errorText, retryCallback);
            }
          });
        }
      }
    });
  }

  /**
   * Never returns null: a missing league is created with only its name and stored synchronously on
   * the caller's thread.
   */
  public League getLeague(String leagueName) {
   League savedLeague = data.findObjectByName(League.class, leagueName);
    // no background task needed
    if (savedLeague == null) {
      savedLeague = new League();
      savedLeague.setName(leagueName);
      data.addObject(savedLeague);
    }

    return savedLeague;
  }

  /**
   * onInitialData fires even when no leagues are stored, so it can receive an empty list.
   */
  public void getLeagues(final DataManagerCallback<List<League>> callback) {
    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        // always load saved data
        List<League> savedLeagues = data.getAllObjectsOfType(League.class);
        callback.onInitialData(savedLeagues);

        api.getLeagues().enqueue(new DalbenexApiCallback<LeaguesList>(callback) {
          @Override
          public void onResponse(Call<LeaguesList> call, Response<LeaguesList> response) {
            super.onResponse(call, response);
            if (!response.isSuccessful()) {
              return;
            }

            LeaguesList responseBody = response.body();
            List<League> apiLeagues = new ArrayList<>(responseBody.getLeagues().size());

            for (final LeagueListLeague leagueListLeague : responseBody.getLeagues()) {
              // skip leagues the converter could not convert
              League league = DalbenexModelConverter.convertLeague(leagueListLeague);
              if (league != null) {
                apiLeagues.add(league);
              }
            }
            // save the data to solid storage
            if (data.updateObjects(apiLeagues)) {
              List<League> freshSavedLeagues = data.getAllObjectsOfType(League.class);
              callback.onBackgroundTasksComplete(freshSavedLeagues);
            }
          }
        });
      }
    });
  }

  /*****************************
   *          FAVORITES        *
   ****************************/

  @NonNull
  public List<Team> getFavoriteTeams() {
    // Favorites are read newest first by their time_stamp, and each is mapped to its team.
    List<Team> favoritedTeams = new ArrayList<>();
    String orderClause = "time_stamp desc";

    List<Favorite> favoriteTeams = data.getAllObjectsOfType(Favorite.class, orderClause, null);

    for (Favorite team : favoriteTeams) {
      favoritedTeams.add(team.getTeam());
    }

    return favoritedTeams;
  }

  /**
   * Keyed by the team's database id; a call adds a favorite when none exists and removes it
   * otherwise, with no network call.
   */
  public void toggleFavorite(Team team) {
    Favorite favorite = data.findObjectWhere(Favorite.class, "team_id = ?", String.valueOf(team.getId()));

    if (favorite == null) {
      // favorite doesn't exists, add it
      Favorite newFavorite = new Favorite(team.getId());
      data.addObject(newFavorite);
    } else {
      // favorite exists, throw it out!
      data.removeObject(favorite);
    }
  }

  /**
   * All favorites are removed first, so a null or empty list leaves none.
   */
  public void updateFavoritesFromFindYourFavorites(List<TeamLocation> teams) {
    // delete all of the existing favorites
    data.removeAll(Favorite.class);

    // there are no favorites, always clear
    if (teams == null || teams.size() == 0) {
      return;
    }

    for (TeamLocation teamLocation : teams) {
      // The league is matched by name and created when missing, so the converted team below has a
      // league to attach to.
      League league = data.findObjectWhere(League.class, "name = ?", String.valueOf(teamLocation.getLeague()));
      if (league == null) {
        league = new League();
        league.setName(teamLocation.getLeague());
        data.addObject(league);
      }

      // Teams are matched by name only; a missing one is built by the converter and skipped if the
      // converter returns null.
      Team team = data.findObjectWhere(Team.class, "name = ?", String.valueOf(teamLocation.getTeam()));
      if (team == null) {
        team = DalbenexModelConverter.convertTeamLocation(teamLocation, league);
        if (team == null) {
          continue;
        }
        data.addObject(team);
      }
      Favorite favorite = new Favorite(team.getId());
      // Each favorite is written with updateObject keyed by the team id.
      data.updateObject(favorite);
    }
  }

  public void getFavoritesFromMapi(final DataManagerCallback<Void> callback) {
    // No callback reaches the parent, so errors are not forwarded to the caller.
    api.getFavorites().enqueue(new DalbenexApiCallback<List<MapiTeam>>() {
      @Override
      public void onResponse(Call<List<MapiTeam>> call, Response<List<MapiTeam>> response) {
        super.onResponse(call, response);

        if (!response.isSuccessful()) {
          return;
        }

        for (MapiTeam mapiTeam : response.body()) {
          // get the objects referenced in the response from the database
          League league = data.findObjectWhere(League.class, "name = ?", mapiTeam.getLeagueName());
          Team team = data.findObjectWhere(Team.class, "name = ?", mapiTeam.getTeamName());
          // A team that is not yet stored has no favorite either, so null here leads to one being
          // created below.
          Favorite favorite = team != null ? data.findObjectWhere(Favorite.class, "team_id = ?", String.valueOf(team.getId())) : null;

          // create the league if it isn't saved yet
          if (league == null) {
            league = new League();
            league.setName(mapiTeam.getLeagueName());
            data.addObject(league);
          }

          // create the team and the favorite if they aren't saved yet
          if (team == null) {
            team = DalbenexModelConverter.convertTeamFromMapiTeam(mapiTeam, league, false);
            data.addObject(team);
          }
          if (favorite == null) {
            Favorite newFavorite = new Favorite(team.getId());
            data.addObject(newFavorite);
          }
        }

        // Called once after the loop with null; the caller re-reads favorites from the store.
        callback.onBackgroundTasksComplete(null);
      }
    });
  }

  /*****************************
   *          SEARCH           *
   ****************************/

  public void getPage(Map<String, String> get, final DataManagerCallbackInterface<PageMap> callback) {
    // Nothing is cached; the same response body goes to onInitialData and then to
    // onBackgroundTasksComplete.
    api.getPageLayout(get).enqueue(new DalbenexApiCallback<PageMap>(callback) {
      @Override
      public void onResponse(Call<PageMap> call, Response<PageMap> response) {
        super.onResponse(call, response);

        if (response.isSuccessful()) {
          callback.onInitialData(response.body());
          callback.onBackgroundTasksComplete(response.body());
        }
      }
    });
  }

  /**
   * Retrieve a list of products from the database or API. The product results will include data related
   * to the parsed product page list.
   *
   * @param searchParameters
   * @param productCallback
   * @param pageListCallback
   */
  public void productSearch(final SearchParameters searchParameters,
      final DataManagerCallbackInterface<List<Product>> productCallback,
      final DataManagerCallbackInterface<ProductPageList> pageListCallback) {

    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        Pair<String, String[]> where = searchParameters.getWhere();
        // The where clause, its arguments and the row limit all come from the search parameters,
        // so the local page is the same size as the one requested.
        final List<Product> savedProducts = data.findObjectsWhere(Product.class, where.first, where.second, searchParameters.getPageSize());

        if (savedProducts.size() > 0) {
          productCallback.onInitialData(savedProducts);
        }

        // Errors reach productCallback through the parent; pageListCallback hears only about
        // successful responses.
        api.getSearch(searchParameters.getAsMap()).enqueue(new DalbenexApiCallback<ProductPageList>(productCallback) {
          @Override
          public void onResponse(Call<ProductPageList> call, Response<ProductPageList> response) {
            super.onResponse(call, response);
            if (!response.isSuccessful()) {
              return;
            }

            ProductPageList productPageList = response.body();
            if (productPageList == null) {
              // A null body becomes an empty page list, so conversion and both callbacks still
              // run.
              productPageList = new ProductPageList();
            }

            // convert to types our SDK uses
            List<Product> apiProducts = modelConverter.convertProductsFromProductPageList(productPageList, data);

            // sync the color swatches of each product
            for (final Product product : apiProducts) {
              // Swatches are synced per product before the list comparison, so swatch rows update
              // even when the product list is equal.
              updateColorSwatches(product.getColorSwatches(), product.getProductId());
            }

            // Uses List.equals, so a different order or length also counts as changed and triggers
            // a save.
            boolean apiDataSynced = apiProducts.equals(savedProducts);
            if (!apiDataSynced) {
              data.updateObjects(apiProducts);
            }

            // Products are reported before the page list, and the API products are sent whether or
            // not they were saved.
            productCallback.onBackgroundTasksComplete(apiProducts);
            pageListCallback.onBackgroundTasksComplete(productPageList);
          }
        });
      }
    });
  }

  public void getProductsFromProductPageList(final ProductPageList productPageList, final DataManagerCallbackInterface<List<Product>> callback) {
    if (productPageList.getProducts() != null && productPageList.getProducts().size() > 0) {
      // Only the first product is converted on the caller's thread, giving a one-element preview
      // before the full list.
      Product initialProduct = modelConverter.convertProductFromProductPageList(productPageList.getProducts().get(0), data);
      List<Product> initialProducts = new ArrayList<>(1);
      initialProducts.add(initialProduct);
      callback.onInitialData(initialProducts);
    }

    ThreadUtils.runOnExecutor(new Runnable() {
      @Override
      public void run() {
        // The whole page is converted again on the executor, including the first product.
        List<Product> apiProducts = modelConverter.convertProductsFromProductPageList(productPageList, data);
        // The callback runs before the save, so the caller gets results without waiting for the
        // database write.
        callback.onBackgroundTasksComplete(apiProducts);
        data.updateObjects(apiProducts);
      }
    });
  }

  /*****************************
   *      PRODUCT HISTORY        *
   ****************************/

  @Nullable
  public List<Product> getViewedProducts() {
    List<Product> viewedProducts = new ArrayList<>();
    String orderClause = "time_stamp desc";

    // Newest first; the third argument carries MAX_PRODUCT_HISTORY.
    List<ViewedProduct> viewedProductsOS = data.getAllObjectsOfType(ViewedProduct.class, orderClause, String.valueOf(MAX_PRODUCT_HISTORY));

    for (ViewedProduct product : viewedProductsOS) {
      // A viewed product the store never got is left out.
      if (product.getProduct() != null) {
        viewedProducts.add(product.getProduct());
      }
    }

    // An empty list comes back when there is no history.
    return viewedProducts;
  }

  public void saveViewedProduct(final long productId) {
    // The record is written on a background thread, and the caller does not wait for it.
    ThreadUtils.runAsync(new Runnable() {
      @Override
      public void run() {
        ViewedProduct viewedProduct = new ViewedProduct(productId);
        data.updateObject(viewedProduct);
      }
    });
  }

  /*****************************
   *      CHECKOUT CONFIRM       *
   ****************************/
  public void getCheckoutConfirmation(final DataManagerCallback<SavedOrder> callback) {
    // The negated flag is passed on to getOrderDetailsFromCheckoutConfirmation.
    boolean isGuestAccount = UserFusedDataManager.getInstance().getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_NO_USER
        || UserFusedDataManager.getInstance().getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_GUEST_ACCOUNT;

    // The confirmation is requested with the previous session, not the current one.
    final String previousSession = DefaultRestHeadersFusedDataManager.getInstance().getDefaultRestHeaders().getPreviousSession();
    api.getCheckoutConfirmation(previousSession).enqueue(new DalbenexApiCallback<MapiCheckoutConfirmation>(callback) {
      @Override
      public void onResponse(Call<MapiCheckoutConfirmation> call, Response<MapiCheckoutConfirmation> response) {
        super.onResponse(call, response);

        if (response.isSuccessful()) {
          MapiCheckoutConfirmation checkoutConfirmation = response.body();
          // A missing body, order or package list is reported as the generic error with no retry
          // callback.
          if (checkoutConfirmation == null || checkoutConfirmation.getOrder() == null || checkoutConfirmation.getPackages() == null) {
            callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_standard_error_there_was_a_problem), null);
            return;
          }

          // Guest status is worked out before the request and passed negated, so users signed in
          // with a real account get true.
          SavedOrder order =  OrderFusedDataManager
              .getInstance()
              .getOrderDetailsFromCheckoutConfirmation(checkoutConfirmation, !isGuestAccount);

          callback.onBackgroundTasksComplete(order);
        }
      }
    });
  }

  /*****************************
   *     FREE SHIPPING       *
   ****************************/
  public static boolean doesFreeShipIncludeCartTotal() {
    // An empty coupon means false; Boolean.TRUE.equals turns a null setting into false.
    SiteSettings siteSettings = SiteSettingsFusedDataManager.getInstance().getRawSiteSettings();
    if (!StringUtils.isEmpty(siteSettings.getFreeShipCoupon())) {
      return Boolean.TRUE.equals(siteSettings.getIncludeCartTotalForFreeShipThreshold());
    }
    return false;
  }

  /**
   * Determine if a message to tell the user about free shipping should be shown on the SRP and the
   * text to show for that message.
   *
   * @param product
   * @param cartTotal
   *
   * @return
   */
  public static String getFreeShipMessageSRP(Product product, BigDecimal cartTotal) {
    return getFreeShipMessage(product, cartTotal, ShipsFreeScreen.SHIP_FREE_SRP);
  }

  /**
   * Determine if a message to tell the user about free shipping should be shown on the PDP and the
   * text to show for that message.
   *
   * @param product
   * @param cartTotal
   *
   * @return
   */
  public static String getFreeShipMessagePDP(Product product, BigDecimal cartTotal) {
    return getFreeShipMessage(product, cartTotal, ShipsFreeScreen.SHIP_FREE_PDP);
  }

  /**
   * Ineligible products get an empty string, not null.
   */
  private static String getFreeShipMessage(Product product, BigDecimal cartTotal, int freeShipScreen) {
    String freeShipMessage = "";
    boolean freeShip = canShipFree(product, cartTotal, freeShipScreen);

    if (freeShip && freeShipScreen == ShipsFreeScreen.SHIP_FREE_SRP) {
      // The first screen uses a fixed resource string; the second formats the site's template with
      // the coupon as argument {0}, so "Use {0}" with coupon "SHIP" gives "Use SHIP".
      freeShipMessage = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_ship_free);
    } else if (freeShip && freeShipScreen == ShipsFreeScreen.SHIP_FREE_PDP) {
      freeShipMessage = MessageFormat.format(
          SiteSettingsFusedDataManager.getInstance().getRawSiteSettings().getFreeShipMessagePDP(),
          SiteSettingsFusedDataManager.getInstance().getRawSiteSettings().getFreeShipCoupon()
      );
    }

    return freeShipMessage;
  }

  /**
   * Determine whether or not the provided product is eligible for free shipping
   *
   * @param product
   *
   * @return
   */
  public static boolean canShipFree(Product product, BigDecimal cartTotal, int freeShipScreen) {
    // Sale price is checked against the threshold when the product is on sale, retail price
    // otherwise.
    if (ProductViewUtils.isOnSale(product.getRetailPrice(), product.getSalePrice())) {
      return canShipFree(product.getSalePrice(), cartTotal, freeShipScreen);
    } else {
      return canShipFree(product.getRetailPrice(), cartTotal, freeShipScreen);
    }
  }

  private static boolean canShipFree(BigDecimal price, BigDecimal cartTotal, int freeShipScreen) {
    SiteSettings siteSettings = SiteSettingsFusedDataManager.getInstance().getRawSiteSettings();

    // Checks run in order: the master flag and a non-empty coupon, then the per-screen flag, then
    // the price threshold.
    if (!siteSettings.getFreeShippingMessageEnabled() || StringUtils.isEmpty(siteSettings.getFreeShipCoupon())) {
      return false;
    }

    if (freeShipScreen == ShipsFreeScreen.SHIP_FREE_SRP && !siteSettings.getShowFreeShipMessageOnProductList()) {
      return false;
    }

    if (freeShipScreen == ShipsFreeScreen.SHIP_FREE_PDP && !siteSettings.getShowFreeShipMessageOnPdp()) {
      return false;
    }

    // A null cart-total setting counts as false.
    boolean includeCartTotal = siteSettings.getIncludeCartTotalForFreeShipThreshold() != null
        ? siteSettings.getIncludeCartTotalForFreeShipThreshold()
        : false;

    BigDecimal freeShipThreshold = siteSettings.getFreeShipThreshold();
    return canShipFree(price, freeShipThreshold, includeCartTotal, cartTotal);
  }

  @VisibleForTesting
  static boolean canShipFree(BigDecimal price, BigDecimal freeShipThreshold, boolean includeCartTotal, BigDecimal cartTotal) {
    // Example with threshold 50: price 30 and cart 25 including the cart gives 55 ≥ 50, true;
    // without the cart 30 < 50, false. compareTo ignores scale, so 50.00 equals 50, and reaching
    // the threshold exactly qualifies.
    if (includeCartTotal) {
      return price.add(cartTotal).compareTo(freeShipThreshold) >= 0;
    }
    return price.compareTo(freeShipThreshold) >= 0;
  }

  /**
   * Determine whether or not the provided product is eligible for 365 day returns
   *
   * @param product
   *
   * @return
   */
  public static boolean shipDetailsHaveReturn(Product product) {
    // A null id list means no product qualifies.
    List<Integer> shipDetailIds = SiteSettingsFusedDataManager.getInstance().getShipDetailIdsFor365DayReturn();

    return shipDetailIds != null && shipDetailIds.contains(product.getShipDetailsId());
  }

  /**
   * This is a helper method that makes a best guess if the local data and API data are the same
   * based on size of the collection and the contains method.
   *
   * @param savedData
   * @param apiData
   * @param <T>
   * @return
   */
  public static <T> boolean hasUpdatedData(@NonNull List<T> savedData, @NonNull List<T> apiData) {
    // Different sizes count as changed. Otherwise each saved object is checked with contains,
    // which uses equals: saved [a, b] against API [b, a] is unchanged, and saved [a, a] against
    // [a, b] also counts as unchanged because every saved element is found.
    if (savedData.size() != apiData.size()) {
      return true;
    }

    for (T savedObject : savedData) {
      if (!apiData.contains(savedObject)) {
        return true;
      }
    }

    return false;
  }

  public void persistQrCode(final QrCodeFirebaseDatabasePersistentModel qrCode) {
    ThreadUtils.runAsync(new Runnable() {
      @Override
      public void run() {
        // Written on a background thread; the caller does not wait.
        data.updateObject(qrCode);
      }
    });
  }

  @Nullable
  public QrCodeFirebaseDatabasePersistentModel getQrCode() {
    // Returns the first stored record, or null when there is none.
    List<QrCodeFirebaseDatabasePersistentModel> qrCodeList = data.getAllObjectsOfType(QrCodeFirebaseDatabasePersistentModel.class);
    if (CollectionUtils.isEmptyCollection(qrCodeList)) {
      return null;
    }
    return qrCodeList.get(0);
  }

  /**
   * With SOURCE retention the annotation is discarded at compile time; callers pass and compare
   * the plain int values 1 and 2.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface ShipsFreeScreen {
    int SHIP_FREE_SRP = 1;
    int SHIP_FREE_PDP = 2;
  }
}
