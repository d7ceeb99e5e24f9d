/*
 * Base screen that fetches a page description using parameters from its subclass, then builds one
 * view per recognized section into a vertical container. onCreate reads the parameters, shows a
 * progress dimmer and requests the page with this activity as the callback. When the callback
 * finishes, the PageMap is stored and the views are built on the UI thread. Each section's click
 * listeners open other screens through Navigator, behind the shared isTransitioning flag. The
 * favorites and browse-history carousels are kept in fields so onResume, the favorites event and
 * the find-favorites result can refresh them.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.ProductCarouselHorizontalAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.ProductGroupItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.TeamCarouselHorizontalAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.events.UpdatedFavoritesEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DeeplinkManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FindFavoritesDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageMap;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseDepartmentLogHelper;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseLogHelper;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ApiDrivenDividerCardView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ApiDrivenHeroBannerViewContainer;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ApiDrivenLeaguesListView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ApiDrivenPageSectionViewType;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ApiDrivenProductGroupView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.BaseApiDrivenView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CountdownSliverTimerView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexTeamBannerView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.DalbenexTeamsFromLeagueListView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ProductCarouselView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.TeamCarouselHorizontalView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the page-fetch callback itself. Of the three callback methods, only
 * onBackgroundTasksComplete stores the PageMap and builds the views. Subclasses supply the request
 * parameters, the tracking page type and the page-visit tracking.
 */
public abstract class BaseApiDrivenActivity extends BaseDalbenexActivity implements DataManagerCallbackInterface<PageMap> {
	private static final String TAG = "BaseApiDrivenActivity";
	/**
	 * Bundle key under which onSaveInstanceState writes pageMap and from which onCreate reads it
	 * back.
	 */
	private static final String PAGE_MAP = "page_map";
	/**
	 * A section whose identifier equals this, ignoring case, gets its layout appended before type
	 * lookup. For example, identifier "product_carousel" with layout "grid" becomes
	 * "product_carousel_grid". An empty layout gives "product_carousel_product_carousel".
	 */
	private static final String PRODUCT_CAROUSEL_IDENTIFIER = "product_carousel";

	/**
	 * Receives the section views in the order of pageMap's sections. It is assigned in onCreate
	 * before the fetch starts, and addDynamicViewsToPage depends on that.
	 */
	private LinearLayout container;
	/**
	 * Refreshed by onResume, onUpdatedFavorites and findFavoritesComplete. It stays null when the
	 * page has no FAVORITES section; with several such sections, only the last one built is kept.
	 */
	private TeamCarouselHorizontalView favoritesView;
	/**
	 * Refreshed by onResume with the latest viewed products. It stays null when the page has no
	 * BROWSE_HISTORY section.
	 */
	private ProductCarouselView browseHistoryView;
	private PageMap pageMap;
	/**
	 * Copied from the page parameters in onCreate. A TEAM_BANNER section is built only when both
	 * leagueName and teamName are non-blank.
	 */
	private String leagueName;
	private String teamName;

	// Hero Banner rotates through 3 spots only: where the position of the league { 0, 1, 2 } maps to spot_name accordingly { spot_A, spot_B, spot_C }
	private int heroBannerPosForTracking = 0;

	/**
	 * Keys into the map returned by getPageParams. This class reads only TEAM_NAME and
	 * LEAGUE_NAME.
	 */
	protected static final class Param {
		protected static final String LOCATION = "location";
		protected static final String LEAGUE_NAME = "leaguename";
		protected static final String TEAM_NAME = "teamname";
		protected static final String TYPE = "type";
	}

	/**
	 * Page type values. None of them is read in this class.
	 */
	protected static final class PageType {
		protected static final String TEAM_LANDING_PAGE = "tlp";
		protected static final String ALL_SPORTS = "allsports";
		protected static final String HOMEPAGE = "homepage";
		protected static final String FAVORITES = "favorites";
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout(R.layout.dalbenex_api_driven_scroll_view);
		container = (LinearLayout) findViewById(R.id.api_driven_main_content);

		// The instanceof check skips a missing or foreign parcelable. The restored map is not
		// rendered here: when parameters are present, a new fetch still runs and its result
		// replaces the restored map.
		if (savedInstanceState != null) {
			Parcelable parcelable = savedInstanceState.getParcelable(PAGE_MAP);
			if (parcelable instanceof PageMap) {
				pageMap = (PageMap) parcelable;
			}
		}

		// When getPageParams returns null, no request is made, the dimmer is never shown and the
		// container stays empty.
		Map<String, String> urlParams = getPageParams();
		if (urlParams != null) {
			if (urlParams.containsKey(Param.TEAM_NAME)) {
				teamName = urlParams.get(Param.TEAM_NAME);
			}

			if (urlParams.containsKey(Param.LEAGUE_NAME)) {
				leagueName = urlParams.get(Param.LEAGUE_NAME);
			}

			// The dimmer is hidden again by onBackgroundTasksComplete, or by onError through
			// showErrorSnackbarAndHideProgressBarOnUIThread.
			showOrHideDimmerWithProgressBar(true);
			MiscFusedDataManager.getInstance().getPage(urlParams, this);
		}
	}

	/**
	 * A child activity must override this method to return the dynamic page parameters
	 */
	@Nullable
	public abstract Map<String, String> getPageParams();

	@Override
	public void onInitialData(PageMap pageMap) {
		// Don't care
	}

	@Override
	public void onError(String errorMessage, RetryOnErrorCallback retryCallback) {
		// Hides the progress bar and offers the data manager's retry callback in a snackbar.
		showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryCallback);
	}

	@Override
	public void onBackgroundTasksComplete(PageMap pageMap) {
		// The map is assigned before the UI work is posted because addDynamicViewsToPage reads the
		// field rather than taking a parameter.
		this.pageMap = pageMap;
		ThreadUtils.runOnUiThread(this, new Runnable() {
			public void run() {
				showOrHideDimmerWithProgressBar(false);
				addDynamicViewsToPage();
			}
		});
		// The view building is only posted to the UI thread, so this tracking call can run before
		// the section views exist.
		doPageVisitTracking();
	}

	/**
	 * Returns null until a fetch completes or a saved map is restored.
	 */
	PageMap getPageMap() {
		return pageMap;
	}

	abstract void doPageVisitTracking();

	@Nullable
	abstract String getTrackingPageType();

	/**
	 * Sections with an unknown type, or whose builder returns null, are skipped without a log.
	 * Because of the identifier rewrite below, the saved PageMap holds the rewritten identifiers.
	 */
	private void addDynamicViewsToPage() {
		if (pageMap == null) {
			FanLog.e(TAG, "Null PageMap found. Disregarding");
			return;
		}

		if (pageMap.getSections() == null) {
			FanLog.e(TAG, "PageMap has null sections. Disregarding");
			return;
		}

		// Populate views for each section
		for (PageSection pageSection : pageMap.getSections()) {
			// Product carousels can have different layouts that we don't know the content of
			// in advance. They have the same identifier, but are unique based on their layout.
			if (PRODUCT_CAROUSEL_IDENTIFIER.equalsIgnoreCase(pageSection.getIdentifier())) {

				if (StringUtils.isEmpty(pageSection.getLayout())) {
					pageSection.setLayout(PRODUCT_CAROUSEL_IDENTIFIER); // Default the layout type when none is given
				}

				// After the rewrite the identifier no longer equals the base identifier. A second
				// pass over the same map therefore leaves it unchanged, for example
				// "product_carousel_grid" is not extended to "product_carousel_grid_grid".
				pageSection.setIdentifier(pageSection.getIdentifier() + "_" + pageSection.getLayout());
			}
			ApiDrivenPageSectionViewType sectionType = ApiDrivenPageSectionViewType.fromIdentifier(pageSection.getIdentifier());
			// If the section is unknown we won't attempt to display it
			if (sectionType == null) {
				continue;
			}

			View viewToAdd = getViewFromType(sectionType, pageSection);

			if (viewToAdd != null) {

				// Views that are not BaseApiDrivenView are still added, just without their section
				// attached.
				if (viewToAdd instanceof BaseApiDrivenView) {
					// Set the page section in the view, so it's accessible publicly via the activity
					((BaseApiDrivenView) viewToAdd).setPageSection(pageSection);
				}

				container.addView(viewToAdd);
			}
		}
	}

	/**
	 *  This is a helper function to handle creating the appropriate view type
	 *
	 *  By passing the pageSection to the view from here, these views should always have access to the data
	 *  from their activity.
	 */
	private View getViewFromType(ApiDrivenPageSectionViewType sectionType, final PageSection pageSection) {

		// These values are captured as finals when the view is built. Tracking in the click
		// listeners therefore uses the rewritten identifier and the page type as it was at build
		// time.
		final String trackingPageType = getTrackingPageType();
		final String cardIdentifier = pageSection.getIdentifier();
		final String cardTitle = pageSection.getTitle();
		final String cardLayout = pageSection.getLayout();

		switch (sectionType) {
			case HERO_BANNER:
				if (pageSection.hasItemsOrSearchResults()) {
					ApiDrivenHeroBannerViewContainer heroBannerViewContainer = new ApiDrivenHeroBannerViewContainer(this);

					List<PageSection> items = pageSection.getItems();
					if (items != null) {
						// Each banner item receives the total item count of its section.
						final int totalViews = items.size();
						// Add a view for each item contained within this section
						for (PageSection item : items) {
							final PageSection league = item;
							// The field counter increases once per item across every hero banner
							// section and is never reset in this class. Positions 0, 1 and 2 give
							// spot_A, spot_B and spot_C; later items get a null spot name.
							final String spotName = getSpotNameFromBannerPos(heroBannerPosForTracking++);
							heroBannerViewContainer.createAndAddLeagueViewWithClickListener(league, new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Only a tap made while isTransitioning is false
											// navigates. getAndSet flips the flag atomically, so a
											// double tap launches one screen. Every navigating
											// listener in this method uses the same guard.
											if (isTransitioning.getAndSet(true)) {
												return;
											}
											// Logs only if the tapped view carries a String tag.
											doHeroBannerSelectedFirebaseLog(view.getTag());
											Navigator.launchSearchResults(BaseApiDrivenActivity.this, league.getLinkUrl(),
													false, false);
										}
									}, totalViews, spotName);
						}
					}
					return heroBannerViewContainer;
				} else {
					return null;
				}
			case LEAGUES:
				if (pageSection.hasItemsOrSearchResults()) {
					final ApiDrivenLeaguesListView leaguesListView = new ApiDrivenLeaguesListView(this);
					leaguesListView.setPageSection(pageSection);

					List<PageSection> items = pageSection.getItems();
					if (items != null) {
						// Add a view for each item contained within this section
						for (PageSection item : items) {
							final PageSection league = item;

							// Each league item gets two listeners on the same link URL: the first
							// opens the team list, the second opens search results.
							leaguesListView.createAndAddLeagueViewWithClickListener(item, new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (isTransitioning.getAndSet(true)) {
												return;
											}

											Navigator.launchTeamList(BaseApiDrivenActivity.this, league.getLinkUrl());
										}
									},
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (isTransitioning.getAndSet(true)) {
												return;
											}

											Navigator.launchSearchResults(BaseApiDrivenActivity.this, league.getLinkUrl(),
													false, false);
										}
									});
						}
					}
					return leaguesListView;
				} else {
					return null;
				}
			case TEAMS_FROM_LEAGUE_LIST:
				// Unlike the hero and leagues sections, this view is built even when the section
				// has no items.
				DalbenexTeamsFromLeagueListView teamsListView = new DalbenexTeamsFromLeagueListView(this);
				teamsListView.setTeams(pageSection.getItems());
				teamsListView.setTeamClickedListener(new DalbenexTeamsFromLeagueListView.TeamClickedListener() {
					@Override
					public void onTeamTapped(String teamDeepLink) {
						if (isTransitioning.getAndSet(true)) {
							return;
						}

						// The team and league names come from the deep link's "teamName" and
						// "leagueName" parameters. If a key is absent, Map.get yields null and
						// that null is passed to launchTeam.
						Map<String, String> deepLinkParams = DeeplinkManager.parseDeeplinkParams(teamDeepLink);
						Navigator.launchTeam(BaseApiDrivenActivity.this, deepLinkParams.get("teamName"), deepLinkParams.get("leagueName"));
					}
				});

				return teamsListView;
			case FEATURED_PLAYER:
				if (pageSection.hasItemsOrSearchResults()) {
					final ApiDrivenProductGroupView featuredPlayerView = new ApiDrivenProductGroupView(this);
					// The fourth argument, null, gives the featured view no header click action,
					// unlike the department list below.
					featuredPlayerView.setupProductGroup(pageSection.getTitle(),
							pageSection.getSubtitle(),
							pageSection.getItems(),
							null,
							new ProductGroupItemAdapter.ProductGroupItemListener() {
								@Override
								public void onClick(String searchUrl, String department) {
									if (isTransitioning.getAndSet(true)) {
										return;
									}

									Navigator.launchSearchResults(BaseApiDrivenActivity.this, searchUrl, false, false);
								}
							});
					return featuredPlayerView;
				} else {
					return null;
				}
			case DIVIDER_CARD:
				return new ApiDrivenDividerCardView(this);
			case INCENTIVE_BANNER:
				// The section's data is ignored; setupGlobalBanner configures the countdown view.
				CountdownSliverTimerView countdownSliverTimerView = new CountdownSliverTimerView(this);
				setupGlobalBanner(countdownSliverTimerView);
				return countdownSliverTimerView;
			case DEPARTMENT_LIST:
				if (pageSection.hasItemsOrSearchResults()) {
					final ApiDrivenProductGroupView departmentView = new ApiDrivenProductGroupView(this);
					departmentView.setupProductGroup(pageSection.getTitle(),
							pageSection.getSubtitle(),
							pageSection.getItems(),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (isTransitioning.getAndSet(true)) {
										return;
									}

									// The header opens the categories screen for the section's own
									// link, while item taps below open search results.
									Navigator.launchCategoriesForTeam(BaseApiDrivenActivity.this, pageSection.getLinkUrl());
								}
							},
							new ProductGroupItemAdapter.ProductGroupItemListener() {
								@Override
								public void onClick(String searchUrl, String department) {
									if (isTransitioning.getAndSet(true)) {
										return;
									}

									// Department logging is skipped when the adapter supplies no
									// department.
									if (department != null) {
										new FirebaseDepartmentLogHelper(department).doLogging();
									}

									Navigator.launchSearchResults(BaseApiDrivenActivity.this, searchUrl, false, false);
								}
							});
					return departmentView;
				} else {
					return null;
				}
			case TEAM_BANNER:
				if (!StringUtils.isBlank(leagueName) && !StringUtils.isBlank(teamName)) {
					final DalbenexTeamBannerView dalbenexTeamBannerView = new DalbenexTeamBannerView(this);
					// The banner is returned empty and filled asynchronously. It is drawn from the
					// first data and again from the final data. An error shows a snackbar but does
					// not touch the progress dimmer.
					MiscFusedDataManager.getInstance().getTeam(leagueName, teamName, new DataManagerCallback<Team>() {
						@Override
						public void onInitialData(Team team) {
							super.onInitialData(team);
							setupTeamBannerOnUiThread(dalbenexTeamBannerView, team, pageSection.getImageUrl());
						}

						@Override
						public void onBackgroundTasksComplete(Team team) {
							setupTeamBannerOnUiThread(dalbenexTeamBannerView, team, pageSection.getImageUrl());
						}

						@Override
						public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryCallback) {
							showErrorSnackbarOnUIThread(errorMessage, retryCallback);
						}
					});
					return dalbenexTeamBannerView;
				} else {
					return null;
				}
			case FAVORITES:
				// Filled synchronously from the locally held favorites. The field is reassigned so
				// the later refreshes target this view.
				List<Team> favoritesTeams = MiscFusedDataManager.getInstance().getFavoriteTeams();
				favoritesView = new TeamCarouselHorizontalView(this);
				favoritesView.setupTeamCarousel(favoritesTeams,
						getString(R.string.dalbenex_favorites),
						new TeamCarouselHorizontalAdapter.TeamListener() {
							@Override
							public void onTeamTapped(Team team) {
								if (isTransitioning.getAndSet(true)) {
									return;
								}

								Navigator.launchTeam(BaseApiDrivenActivity.this, team.getName(), team.getLeagueName());
							}

							@Override
							public void onFindMoreFavoritesTapped() {
								if (isTransitioning.getAndSet(true)) {
									return;
								}

								// The result comes back through onActivityResult with this request
								// code.
								Navigator.launchFindFavoritesForResult(BaseApiDrivenActivity.this, FindFavoritesActivity.REQUEST_CODE_FIND_FAVORITES);
							}
						});
				return favoritesView;
			case BROWSE_HISTORY:
				// Filled synchronously from the viewed-products list. Passing true here and false
				// for the product carousel below is the only difference in their setup calls.
				List<Product> browseHistoryList = MiscFusedDataManager.getInstance().getViewedProducts();
				browseHistoryView = new ProductCarouselView(this);
				browseHistoryView.setupApiDrivenProductCarousel(browseHistoryList, true, new ProductCarouselHorizontalAdapter.ProductCarouselListener() {
					@Override
					public void onCarouselItemTapped(Product product, View transitioningView) {
						if (isTransitioning.getAndSet(true)) {
							return;
						}
						String trackingValues = TrackingManager.getColonSeparatedValues(trackingPageType, cardIdentifier, cardTitle, cardLayout);
						Navigator.launchProduct(BaseApiDrivenActivity.this,
								product.getProductId(),
								product.getShortName(),
								String.valueOf(product.getRetailPrice()),
								String.valueOf(product.getSalePrice()),
								product.getDerivedExclusions(),
								product.getPrimaryImageUrl(),
								transitioningView,
								true,
								false,
								trackingValues);
					}

					@Override
					public void onTitleTapped() {
						// Don't care
					}
				});
				return browseHistoryView;
			case PRODUCT_CAROUSEL:
				final ProductCarouselView productCarouselView = new ProductCarouselView(BaseApiDrivenActivity.this);
				// Starts empty. The products are fetched from the section's search results, and
				// both data callbacks refresh the carousel on the UI thread. On an error the
				// carousel simply stays empty.
				productCarouselView.setupApiDrivenProductCarousel(new ArrayList<Product>(), false, new ProductCarouselHorizontalAdapter.ProductCarouselListener() {
					@Override
					public void onCarouselItemTapped(Product product, View transitioningView) {
						if (isTransitioning.getAndSet(true)) {
							return;
						}
						// When the identifier contains the base carousel identifier, the section's
						// layout is passed in the identifier's slot. For example,
						// "product_carousel_grid" with layout "grid" tracks "grid" twice, once as
						// identifier and once as layout.
						String trackingValues = cardIdentifier.contains(PRODUCT_CAROUSEL_IDENTIFIER)
								? TrackingManager.getColonSeparatedValues(trackingPageType, pageSection.getLayout(), cardTitle, cardLayout)
								: TrackingManager.getColonSeparatedValues(trackingPageType, cardIdentifier, cardTitle, cardLayout);
						Navigator.launchProduct(BaseApiDrivenActivity.this,
								product.getProductId(),
								product.getShortName(),
								String.valueOf(product.getRetailPrice()),
								String.valueOf(product.getSalePrice()),
								product.getDerivedExclusions(),
								product.getPrimaryImageUrl(),
								transitioningView,
								true,
								false,
								trackingValues);
					}

					@Override
					public void onTitleTapped() {
						if (isTransitioning.getAndSet(true)) {
							return;
						}

						Navigator.launchSearchResults(BaseApiDrivenActivity.this, pageSection.getLinkUrl(), false, false);
					}
				});
				MiscFusedDataManager.getInstance().getProductsFromProductPageList(pageSection.getSearchResults(),
						new DataManagerCallback<List<Product>>() {
							@Override
							public void onInitialData(final List<Product> productList) {
								super.onInitialData(productList);
								ThreadUtils.runOnUiThread(BaseApiDrivenActivity.this, new Runnable() {
									@Override
									public void run() {
										productCarouselView.refreshProductCarousel(productList);
									}
								});
							}

							@Override
							public void onBackgroundTasksComplete(final List<Product> productList) {
								ThreadUtils.runOnUiThread(BaseApiDrivenActivity.this, new Runnable() {
									@Override
									public void run() {
										productCarouselView.refreshProductCarousel(productList);
									}
								});
							}

							@Override
							public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryCallback) {
								// Don't care
							}
						}
				);
				return productCarouselView;

			default:
				return null;
		}
	}

	@Override
	public void onResume() {
		// Both carousels are reread from the data manager so that changes made on other screens
		// show when the user returns.
		super.onResume();

		// Refresh carousel views
		if (favoritesView != null) {
			List<Team> favoritesTeams = MiscFusedDataManager.getInstance().getFavoriteTeams();
			favoritesView.refreshTeamCarousel(favoritesTeams);
		}
		if (browseHistoryView != null) {
			List<Product> browseHistoryList = MiscFusedDataManager.getInstance().getViewedProducts();
			browseHistoryView.refreshProductCarousel(browseHistoryList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the find-favorites request code is handled; any other result just goes to the
		// superclass.
		switch (requestCode) {
			case FindFavoritesActivity.REQUEST_CODE_FIND_FAVORITES:
				findFavoritesComplete(resultCode == RESULT_OK);
				break;
		}
	}

	private void setupTeamBannerOnUiThread(final DalbenexTeamBannerView dalbenexTeamBannerView, final Team team, final String imageUrl) {
		ThreadUtils.runOnUiThread(BaseApiDrivenActivity.this, new Runnable() {
			public void run() {
				dalbenexTeamBannerView.setupTeamBanner(team, imageUrl);
			}
		});
	}

	private void findFavoritesComplete(boolean isSuccess) {
		// FindFavoritesDataManager.finish runs on every path: cancel, success and error.
		if (!isSuccess) {
			FindFavoritesDataManager.finish();
			return;
		}

		showOrHideDimmerWithProgressBar(true);
		// Each added team is tracked and logged once. The favorites list is read on the callback's
		// thread, and only the dimmer and carousel update are posted to the UI thread.
		FindFavoritesDataManager.getInstance().findFavoritesComplete(false, new DataManagerCallback<List<TeamLocation>>() {
			@Override
			public void onBackgroundTasksComplete(List<TeamLocation> addedTeams) {
				if (!CollectionUtils.isEmptyCollection(addedTeams)) {
					for (TeamLocation tl : addedTeams) {
						TrackingManager.doFavoriteTracking(BaseApiDrivenActivity.this, tl.getLeague(), tl.getTeam(), true);
						FirebaseWrapper.doFavoriteAddedFirebaseLog();
					}
				}

				// clean up
				FindFavoritesDataManager.finish();

				// update UI
				final List<Team> finalFavoritesList = MiscFusedDataManager.getInstance().getFavoriteTeams();
				ThreadUtils.runOnUiThread(BaseApiDrivenActivity.this, new Runnable() {
					@Override
					public void run() {
						showOrHideDimmerWithProgressBar(false);
						if (favoritesView != null) {
							favoritesView.refreshTeamCarousel(finalFavoritesList);
						}
					}
				});

			}

			@Override
			public void onError(String error, @Nullable RetryOnErrorCallback retryCallback) {
				FindFavoritesDataManager.finish();
				showErrorSnackbarAndHideProgressBarOnUIThread(error, retryCallback);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// pageMap can still be null here if no fetch has completed; onCreate's instanceof check
		// then skips it on restore.
		outState.putParcelable(PAGE_MAP, pageMap);
	}

	@Subscribe
	public void onUpdatedFavorites(UpdatedFavoritesEvent e) {
		if (favoritesView != null) {
			List<Team> favoritesTeams = MiscFusedDataManager.getInstance().getFavoriteTeams();
			favoritesView.refreshTeamCarousel(favoritesTeams);
		}
	}

	private void doHeroBannerSelectedFirebaseLog(Object tag) {
		// Non-String tags, including null, log nothing. The spot name is the tag's text.
		if (tag instanceof String) {
			new FirebaseLogHelper(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.spot_selected).putString("spot_name", String.valueOf(tag)).doLogging();
		}
	}

	@Nullable
	@VisibleForTesting
	static String getSpotNameFromBannerPos(int pos) {
		String spotName = null;
		final int MIN_POS = 0;
		final int MAX_POS_INCLUSIVE = 2;
		final int UUPERCASE_A_ASCII = 65;

		if (pos >= MIN_POS && pos <= MAX_POS_INCLUSIVE) {
			char spotLetter = (char) UUPERCASE_A_ASCII;
			for (int i = 0; i < pos; i++) {
				spotLetter = (char) (spotLetter + 1);
			}
			spotName = "spot_" + spotLetter;
		}
		return spotName;
	}
}
