/*
 * Shows a bottom sheet dialog whose WebView loads either a remote URL or an inline HTML string,
 * with an optional title header and a back button that dismisses it. The static factories store
 * the URL or content, the title and an expand flag in the fragment arguments. onViewCreated reads
 * them back into fields, wires the header, progress bar and WebView, starts loading, and then
 * records a page-visit analytics event for three known site URLs. The show listener set in
 * onCreateDialog stretches the sheet to full height and reads expandState, which onViewCreated
 * fills before the dialog is shown in onStart.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

/**
 * Fragment which will load either provided URL or Content
 */
public class DalbenexWebViewDialog extends BottomSheetDialogFragment {

    /**
     * Bundle keys shared by the factories and onViewCreated, so both sides must use the same
     * constant for a value to survive the round trip.
     */
    private static final String EXPAND_STATE = "expand_state";
    private static final String WEB_URL = "web_url";
    private static final String WEB_CONTENT = "web_content";
    private static final String TITLE = "title";
    private static final String TAG = "DalbenexWebViewDialog";

    /**
     * These defaults hold only when there are no arguments; otherwise onViewCreated replaces them
     * with Bundle.getString, which gives null for whichever of URL or content the chosen factory
     * did not set.
     */
    private String webUrl = "";
    private String webContent = "";
    private String dialogTitle;
    private WebView webView;
    /**
     * Read by the show listener in onCreateDialog after onViewCreated has copied it from the
     * arguments.
     */
    private boolean expandState = false;


    /**
     * Only WEB_URL is stored, so onViewCreated finds no content and loads the URL; passing true
     * for expandFullScreen makes the show listener move the sheet to STATE_EXPANDED.
     */
    public static DalbenexWebViewDialog newInstanceFromWebUrl(@NonNull String url,
                                                               @Nullable String title,
                                                               boolean expandFullScreen) {
        DalbenexWebViewDialog fragment = new DalbenexWebViewDialog();
        Bundle arguments = new Bundle();
        arguments.putString(WEB_URL, url);
        arguments.putString(TITLE, title);
        arguments.putBoolean(EXPAND_STATE, expandFullScreen);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as the three-argument form with expandFullScreen false, so the sheet opens in the
     * behaviour's default state.
     */
    public static DalbenexWebViewDialog newInstanceFromWebUrl(@NonNull String url,
                                                               @Nullable String title) {
        return newInstanceFromWebUrl(url, title, false);
    }

    /**
     * The HTML is shown only when no URL is present, because onViewCreated checks webUrl before
     * webContent.
     */
    public static DalbenexWebViewDialog newInstanceFromWebContent(@NonNull String content,
                                                                   @Nullable String title,
                                                                   boolean expandFullScreen) {
        DalbenexWebViewDialog fragment = new DalbenexWebViewDialog();
        Bundle arguments = new Bundle();
        arguments.putString(WEB_CONTENT, content);
        arguments.putString(TITLE, title);
        arguments.putBoolean(EXPAND_STATE, expandFullScreen);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static DalbenexWebViewDialog newInstanceFromWebContent(@NonNull String content,
                                                                   @Nullable String title) {
        return newInstanceFromWebContent(content, title, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery places the returned view inside the
        // dialog itself.
        return inflater.inflate(R.layout.dalbenex_layout_bottom_sheet, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass builds a BottomSheetDialog, so the cast holds; the listener runs once the
        // dialog window is shown, when the sheet container exists.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(android.support.design.R.id.design_bottom_sheet);
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                // A MATCH_PARENT height lets the sheet span the whole coordinator, so an expanded
                // sheet fills the screen.
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                bottomSheet.setLayoutParams(layoutParams);
                if (expandState) {
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                // Center the progress bar in visible area
                ProgressBar progressBar = d.findViewById(R.id.progress_bar);
                // For example, a sheet 1200 px high gives 600 px of bottom padding, which moves
                // the bar's centre up by half that amount.
                progressBar.setPadding(0,0,0, bottomSheet.getHeight()/2);
            }
        });
        return bottomSheetDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Avoid showing dialog if already opened
        if (manager.findFragmentByTag(tag) == null) {
            // Duplicates are detected only by tag, so showing twice with different tags opens two
            // sheets.
            super.show(manager, tag);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            webUrl = getArguments().getString(WEB_URL);
            webContent = getArguments().getString(WEB_CONTENT);
            dialogTitle = getArguments().getString(TITLE);
            expandState = getArguments().getBoolean(EXPAND_STATE);
        }
        RelativeLayout headerContainer = view.findViewById(R.id.bottom_sheet_header_container);
        // An empty title hides the whole header container, including the back button inside it.
        boolean titlePresent = !StringUtils.isEmpty(dialogTitle);
        ViewUtils.showOrHideViews(titlePresent, headerContainer);
        if (titlePresent) {
            TextView title = view.findViewById(R.id.bottom_sheet_title);
            title.setText(dialogTitle);
        }
        Button backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        webView = view.findViewById(R.id.web_view);
        // The progress bar reappears on every page start and hides on every finish, so in-page
        // navigation and redirects toggle it again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // JavaScript and script-opened windows are both enabled, which is why the lint warning is
        // suppressed on this method.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A URL takes priority over content; when both are empty nothing loads and neither page
        // callback fires.
        if (!StringUtils.isEmpty(webUrl)) {
            webView.loadUrl(webUrl);
        } else if (!StringUtils.isEmpty(webContent)) {
            // Empty base and history URLs are passed, and the string is declared as UTF-8
            // text/html.
            webView.loadDataWithBaseURL("", webContent, "text/html", "UTF-8", "");
        }
        doPageVisitTracking();
    }

    /**
     * Replaces the displayed page with new HTML; webView is assigned only in onViewCreated, so
     * this must be called after the view exists. webUrl is left as it is.
     */
    public void updateWebContent(String webContent) {
        this.webContent = webContent;
        webView.loadDataWithBaseURL("", webContent, "text/html", "UTF-8", "");
    }

    /**
     * Sends an event only for URL dialogs whose URL matches, ignoring case, the help, privacy or
     * terms URL from site settings, checked in that order with the first match winning; content
     * dialogs and all other URLs send nothing.
     */
    private void doPageVisitTracking() {

        if (StringUtils.isBlank(webUrl)) {
            return;
        }
        // Any exception from the settings lookup or event building is logged at verbose level and
        // swallowed, so tracking cannot stop the page from showing.
        try {
            String pageName;
            if (webUrl.equalsIgnoreCase(SiteSettingsFusedDataManager.getInstance().getHelpUrl())) {
                pageName = "help desk";
            } else if(webUrl.equalsIgnoreCase(SiteSettingsFusedDataManager.getInstance().getPrivacyPolicyUrl())) {
                pageName = "privacy policy";
            } else if (webUrl.equalsIgnoreCase(SiteSettingsFusedDataManager.getInstance().getTermsOfUseUrl())) {
                pageName = "terms and conditions";
            } else {
                return;
            }

            OmnitureEvent event = new OmnitureEvent(getContext());
            // All three pages share the "helpdesk" page type and differ only in the breadcrumb
            // page name.
            event.setPageName(TrackingManager.createPageNameBreadCrumb(pageName));
            event.setPageType("helpdesk");

            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}
