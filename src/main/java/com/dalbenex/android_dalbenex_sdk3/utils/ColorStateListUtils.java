/*
 * Builds ColorStateList objects from one base colour, deriving a disabled variant with its alpha
 * replaced and a pressed variant combined with a mask colour resource. The primary, secondary and
 * tertiary shortcuts read the base colour from the SiteSettingsFusedDataManager singleton and ask
 * for both extra states.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;

public class ColorStateListUtils {
    /**
     * Alpha byte for disabled colours, out of 255; 99 gives roughly 39 percent opacity.
     */
    private static int ALPHA_FOR_DISABLE_STATE = 99;

    @Nullable
    public static ColorStateList getPrimaryColorStateList(Context context) {
        return getBackgroundColorStateList(context, SiteSettingsFusedDataManager.getInstance().getPrimaryColor(), true, true);
    }

    @Nullable
    public static ColorStateList getSecondaryColorStateList(Context context) {
        return getBackgroundColorStateList(context, SiteSettingsFusedDataManager.getInstance().getSecondaryColor(), true, true);
    }

    @Nullable
    public static ColorStateList getTertiaryColorStateList(Context context){
        return getBackgroundColorStateList(context, SiteSettingsFusedDataManager.getInstance().getTertiaryColor(), true, true);
    }

    @Nullable
    public static ColorStateList getBackgroundColorStateList(Context context,
                                                             @ColorInt int normalStateColor,
                                                             boolean generatePressedColor,
                                                             boolean addDisableState) {
        // A ColorStateList returns the colour of the first state set matched, so the empty set
        // comes last as the fallback and disabled comes before pressed; a minus sign marks a state
        // that must be absent.
        final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
        final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
        final int[] EMPTY_STATE_SET = {};

        // setAlphaComponent replaces only the alpha byte: 0xFF336699 becomes 0x63336699, since 99
        // is 0x63.
        @ColorInt int disableStateColor = ColorUtils.setAlphaComponent(normalStateColor, ALPHA_FOR_DISABLE_STATE);
        // Bitwise OR with the mask's ARGB value sets every bit set in either colour, so each
        // channel, alpha included, can only stay the same or rise.
        @ColorInt int pressedStateColor = normalStateColor | ContextCompat.getColor(context, R.color.dalbenex_pressed_state_transparent_mask);

        // Every branch below assigns a new list, so none of them returns null.
        ColorStateList colorStateList = null;
        if (generatePressedColor && addDisableState) {
            colorStateList = new ColorStateList(
                    new int[][]{DISABLED_STATE_SET, PRESSED_STATE_SET, EMPTY_STATE_SET},
                    new int[]{disableStateColor, pressedStateColor, normalStateColor});
        } else if (generatePressedColor) {
            colorStateList = new ColorStateList(
                    new int[][]{PRESSED_STATE_SET, EMPTY_STATE_SET},
                    new int[]{pressedStateColor, normalStateColor});
        } else if (addDisableState){
            colorStateList = new ColorStateList(
                    new int[][]{DISABLED_STATE_SET, EMPTY_STATE_SET},
                    new int[]{disableStateColor, normalStateColor});
        } else {
            colorStateList = new ColorStateList(
                    new int[][]{EMPTY_STATE_SET},
                    new int[]{normalStateColor});
        }

        return colorStateList;
    }

    /**
     * Text colours get only a disabled entry, with the same alpha rule, ahead of the enabled
     * fallback; there is no pressed colour.
     */
    public static ColorStateList getTextColorStateList(@ColorInt int textColor) {
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}, // enabled
                };
            int[] colors = new int[]{
                ColorUtils.setAlphaComponent(textColor, ALPHA_FOR_DISABLE_STATE),
                textColor,
            };
            return new ColorStateList(states, colors);
    }
}
