/*
 * Shows the code only while the promo is active, checking this and reloading on every resume so
 * the screen follows changes made while it was in the background. The persisted bitmap and its
 * model arrive through a callback that moves to the UI thread before touching any view. A missing
 * bitmap or model closes the screen. Views are found once in onCreate and filled by showQrCode.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.QrCodeLoadedCallback;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.QrCodeFirebaseDatabasePersistentModel;
import com.dalbenex.android_dalbenex_sdk3.managers.AppToSdkFirebaseListeningManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

/**
 * The rewards QR code at full width, for scanning, with the promo's discount code and its details
 * icon and message on the promo's background colour. Done returns RESULT_OK, which closes the
 * rewards screen as well; back returns to it.
 */
public class ZoomedInQrCodeActivity extends BaseDalbenexActivity {

    /**
     * Set in onCreate, which always runs before onResume, so they are ready when showQrCode fills
     * them.
     */
    private LinearLayout qrCodeContainer;
    private ImageView qrCodeImageView;
    private TextView discountCodeView;
    private ImageView detailsIconView;
    private TextView detailsMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addActivityLayout(R.layout.dalbenex_layout_zoomed_in_qr_code_activity);

        getToolbar().setTitle(getString(R.string.dalbenex_zoomed_qr_code_activity));
        getToolbar().showBackIcon();
        getToolbar().hideAllIcons();

        qrCodeContainer = (LinearLayout) findViewById(R.id.zoomed_qr_code_container);
        qrCodeImageView = (ImageView) findViewById(R.id.zoomed_qr_code);
        discountCodeView = (TextView) findViewById(R.id.zoomed_qr_code_discount_code);
        detailsIconView = (ImageView) findViewById(R.id.zoomed_qr_code_details_icon);
        detailsMessageView = (TextView) findViewById(R.id.zoomed_qr_code_details_message);
        DalbenexButton doneButton = (DalbenexButton) findViewById(R.id.zoomed_qr_code_done_button);

        doneButton.setText(R.string.dalbenex_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish for the caller to receive it; leaving by
                // back gives the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The promo may have ended since the rewards screen was drawn; there is no code to show.
        if (!AppToSdkFirebaseListeningManager.getInstance().isPromoActive()) {
            // The return skips the load, since the screen is already closing.
            finish();
            return;
        }

        // Loaded again on every resume, so a code that changed while the screen was hidden is
        // shown fresh.
        AppToSdkFirebaseListeningManager.getInstance().getPersistedQrCodeImage(new QrCodeLoadedCallback() {
            @Override
            public void qrCodeLoaded(final Bitmap qrCodeBitmap, final QrCodeFirebaseDatabasePersistentModel model) {
                ThreadUtils.runOnUiThread(ZoomedInQrCodeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Either value missing means there is nothing to scan, so the screen
                        // closes instead of showing an empty code.
                        if (qrCodeBitmap == null || model == null) {
                            finish();
                            return;
                        }
                        showQrCode(qrCodeBitmap, model);
                    }
                });
            }
        });
    }

    private void showQrCode(Bitmap qrCodeBitmap, QrCodeFirebaseDatabasePersistentModel model) {
        // The promo's colour is applied to the whole container, behind the code and its texts.
        qrCodeContainer.setBackgroundColor(model.getBackgroundColor());
        qrCodeImageView.setImageBitmap(qrCodeBitmap);

        // Each optional part is shown only when its string is non-empty and hidden otherwise, so a
        // reload after the promo changes clears parts it no longer has.
        boolean hasDiscountCode = !StringUtils.isEmpty(model.getDiscountCode());
        boolean hasIconUrl = !StringUtils.isEmpty(model.getQrCodeDetailsIconUrl());
        boolean hasMessage = !StringUtils.isEmpty(model.getQrCodeDetailsMessage());
        ViewUtils.showOrHideViews(hasDiscountCode, discountCodeView);
        ViewUtils.showOrHideViews(hasIconUrl, detailsIconView);
        ViewUtils.showOrHideViews(hasMessage, detailsMessageView);

        if (hasDiscountCode) {
            // The code is placed into the formatted discount-code string instead of being shown
            // alone.
            discountCodeView.setText(getString(R.string.dalbenex_zoomed_qr_code_discount_code, model.getDiscountCode()));
        }
        if (hasIconUrl) {
            // The icon is fetched from its URL only when that URL is present.
            ImageUtils.loadImageInto(model.getQrCodeDetailsIconUrl(), detailsIconView);
        }
        if (hasMessage) {
            detailsMessageView.setText(model.getQrCodeDetailsMessage());
        }
    }
}
