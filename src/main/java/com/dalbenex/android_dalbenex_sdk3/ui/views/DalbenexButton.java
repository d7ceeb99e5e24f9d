/*
 * Styles an AppCompatButton from one integer type, read from the dalbenexButtonType XML attribute
 * or passed to a constructor. Every constructor calls super first and then init, which maps the
 * type onto a background and a text color. Filled types get the dalbenex_button drawable tinted by
 * a ColorStateListUtils list, with white text. Border types get a white rounded GradientDrawable
 * stroked and text-colored in SiteSettingsFusedDataManager's primary color. Any other value leaves
 * the inflated look untouched.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ColorStateListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View class representing a Dalbenex-styled button
 */
public class DalbenexButton extends AppCompatButton {

    /**
     * SOURCE retention means the IntDef only lets lint check int arguments and fields; at run time
     * the type is a plain int, so a value outside 0..6 read from XML still reaches init and lands
     * in the default branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ButtonType.NO_DYNAMIC_STYLE,
            ButtonType.PRIMARY,
            ButtonType.SECONDARY,
            ButtonType.TERTIARY,
            ButtonType.PRIMARY_BORDER,
            ButtonType.SECONDARY_BORDER,
            ButtonType.TERTIARY_BORDER})
    @interface ButtonType {
        // This is the fallback when attrs is null or dalbenexButtonType is absent. The button
        // keeps whatever background and text color it was inflated with.
        int NO_DYNAMIC_STYLE    = 0;
        int PRIMARY             = 1;
        int SECONDARY           = 2;
        int TERTIARY            = 3;
        int PRIMARY_BORDER      = 4;
        int SECONDARY_BORDER    = 5;
        int TERTIARY_BORDER     = 6;
    }

    /**
     * A null AttributeSet resolves to NO_DYNAMIC_STYLE, so a button built this way gets no
     * Dalbenex styling.
     */
    public DalbenexButton(Context context) {
        super(context);

        init(context, (AttributeSet) null);
    }

    /**
     * Builds a button in code with an explicit type and skips attribute lookup; passing
     * NO_DYNAMIC_STYLE gives the same result as the one-argument constructor.
     */
    public DalbenexButton(Context context, @ButtonType int type) {
        super(context);

        init(context, type);
    }

    public DalbenexButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public DalbenexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * This method executes all initialization required for Dalbenex-style buttons.
     *
     * @param context       Context
     * @param buttonType  {@link com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton.ButtonType}
     */
    private void init(Context context, @ButtonType int buttonType) {

        // Filled types pair their background with this white text list; border types set a single
        // text color instead.
        ColorStateList textColorStateList = ColorStateListUtils.getTextColorStateList(ContextCompat.getColor(context, R.color.dalbenex_white));

        switch (buttonType) {

            case ButtonType.PRIMARY: {

                applyColorStateList(context,
                        ColorStateListUtils.getPrimaryColorStateList(context),
                        textColorStateList);

                break;
            }

            case ButtonType.SECONDARY: {

                applyColorStateList(context,
                        ColorStateListUtils.getSecondaryColorStateList(context),
                        textColorStateList);

                break;
            }

            case ButtonType.TERTIARY: {

                applyColorStateList(context,
                        ColorStateListUtils.getTertiaryColorStateList(context),
                        textColorStateList);

                break;
            }

            case ButtonType.PRIMARY_BORDER:
                applyBorderAndTextColor(context, SiteSettingsFusedDataManager.getInstance().getPrimaryColor());

            case ButtonType.SECONDARY_BORDER:
                applyBorderAndTextColor(context, SiteSettingsFusedDataManager.getInstance().getPrimaryColor());

            case ButtonType.TERTIARY_BORDER:
                applyBorderAndTextColor(context, SiteSettingsFusedDataManager.getInstance().getPrimaryColor());

            default:
                // do nothing
        }
    }

    /**
     * The type comes from XML, falling back to NO_DYNAMIC_STYLE when attrs is null or lacks the
     * attribute, and is then applied through the int overload.
     */
    private void init(Context context, AttributeSet attrs) {

        @ButtonType
        int buttonType = getButtonType(context, attrs);

        init(context, buttonType);
    }

    /**
     * Fills white, rounds the corners by dalbenex_border_radius and strokes dalbenex_border_width
     * pixels in the given color, then uses that same color for the text so the outline and label
     * match.
     */
    private void applyBorderAndTextColor(Context context, @ColorInt int color) {

        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(ContextCompat.getColor(context, R.color.dalbenex_white));

        drawable.setCornerRadius(context.getResources().getDimensionPixelOffset(R.dimen.dalbenex_border_radius));

        drawable.setStroke(context.getResources().getDimensionPixelOffset(R.dimen.dalbenex_border_width), color);

        setTextColor(color);

        setBackground(drawable);
    }

    /**
     * A null background list leaves the current background and tint alone, and a null text list
     * keeps the current text color, so each part is skipped independently.
     */
    private void applyColorStateList(Context context, ColorStateList backgroundColorStateList, ColorStateList textColorStateList) {

        if (backgroundColorStateList != null) {
            // The Dalbenex background is set before the tint, so the tint colors that shape rather
            // than the previous background.
            setBackground(ContextCompat.getDrawable(context, R.drawable.dalbenex_button));
            setBackgroundTintList(backgroundColorStateList);
        }

        if (textColorStateList != null) {
            setTextColor(textColorStateList);
        }
    }

    /**
     * This method returns the DalbenexButton type configured in the layout XML.
     *
     * @param context   Context
     * @param attrs     AttributeSet
     * @return  int
     */
    private @ButtonType
    int getButtonType(@NonNull Context context, AttributeSet attrs) {

        @ButtonType
        int buttonType = ButtonType.NO_DYNAMIC_STYLE;

        if (attrs != null) {

            // recycle must come after getInt has read the value, so the TypedArray goes back to
            // the pool only when it is no longer needed.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DalbenexButton);

            // The attribute is read as its numeric value, so a value of 4 selects PRIMARY_BORDER.
            buttonType = a.getInt(R.styleable.DalbenexButton_dalbenexButtonType, ButtonType.NO_DYNAMIC_STYLE);

            a.recycle();
        }

        return buttonType;
    }



}
