/*
 * Draws a circular color swatch that can show a selection ring, or act as a button marked with a
 * more-swatches label. Padding, border width and both colors are set once by init, from XML
 * attributes or resource defaults. onDraw reads them on each pass along with the view's selected
 * state. The ColorSwatch constructor tags the view with the linked product id as a string and
 * fills it with the parsed hex color.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexColorParser;

public class DalbenexColorSwatchView extends View {

    private static final String TAG = "DalbenexColorSwatchView";

    private int padding;
    private int borderWidth;
    private int fillColor;
    private int borderColor;

    /**
     * When true, onDraw paints the label instead of the selection ring.
     */
    private boolean isAdditionalSwatchesAvailableButton = false;

    public DalbenexColorSwatchView(Context context) {
        super(context);
        init(null);
    }

    public DalbenexColorSwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DalbenexColorSwatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public DalbenexColorSwatchView(Context context, ColorSwatch colorSwatch, int parentHeight, int parentWidth){
        super(context);
        init(null);
        setTag(String.valueOf(colorSwatch.getLinkedProductId()));
        setFillColor(DalbenexColorParser.parseColor(colorSwatch.getHexColorCode()));
    }

    /**
     * Only code-created views get layout params here, with width set to the swatch size. A newly
     * created params object also takes that size as its height, while existing params keep their
     * height. Views inflated from XML always start with a white fill and take the other three
     * values from attributes, falling back to the same resource defaults.
     */
    private void init(AttributeSet attrs) {
        int defaultPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dalbenex_color_swatch_padding);
        int defaultBorder = getContext().getResources().getDimensionPixelSize(R.dimen.dalbenex_color_swatch_border_width);
        int defaultBorderSize = getContext().getResources().getDimensionPixelSize(R.dimen.dalbenex_color_swatch_width_and_height);
        int defaultWhite = ContextCompat.getColor(getContext(), R.color.dalbenex_white);
        int defaultDarkBlue = ContextCompat.getColor(getContext(), R.color.dalbenex_dark_blue);

        if(attrs == null) {
            padding = defaultPadding;
            borderWidth = defaultBorder;
            fillColor = defaultWhite;
            borderColor = defaultDarkBlue;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // a view created in code has no layout params yet
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(defaultBorderSize, defaultBorderSize);
            }
            layoutParams.width = defaultBorderSize;
            setLayoutParams(layoutParams);
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DalbenexColorSwatchView);
            padding = a.getDimensionPixelSize(R.styleable.DalbenexColorSwatchView_dalbenexColorSwatchViewPadding, defaultPadding);
            borderWidth = a.getDimensionPixelSize(R.styleable.DalbenexColorSwatchView_dalbenexColorSwatchViewBorderWidth, defaultBorder);
            fillColor = defaultWhite;
            borderColor = a.getColor(R.styleable.DalbenexColorSwatchView_dalbenexColorSwatchViewBorderColor, defaultDarkBlue);

            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawSolidCircle(canvas, fillColor);

        if(!isAdditionalSwatchesAvailableButton) {
            // The ring's radius is (width - borderWidth) / 2 because a stroke is centered on its
            // radius. Width 40 and border 2 give radius 19, so the ring spans 18 to 20 and touches
            // the view edge.
            if (isSelected())
                drawStroke(canvas, (getWidth() - borderWidth) / 2, borderColor);
        } else {
            drawText(canvas, getContext().getString(R.string.dalbenex_color_swatch_more_swatches));
        }
    }

    /**
     * Center and radius both come from the width only, so the circle assumes a square view: width
     * 40 and padding 4 give a radius 16 circle at (20, 20). A fill equal to the white resource
     * also gets a light gray outline, inset by half the border width, which gives radius 15 for a
     * border of 2.
     */
    private void drawSolidCircle(Canvas canvas, int fillColor) {
        int radius = (getWidth() / 2) - padding;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);

        canvas.drawCircle(getWidth() / 2, getWidth() / 2, radius, paint);

        if(fillColor == ContextCompat.getColor(getContext(), R.color.dalbenex_white)) {
            int borderColor = ContextCompat.getColor(getContext(), R.color.dalbenex_light_gray_border_color);
            radius = radius - (borderWidth/2);
            drawStroke(canvas, radius, borderColor);
        }
    }

    private void drawStroke(Canvas canvas, int radius, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, radius, paint);
    }

    /**
     * A white circle is painted first, covering the fill color. The baseline y centers the text's
     * real bounds: with height 40 and bounds from -10 to 2, y is 20 + 6 - 2 = 24, so the glyphs
     * span 14 to 26 around the center.
     */
    private void drawText(Canvas canvas, String text) {
        drawSolidCircle(canvas, ContextCompat.getColor(getContext(), R.color.dalbenex_white));

        Paint paint= new Paint();
        Rect bounds = new Rect();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.dalbenex_dark_blue));

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dalbenex_color_swatch_text_size));
        paint.getTextBounds(text, 0, text.length(), bounds);
        paint.setTextAlign(Paint.Align.CENTER);
        int y = (canvas.getHeight() / 2) + bounds.height()/2 - bounds.bottom;
        canvas.drawText(text, canvas.getWidth()/2, y, paint);
    }

    /**
     * Stored for the next onDraw; this setter does not request a redraw itself.
     */
    public void setFillColor(@ColorInt int fillColor) {
        this.fillColor = fillColor;
    }

    public void setAdditionalSwatchesAvailableButton(boolean isAdditionalSwatchesAvailableButton) {
        this.isAdditionalSwatchesAvailableButton = isAdditionalSwatchesAvailableButton;
    }
}
