/*
 * Shows a paged, sortable and filterable grid or list of products for a search described by a URL
 * string. onCreate parses that URL into SearchParameters, builds the collapsible header (sort
 * spinner, grid/list toggle, filter button) and the right filter drawer, then calls
 * searchAndUpdateUI. searchAndUpdateUI asks SearchParameters for products and guided navigation
 * through two callbacks. Product results flow into setupProducts, which creates the adapter,
 * appends a page or replaces the data, while navigation results fill the drawer and trigger
 * arrival tracking. Sorting, filtering and infinite scrolling all replace the shared search field
 * and call searchAndUpdateUI again, and isLoadingMore tells setupProducts whether to append or
 * replace.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.FiltersAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.ProductAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.ProductSortSpinnerAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.RemovableFiltersAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.SearchParameters;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SortOrders;
import com.dalbenex.android_dalbenex_sdk3.listeners.InfiniteRecyclerViewScrollListener;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.FusedCartManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.GuidedNavigation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.RemovableFilter;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds search, products, currentSortOrder, currentSpanCount and isLoadingMore as the state that
 * every callback reads and rewrites; the view fields are set in onCreate or its helpers before the
 * first search runs.
 */
public class ProductListActivity extends BaseDalbenexActivity
{
    private static final String TAG = "ProductListActivity";

    /**
     * Bundle keys for the sort spinner position and grid column count, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private final static String SORT_ORDER = "sort_order";
    private final static String SPAN_COUNT = "span_count";
    /**
     * Column counts handed to the GridLayoutManager: 1 gives a single-column list and 2 a grid.
     * toggleProductDisplay recognises only these two values, and getImageSize treats anything but
     * 2 as list.
     */
    private static final int SPAN_COUNT_FOR_LIST = 1;
    private static final int SPAN_COUNT_FOR_GRID = 2;
    /**
     * Filter count at or below which toggleFilterCount hides the count badge and moves the filter
     * button to the parent end.
     */
    private static final int NO_FILTER = 0;
    /**
     * Handed to the scroll listener through setVisibleThreshold; MAX_PRELOAD_IMAGES goes to
     * setMaxPreloadImages.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int MAX_PRELOAD_IMAGES = 5;
    /**
     * Added to the last visible position in onStart so the free-ship update also reaches rows just
     * past the screen edge; e.g. last visible 7 gives an update range ending at 9.
     */
    private static final int RECYCLER_VIEW_DEFAULT_CACHE_SIZE = 2;
    /**
     * Spinner index 0; a sort order equal to this skips the sort-string lookup both on create and
     * after a filter change.
     */
    private static final int DEFAULT_SORT_ORDER = 0;
    /**
     * Used by doActivityArrivalTracking to turn comma-joined filter text into '>'-joined text;
     * setUpFilterDrawer and addBrowseParamsToEvent also use '>'.
     */
    private static final char COMMA_CHARACTER = ',';
    private static final char LARGER_THAN_CHARACTER = '>';

    /**
     * Source-only set of int constants for the tracking page kind; getTrackingPageType picks one,
     * and both the arrival-tracking switch and getTrackingPageTypeString branch on it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrackingPageType
    {
        int BROWSE = 1;
        int HIDDEN = 2;
        int SRP = 3;
        int DLP = 4;
        int SDLP = 5;
    }
    /**
     * Raw URL that search was parsed from; saved across recreation and replaced by onFilter with
     * the tapped filter URL.
     */
    private String currentSearchUrl;

    private AppCompatSpinner productSortSpinner;
    private TextView productCount;
    private ImageView listLayout;
    private ImageView gridLayout;
    private RecyclerView filters;
    private RecyclerView removableFilters;
    private TextView filterDrawerButton;
    private TextView filterCount;
    private TextView filterDrawableTitle;
    private View filterDimmerView;
    private ImageView noSearchResultsIcon;
    private TextView noSearchResultsText;
    private RecyclerView productRecycler;
    private GridLayoutManager productLayoutManager;
    /**
     * Drives paging, image preloading and the floating button; resetState is called when a sort or
     * filter replaces the results.
     */
    private InfiniteRecyclerViewScrollListener scrollListener;
    private RemovableFiltersAdapter removableFiltersAdapter;
    private FiltersAdapter filtersAdapter;
    private ProductAdapter productAdapter;
    /**
     * Current query. The results of setPageOffset and setSortOrder are assigned back here, so each
     * change must update this field before searchAndUpdateUI reads it.
     */
    private SearchParameters search;
    /**
     * Raw products on screen, kept beside the adapter's (product, message) pairs so onStart can
     * rebuild the free-ship messages.
     */
    private List<Product> products = new ArrayList<>();
    private int currentSortOrder = DEFAULT_SORT_ORDER;
    private int currentSpanCount = SPAN_COUNT_FOR_GRID;
    /**
     * Set by onLoadMore before a page fetch and cleared by sorting, filtering and a completed
     * append, so setupProducts appends only the results of a scroll-driven load.
     */
    private boolean isLoadingMore = false;
    /**
     * Read from the launching intent even on recreation; it marks results as SRP for tracking when
     * no explicit hidden, dlp or sdlp page type applies.
     */
    private boolean trackingIsFromSearch = false;

    /**
     * Adds the layouts before any findViewById, restores or reads the search URL, and wires the
     * views before the first search. The order matters: onCreateCollapsibleBar calls
     * toggleProductDisplay, which touches gridLayout and listLayout, and searchAndUpdateUI may
     * call setupProducts at once, which needs productRecycler and the count views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //add our activity layout
        addActivityLayout(R.layout.dalbenex_product_list_screen_layout);

        //add our collapsible bar
        addCollapsibleBar(R.layout.dalbenex_layout_product_list_header);

        //add our filter drawer layout
        addRightDrawer(R.layout.dalbenex_layout_filter_drawer);

        // Default title, replaced below when the search carries a non-blank search string.
        getToolbar().setTitle(getString(R.string.dalbenex_product_list_activity));

        //get our passed in data about what search(es) we're showing
        if (savedInstanceState == null)
        {
            // On a fresh launch only the URL comes from the intent; sort order and span count keep
            // their defaults of 0 and 2.
            currentSearchUrl = getIntent().getStringExtra("SEARCH_QUERY_URL");
        }
        else
        {
            // On recreation the saved sort position and span count are restored;
            // onCreateCollapsibleBar then applies them to search, the spinner and the layout
            // icons.
            currentSearchUrl = savedInstanceState.getString("SEARCH_QUERY_URL");
            currentSortOrder = savedInstanceState.getInt(SORT_ORDER);
            currentSpanCount = savedInstanceState.getInt(SPAN_COUNT);
        }

        //tracking
        trackingIsFromSearch = getIntent().getBooleanExtra("FROM_SEARCH", false);

        //parse the search URl into search parameters
        search = SearchParameters.parseTargetUrl(currentSearchUrl);

        //setup the collapsible bar and all its controls
        onCreateCollapsibleBar();

        //setup the filter drawer and all the views
        onCreateFilterDrawer();

        //get the queries name we're searching for (if it's a query search) so we can display to user
        final String currentSearchQuery = search.getSearchString();
        // A non-blank search string becomes the toolbar title, and a toolbar search tap then
        // launches search with that same text.
        if (!StringUtils.isBlank(currentSearchQuery))
        {
            getToolbar().setTitle(currentSearchQuery);
            getToolbar().setupSearchOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // isTransitioning is set here, and a tap launches only while it was false, so
                    // rapid double taps do not start two search screens.
                    if (!isTransitioning.getAndSet(true))
                    {
                        Navigator.launchSearch(ProductListActivity.this, currentSearchQuery);
                    }
                }
            });

        }

        //get references/setup our controls which we always show
        noSearchResultsIcon = findViewById(R.id.no_search_results_icon);
        noSearchResultsText = findViewById(R.id.no_search_results_text);
        productCount = findViewById(R.id.product_count);

        //get a reference to the recycler view that contains our products
        productRecycler = findViewById(R.id.product_recycler);

        //set a layout manager up
        productLayoutManager = new GridLayoutManager(this, currentSpanCount);
        // The grid manager is created with the restored span count so a recreated screen keeps its
        // list or grid shape; toggleProductDisplay ran earlier while this manager was still null.
        productRecycler.setLayoutManager(productLayoutManager);
        //scroll listener with callbacks we need like preloading and infinite scrolling
        scrollListener = new InfiniteRecyclerViewScrollListener(productLayoutManager)
        {
            // Page numbers beyond search.getPageCount() are ignored. Otherwise the offset moves to
            // that page, and isLoadingMore makes setupProducts append rather than replace. E.g.
            // with 3 pages, pageNumber 4 returns without fetching.
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount, RecyclerView view)
            {
                //if we've loaded all the pages of data
                if (pageNumber > search.getPageCount())
                {
                    return;
                }

                //set that we want to load the next page of data and call the search and update our UI
                search = search.setPageOffset(pageNumber);

                isLoadingMore = true;

                searchAndUpdateUI();
            }

            // Near the top the floating button is hidden; once the first item scrolls away, the
            // product count label is hidden and the button appears, scrolling back to the top when
            // tapped.
            @Override
            public void onFirstItemVisibilityChanged(boolean firstItemVisible)
            {
                if (firstItemVisible)
                {
                    hideFloatingActionButton();
                }
                else
                {
                    hideProductCount();
                    setupFloatingActionButton(getFabOnClickListener());
                }
            }

            @Override
            public void onPreloadImage(int index)
            {
                //image widths and height should always be the same, and height can be derived from width so only using width here
                if (productAdapter != null
                        && productAdapter.getDataset() != null
                        && productAdapter.getDataset().get(index) != null
                        && productAdapter.getDataset().get(index).first != null)
                {
                    // Only the width is computed because the same value is passed as both width
                    // and height to the sized image URL; fetch() warms Picasso's cache without
                    // binding the image to a view.
                    final String imageURL = productAdapter.getDataset().get(index).first.getPrimaryImageUrl();
                    final int imageWidth = getImageSize();

                    //silently fetch the image so it's in the cache for the user
                    Picasso.get().load(ImageUtils.getImageUrlWithHeightAndWidth(imageURL, imageWidth, imageWidth)).fetch();
                }
            }
        };

        // Show the FAB if the list isn't scrolled to the top
        if (productLayoutManager.findFirstVisibleItemPosition() > 0)
        {
            // Reached only when the first visible position is above 0; with no items the manager
            // reports a negative position and the button stays hidden.
            setupFloatingActionButton(getFabOnClickListener());
        }

        //set variables
        scrollListener.setPreloadImages(true);
        // Preloading of up to 5 images and a load-more threshold of 5 are set before the listener
        // is attached.
        scrollListener.setMaxPreloadImages(MAX_PRELOAD_IMAGES);
        scrollListener.setVisibleThreshold(VISIBLE_THRESHOLD);

        //set scroll listener
        productRecycler.addOnScrollListener(scrollListener);

        //show dimmer with progress bar since we're just starting the activity
        showOrHideDimmerWithProgressBar(true);

        // The first load runs with the full-screen dimmer shown; the product callback, the error
        // callback and the immediate-result path each hide it again.
        searchAndUpdateUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The URL is saved rather than the parsed search, and onCreate re-parses it. Filters
        // survive recreation, the sort is reapplied from SORT_ORDER, and a page offset reached by
        // scrolling is not part of the saved URL.
        outState.putString("SEARCH_QUERY_URL", currentSearchUrl);
        outState.putInt(SORT_ORDER, currentSortOrder);
        outState.putInt(SPAN_COUNT, currentSpanCount);
    }

    /**
     * Skipped while products is still empty, as on the first start, and when
     * MiscFusedDataManager.doesFreeShipIncludeCartTotal() is false, because the cart total changes
     * nothing then.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        //the cart total may have changed, so refresh the free shipping message for the visible products
        if (!CollectionUtils.isEmptyCollection(products) && MiscFusedDataManager.doesFreeShipIncludeCartTotal())
        {
            // Messages are recomputed for every stored product, but only the visible range plus
            // RECYCLER_VIEW_DEFAULT_CACHE_SIZE is pushed to the adapter; e.g. with rows 4 to 9
            // visible, positions 4 through 11 are updated.
            List<Pair<Product, String>> productsWithFreeShip = setupProductsWithFreeShipMessage(products);
            if (productAdapter != null && productLayoutManager != null)
            {
                final int firstVisibleProductPosition = productLayoutManager.findFirstVisibleItemPosition();
                final int lastVisibleProductPosition = productLayoutManager.findLastVisibleItemPosition() + RECYCLER_VIEW_DEFAULT_CACHE_SIZE;
                productAdapter.updateFreeShipMessageForProducts(productsWithFreeShip, firstVisibleProductPosition, lastVisibleProductPosition);
            }
        }
    }

    /**
     * Builds the shared floating-button action: jump to position 0, halt any fling so the list
     * does not keep moving, and expand the header bar.
     */
    private View.OnClickListener getFabOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (productLayoutManager != null)
                {
                    productLayoutManager.scrollToPosition(0);
                    productRecycler.stopScroll();
                    expandCollapsibleBar();
                }
            }
        };
    }

    /**
     * Grid cells use the thumbnail width and the list layout uses half the screen width; the
     * result feeds both the adapter and image preloading.
     */
    private int getImageSize()
    {
        return currentSpanCount == SPAN_COUNT_FOR_GRID ?
                ImageUtils.getImageWidthForThumbnailInPixels(this) :
                ImageUtils.getHalfWidthOfScreenInPixels(this);
    }

    /**
     * Finds the header controls and wires their listeners. It must run before the first search,
     * because toggleNoSearchResults and toggleFilterCount use filterDrawerButton and filterCount.
     */
    private void onCreateCollapsibleBar()
    {
        filterDrawerButton = findViewById(R.id.filter_button);
        filterCount = findViewById(R.id.filter_count);
        productSortSpinner = findViewById(R.id.product_sort_spinner);
        gridLayout = findViewById(R.id.grid_icon);
        listLayout = findViewById(R.id.list_icon);

        filterDrawerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openRightDrawer();
            }
        });

        // The count badge sits beside the filter button, so tapping it opens the same drawer.
        filterCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openRightDrawer();
            }
        });

        // Spinner entries come from the sort orders MiscFusedDataManager holds;
        // updateSortOrderForSearchParameter casts each entry to String, so the adapter's getItem
        // must return the sort string.
        final SortOrders sortOrders = MiscFusedDataManager.getInstance().getSortOrders();
        productSortSpinner.setAdapter(new ProductSortSpinnerAdapter(sortOrders.getSortOrders()));

        //If we're not coming back to an existing screen, set the default sort order. Otherwise, set the right index.
        if (currentSortOrder == DEFAULT_SORT_ORDER || !updateSortOrderForSearchParameter(currentSortOrder))
        {
            // A restored non-default order has already been written into search by the check
            // above. If the lookup fails or the string is already current, the spinner falls back
            // to position 0 without animation.
            productSortSpinner.setSelection(DEFAULT_SORT_ORDER, false);
        }
        else
        {
            productSortSpinner.setSelection(currentSortOrder);
        }

        // Any callback for the position already in currentSortOrder is ignored, so only a real
        // change of position can trigger a refetch.
        productSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                //If it is a different sort order we want to update.
                if(currentSortOrder != position)
                {
                    currentSortOrder = position;

                    //Call search and update UI if the string is valid.
                    if (updateSortOrderForSearchParameter(currentSortOrder))
                    {
                        // A new sort starts a fresh result set, so isLoadingMore is cleared to
                        // make setupProducts replace the list and reset paging.
                        isLoadingMore = false;
                        searchAndUpdateUI();
                        doSortTracking();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Applies the restored span to the icons; productLayoutManager and productAdapter are
        // still null here, so only the icon selection changes.
        toggleProductDisplay(currentSpanCount);

        gridLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                currentSpanCount = SPAN_COUNT_FOR_GRID;
                toggleProductDisplay(currentSpanCount);
            }
        });

        listLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                currentSpanCount = SPAN_COUNT_FOR_LIST;
                toggleProductDisplay(currentSpanCount);
            }
        });
    }

    /**
     * Only binds the drawer's views and gives both lists vertical linear managers; their adapters
     * are created later in setUpFilterDrawer, once guided navigation arrives.
     */
    private void onCreateFilterDrawer()
    {
        filterDrawableTitle = findViewById(R.id.filter_title);
        removableFilters = findViewById(R.id.removable_filter);
        filterDimmerView = findViewById(R.id.filter_dimmer_view);
        removableFilters.setLayoutManager(new LinearLayoutManager(this));
        filters = findViewById(R.id.filters);
        filters.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Toggles only filterDimmerView; onFilter shows it and both guided-navigation callbacks hide
     * it.
     */
    private void showOrHideFilterDimmerWithProgressBar(boolean show)
    {
        ViewUtils.showOrHideViews(show, filterDimmerView);
    }

    /**
     * Looks up the sort string at index in the spinner adapter and writes it into search,
     * returning true only when it differs from search's current sort. False means no fetch is
     * needed; e.g. if index 2 maps to the sort already in search, nothing changes and false is
     * returned.
     */
    private boolean updateSortOrderForSearchParameter(int index)
    {
        // Check conditions to make sure sort order is changed correctly.
        if (productSortSpinner != null && productSortSpinner.getAdapter() != null)
        {
            final String sortString = (String) productSortSpinner.getAdapter().getItem(index);
            if (search != null && sortString != null && !sortString.equals(search.getSortOrder()))
            {
                search = search.setSortOrder(sortString);
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the span, applies it to the grid manager and image width when they exist, and marks
     * the matching icon selected; an unsupported span only logs and leaves both icons as they
     * were.
     */
    private void toggleProductDisplay(int spanCount)
    {
        currentSpanCount = spanCount;

        if (productLayoutManager != null)
        {
            productLayoutManager.setSpanCount(currentSpanCount);
        }

        if (productAdapter != null)
        {
            productAdapter.updateImageWidth(getImageSize());
        }

        switch (spanCount)
        {
            case SPAN_COUNT_FOR_LIST:
                listLayout.setSelected(true);
                gridLayout.setSelected(false);
                break;
            case SPAN_COUNT_FOR_GRID:
                listLayout.setSelected(false);
                gridLayout.setSelected(true);
                break;
            default:
                FanLog.e(TAG, "Attempted to toggleProductDisplay with un-supported span count - span count should be SPAN_COUNT_FOR_LIST or SPAN_COUNT_FOR_GRID");
        }

    }

    /**
     * Must run after setupProducts has set productAdapter. An empty dataset shows the no-results
     * views, disables the filter button and hides the count badge; a non-empty one leaves the
     * badge visible.
     */
    private void toggleNoSearchResults()
    {
        boolean noSearchResults = CollectionUtils.isEmptyCollection(productAdapter.getDataset());

        //set visibility of no search UI
        ViewUtils.showOrHideViews(noSearchResults, noSearchResultsIcon, noSearchResultsText);

        // setRightDrawerLockMode gets true exactly when the list is empty.
        setRightDrawerLockMode(noSearchResults);

        filterDrawerButton.setEnabled(!noSearchResults);

        // Resets the button to the no-filter layout first; the next line then decides filterCount
        // visibility from the results alone, and setUpFilterDrawer sets the real count when
        // navigation arrives.
        toggleFilterCount(NO_FILTER);

        // show the filterCount view only when there are results
        ViewUtils.showOrHideViews(!noSearchResults, filterCount);

        //set the 'no results' message depending on if we have a search string or not
        if (noSearchResults)
        {
            // With a missing or blank search string, the generic no-products text is shown instead
            // of one quoting the query.
            if (search != null && !StringUtils.isBlank(search.getSearchString()))
            {
                noSearchResultsText.setText(getString(R.string.dalbenex_no_search_results, search.getSearchString()));
            }
            else
            {
                noSearchResultsText.setText(getString(R.string.dalbenex_no_products));
            }
        }
    }

    /**
     * Moves the filter button between two RelativeLayout positions: with filters it sits at the
     * start of the count badge, which shows the number, and with none it aligns to the parent end.
     * Each branch removes the other rule so both are never set. E.g. 3 filters give START_OF
     * filter_count and the badge text "3".
     */
    private void toggleFilterCount(int filters)
    {
        final boolean filtersVisible = filters > NO_FILTER;
        RelativeLayout.LayoutParams filterDrawerLayoutParams = (RelativeLayout.LayoutParams) filterDrawerButton.getLayoutParams();

        if (filtersVisible)
        {
            filterDrawerLayoutParams.addRule(RelativeLayout.START_OF, R.id.filter_count);
            filterDrawerLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

            filterCount.setBackground(getDrawable(R.drawable.dalbenex_ic_filter_count));

            filterCount.setText(Integer.toString(filters));
        }
        else
        {
            filterDrawerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            filterDrawerLayoutParams.removeRule(RelativeLayout.START_OF);
        }

        // The layout params are changed in place, so setting them back is what makes the button
        // take the new position.
        filterDrawerButton.setLayoutParams(filterDrawerLayoutParams);
        ViewUtils.showOrHideViews(filtersVisible, filterCount);
    }

    /**
     * Search for product or get them locally from the SDK if they exist and update the UI
     */
    private void searchAndUpdateUI()
    {
        // A non-null return is shown straight away below. Fetched products arrive later through
        // the first callback and guided navigation through the second, and each posts its view
        // work to the main thread.
        List<Product> productList = search.getProducts(
        new DataManagerCallback<List<Product>>()
        {
            @Override
            public void onInitialData(List<Product> data)
            {
                // Initial data goes only to the base callback; products are shown from the
                // background-complete callback or from the return value.
                super.onInitialData(data);
            }

            @Override
            public void onBackgroundTasksComplete(final List<Product> data)
            {
                // View changes are posted with ThreadUtils.runOnUiThread because this callback is
                // not assumed to run on the main thread.
                ThreadUtils.runOnUiThread(ProductListActivity.this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showOrHideDimmerWithProgressBar(false);
                        setupProducts(data);
                    }
                });
            }

            @Override
            public void onError(final String errorTitle, final RetryOnErrorCallback retryOnErrorCallback)
            {
                ThreadUtils.runOnUiThread(ProductListActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // On failure the drawer is closed and the snackbar carries the retry
                        // callback, so retrying is left to the user.
                        closeRightDrawer();
                        showOrHideDimmerWithProgressBar(false);
                        showErrorSnackbar(errorTitle, retryOnErrorCallback);
                    }
                });
            }
        },
        new DataManagerCallback<GuidedNavigation>()
        {
            @Override
            public void onBackgroundTasksComplete(final GuidedNavigation data)
            {
                ThreadUtils.runOnUiThread(ProductListActivity.this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setUpFilterDrawer(data);
                        showOrHideFilterDimmerWithProgressBar(false);
                    }
                });

                // Tracking runs on the callback's own thread after the drawer update is posted,
                // and it reads search rather than the navigation data passed in.
                doActivityArrivalTracking();
                doFirebaseActivityArrivalTracking();
            }

            @Override
            public void onError(String error, RetryOnErrorCallback onError)
            {
                ThreadUtils.runOnUiThread(ProductListActivity.this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A navigation failure only clears the drawer dimmer and logs; the product
                        // list is left as it is.
                        showOrHideFilterDimmerWithProgressBar(false);
                    }
                });

                //log the error from the filter callback
                FanLog.e(TAG, error);
            }
        });

        // A non-null immediate result hides the dimmer and is shown without waiting for the
        // callback.
        if (productList != null)
        {
            showOrHideDimmerWithProgressBar(false);
            setupProducts(productList);
        }
    }

    /**
     * Setup our product recycler view with our list of products
     *
     * @param productList The fetched list of products to display
     */
    private void setupProducts(final List<Product> productList)
    {
        // Null lists are ignored, so a callback with no data leaves the current screen as it is.
        if(productList == null)
        {
            return;
        }

        // Each product is paired with its free-ship message before it reaches the adapter.
        List<Pair<Product, String>> productsWithShippingMessage = setupProductsWithFreeShipMessage(productList);

        //make sure recycler view is visible
        productRecycler.setVisibility(View.VISIBLE);

        //if we haven't setup the adapter yet then this is a new load
        if (productAdapter == null)
        {
            // First load: the adapter is created with the pairs, the current image size and
            // whether the search names a team, and the product count is shown.
            products = productList;

            productAdapter = new ProductAdapter(productsWithShippingMessage, getImageSize(), !StringUtils.isBlank(search.getTeamName()), new ProductAdapter.ProductSelectedListener()
            {
                @Override
                public void onProductSelected(Product product, View sharedElement)
                {
                    // A tracking failure leaves analyticsSCParams null and does not block the
                    // launch; isTransitioning stops a second launch from quick taps.
                    if (!isTransitioning.getAndSet(true))
                    {
                        String analyticsSCParams = null;
                        try
                        {
                            analyticsSCParams = TrackingManager.getColonSeparatedValues(getTrackingPageTypeString());
                        }
                        catch (Exception e)
                        {
                            FanLog.v(TAG, "Error preparing analytics", e);
                        }

                        Navigator.launchProduct(
                                ProductListActivity.this,
                                product.getProductId(),
                                product.getShortName(),
                                product.getRetailPrice().toString(),
                                product.getSalePrice().toString(),
                                product.getDerivedExclusions(),
                                product.getPrimaryImageUrl(),
                                sharedElement,
                                true,
                                false,
                                analyticsSCParams);
                    }
                }
            });
            productRecycler.setAdapter(productAdapter);

            setUpProductCount();
        }
        //if we're loading more data
        else if (isLoadingMore)
        {
            // Page append: new products go on the end of both the raw list and the adapter, and
            // the flag is cleared so the next non-scroll result replaces the list.
            products.addAll(productList);
            productAdapter.addAll(productsWithShippingMessage);
            isLoadingMore = false;
        }
        //if we have an existing product adapter then we need to clear out the data
        else
        {
            // Replacement after a sort or filter: the scroll listener's paging state is reset so
            // page numbers start again for the new query.
            products = productList;

            scrollListener.resetState();
            productAdapter.clearAndAddAll(productsWithShippingMessage, !StringUtils.isBlank(search.getTeamName()));

            setUpProductCount();
        }

        // Runs after all three branches so the empty-state views follow the latest dataset.
        toggleNoSearchResults();
    }

    /**
     * Shows the count only for 1 to 9,999 products; e.g. 0 or 10,000 leaves the label's visibility
     * and text unchanged, since this method never hides it.
     */
    private void setUpProductCount()
    {
        int productCountAboveLimitForDisplay = 10000;
        int productCountBelowLimitForDisplay = 0;

        // If the product count is larger than productCountAboveLimitForDisplay, don't show productCount field.
        int count = search.getTrackingProductCount();

        if (count > productCountBelowLimitForDisplay && count < productCountAboveLimitForDisplay)
        {
            productCount.setText(String.format(getResources().getString(R.string.dalbenex_product_count), count));
            productCount.setVisibility(View.VISIBLE);
        }
    }

    private void hideProductCount()
    {
        productCount.setVisibility(View.GONE);

    }

    /**
     * Reads the cart total once and pairs each product with the message for that total, keeping
     * input order; an empty list gives an empty result.
     */
    private List<Pair<Product,String>> setupProductsWithFreeShipMessage(List<Product> products)
    {
        List<Pair<Product, String>> listOfProductsWithShipMessage = new ArrayList<>();

        BigDecimal cartTotal = FusedCartManager.getInstance().getCartTotal();

        for (Product product : products)
        {
            String message = MiscFusedDataManager.getFreeShipMessageSRP(product, cartTotal);

            listOfProductsWithShipMessage.add(new Pair<>(product, message));
        }

        return listOfProductsWithShipMessage;
    }

    /**
     * Returns early when the search, the filter list or the navigation data is missing. Otherwise
     * it updates the filter badge, builds the drawer title from league and team, and creates or
     * refills the two drawer adapters.
     */
    private void setUpFilterDrawer(final GuidedNavigation guidedNavigation)
    {
        if (search == null || filters == null || guidedNavigation == null)
        {
            return;
        }

        int numberOfFilters = CollectionUtils.isEmptyCollection(guidedNavigation.getRemovableFilters()) ? NO_FILTER : guidedNavigation.getRemovableFilters().size();
        toggleFilterCount(numberOfFilters);

        StringBuilder title = new StringBuilder();
        final boolean shouldShowLeague = !StringUtils.isBlank(search.getLeagueName());
        final boolean shouldShowTeam = !StringUtils.isBlank(search.getTeamName());

        if (shouldShowLeague)
        {
            title.append(search.getLeagueName());
        }

        // League and team are joined with " > ", e.g. league L and team T give "L > T". With only
        // one present it stands alone, and with neither the default drawer title is used.
        if (shouldShowLeague && shouldShowTeam)
        {
            title.append(" " + LARGER_THAN_CHARACTER + " ");
        }

        if (shouldShowTeam)
        {
            title.append(search.getTeamName());
        }

        final String titleString = title.toString();

        if (!StringUtils.isBlank(titleString))
        {
            filterDrawableTitle.setText(titleString);
        }
        else
        {
            filterDrawableTitle.setText(getString(R.string.dalbenex_filter_drawer_title));
        }

        // Adapters are created once and refilled on later searches, so the same adapter instances
        // stay on both lists.
        if (removableFiltersAdapter == null)
        {
            RemovableFiltersAdapter.RemoveFilterCallback removableFiltersCallback = new RemovableFiltersAdapter.RemoveFilterCallback()
            {
                @Override
                public void onRemove(String removableFilter)
                {
                    // Removing a filter and tapping a filter link both hand a URL to onFilter,
                    // which runs a new search from it.
                    onFilter(removableFilter);
                }
            };

            removableFiltersAdapter = new RemovableFiltersAdapter(guidedNavigation.getRemovableFilters(), removableFiltersCallback);

            removableFilters.setAdapter(removableFiltersAdapter);
        }
        else
        {
            removableFiltersAdapter.clearAndAddAll(guidedNavigation.getRemovableFilters());
        }

        if (filtersAdapter == null)
        {
            FiltersAdapter.FiltersCallback filterCallback = new FiltersAdapter.FiltersCallback()
            {
                @Override
                public void onLinkTapped(String filter)
                {
                    onFilter(filter);
                }
            };

            filtersAdapter = new FiltersAdapter(guidedNavigation.getSections(), filterCallback);

            filters.setAdapter(filtersAdapter);
        }
        else
        {
            filtersAdapter.clearAndAddAll(guidedNavigation.getSections());
        }
    }

    /**
     * Handle user changing the filter
     *
     * @param filterUrl The url to use as the new filter for a search
     */
    void onFilter(String filterUrl)
    {
        // The whole search is rebuilt from the filter URL, so the sort chosen in the spinner is
        // reapplied afterwards unless it is the default.
        currentSearchUrl = filterUrl;
        search = SearchParameters.parseTargetUrl(currentSearchUrl);

        if (currentSortOrder != DEFAULT_SORT_ORDER)
        {
            updateSortOrderForSearchParameter(currentSortOrder);
        }

        // The drawer dimmer stays until a guided-navigation callback hides it, and isLoadingMore
        // is cleared so the new results replace the list.
        showOrHideFilterDimmerWithProgressBar(true);
        isLoadingMore = false;
        searchAndUpdateUI();
        doFilterTracking();
    }

    // Sort tracking
    void doSortTracking()
    {
        // Sort and filter tracking build the same link event with a fixed name; any exception
        // while building or sending it is logged at verbose level and swallowed.
        try
        {
            String pageNameString = "Sort";
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPe("lnk_o");
            event.setPev2(pageNameString);
            event.setClickInteraction(pageNameString);
            event.setAction(pageNameString);
            event.setPageName(pageNameString);
            TrackingManager.track(event);
        }
        catch (Exception e)
        {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    private void doFilterTracking()
    {
        try
        {
            // Same event shape as doSortTracking, with the name "Filter".
            String pageNameString = "Filter";
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName(pageNameString);
            event.setPe("lnk_o");
            event.setPev2(pageNameString);
            event.setClickInteraction(pageNameString);
            event.setAction(pageNameString);

            TrackingManager.track(event);

        }
        catch (Exception e)
        {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Builds one arrival event from the removable filters held by search. Display values and keys
     * are each joined with commas in iteration order, then copied with '>' in place of the commas.
     * E.g. values A,B,C give lowestLevelCategory A, departmentName C and the stacked text A>B>C.
     * The page type then picks which helper fills the event.
     */
    private void doActivityArrivalTracking()
    {
        try
        {
            OmnitureEvent event = new OmnitureEvent(this);

            String currentPageUrl = search.getQuery();

            GuidedNavigation guidedNav = search.getGuidedNavigationFromHere();
            // Nothing is tracked when search has no guided navigation.
            if (guidedNav != null)
            {
                String lowestLevelCategory = null;
                String lowestLevelFilter = null;
                String filterCategoryStacked;
                String filterCategoryStackedWithDelimiter;
                String[] rawFilterCategory;
                String filterSelectionStacked;
                String filterSelectionStackedWithDelimiter;
                String[] rawFilterSelection;
                String departmentName = null;
                StringBuilder stringBuilderCategories = new StringBuilder();
                StringBuilder stringBuilderFilters = new StringBuilder();

                for (Iterator<RemovableFilter> it = guidedNav.getRemovableFilters().iterator(); it.hasNext();)
                {
                    RemovableFilter removableFilter = it.next();

                    String categoryString = removableFilter.getDisplayValue();
                    String filterString = removableFilter.getDisplayKey();

                    stringBuilderCategories.append(categoryString);
                    stringBuilderFilters.append(filterString);

                    // Commas go only between entries, so there is no trailing separator.
                    if (it.hasNext())
                    {
                        stringBuilderCategories.append(",");
                        stringBuilderFilters.append(",");
                    }
                }

                filterCategoryStacked = stringBuilderCategories.toString();
                filterCategoryStackedWithDelimiter = filterCategoryStacked.replace(COMMA_CHARACTER, LARGER_THAN_CHARACTER);
                // Splitting an empty string yields one empty entry, so with no filters
                // lowestLevelCategory becomes "" and departmentName stays null.
                rawFilterCategory = filterCategoryStacked.split(",");

                if (rawFilterCategory.length > 0)
                {
                    lowestLevelCategory = rawFilterCategory[0];

                    if (rawFilterCategory.length > 1)
                    {
                        departmentName = rawFilterCategory[rawFilterCategory.length - 1];
                    }
                }

                filterSelectionStacked = stringBuilderFilters.toString();
                filterSelectionStackedWithDelimiter = filterSelectionStacked.replace(COMMA_CHARACTER, LARGER_THAN_CHARACTER);
                // The lowest filter is the last key; e.g. keys X,Y give Y, and an empty key list
                // gives "".
                rawFilterSelection = filterSelectionStacked.split(",");

                if (rawFilterSelection.length > 0)
                {
                    lowestLevelFilter = rawFilterSelection[rawFilterSelection.length - 1];
                }

                String leagueName = search.getLeagueName();
                String teamName = search.getTeamName();
                String pageType = this.search.getTrackingPageType();

                // BROWSE and any other value share the browse branch.
                switch (getTrackingPageType())
                {
                    case TrackingPageType.HIDDEN:
                        addHiddenGroupParamsToEvent(event, currentPageUrl, filterCategoryStacked, filterSelectionStacked, pageType, leagueName, teamName);

                        break;
                    case TrackingPageType.SRP:
                        addSearchResultParamsToEvent(
                                event,
                                currentPageUrl,
                                filterCategoryStacked,
                                filterCategoryStackedWithDelimiter,
                                filterSelectionStacked,
                                filterSelectionStackedWithDelimiter);

                        break;
                    case TrackingPageType.DLP:
                        addDlpParamsToEvent(event, currentPageUrl, lowestLevelCategory, pageType, leagueName, teamName);

                        break;
                    case TrackingPageType.SDLP:
                        // departmentName is passed twice, filling both the third and the sixth
                        // parameter of addSDlpParamsToEvent.
                        addSDlpParamsToEvent(
                                event,
                                currentPageUrl,
                                departmentName,
                                lowestLevelFilter,
                                lowestLevelCategory,
                                departmentName,
                                pageType,
                                leagueName,
                                teamName);

                        break;
                    case TrackingPageType.BROWSE:
                    default:
                        addBrowseParamsToEvent(
                                event,
                                currentPageUrl,
                                departmentName,
                                filterCategoryStackedWithDelimiter,
                                lowestLevelFilter,
                                filterSelectionStackedWithDelimiter,
                                lowestLevelCategory,
                                departmentName,
                                pageType,
                                leagueName,
                                teamName);

                        break;
                }


                TrackingManager.track(event);

            }
        }
        catch (Exception e)
        {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Logs a search-results view through FirebaseWrapper with the raw query and search string
     * under fixed bundle keys; failures are logged and ignored.
     */
    private void doFirebaseActivityArrivalTracking()
    {
        try
        {
            Bundle eventBundle = new Bundle();

            final String searchQuery = "search_query";
            eventBundle.putString(searchQuery, search.getQuery());

            final String searchTerm = "search_term";
            eventBundle.putString(searchTerm, search.getSearchString());

            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.view_search_results, eventBundle);
        }
        catch (Exception e)
        {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Strips everything up to and including the first '>' from the two stacked strings before
     * setting them; with no '>', indexOf gives -1 and the whole string is kept. E.g. "A>B>C"
     * becomes "B>C". The page name is a breadcrumb of league, team, department and sub-department.
     */
    private void addBrowseParamsToEvent(
            OmnitureEvent event,
            String currentPageUrl,
            String singleLevelFilterSelection,
            String filterSelectionStacked,
            String singleLevelFilterCategory,
            String filterCategoryStacked,
            String departmentName,
            String subDepartmentName,
            String pageType,
            String leagueName,
            String teamName)
    {
        String tic_fc = filterCategoryStacked.substring(filterCategoryStacked.indexOf(LARGER_THAN_CHARACTER) + 1);
        String tic_fs = filterSelectionStacked.substring(filterSelectionStacked.indexOf(LARGER_THAN_CHARACTER) + 1);

        event.setCurrentPageUrl(currentPageUrl);
        event.setDepartmentName(departmentName);
        event.setFilterCategory(singleLevelFilterCategory);
        event.setFilterCategoryStacked(tic_fc);
        event.setFilterSelection(singleLevelFilterSelection);
        event.setFilterSelectionStacked(tic_fs);
        event.setLeagueName(leagueName);
        event.setPageName(TrackingManager.createPageNameBreadCrumb(leagueName, teamName, departmentName, subDepartmentName));
        event.setPageType(pageType);
        event.setSubDepartmentName(subDepartmentName);
        event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
        event.setTeamName(teamName);
    }

    /**
     * Fills the search-result fields from the passed filter strings plus the search string,
     * product count, page count and type-ahead details held statically by SearchParameters;
     * "event1" is appended to the standard event set.
     */
    private void addSearchResultParamsToEvent(
            OmnitureEvent event,
            String currentPageUrl,
            String filterSelectionStacked,
            String filterSelectionStackedWithDelimiter,
            String filterCategoryStacked,
            String filterCategoryStackedWithDelimiter)
    {
        event.setCurrentPageUrl(currentPageUrl);
        event.setFilterCategory(filterCategoryStacked);
        event.setFilterCategoryStacked(filterCategoryStackedWithDelimiter);
        event.setFilterSelection(filterSelectionStacked);
        event.setFilterSelectionStacked(filterSelectionStackedWithDelimiter);
        event.setInternalSearchOriginationPageNameFromSavedValue();
        event.setInternalSearchOriginationPageTypeFromSavedValue();
        event.setInternalSearchTerm(search.getSearchString());
        event.setInternalSearchType("sr");
        event.setPageName(TrackingManager.createPageNameBreadCrumb("Search", search.getSearchString()));
        event.setPageType("sr");
        event.setSearchResultsCount(Integer.toString(search.getTrackingProductCount()));
        event.setSearchResultsPages(Integer.toString(search.getTrackingNumPages()));
        event.setEvents(String.format("%s,%s", TrackingStrings.STANDARD_TRACKING_EVENTS_30_15, "event1"));
        // The ranking is sent as selected:total, e.g. option 2 of 8 gives "2:8".
        event.setTypeAheadSelectionRanking(String.format("%s:%s", SearchParameters.getTrackingTypeAheadOptionSelected(), SearchParameters.getTrackingTypeAheadTotalOptions()));
        event.setTypeAheadCharacters(Integer.toString(SearchParameters.getTrackingTypeAheadNumCharactersEntered()));
        event.setTypeAheadValue(SearchParameters.getTrackingTypeAheadValue());
        event.setTypeAheadSuggestions(SearchParameters.getTrackingTypeAheadSuggestions());
    }

    /**
     * Hidden pages use a fixed "hidden" breadcrumb and set no department fields.
     */
    private void addHiddenGroupParamsToEvent(
            OmnitureEvent event,
            String currentPageUrl,
            String filterSelectionStacked,
            String filterCategoryStacked,
            String pageType,
            String leagueName,
            String teamName)
    {
        event.setCurrentPageUrl(currentPageUrl);
        event.setFilterCategory(filterCategoryStacked);
        event.setFilterSelection(filterSelectionStacked);
        event.setLeagueName(leagueName);
        event.setTeamName(teamName);
        event.setPageName(TrackingManager.createPageNameBreadCrumb("hidden"));
        event.setPageType(pageType);
        event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
    }

    /**
     * Sets the department from lowestLevelCategory and the sub-department from
     * lowestLevelSelection, and builds the breadcrumb from league, team and those two.
     */
    private void addSDlpParamsToEvent(
            OmnitureEvent event,
            String currentPageUrl,
            String lowestLevelFilterSelection,
            String lowestLevelFilterCategory,
            String lowestLevelCategory,
            String lowestLevelSelection,
            String pageType,
            String leagueName,
            String teamName)
    {
        event.setCurrentPageUrl(currentPageUrl);
        event.setDepartmentName(lowestLevelCategory);
        event.setFilterCategory(lowestLevelFilterCategory);
        event.setFilterSelection(lowestLevelFilterSelection);
        event.setLeagueName(leagueName);
        event.setPageName(TrackingManager.createPageNameBreadCrumb(leagueName, teamName, lowestLevelCategory, lowestLevelSelection));
        event.setPageType(pageType);
        event.setSubDepartmentName(lowestLevelSelection);
        event.setTeamName(teamName);
        event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
    }

    /**
     * Sets one department level and no filter fields, with a breadcrumb of league, team and that
     * department.
     */
    private void addDlpParamsToEvent(OmnitureEvent event, String currentPageUrl, String lowestLevelCategory,
            String pageType, String leagueName, String teamName)
    {
        event.setCurrentPageUrl(currentPageUrl);
        event.setDepartmentName(lowestLevelCategory);
        event.setLeagueName(leagueName);
        event.setPageName(TrackingManager.createPageNameBreadCrumb(leagueName, teamName, lowestLevelCategory));
        event.setPageType(pageType);
        event.setTeamName(teamName);
        event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
    }

    /**
     * Maps the page kind to the string placed in product-launch analytics; SRP and any unmatched
     * value give "sr".
     */
    private String getTrackingPageTypeString()
    {
        switch (getTrackingPageType())
        {
            case TrackingPageType.BROWSE:
                return "browse";
            case TrackingPageType.HIDDEN:
                return "hidden";
            case TrackingPageType.DLP:
                return "dlp";
            case TrackingPageType.SDLP:
                return "sdlp";
            default:
                return "sr";
        }
    }

    /**
     * Explicit hidden, dlp or sdlp page types from search win, matched case-insensitively.
     * Otherwise a launch from search gives SRP and everything else BROWSE. Any exception, such as
     * one from a null search, also yields BROWSE.
     */
    private int getTrackingPageType()
    {
        try
        {
            String trackingPageType = this.search.getTrackingPageType();

            if (trackingPageType != null && trackingPageType.equalsIgnoreCase("hidden"))
            {
                return TrackingPageType.HIDDEN;
            }
            else if (trackingPageType != null && trackingPageType.equalsIgnoreCase("dlp"))
            {
                return TrackingPageType.DLP;
            }
            else if (trackingPageType != null && trackingPageType.equalsIgnoreCase("sdlp"))
            {
                return TrackingPageType.SDLP;
            }
            else if (this.trackingIsFromSearch)
            {
                return TrackingPageType.SRP;
            }
            else
            {
                return TrackingPageType.BROWSE;
            }
        }
        catch (Exception e)
        {
            return TrackingPageType.BROWSE;
        }
    }

}
