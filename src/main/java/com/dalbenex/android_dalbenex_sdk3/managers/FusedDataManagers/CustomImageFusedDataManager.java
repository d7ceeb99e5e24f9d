package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.net.Uri;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartCustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CustomOptionParam;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;

import java.util.List;
import java.util.Locale;

public class CustomImageFusedDataManager {
    /**
     * %s is the product id.
     */
    private final static String PARTIAL_URL = "http://layers.example/chains/%s.txt";
    /**
     * The arguments in order are the concatenated set= parts, the product id and the width in
     * pixels.
     */
    private static final String URL_FORMAT = "//images.example/lf?%scall=url[http://layers.example/chains/%s.txt]&scale=size[%d]&sink";
    /**
     * The trailing & lets consecutive set= parts chain directly in front of "call=".
     */
    private final static String CUSTOM_NAME_VALUE_FORMAT = "set=key[name],value[%s]&";
    private final static String CUSTOM_NUMBER_VALUE_FORMAT = "set=key[number],value[%s]&";

    /**
     * All members are static, so no instances are made.
     */
    private CustomImageFusedDataManager() {
    }

    /**
     * Returns the partial URL of the layer chain for a product
     *
     * @param product the product that has the custom image to retrieve
     * @return url string
     */
    public static String getPartialURLForCustomImage(Product product) {
        return String.format(PARTIAL_URL, product.getProductId());
    }

    /**
     * Returns the full URL for a custom image based on the CustomOptions provided
     *
     * @param product          the product that has the custom image to retrieve
     * @param customOptionsMap list of all custom options params
     * @param imageMaxWidth    max width in pixels of the image
     * @return url string
     */
    public static String getCustomImageUrlForCustomOptions(Product product, List<CustomOptionParam> customOptionsMap, int imageMaxWidth) {
        // A null product or an empty options list gives "" rather than a URL.
        if (product == null || customOptionsMap == null || customOptionsMap.size() < 1) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (CustomOptionParam param : customOptionsMap) {
            // The key's second element must be a String holding a decimal number. Anything else
            // throws a ClassCastException or NumberFormatException.
            Long customOptionKey = Long.parseLong(param.getKey().second);
            String customOptionValue = param.getValue().second;

            // Format and add to string builder
            stringBuilder.append(formatNameOrNumber(product, customOptionKey, customOptionValue));
        }

        // Locale.US keeps the %d width in ASCII digits whatever the device locale is.
        return String.format(Locale.US, URL_FORMAT,
                stringBuilder.toString(),
                product.getProductId(),
                imageMaxWidth);
    }

    /**
     * Returns the full URL for a custom image based on the custom item chosen
     *
     * @param customItem    the cart item that has the custom image to retrieve
     * @param imageMaxWidth max width in pixels of the image
     * @return url string
     */
    public static String getCustomImageUrlForCustomOptions(CartItem customItem, int imageMaxWidth) {
        // Unlike the overload above, an empty option list still produces a URL, just one with no
        // set= parts.
        if (customItem == null
                || customItem.getItem() == null
                || customItem.getCustomOptions() == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        Product product = customItem.getItem().getProduct();
        for (CartCustomOption customOption : customItem.getCustomOptions()) {
            // Format and add to string builder
            stringBuilder.append(formatNameOrNumber(product, customOption.getKey(), customOption.getValue()));
        }

        return String.format(Locale.US, URL_FORMAT,
                stringBuilder.toString(),
                product.getProductId(),
                imageMaxWidth);
    }

    /**
     * Returns the full URL for a custom image based on the custom item chosen
     *
     * @param customItem the cart item that has the custom image to retrieve
     * @return url string
     */
    public static String getCustomImageUrlForCustomOptions(CartItem customItem) {
        if (customItem == null
                || customItem.getItem() == null
                || customItem.getCustomOptions() == null) {
            return "";
        }

        // The width defaults to the thumbnail size for the application context.
        final int width = ImageUtils.getImageWidthForThumbnailInPixels(DalbenexContextManager.getApplicationContext());
        return getCustomImageUrlForCustomOptions(customItem, width);
    }

    /**
     * Formats the name or number chosen by the user in order to set the value correctly in the URL for the custom options
     *
     * @param product the product that has the custom image to retrieve
     * @param customOption the custom option that was configured by the user
     * @param value the value entered for the custom option
     * @return string used in the URL
     */
    private static String formatNameOrNumber(Product product, Long customOption, String value) {
        // An option flagged neither as number nor as name adds nothing to the URL.
        String urlString = "";

        // If an option is flagged as both, it is treated as a number.
        if (isCustomOptionANumber(product, customOption)) {
            urlString = String.format(CUSTOM_NUMBER_VALUE_FORMAT, Uri.encode(value));
        } else if (isCustomOptionAName(product, customOption)) {
            urlString = String.format(CUSTOM_NAME_VALUE_FORMAT, Uri.encode(value));
        }

        return urlString;
    }

    /**
     * Checks if the given custom option is defined as a player number
     *
     * @param product the product that has the custom image to retrieve
     * @param customOption the custom option that was configured by the user
     * @return is custom option a player number
     */
    private static boolean isCustomOptionANumber(Product product, long customOption) {
        // Returns true if any option with this id is flagged as a player number.
        for (CustomOption option : product.getCustomOptions()) {
            if (option.getCustomOptionId() == customOption) {
                if (option.isPlayerNumber()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks if the given custom option is defined as a player number
     *
     * @param product the product that has the custom image to retrieve
     * @param param   the custom option that was configured by the user
     * @return is custom option a player number
     */
    public static boolean isCustomOptionANumber(Product product, CustomOptionParam param) {
        // The key is parsed the same way as in getCustomImageUrlForCustomOptions, so a non-numeric
        // key throws.
        return isCustomOptionANumber(product, Long.parseLong(param.getKey().second));
    }

    /**
     * Checks if the given custom option is defined as a name using the product found
     *
     * @param product the product that has the custom image to retrieve
     * @param customOption the custom option that was configured by the user
     * @return is custom option a player name
     */
    private static boolean isCustomOptionAName(Product product, long customOption) {
        // Returns true if any option with this id is flagged as a player name.
        for (CustomOption option : product.getCustomOptions()) {
            if (option.getCustomOptionId() == customOption) {
                if (option.isPlayerName()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks if the given custom option is defined as a player name
     *
     * @param product the product that has the custom image to retrieve
     * @param param   the custom option that was configured by the user
     * @return is custom option a player name
     */
    public static boolean isCustomOptionAName(Product product, CustomOptionParam param) {
        return isCustomOptionAName(product, Long.parseLong(param.getKey().second));
    }
}
