/*
 * Displays one totals line as a label and an amount. XML attributes set the label, parsed as HTML,
 * along with the colors, one shared text size and optional bold for both texts. At runtime only
 * the two strings are replaced.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;

public class CheckoutSubtotalItemView extends LinearLayout {

    private DalbenexStyledTextView subtotalTitle;
    private DalbenexStyledTextView subtotalValue;

    public CheckoutSubtotalItemView(Context context) {
        super(context);
        init(null);
    }

    public CheckoutSubtotalItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckoutSubtotalItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is null from the one-argument constructor, and then the row keeps the inflated
     * layout's styling and text.
     */
    private void init(AttributeSet attrs){
        inflate(getContext(), R.layout.dalbenex_layout_checkout_subtotal_item, this);
        subtotalTitle = findViewById(R.id.subtotal_label);
        subtotalValue = findViewById(R.id.subtotal_amount);

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckoutSubtotalItemView);

            // The XML title goes through HtmlUtils.fromHtml, so markup in the attribute is
            // rendered rather than shown literally.
            subtotalTitle.setText( HtmlUtils.fromHtml(  a.getString(R.styleable.CheckoutSubtotalItemView_subtotalTitle)  ) );

            // If a color attribute is missing, the label and value fall back to black
            // independently.
            subtotalValue.setTextColor(a.getColor(R.styleable.CheckoutSubtotalItemView_subItemValueColor, ContextCompat.getColor(getContext(), R.color.dalbenex_black)));
            subtotalTitle.setTextColor(a.getColor(R.styleable.CheckoutSubtotalItemView_subItemLabelColor, ContextCompat.getColor(getContext(), R.color.dalbenex_black)));
            // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX. Passing it
            // as the default sp unit would scale it a second time. The same attribute and default
            // apply to both texts.
            subtotalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.CheckoutSubtotalItemView_textSize, getResources().getDimension(R.dimen.dalbenex_checkout_large_text)));
            subtotalValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.CheckoutSubtotalItemView_textSize, getResources().getDimension(R.dimen.dalbenex_checkout_large_text)));

            // Bold is applied to both texts or to neither. Without the attribute, the default is
            // false.
            boolean shouldBold = a.getBoolean(R.styleable.CheckoutSubtotalItemView_textBold, false);
            if(shouldBold) {
                subtotalTitle.setTypeface(null, Typeface.BOLD);
                subtotalValue.setTypeface(null, Typeface.BOLD);
            }

            // Recycling returns the TypedArray to the pool after all reads.
            a.recycle();
        }
    }

    /**
     * Unlike the XML title, text set here is plain and is not parsed as HTML.
     */
    public void setSubtotalTitle(String subtotalTitle) {
        this.subtotalTitle.setText(subtotalTitle);
    }

    public void setSubtotalValue(String subtotalValue) {
        this.subtotalValue.setText(subtotalValue);
    }
}
