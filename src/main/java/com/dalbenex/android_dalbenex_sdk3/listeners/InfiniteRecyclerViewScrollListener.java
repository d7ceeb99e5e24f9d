package com.dalbenex.android_dalbenex_sdk3.listeners;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dalbenex.android_dalbenex_sdk3.FanLog;

/**
 * Listener to detect when the recycler view should load more data when scrolling reaches the end of the view
 */
public abstract class InfiniteRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private final static String TAG = "InfiniteRecyclerViewScrollListener";

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = VISIBLE_THRESHOLD;
    private final static int VISIBLE_THRESHOLD = 1;
    // The current page of data you have loaded
    private int currentPage = START_PAGE_INDEX;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private final static int START_PAGE_INDEX = 1;

    // The layout manager of the recycler view
    private RecyclerView.LayoutManager layoutManager;

    // Number of columns in the grid
    private int spanCount = 1;

    private boolean shouldPreloadImages = false;
    private int maxPreloadImages = MAX_PRELOAD_IMAGES;
    private final static int MAX_PRELOAD_IMAGES = 1;
    private int totalItemCount;

    private int lastStartPreload;
    private int lastEndPreload;


    private int previousLastVisibleItemPosition = 0;

    private boolean isFirstItemVisible = false;

    public InfiniteRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.spanCount = layoutManager.getSpanCount();

        visibleThreshold *= spanCount;
        maxPreloadImages *= spanCount;
    }

    /**
     * Returns the largest index in the layoutManger's staggeredGridLayoutManager
     */
    public int getLastVisibleItem(int[] lastVisibleItemsInEachColumn) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemsInEachColumn.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemsInEachColumn[i];
            } else if (lastVisibleItemsInEachColumn[i] > maxSize) {
                maxSize = lastVisibleItemsInEachColumn[i];
            }
        }
        return maxSize;
    }

    /**
     * Returns the smallest index in the layoutManger's staggeredGridLayoutManager
     */
    public int getFirstVisibleItem(int[] firstVisibleItemsInEachColumn) {
        int firstItem = 0;
        for (int i = 0; i < firstVisibleItemsInEachColumn.length; i++) {
            if (i == 0) {
                firstItem = firstVisibleItemsInEachColumn[i];
            } else if (firstVisibleItemsInEachColumn[i] < firstItem) {
                firstItem = firstVisibleItemsInEachColumn[i];
            }
        }
        return firstItem;
    }

    public InfiniteRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public InfiniteRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.spanCount = layoutManager.getSpanCount();

        visibleThreshold *= spanCount;
        maxPreloadImages *= spanCount;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int firstVisibleItemPosition = 0;
        totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemImPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemImPositions);

            firstVisibleItemPosition = getFirstVisibleItem(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

            firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            FanLog.e(TAG, "Attempted to get lastVisibleItemPosition and firstVisibleItemPosition from un-supported layout manager");
            return;
        }

        boolean isFirstItemPositionGone = firstVisibleItemPosition == 0 && !isFirstItemVisible;
        boolean isFirstItemPositionVisible = firstVisibleItemPosition > 0 && isFirstItemVisible;

        isFirstItemVisible = (firstVisibleItemPosition == 0);

        if (isFirstItemPositionGone || isFirstItemPositionVisible) {
            onFirstItemVisibilityChanged(isFirstItemVisible);
        }

        if (shouldPreloadImages) {
            if (lastVisibleItemPosition > previousLastVisibleItemPosition) {
                preloadImages(lastVisibleItemPosition, true);
            } else if (lastVisibleItemPosition < previousLastVisibleItemPosition) {
                preloadImages(lastVisibleItemPosition, false);
            }

            previousLastVisibleItemPosition = lastVisibleItemPosition;
        }

        // If the total item count is smaller than the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.START_PAGE_INDEX;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    public abstract void onFirstItemVisibilityChanged(boolean isFirstItemVisible);

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public abstract void onPreloadImage(int position);


    public void setVisibleThreshold(int visibleThreshold) {
        if (visibleThreshold < 1) {
            FanLog.e(TAG, "Threshold must be positive number");
            visibleThreshold = 1;
        }
        this.visibleThreshold = visibleThreshold * spanCount;
    }

    public void setMaxPreloadImages(int maxPreloadImages) {
        if (maxPreloadImages < 1) {
            FanLog.e(TAG, "Max Preload Images must be  positive number");
            maxPreloadImages = 1;
        }
        this.maxPreloadImages = maxPreloadImages * spanCount;
    }

    public void setPreloadImages(boolean preloadImages) {
        shouldPreloadImages = preloadImages;
    }

    public void resetState() {
        this.currentPage = this.START_PAGE_INDEX;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    private void preloadImages(int firstVisibleItem, boolean isForward) {
        int indexAfterOnScreenLast = firstVisibleItem + (isForward ? maxPreloadImages : -maxPreloadImages);

        int computedFromIndex; // Inclusive
        int computedToIndex; // Exclusive

        if (isForward) {
            computedFromIndex = Math.max(lastEndPreload, firstVisibleItem);
            computedToIndex = indexAfterOnScreenLast;
        } else {
            computedFromIndex = indexAfterOnScreenLast;
            computedToIndex = Math.min(lastStartPreload, firstVisibleItem);
        }

        computedToIndex = Math.min(totalItemCount, computedToIndex);

        computedFromIndex = Math.min(totalItemCount, Math.max(0, computedFromIndex));

        if (isForward) {
            for (int i = computedFromIndex; i < computedToIndex; i++) {
                onPreloadImage(i);
            }
        } else {
            for (int i = computedToIndex - 1; i >= computedFromIndex; i--) {
                onPreloadImage(i);
            }
        }

        lastStartPreload = computedFromIndex;
        lastEndPreload = computedToIndex;
    }
}
