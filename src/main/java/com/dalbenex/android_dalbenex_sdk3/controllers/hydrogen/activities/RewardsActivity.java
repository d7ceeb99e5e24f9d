/*
 * Shows the signed-in user's rewards screen: a greeting, the balance, and either a QR code or a
 * promo banner. onCreate inflates the layout, binds the views and wires the shopping and help
 * buttons. onResume refreshes everything each time the activity returns to the front, and sends
 * the user to sign-in when nobody is signed in. When the promo manager reports an active promo,
 * the persisted QR image is fetched through a callback and applied on the UI thread. Otherwise, or
 * when the image or its model is missing, the empty-state banner is shown. A tap on the QR code
 * opens a zoomed view whose OK result closes this screen, and the QR cache is cleared on destroy.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.QrCodeLoadedCallback;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.DalbenexWebViewDialog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.QrCodeFirebaseDatabasePersistentModel;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.AppToSdkFirebaseListeningManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricAppErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.ColorStateListUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.math.BigDecimal;

public class RewardsActivity extends BaseDalbenexActivity {

    // ---------------------------------------------------------------------------------------------
    //	CONSTANTS
    // ---------------------------------------------------------------------------------------------
    //region

    // Static
    public static final int REQUEST_CODE_VIEW_QR_DETAILS = 1;

    /**
     * Compared case-insensitively against the first name, so a stored literal "null" or "NULL" is
     * treated like a missing name.
     */
    private final String NULL_WORD_STRING = "null";

    // Images
    public static final String DALBENEX_REWARDS_SIGN_IN_NO_QR_CODE_PROMO_BANNER_URL = "//images.storefront.example/FFImage/thumb.aspx?i=/AppLogos/Store/Rewards/Rewards_Start_Shopping_Banner.png";
    /**
     * The banner's height is its measured width times this ratio; see toggleEmptyQrCodeView.
     */
    private static final float NO_QR_CODE_PROMO_BANNER_ASPECT_RATIO = 0.44444445f;

    // URLs
    public static final String DALBENEX_REWARDS_URL = "http://www.storefront.example/rewards";

    //endregion

    // ---------------------------------------------------------------------------------------------
    //	VIEWS
    // ---------------------------------------------------------------------------------------------
    //region

    private DalbenexStyledTextView fancashBalanceView;
    private DalbenexStyledTextView fanpassText;
    private DalbenexStyledTextView userName;
    private ImageView qrCodeImageView;
    private ImageView noQrCodePromoBanner;
    private DalbenexStyledTextView noQrCodeHeader;
    private DalbenexStyledTextView noQrCodeBody;
    private DalbenexButton startShopping;
    private ImageView qrCodeFooterImage;
    private DalbenexStyledTextView footerMessage;
    /**
     * Wraps the QR image; its background tint comes from the QR model's colour, or is reset to
     * white in the empty state.
     */
    private LinearLayout qrCodeContainer;

    //endregion

    // ---------------------------------------------------------------------------------------------
    //	LIFECYCLE
    // ---------------------------------------------------------------------------------------------
    //region

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addActivityLayout(R.layout.dalbenex_layout_rewards_activity);
        addCollapsibleBar(R.layout.dalbenex_reward_details_header, false);

        getToolbar().setTitle(getResources().getString(R.string.dalbenex_rewards_activity));
        getToolbar().showBackIcon();
        getToolbar().hideAllIcons();
        setActivityBackgroundColor(ContextCompat.getColor(this, R.color.dalbenex_default_background));

        TextView fanpassIcon = (TextView) findViewById(R.id.fancash_icon);
        ImageView infoButton = (ImageView) findViewById(R.id.fancash_info_bubble);

        qrCodeImageView = (ImageView) findViewById(R.id.qr_code);
        qrCodeContainer = (LinearLayout) findViewById(R.id.qr_code_container);
        noQrCodePromoBanner = (ImageView) findViewById(R.id.no_qr_code_promo_banner);
        noQrCodeHeader = (DalbenexStyledTextView) findViewById(R.id.no_qr_code_header);
        noQrCodeBody = (DalbenexStyledTextView) findViewById(R.id.no_qr_code_body);
        fancashBalanceView = (DalbenexStyledTextView) findViewById(R.id.fancash_balance);
        userName = (DalbenexStyledTextView) findViewById(R.id.user_name);
        startShopping = (DalbenexButton) findViewById(R.id.no_qr_code_ok_button);
        qrCodeFooterImage = (ImageView) findViewById(R.id.qr_code_footer_image);
        footerMessage = (DalbenexStyledTextView) findViewById(R.id.message);
        fanpassText = (DalbenexStyledTextView) findViewById(R.id.fan_pass_title);

        // Clipping both views to their outlines lets their background shapes trim the QR image and
        // its container.
        qrCodeContainer.setClipToOutline(true);
        qrCodeImageView.setClipToOutline(true);

        fanpassIcon.setText(StringUtils.getColorBrandedFanCashString());
        startShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.launchHome(RewardsActivity.this);
            }
        });

        // Opens the rewards page in a web-view dialog; the tag names the dialog fragment in the
        // fragment manager.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DalbenexWebViewDialog
                        .newInstanceFromWebUrl(RewardsActivity.DALBENEX_REWARDS_URL, null)
                        .show(getSupportFragmentManager(), "help_url_tag");
            }
        });
    }

    private void showEmptyQrCode(boolean showEmptyQrCode) {
        // The two groups are mutually exclusive: true shows the banner, header, body and shopping
        // button and hides the QR title, footer image, footer message and QR image, and false does
        // the reverse.
        ViewUtils.showOrHideViews(showEmptyQrCode, noQrCodePromoBanner, noQrCodeHeader, noQrCodeBody, startShopping);
        ViewUtils.showOrHideViews(!showEmptyQrCode, fanpassText, qrCodeFooterImage, footerMessage, qrCodeImageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        String firstName;
        User signedInUser = UserFusedDataManager.getInstance().getSignedInUser();

        // Without a signed-in user the screen cannot be filled, so the error is logged, sign-in is
        // launched and this activity closes; the return skips all view setup below.
        if (signedInUser == null) {
            FabricWrapper.logAppError(new FabricAppErrorEvent("Rewards: No User"));
            Navigator.launchSignInFlowLanding(this);
            finish();
            return;
        }

        firstName = signedInUser.getFirstName();
        // Falls back to the plain greeting when the name is blank or the literal word null; for
        // example, "Null" gives the hello text, not a welcome with a name.
        if (StringUtils.isBlank(firstName) || NULL_WORD_STRING.equalsIgnoreCase(firstName)) {
            userName.setText(getString(R.string.dalbenex_hello));
        } else {
            userName.setText(getString(R.string.dalbenex_welcome_username, firstName));
        }
        final BigDecimal fanCashBalance = signedInUser.getFanCashBalance();

        // A null balance is shown as zero, formatted in the same locale-specific currency style,
        // rather than leaving the field empty.
        if (fanCashBalance != null) {
            fancashBalanceView.setText(new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(fanCashBalance));
        } else {
            fancashBalanceView.setText(new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(new BigDecimal(0)));
        }

        // Rebound on every resume; the zoomed QR screen reports back under
        // REQUEST_CODE_VIEW_QR_DETAILS.
        qrCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.launchZoomedInQrCodeActivity(RewardsActivity.this, REQUEST_CODE_VIEW_QR_DETAILS);
            }
        });

        // The QR image is fetched only while a promo is active, and the callback's work is posted
        // to the UI thread because it changes views.
        if (AppToSdkFirebaseListeningManager.getInstance().isPromoActive()) {
            AppToSdkFirebaseListeningManager.getInstance().getPersistedQrCodeImage(new QrCodeLoadedCallback() {
                @Override
                public void qrCodeLoaded(final Bitmap qrCodeBitmap, final QrCodeFirebaseDatabasePersistentModel modelFromFirebase) {
                    ThreadUtils.runOnUiThread(RewardsActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            // Both values are needed, because the model supplies the tint colour
                            // and the footer content; if either is null, the empty state is shown.
                            if (qrCodeBitmap != null && modelFromFirebase != null) {
                                // QR Code is present
                                showEmptyQrCode(false);
                                qrCodeContainer.setBackgroundTintList(ColorStateListUtils.getBackgroundColorStateList(RewardsActivity.this, modelFromFirebase.getBackgroundColor(), false, false));
                                qrCodeImageView.setImageBitmap(qrCodeBitmap);
                                qrCodeImageView.setClickable(true);

                                // The footer image and the footer message are shown independently,
                                // each only when its string is non-empty; an empty icon URL hides
                                // the image and skips loading it.
                                boolean qrHasIconUrl = !StringUtils.isEmpty(modelFromFirebase.getQrCodePageIconUrl());
                                boolean qrHasMessage = !StringUtils.isEmpty(modelFromFirebase.getQrCodePageMessage());
                                ViewUtils.showOrHideViews(qrHasIconUrl, qrCodeFooterImage);
                                ViewUtils.showOrHideViews(qrHasMessage, footerMessage);

                                if (qrHasIconUrl) {
                                    ImageUtils.loadImageInto(modelFromFirebase.getQrCodePageIconUrl(), qrCodeFooterImage);
                                }
                                if (qrHasMessage) {
                                    footerMessage.setText(modelFromFirebase.getQrCodePageMessage());
                                }
                            } else {
                                // QR Code is not present
                                toggleEmptyQrCodeView();
                            }
                        }
                    });
                }
            });
        } else {
            // Promo is not active
            toggleEmptyQrCodeView();
        }
    }

    /**
     * Shows the promo empty state and makes the QR image unclickable, then sizes and loads the
     * banner after layout.
     */
    private void toggleEmptyQrCodeView() {
        showEmptyQrCode(true);
        qrCodeImageView.setClickable(false);
        // Posted to the container so it runs after a layout pass, when the banner's measured width
        // is known instead of still being zero.
        qrCodeContainer.post(new Runnable() {
            @Override
            public void run() {
                float width = noQrCodePromoBanner.getMeasuredWidth();
                // Example: a measured width of 900 gives 900 × 0.44444445 ≈ 400.0, so the minimum
                // height is 400 and the image URL asks for 400 high by 900 wide.
                float height = noQrCodePromoBanner.getMeasuredWidth() * NO_QR_CODE_PROMO_BANNER_ASPECT_RATIO;
                noQrCodePromoBanner.setMinimumHeight(Math.round(height));
                String url = ImageUtils.getImageUrlWithHeightAndWidth(DALBENEX_REWARDS_SIGN_IN_NO_QR_CODE_PROMO_BANNER_URL, (int) height, (int) width);
                ImageUtils.loadImageInto(url, noQrCodePromoBanner);
                // Resets the container tint to white, replacing any colour applied earlier from a
                // QR model.
                qrCodeContainer.setBackgroundTintList(ColorStateListUtils.getBackgroundColorStateList(RewardsActivity.this, ContextCompat.getColor(RewardsActivity.this, R.color.dalbenex_white), false, false));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from the zoomed QR screen closes this rewards screen as well; any other
        // result leaves it open.
        if (requestCode == REQUEST_CODE_VIEW_QR_DETAILS) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the manager's cached QR data before the activity is torn down.
        AppToSdkFirebaseListeningManager.getInstance().clearQrCodeCache();
        super.onDestroy();
    }

    //endregion

}
