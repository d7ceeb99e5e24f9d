/*
 * Reads a search query from the launching intent, takes the team and league names from it, and
 * asks the data manager for that team's department list. The list is shown in a vertical
 * RecyclerView, and tapping a department logs it and opens search results for that department's
 * target URL. The data callback can be handed a list twice, once from onInitialData and once from
 * onBackgroundTasksComplete. A shared hasShownData flag makes sure only the first list that
 * reaches the UI thread fills the adapter and hides the progress dimmer.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.CategoryAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.SearchParameters;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Category;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseDepartmentLogHelper;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.util.List;

/**
 * Shows the list of departments for the team and league parsed from the search query.
 */
public class CategoryListActivity extends BaseDalbenexActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addActivityLayout(R.layout.dalbenex_category_list_activity);
    RecyclerView categories = (RecyclerView)findViewById(R.id.categories);
    // Both names stay empty when the extra is missing or blank, so the request is made with empty
    // names and the toolbar title is empty.
    String teamName = "", leagueName = "";

    String searchQueryString = getIntent().getStringExtra("SEARCH_QUERY_STRING");

    if (!StringUtils.isBlank(searchQueryString)) {
      SearchParameters searchParams = SearchParameters.parseTargetUrl(searchQueryString);
      teamName = searchParams.getTeamName();
      leagueName = searchParams.getLeagueName();
    }

    // The adapter starts with a null dataset and is filled only once the departments arrive.
    final CategoryAdapter categoryAdapter = new CategoryAdapter(null,
        new CategoryAdapter.CategorySelectedListener() {
          @Override
          public void onCategorySelected(Category category) {
            new FirebaseDepartmentLogHelper(category.getName()).doLogging();
            Navigator.launchSearchResults(CategoryListActivity.this, category.getTargetURL(),
                false, false);
          }
        });
    categories.setAdapter(categoryAdapter);
    categories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    getToolbar().setTitle(teamName);
    showOrHideDimmerWithProgressBar(true);
    MiscFusedDataManager.getInstance().
        getDepartments(teamName, leagueName, new DataManagerCallback<List<Category>>() {
        // Shared by both delivery paths and set only inside the UI-thread runnable.
        private boolean hasShownData = false;
          @Override
          public void onInitialData(List<Category> data) {
            super.onInitialData(data);
            // A null or empty initial list is skipped so the progress dimmer stays up until the
            // background result arrives.
            if(data != null && data.size() > 0){
              onBackgroundTasksComplete(data);
            }
          }

          @Override
          public void onBackgroundTasksComplete(final List<Category> data) {
            // The outer check avoids posting once data is shown; the inner check handles two
            // runnables queued before either runs. For example, if the initial data posts a
            // runnable and the background result posts a second one before the first runs, the
            // second returns early and its list is dropped.
            if(!hasShownData) {
              ThreadUtils.runOnUiThread(CategoryListActivity.this, new Runnable() {
                @Override
                public void run() {
                  if (hasShownData) return;
                  showOrHideDimmerWithProgressBar(false);
                  categoryAdapter.setDataset(data);
                  hasShownData = true;
                }
              });
            }
          }

          @Override
          public void onError(final String errorString, @Nullable final RetryOnErrorCallback retryOnErrorCallback) {
            showErrorSnackbarAndHideProgressBarOnUIThread(errorString, retryOnErrorCallback);
          }
        });
  }
}
