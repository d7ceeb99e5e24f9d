/*
 * Builds a clickable row with a title, content text, a trailing action icon and an optional
 * card-art image. The review view uses these rows for payment and addresses. XML attributes can
 * preset the title and content, and setContent later replaces the content. Art comes either from a
 * Drawable or from a path loaded by ImageUtils, and separate toggles show or hide the art, the
 * content and the action icon.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

public class CheckoutSelectionItem extends RelativeLayout {

    private static final String TAG = "ReviewOrderItem";

    private DalbenexStyledTextView title, content;
    private ImageView actionButton, cardArtImage;

    public CheckoutSelectionItem(Context context) {
        super(context);
        init(null);
    }

    public CheckoutSelectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckoutSelectionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is null only from the one-argument constructor, and then no XML text is applied.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.dalbenex_layout_review_order_item, this);


        title = findViewById(R.id.title);
        content = findViewById(R.id.card_content);
        actionButton = findViewById(R.id.arrow);
        cardArtImage = findViewById(R.id.card_art);

        if(attrs  != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckoutSelectionItem);
            title.setText(a.getString(R.styleable.CheckoutSelectionItem_orderItemTitle));
            content.setText(a.getString(R.styleable.CheckoutSelectionItem_orderItemContent));
            // The TypedArray is recycled after reading, which returns it to the framework's pool.
            a.recycle();
        }

    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    public void setPaymentArt(Drawable paymentArt) { this.cardArtImage.setImageDrawable( paymentArt ); }

    /**
     * A blank path returns early and keeps the current image. Unlike loadCardArtIntoImage, this
     * does not change the image's visibility.
     */
    public void setPaymentArt(String paymentArt) {

        if(StringUtils.isBlank(paymentArt)) {
            return;
        }

        ImageUtils.loadImageInto( paymentArt, cardArtImage);
    }

    public void setShowArt(boolean showArt) { ViewUtils.showOrHideViews(showArt, cardArtImage); }
    public void setShowPaymentText(boolean showPayment) { ViewUtils.showOrHideViews(showPayment, content); }

    public void setActionButtonImage(Drawable image) {
        actionButton.setImageDrawable(image);
    }

    public void hideTitle() {
        title.setVisibility(GONE);
    }

    /**
     * This hides only the trailing icon, and the row keeps any click listener set on it.
     */
    public void setActionButtonVisibility(boolean visibility) {
        ViewUtils.showOrHideViews(visibility, actionButton);
    }

    public void setActionButtonClickListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    /**
     * Unlike setPaymentArt(String), this makes the art visible before loading, so a previously
     * hidden image reappears when a path is given.
     */
    public void loadCardArtIntoImage(final String cardArtPath) {
        if(StringUtils.isBlank(cardArtPath)) {
            return;
        }

        ViewUtils.showOrHideViews(true, cardArtImage);

        ImageUtils.loadImageInto( cardArtPath, cardArtImage);
    }
}
