/*
 * Converts network response models into the persistent models the SDK stores, and builds a few
 * display strings and UI values from them. Product conversion merges with what DalbenexData
 * already holds: the stored Product is looked up by product id, related-product rows are rebuilt
 * and the old ones removed, child lists such as items, swatches, images and custom options are
 * converted and attached to a FlattenedProduct, and scalar fields fall back to stored values when
 * the response leaves them out. Most other methods are one-way field copies that map null or empty
 * input to an empty list, an empty string or null. DalbenexData is touched directly in a few
 * places: product lookups, the related-product removal, and the OrderAddress inserts in
 * convertOrder. Payment options are packed into a comma-separated string by convertSiteSettings
 * and unpacked again by convertPaymentOptions, so both sides depend on the same separator.
 */
package com.dalbenex.android_dalbenex_sdk3.converters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.AlternateImageUrl;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartCustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Category;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CountdownSliverBannerInformation;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomValue;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.InterstitialModal;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.League;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.LoyaltyLayout;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.OrderAddress;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.PackageItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.QrCodeFirebaseDatabasePersistentModel;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.RelatedProduct;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SiteSettings;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SizeChart;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.StyleSetting;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.UserLinkedSite;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.FlattenedProduct;
import com.dalbenex.android_dalbenex_sdk3.networking.models.LeagueListLeague;
import com.dalbenex.android_dalbenex_sdk3.networking.models.Link;
import com.dalbenex.android_dalbenex_sdk3.networking.models.LinkData;
import com.dalbenex.android_dalbenex_sdk3.networking.models.Logo;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAddress;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAvailableShippingMethod;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCartErrorOrderItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCountdownTimer;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCountry;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCard;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCustomOption;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCustomValue;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiInterstitialModal;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLinkedSite;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLoyaltyLayout;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLoyaltyLayoutInfo;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLoyaltySummary;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrder;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiPackage;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiPackageInfo;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiPackageItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiProduct;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiProductItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiSiteSettings;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiSizeChart;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiStateAddress;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiStyleSetting;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiTeam;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiUser;
import com.dalbenex.android_dalbenex_sdk3.networking.models.ProductPageList;
import com.dalbenex.android_dalbenex_sdk3.networking.models.QrCodeFirebaseDatabaseNetworkModel;
import com.dalbenex.android_dalbenex_sdk3.networking.models.Section;
import com.dalbenex.android_dalbenex_sdk3.networking.models.TeamLocation;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexColorParser;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayLoyalty;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Converter class that converts model objects returned by the network to the persistent models that will be persisted.
 */
public class DalbenexModelConverter {

    /**
     * The format uses %1$s twice, so the single domain argument fills both slots. For a domain of
     * "abc" the result is "/content/content/abc/abc-horizontal-logo.png". The result is a relative
     * path, which convertLinkedSiteData stores as the logo URL and then passes to ImageUtils to
     * get the static URL.
     */
    private static final String LINKED_SITE_LOGO_URL_FORMAT = "/content/content/%1$s/%1$s-horizontal-logo.png";
    /**
     * These are regular expressions rather than plain text, because replaceUserInfoAndSiteInfo
     * passes them to String.replaceAll. The braces are escaped so each pattern matches the literal
     * placeholder, for example "{firstName}", inside loyalty copy.
     */
    private static final String LOYALTY_FIRST_NAME_PARAMETER = "\\{firstName\\}";
    private static final String LOYALTY_LAST_NAME_PARAMETER = "\\{lastName\\}";
    private static final String LOYALTY_SITE_NAME_PARAMETER = "\\{siteName\\}";
    /**
     * Matched against a lower-cased copy of each shipping line, so "<A HREF=" in server text is
     * found too. The constant itself must therefore stay lowercase or nothing will match.
     */
    private static final String SHIPPING_URL_INDICATOR = "<a href=";
    /**
     * Log tag passed to FanLog when a cart error header cannot be parsed.
     */
    private static final String TAG = "ModelConverter";

    /**
     * Created on the first getInstance call and reused after that. Objects built through the
     * public constructor are separate and never replace this shared instance.
     */
    private static DalbenexModelConverter instance;
    /**
     * Read only by convertLoyaltyLayoutToDisplayLoyalty, which takes the league name from it to
     * fill the site-name placeholder. No other method uses it.
     */
    private StoreTokenFusedDataManager tokenFusedDataManager;

    public static DalbenexModelConverter getInstance() {
        if (instance == null) {
            instance = new DalbenexModelConverter();
        }
        return instance;
    }

    /**
     * The shared instance binds to the StoreTokenFusedDataManager singleton, so its loyalty site
     * name comes from that shared manager.
     */
    private DalbenexModelConverter() {
        tokenFusedDataManager = StoreTokenFusedDataManager.getInstance();
    }

    /**
     * Lets a caller supply its own token manager. The object built here is independent of the
     * instance that getInstance returns.
     */
    public DalbenexModelConverter(StoreTokenFusedDataManager storeTokenFusedDataManager) {
        this.tokenFusedDataManager = storeTokenFusedDataManager;
    }

    /**
     * Never returns null: a null page list or a null product list both give an empty list.
     * Products whose id is null or 0 are skipped, so ids [12, null, 0, 7] give two products, in
     * the order 12 then 7. Each kept product goes through convertProductFromProductPageList, which
     * starts from the row already stored under that id. The capacity is sized to the full input
     * even when some entries are skipped.
     */
    public List<Product> convertProductsFromProductPageList(ProductPageList productList, DalbenexData dalbenexData) {
        List<Product> products;

        if(productList != null &&
                productList.getProducts() != null) {

            List<MapiProduct> mapiProducts = productList.getProducts();
            products = new ArrayList<>(mapiProducts.size());

            for (MapiProduct product : mapiProducts) {
                if (product.getProductId() != null &&
                        product.getProductId() != 0) {
                    Product converted = convertProductFromProductPageList(product, dalbenexData);
                    products.add(converted);
                }
            }
        } else {
            products = new ArrayList<>();
        }
        return products;
    }

    /**
     * Swatches are replaced only when the response carries at least one. With a null or empty
     * swatch list the product's existing swatches are left as they are, which differs from
     * convertProductFromMapiProduct, where a null list clears them.
     */
    public Product convertProductFromProductPageList(MapiProduct product, DalbenexData dalbenexData) {
        Product converted = getExistingOrNewProduct(product, dalbenexData);
        List<MapiColorSwatch> colorSwatches = product.getColorSwatches();
        if (colorSwatches != null && colorSwatches.size() > 0) {
            converted.setColorSwatches(convertColorSwatches(colorSwatches, product.getProductId()));
        }
        return converted;
    }

    //Note: This will need to fetch existing product in DB in order to only replace things that are returned
    //by the fetch from products endpoint
    private Product getExistingOrNewProduct(MapiProduct product, DalbenexData dalbenexData) {
        // Looks up the stored row by product id, with the id passed as a string argument. A hit
        // means the fields below update that stored object in memory; nothing is saved here.
        Product converted = dalbenexData.findObjectWhere(Product.class, "product_id = ?",
                Long.toString(product.getProductId()));
        
        // A product not yet stored starts with only its id. Every other field is filled by the
        // merge steps that follow.
        if (converted == null) {
            converted = new Product();
            converted.setProductId(product.getProductId());
        }

        //Set proper values based upon what data is returned from product page list
        boolean productNameChanged = false;
        // Records whether the name differs from the stored one. A null stored name always counts
        // as a change, so a new product gets its name and short name on the first pass.
        if (converted.getName() == null || !converted.getName().equals(product.getProductName())) {
            converted.setName(product.getProductName());
            productNameChanged = true;
        }
        // This method never sets the brand itself. A stored product whose brand is blank therefore
        // has its short name recomputed on every call, even when the name has not changed.
        if (productNameChanged || (StringUtils.isBlank(converted.getShortName()))
                || (StringUtils.isBlank(converted.getBrand()))) {
            //If we get here, then our product name changed, or the model that we had was incomplete and so we need to fill it out
            converted.setShortName(DalbenexModelConverter.stripProductNameOfTeamsAndBrand(product.getProductName(),
                    product.getTeams(), product.getBrand()));
        }

        // Each of these three messages is written only when the response has non-blank text. Blank
        // or missing text keeps the stored value rather than clearing it. Here the special
        // shipping message is written into the shipping message field.
        if(!StringUtils.isBlank(product.getVibrancyTopSellingMessage())){
            converted.setVibrancyTopSellingMessage(product.getVibrancyTopSellingMessage());
        }
        if(!StringUtils.isBlank(product.getInventoryUrgencyMessage())){
            converted.setInventoryUrgencyMessage(product.getInventoryUrgencyMessage());
        }
        if(!StringUtils.isBlank(product.getSpecialShippingMessage())){
            converted.setShippingMessage(product.getSpecialShippingMessage());
        }
        // A null ship-details id or GTGT flag leaves the stored value in place.
        if(product.getShipDetailsId() != null){
            converted.setShipDetailsId(product.getShipDetailsId());
        }
        if (product.getIsGtgt() != null){
            converted.setIsGtgt(product.getIsGtgt());
        }
        // Unlike the fields above, this one is replaced unconditionally, so a stored value can be
        // cleared.
        converted.setDerivedExclusions(product.getDerivedExclusions()); // product.GetDerivedExclusions can return null
        // A null on-sale flag becomes false, and the flag is overwritten on every call, unlike the
        // optional fields above.
        converted.setOnSale(product.isOnSale() != null && product.isOnSale());
        // All three prices are overwritten on each call, including with 0. The single-product path
        // keeps a stored price when the response price is 0.
        converted.setClearancePrice(BigDecimal.valueOf(product.getClearancePrice()));
        converted.setRetailPrice(BigDecimal.valueOf(product.getRetailPrice()));
        converted.setSalePrice(BigDecimal.valueOf(product.getSalePrice()));
        // The check only skips a redundant set. Either way, the stored URL ends up equal to the
        // response URL, and a null response URL clears a stored one because equals(null) is false.
        if (converted.getPrimaryImageUrl() == null || !converted.getPrimaryImageUrl().equals(product.getImageUrl())) {
            converted.setPrimaryImageUrl(product.getImageUrl());
        }
        return converted;
    }

    /**
     * Returns null when the league or its logo is null, so a league without a logo yields no
     * League. Only the name and the logo image URL are copied.
     */
    public static League convertLeague(LeagueListLeague mapiLeague) {
        if(mapiLeague == null ||
                mapiLeague.getLogo() == null) {
            return null;
        }
        League league = new League();
        league.setName(mapiLeague.getLeagueName());
        league.setImageUrl(mapiLeague.getLogo().getImageURL());
        return league;
    }

    /**
     * Both the team and its parent league are required, and null is returned if either is missing.
     * The image URL is set only when the team has a logo; otherwise it stays unset. The top-100
     * flag comes from the caller, not from the response.
     */
    public static Team convertTeamFromMapiTeam(MapiTeam mapiTeam, League parentLeague, boolean isTop100) {
        if (mapiTeam == null || parentLeague == null) {
            return null;
        }
        Team converted = new Team();
        converted.setName(mapiTeam.getTeamName());
        converted.setLeagueName(mapiTeam.getLeagueName());
        converted.setLeague(parentLeague);
        converted.setTop100(isTop100);
        Logo logo = mapiTeam.getTeamLogo();
        if (logo != null) {
            converted.setImageUrl(logo.getImageURL());
        }
        return converted;
    }

    /**
     * The league name is taken from the League passed in, not from the location, and the team is
     * never marked top-100. Returns null when either argument is null.
     */
    @Nullable
    public static Team convertTeamLocation(TeamLocation teamLocation, League league) {
        if (teamLocation == null || league == null) {
            return null;
        }

        Team converted = new Team();
        converted.setName(teamLocation.getTeam());
        converted.setLeagueName(league.getName());
        converted.setLeague(league);
        converted.setTop100(false);
        return converted;
    }

    /**
     * Works in the reverse direction to the converters above, from stored Team to a network
     * TeamLocation. Every location gets the same favorite flag fav, and a null or empty list gives
     * an empty list. A null entry in the list would fail on getName.
     */
    public static List<TeamLocation> convertTeams(List<Team> teams, boolean fav) {
        List<TeamLocation> locations = new ArrayList<>();
        if(teams == null || teams.size() == 0)
            return locations;

        for(Team team : teams) {
            TeamLocation location = new TeamLocation();
            location.setFavorite(fav);
            location.setTeam(team.getName());
            location.setLeague(team.getLeagueName());
            locations.add(location);
        }
        return locations;
    }

    /**
     * The steps run in a fixed order: look up the stored product, rebuild related products (which
     * removes stored RelatedProduct rows), pick or create the Product, convert the child lists,
     * then merge the scalar fields. mapiProduct must be non-null, and so must its item,
     * alternate-image, related-product and shipping-message lists, because the helpers iterate or
     * sort them without null checks. The returned FlattenedProduct carries the product and its
     * children; none of them are saved here.
     */
    public FlattenedProduct convertProductFromMapiProduct(MapiProduct mapiProduct, DalbenexData dalbenexData) {
        Product existingProduct = dalbenexData.findObjectWhere(Product.class, "product_id = ?", new String[]{Long.toString(mapiProduct.getProductId())});

        // This runs before the product fields are set and removes the stored RelatedProduct rows
        // for this parent from dalbenexData. The flattened product it returns is where the items,
        // swatches and the product itself are attached below.
        final FlattenedProduct flattenedProduct = handleRelatedProducts(mapiProduct, dalbenexData);

        Product product = existingProduct;
        // When a fresh Product is created here while existingProduct is non-null, the fallbacks
        // below still read from existingProduct, so stored values carry over to the new object.
        if(product == null ||
                product.getProductId() != mapiProduct.getProductId()) {
            //New product, or the stored product has a different id
            product = new Product();
        }

        // The id is set even on a reused product, so the result always carries the response's id.
        product.setProductId(mapiProduct.getProductId());

        // convertItems sorts the list it is given in place by sort order, and the same converted
        // list object is given to both the flattened product and the product.
        List<Item> items = convertItems(mapiProduct.getItems());
        flattenedProduct.setItems(items);
        product.setItems(items);

        // convertColorSwatches returns an empty list for null input. Swatches are therefore
        // cleared when the single-product response has none, unlike the page-list path, which
        // keeps them.
        List<ColorSwatch> colorSwatches = convertColorSwatches(mapiProduct.getColorSwatches(),
                mapiProduct.getProductId());
        flattenedProduct.setColorSwatches(colorSwatches);
        product.setColorSwatches(colorSwatches);

        // The alternate-image list must be non-null. Custom options and players become empty lists
        // when they are null or empty.
        flattenedProduct.setAlternateImageUrls(convertAlternateImageUrls(mapiProduct.getAlternateImages(), mapiProduct.getProductId()));
        flattenedProduct.setCustomOptions(convertCustomOptions(mapiProduct.getMapiCustomOptions(), mapiProduct.getProductId()));
        flattenedProduct.setCustomOptionPlayers(convertCustomOptionPlayers(mapiProduct.getMapiCustomOptionPlayers(),
                mapiProduct.getProductId()));

        // Computed before the merge because both branches read it. Index 0 is the joined message
        // text and index 1 is the link URL or "", and neither is null.
        final String[] shippingMessages = convertShippingMessages(mapiProduct.getShippingMessages());

        //Only overwrite stored fields with values that the single product response actually provides
        if(existingProduct != null) {
            product.setName(mapiProduct.getProductName() != null ? mapiProduct.getProductName() : existingProduct.getName());
            // The short name is rebuilt from the response name, teams and brand. If the response
            // brand is null, the brand is not stripped, even though the stored brand is kept on
            // the next line.
            product.setShortName(mapiProduct.getProductName() != null ? stripProductNameOfTeamsAndBrand(mapiProduct.getProductName(),
                    mapiProduct.getTeams(), mapiProduct.getBrand()) : existingProduct.getShortName());
            product.setBrand(mapiProduct.getBrand() != null ? mapiProduct.getBrand() : existingProduct.getBrand());
            product.setClearancePrice(mapiProduct.getClearancePrice() != 0 ? BigDecimal.valueOf(mapiProduct.getClearancePrice()) : existingProduct.getClearancePrice());
            product.setRetailPrice(mapiProduct.getRetailPrice() != 0 ? BigDecimal.valueOf(mapiProduct.getRetailPrice()) : existingProduct.getRetailPrice());
            product.setSalePrice(mapiProduct.getSalePrice() != 0 ? BigDecimal.valueOf(mapiProduct.getSalePrice()) : existingProduct.getSalePrice());
            product.setSizeChartKey(mapiProduct.getSizeChartKey() != null ? mapiProduct.getSizeChartKey() : existingProduct.getSizeChartKey());
            product.setStockStatus(mapiProduct.getStockStatus() != null ? mapiProduct.getStockStatus() : existingProduct.getStockStatus());
            product.setBulletPoints(mapiProduct.getBullets() != null ? mapiProduct.getBullets() : existingProduct.getBulletPoints());
            product.setSummary(mapiProduct.getDescription() != null ? mapiProduct.getDescription() : existingProduct.getSummary());
            product.setWebURL(mapiProduct.getWebURL() != null ? mapiProduct.getWebURL() : existingProduct.getWebURL());
            product.setPrimaryImageUrl(mapiProduct.getImageUrl() != null ? mapiProduct.getImageUrl() : existingProduct.getPrimaryImageUrl());
            product.setSpecialShippingMessage(mapiProduct.getSpecialShippingMessage() != null ? mapiProduct.getSpecialShippingMessage() : existingProduct.getSpecialShippingMessage());
            // The two shipping pieces use an emptiness test. The converter returns "" rather than
            // null, so an empty result keeps the stored message and URL.
            product.setShippingMessage(!StringUtils.isEmpty(shippingMessages[0]) ? shippingMessages[0] : existingProduct.getShippingMessage());
            product.setShippingInformationUrl(!StringUtils.isEmpty(shippingMessages[1]) ? shippingMessages[1] : existingProduct.getShippingInformationUrl());
            product.setVibrancyTopSellingMessage(!StringUtils.isBlank(mapiProduct.getVibrancyTopSellingMessage()) ? mapiProduct.getVibrancyTopSellingMessage() : existingProduct.getVibrancyTopSellingMessage());
            product.setInventoryUrgencyMessage(!StringUtils.isBlank(mapiProduct.getInventoryUrgencyMessage()) ? mapiProduct.getInventoryUrgencyMessage() : existingProduct.getInventoryUrgencyMessage());
            product.setDerivedExclusions(mapiProduct.getDerivedExclusions() != null ? mapiProduct.getDerivedExclusions() : existingProduct.getDerivedExclusions());
            // isOnSale returns a Boolean, so null falls back to the stored flag here. The
            // new-product branch maps null to false instead.
            product.setOnSale(mapiProduct.isOnSale() != null ? mapiProduct.isOnSale() : existingProduct.isOnSale());
            product.setShipDetailsId(mapiProduct.getShipDetailsId() != null ? mapiProduct.getShipDetailsId() : existingProduct.getShipDetailsId());
            // Leagues and teams are stored as tracking strings built by TrackingManager. The
            // stored strings are kept when the response list is null.
            product.setLeaguesForTracking(mapiProduct.getLeagues() != null ? TrackingManager.getTrackingCommaSeparatedList(mapiProduct.getLeagues()) : existingProduct.getLeaguesForTracking());
            product.setTeamsForTracking(mapiProduct.getTeams() != null ? TrackingManager.getTrackingCommaSeparatedList(mapiProduct.getTeams()) : existingProduct.getTeamsForTracking());
            product.setIsGtgt(mapiProduct.getIsGtgt() != null ? mapiProduct.getIsGtgt() : existingProduct.getIsGtgt());
            product.setPromotionDiscountLimited(mapiProduct.getPromotionDiscountLimited() != null ? mapiProduct.getPromotionDiscountLimited() : existingProduct.getPromotionDiscountLimited());
            product.setPromotionDiscountLimit(mapiProduct.getPromotionDiscountLimit() != null ? mapiProduct.getPromotionDiscountLimit() : existingProduct.getPromotionDiscountLimit());
        } else {
            //If we get here then our product is new and has no prior data stored that we'd want to get rid of
            product.setName(mapiProduct.getProductName());
            // A new product takes every value from the response as given, with no fallbacks. The
            // exceptions are the null on-sale, GTGT and promotion-limited flags, which become
            // false. The promotion discount limit may stay null, and prices of 0 are stored as 0.
            product.setShortName(DalbenexModelConverter.stripProductNameOfTeamsAndBrand(mapiProduct.getProductName(),
                    mapiProduct.getTeams(), mapiProduct.getBrand()));
            product.setBrand(mapiProduct.getBrand());
            product.setClearancePrice(BigDecimal.valueOf(mapiProduct.getClearancePrice()));
            product.setRetailPrice(BigDecimal.valueOf(mapiProduct.getRetailPrice()));
            product.setSalePrice(BigDecimal.valueOf(mapiProduct.getSalePrice()));
            product.setSizeChartKey(mapiProduct.getSizeChartKey());
            product.setStockStatus(mapiProduct.getStockStatus());
            product.setBulletPoints(mapiProduct.getBullets());
            product.setSummary(mapiProduct.getDescription());
            product.setWebURL(mapiProduct.getWebURL());
            product.setPrimaryImageUrl(mapiProduct.getImageUrl());
            product.setSpecialShippingMessage(mapiProduct.getSpecialShippingMessage());
            product.setShippingMessage(shippingMessages[0]);
            product.setShippingInformationUrl(shippingMessages[1]);
            product.setVibrancyTopSellingMessage(mapiProduct.getVibrancyTopSellingMessage());
            product.setInventoryUrgencyMessage(mapiProduct.getInventoryUrgencyMessage());
            product.setDerivedExclusions(mapiProduct.getDerivedExclusions());
            product.setOnSale(mapiProduct.isOnSale() != null && mapiProduct.isOnSale());
            product.setShipDetailsId(mapiProduct.getShipDetailsId());
            product.setLeaguesForTracking(TrackingManager.getTrackingCommaSeparatedList(mapiProduct.getLeagues()));
            product.setTeamsForTracking(TrackingManager.getTrackingCommaSeparatedList(mapiProduct.getTeams()));
            product.setIsGtgt(mapiProduct.getIsGtgt() != null ? mapiProduct.getIsGtgt() : false);
            product.setPromotionDiscountLimited(mapiProduct.getPromotionDiscountLimited() != null ? mapiProduct.getPromotionDiscountLimited() : false);
            product.setPromotionDiscountLimit(mapiProduct.getPromotionDiscountLimit());
        }
        // The product is attached last, after all of its fields and children are set. Before this
        // point the FlattenedProduct holds only children.
        flattenedProduct.setProduct(product);
        return flattenedProduct;
    }

    /**
     * Separates shipping info lines from the hyperlink, if any
     *
     * @param shippingMessages from the server
     * @return String[] array with shipping message and hyperlink.
     */
    private static String[] convertShippingMessages(List<String> shippingMessages) {
        // Non-empty lines without a link are joined with "\n"; a link line is not added to the
        // text. Instead, the line is parsed as HTML and the URL of its first URLSpan becomes the
        // info URL. For example, ["Ships in 2 days", "", "<a href=\"/shipping\">Details</a>",
        // "Free returns"] gives {"Ships in 2 days\nFree returns", "/shipping"}. The list must be
        // non-null because size() is called on it.
        StringBuilder shippingMessageBuilder = new StringBuilder();
        String shippingInformationUrl = "";
        for(int i = 0; i < shippingMessages.size(); ++i){
            String shippingMessageLine = shippingMessages.get(i);
            if (!StringUtils.isEmpty(shippingMessageLine)) {
                // Lower-casing lets the lowercase indicator match any letter case. The original,
                // unchanged line is what gets parsed and appended.
                if(shippingMessageLine.toLowerCase().contains(SHIPPING_URL_INDICATOR)){
                    Spanned spanned = HtmlUtils.fromHtml(shippingMessageLine);
                    URLSpan[] urlSpans =  spanned.getSpans(0, spanned.length(), URLSpan.class);
                    // Each link line overwrites the earlier URL, so the last link line wins. A
                    // link line with no parsable span resets the URL to "".
                    if(urlSpans != null && urlSpans.length > 0){
                        shippingInformationUrl = urlSpans[0].getURL();
                    } else {
                        shippingInformationUrl = "";
                    }
                } else {
                    // The newline goes only between kept lines, so the text has no leading or
                    // trailing newline.
                    if (shippingMessageBuilder.length() > 0) {
                        shippingMessageBuilder.append("\n");
                    }
                    shippingMessageBuilder.append(shippingMessageLine);
                }
            }
        }

        // Always two elements. Index 0 is "" when no plain lines were found, and index 1 is ""
        // when no link was found.
        return new String[]{shippingMessageBuilder.toString(), shippingInformationUrl};
    }

    /**
     * Rebuilds the related-product list for one parent in response order. A stored RelatedProduct
     * whose related id matches a fetched product is reused; otherwise a new row with the parent
     * and related ids is made. The related list must be non-null. The stored rows are looked up
     * once, before the loop, with -1 as the last argument to findObjectsWhere.
     */
    private FlattenedProduct handleRelatedProducts(MapiProduct mapiProduct, DalbenexData dalbenexData) {
        List<RelatedProduct> relatedProducts = new ArrayList<>();
        List<MapiProduct> fetchedRelatedProducts = mapiProduct.getRelatedProducts();

        List<RelatedProduct> existingRelatedProducts = dalbenexData.findObjectsWhere(RelatedProduct.class,
                "parent_product_id = ?", new String[]{Long.toString(mapiProduct.getProductId())}, -1);

        List<Product> relatedProductProducts = new ArrayList<>();

        boolean foundMatchingRelatedProduct;
        for(MapiProduct fetchedRelatedProduct : fetchedRelatedProducts) {
            foundMatchingRelatedProduct = false;

            RelatedProduct matchingRelatedProduct = null;
            for(RelatedProduct existingProduct : existingRelatedProducts) {
                // Only the first stored row with a matching related id is used; the search stops
                // there.
                if(existingProduct.getRelatedProductId() == fetchedRelatedProduct.getProductId()) {
                    foundMatchingRelatedProduct = true;
                    matchingRelatedProduct = existingProduct;
                    break;
                }
            }

            if(foundMatchingRelatedProduct) {
                relatedProducts.add(matchingRelatedProduct);
            } else {
                RelatedProduct relatedProduct = new RelatedProduct();
                relatedProduct.setParentProductId(mapiProduct.getProductId());
                relatedProduct.setRelatedProductId(fetchedRelatedProduct.getProductId());

                relatedProducts.add(relatedProduct);
            }

            //Populate team and brand for sake of stripping product name in future
            fetchedRelatedProduct.setTeams(mapiProduct.getTeams());
            // This overwrites the teams and brand the response gave each related MapiProduct, so
            // getExistingOrNewProduct strips the parent's team and brand names from the related
            // product's name.
            fetchedRelatedProduct.setBrand(mapiProduct.getBrand());
            // Related Products come from the same merge as the page-list path. A stored one is
            // updated in memory, and none of them are saved here.
            relatedProductProducts.add(getExistingOrNewProduct(fetchedRelatedProduct, dalbenexData));
        }

        //Remove all existing related products
        dalbenexData.removeObjects(existingRelatedProducts);

        // At this point the flattened product holds only related data.
        // convertProductFromMapiProduct fills in everything else.
        FlattenedProduct flattenedProduct = new FlattenedProduct();
        flattenedProduct.setRelatedProductProducts(relatedProductProducts);
        flattenedProduct.setRelatedProducts(relatedProducts);
        return flattenedProduct;
    }

    /**
     * Makes one row per URL in input order, with duplicates kept and every row tagged with
     * productId. A null list fails on size().
     */
    public List<AlternateImageUrl> convertAlternateImageUrls(List<String> alternateImageUrls, long productId) {
        List<AlternateImageUrl> converted = new ArrayList<>(alternateImageUrls.size());
        for (String alternateImageUrl : alternateImageUrls) {
            AlternateImageUrl alternateImage = new AlternateImageUrl();
            alternateImage.setProductId(productId);
            alternateImage.setAlternateImageUrl(alternateImageUrl);
            converted.add(alternateImage);
        }
        return converted;
    }

    /**
     * Copies fields one for one in input order. A null list fails on size().
     */
    public List<State> convertStates(List<MapiStateAddress> mapiStates) {
        List<State> localStates = new ArrayList<>(mapiStates.size());
        for (MapiStateAddress mapiState : mapiStates) {
            State localState = new State();
            localState.setCountryId(mapiState.getCountryId());
            localState.setStateName(mapiState.getStateName());
            localState.setStateCode(mapiState.getStateCode());
            localStates.add(localState);
        }
        return localStates;
    }

    /**
     * Same pattern as convertStates: a one-for-one copy that needs a non-null list.
     */
    public List<Country> convertCountries(List<MapiCountry> mapiCountries) {
        List<Country> localCountries = new ArrayList<>(mapiCountries.size());
        for (MapiCountry mapiCountry : mapiCountries) {
            Country country = new Country();
            country.setCountryId(mapiCountry.getCountryID());
            country.setCountryCode(mapiCountry.getCountryCode());
            country.setCountryName(mapiCountry.getCountryName());
            localCountries.add(country);
        }
        return localCountries;
    }

    /**
     * productId is the parent product that shows the swatch, and linkedProductId is the product
     * the swatch leads to. Parent 100 with a swatch for product 101 gives productId 100 and
     * linkedProductId 101. Null input gives an empty list.
     */
    private List<ColorSwatch> convertColorSwatches(List<MapiColorSwatch> colorSwatches, long parentId) {
        if (colorSwatches == null) {
            return new ArrayList<>();
        }
        List<ColorSwatch> converted = new ArrayList<>(colorSwatches.size());
        for (MapiColorSwatch colorSwatch : colorSwatches) {
            ColorSwatch convertedSwatch = new ColorSwatch();
            convertedSwatch.setLinkedProductId(colorSwatch.getProductId());
            convertedSwatch.setHexColorCode(colorSwatch.getHexColorCode());
            convertedSwatch.setImageUrl(colorSwatch.getImagePath());
            convertedSwatch.setProductId(parentId);
            convertedSwatch.setName(colorSwatch.getColorName());
            converted.add(convertedSwatch);
        }
        return converted;
    }

    /**
     * Sorts the list it receives in place, so the caller's list order changes too. Every item
     * needs a non-null sort order for compareTo. Collections.sort is stable, so items with equal
     * sort orders keep their response order.
     */
    private List<Item> convertItems (List<MapiProductItem> mapiProductItems) {

        //We sort a list of mapi product items so that when we convert to the persistent items we get the correct item
        //at sort order 0
        Collections.sort(mapiProductItems, new Comparator<MapiProductItem>() {
            @Override
            public int compare(MapiProductItem mapiProductItem, MapiProductItem mapiProductItem2) {
                return mapiProductItem.getSortOrder().compareTo(mapiProductItem2.getSortOrder());
            }
        });

        List<Item> items = new ArrayList<>(mapiProductItems.size());
        for (MapiProductItem mapiProductItem : mapiProductItems) {
            // convertProductItem returns null for a null entry, so the result can hold nulls where
            // the input did.
            Item item = convertProductItem(mapiProductItem);
            items.add(item);
        }
        return items;
    }


    /**
     * Returns null for a null item. The prices must be non-null, because toString is called on
     * each.
     */
    private Item convertProductItem(MapiProductItem mapiProductItem){
        if(mapiProductItem == null){
            return null;
        }
        Item item = new Item();
        item.setInStock(mapiProductItem.getInStock());
        // Each price goes through its string form into the BigDecimal constructor, so the decimal
        // digits match the printed value; a price printing as 12.5 becomes 12.5 with scale 1.
        item.setClearancePrice(new BigDecimal(mapiProductItem.getClearancePrice().toString()));
        item.setRetailPrice(new BigDecimal(mapiProductItem.getRetailPrice().toString()));
        item.setSalePrice(new BigDecimal(mapiProductItem.getSalePrice().toString()));
        item.setQuantityOnHand(mapiProductItem.getQuantityOnHand());
        item.setSize(mapiProductItem.getSize());
        item.setUrgencyMessage(mapiProductItem.getInventoryUrgencyMessage());
        item.setSortOrder(mapiProductItem.getSortOrder());
        item.setItemId(mapiProductItem.getItemId());
        item.setSmartExclusion(mapiProductItem.isSmartExclusion());
        item.setProductId(mapiProductItem.getProductId());
        return item;
    }

    /**
     * Joins the option values in list order with " ~ " between them. For values "SMITH" and "23"
     * the result is "SMITH ~ 23", a single option gives just its value, and a null or empty list
     * gives "".
     */
    public static String convertCartCustomOptionsToCustomOptionDisplayText(List<CartCustomOption> customOptions){
        if(CollectionUtils.isEmptyCollection(customOptions)){
            return "";
        }

        StringBuilder customOptionSelection = new StringBuilder();
        Iterator<CartCustomOption> customOptionIterator = customOptions.iterator();
        while(customOptionIterator.hasNext()) {
            customOptionSelection.append(customOptionIterator.next().getValue());
            if(customOptionIterator.hasNext()){
                // not the last custom option
                customOptionSelection.append(" ~ ");
            }
        }
        return customOptionSelection.toString();
    }

    /**
     * Each option gets the product id, and its custom option id is also passed down so every value
     * row points back to its option. A null or empty list gives a new empty list.
     */
    private List<CustomOption> convertCustomOptions(List<MapiCustomOption> mapiCustomOptions, long productId) {
        if (mapiCustomOptions == null || mapiCustomOptions.size() <= 0) {
            return new ArrayList<>();
        } else {
            List<CustomOption> customOptions = new ArrayList<>();
            for (MapiCustomOption mapiCustomOption : mapiCustomOptions) {
                CustomOption customOption = new CustomOption();
                long customOptionId = mapiCustomOption.getCustomOptionId();
                customOption.setCustomOptionId(customOptionId);
                customOption.setName(mapiCustomOption.getName());
                customOption.setIsPlayerName(mapiCustomOption.getIsPlayerName());
                customOption.setIsPlayerNumber(mapiCustomOption.getIsPlayerNumber());
                customOption.setMaxLength(mapiCustomOption.getMaxLength());
                customOption.setValidationExpression(mapiCustomOption.getValidationExpression());
                customOption.setProductId(productId);
                customOption.setCustomValues(convertCustomValues(mapiCustomOption.getMapiCustomValues(), customOptionId));
                customOptions.add(customOption);
            }
            return customOptions;
        }
    }

    /**
     * Every value is tagged with the option id from its caller. A null or empty list gives an
     * empty list.
     */
    private List<CustomValue> convertCustomValues(List<MapiCustomValue> mapiCustomValues, long customOptionId) {
        if (mapiCustomValues == null || mapiCustomValues.size() <= 0) {
            return new ArrayList<>();
        } else {
            List<CustomValue> customValues = new ArrayList<>();
            for (MapiCustomValue mapiCustomValue : mapiCustomValues) {
                CustomValue customValue = new CustomValue();
                customValue.setCustomOptionId(customOptionId);
                customValue.setValue(mapiCustomValue.getValue());
                customValue.setDisplayName(mapiCustomValue.getDisplayName());
                customValues.add(customValue);
            }
            return customValues;
        }
    }

    /**
     * Every player is tagged with productId. A null or empty list gives an empty list, and
     * otherwise the players are copied in order.
     */
    public List<CustomOptionPlayer> convertCustomOptionPlayers(List<MapiCustomOptionPlayer> mapiCustomOptionPlayers, long productId) {
        if (mapiCustomOptionPlayers == null || mapiCustomOptionPlayers.size() <= 0) {
            return new ArrayList <>();
        } else {
            List<CustomOptionPlayer> customOptionPlayers = new ArrayList <>(mapiCustomOptionPlayers.size());
            for (MapiCustomOptionPlayer mapiCustomOptionPlayer : mapiCustomOptionPlayers) {
                CustomOptionPlayer customOptionPlayer = new CustomOptionPlayer();
                customOptionPlayer.setDisplayName(mapiCustomOptionPlayer.getDisplayName());
                customOptionPlayer.setPlayerName(mapiCustomOptionPlayer.getPlayerName());
                customOptionPlayer.setPlayerNumber(mapiCustomOptionPlayer.getPlayerNumber());
                customOptionPlayer.setProductId(productId);
                customOptionPlayers.add(customOptionPlayer);
            }
            return customOptionPlayers;
        }
    }


    /**
     * Joins every chart part's content in order with no separator, so parts "A" and "B" give "AB"
     * under sizeChartKey. Returns null, not an empty chart, when the list is null or empty.
     */
    public SizeChart convertSizeChart(String sizeChartKey, List<MapiSizeChart> mapiSizeCharts) {
        if (mapiSizeCharts != null && mapiSizeCharts.size() > 0) {
            StringBuilder contentBuilder = new StringBuilder();
            for (MapiSizeChart mapiSizeChart : mapiSizeCharts) {
                contentBuilder.append(mapiSizeChart.getContent());
            }
            return new SizeChart(sizeChartKey, contentBuilder.toString());
        }
        return null;
    }

    /**
     * A category id takes priority: categoryId 42 gives key "categoryId" and value "42".
     * Otherwise, a non-blank link-data key is copied with its value. If neither is present, key
     * and value stay unset. Both section and each link's data must be non-null, and every category
     * carries parentTeam as its team id.
     */
    public List<Category> convertCategoriesFromSection(Section section, long parentTeam) {
        List<Category> categories;
        List<Link> localLinks = section.getLinks();
        if (localLinks == null || localLinks.size() == 0) {
            return new ArrayList<>();
        }
        categories = new ArrayList<>(localLinks.size());
        for (Link link : localLinks) {
            LinkData linkData = link.getData();
            Category category = new Category();
            category.setTargetURL(link.getHref());
            category.setName(link.getName());
            category.setTeamId(parentTeam);
            category.setProductCount(linkData.getProductCount());
            category.setImageUrl(linkData.getImageUrl());
            if (linkData.getCategoryId() != null) {
                category.setKey("categoryId");
                category.setValue(Integer.toString(linkData.getCategoryId()));
            } else if (!StringUtils.isBlank(linkData.getKey())) {
                category.setKey(linkData.getKey());
                category.setValue(linkData.getValue());
            }
            categories.add(category);
        }

        return categories;
    }

    /**
     * A straight field copy: the medium image becomes the image URL, the link becomes the web URL,
     * and the alt text becomes the content description. The argument must be non-null.
     */
    public InterstitialModal convertInterstitialModal(MapiInterstitialModal mapiInterstitialModal) {
        InterstitialModal interstitialModal = new InterstitialModal();
        interstitialModal.setAutoCloseTimeMs(mapiInterstitialModal.getAutoCloseTimeMs());
        interstitialModal.setImageUrl(mapiInterstitialModal.getImageMedium());
        interstitialModal.setShowModalOnLoad(mapiInterstitialModal.getShowModalOnLoad());
        interstitialModal.setWebUrl(mapiInterstitialModal.getLink());
        interstitialModal.setContentDescription(mapiInterstitialModal.getAlt());
        return interstitialModal;
    }

    /**
     * Most fields are copied straight across. The newer optional fields default to false, "", 0 or
     * an empty list when the response omits them. The argument must be non-null.
     */
    public static SiteSettings convertSiteSettings(MapiSiteSettings mapiSiteSettings) {
        SiteSettings settings = new SiteSettings();
        settings.setLogosEnabled(mapiSiteSettings.getLogosEnabled());
        settings.setAutoSuggestAccountId(mapiSiteSettings.getAutoSuggestAccountId());
        settings.setAutosuggestAuthorizationKey(mapiSiteSettings.getAutosuggestAuthorizationKey());
        settings.setAutosuggestEnvironment(mapiSiteSettings.getAutosuggestEnvironment());
        // Help, privacy and terms URLs are passed to one setter together rather than set one by
        // one.
        settings.setAccountUrls(mapiSiteSettings.getHelpUrl(), mapiSiteSettings.getPrivacyPolicyUrl(),
                mapiSiteSettings.getTermsOfUseUrl());
        settings.setAbandonCartNotificationMessage(mapiSiteSettings.getAbandonCartNotificationMessage());
        settings.setAbandonCartNotificationAlarmTriggerDelayDuration(mapiSiteSettings.getAbandonCartNotificationDuration());
        // The stored value is a ", "-joined string of recognized checkout types, which
        // convertPaymentOptions later splits back into enum values.
        settings.setPaymentOptions(convertMapiPaymentOptionsToLocal(mapiSiteSettings.getPaymentOptions()));
        settings.setFacebookEnabled(mapiSiteSettings.getFacebookEnabled());
        settings.setMobileAppName(mapiSiteSettings.getMobileAppName());
        settings.setOmnitureAccount(mapiSiteSettings.getOmnitureSAccount());
        settings.setStoreName(mapiSiteSettings.getStoreName());
        settings.setFreeShipCoupon(mapiSiteSettings.getFreeShipCoupon());
        settings.setFreeShipThreshold(new BigDecimal(mapiSiteSettings.getFreeShipThreshold()));
        settings.setIncludeCartTotalForFreeShipThreshold(mapiSiteSettings.getIncludeCartTotalForFreeShipThreshold());
        settings.setFreeShipMessagePDP(mapiSiteSettings.getFreeShipMessagePDP());
        settings.setFreeShipMessageCart(mapiSiteSettings.getFreeShipMessageCart());
        settings.setFreeShippingMessageEnabled(mapiSiteSettings.getFreeShippingBannerEnabled());
        settings.setFanCashEnabled(mapiSiteSettings.getFanCashEnabled());
        settings.setShowFreeShipMessageOnProductList(mapiSiteSettings.getEnableFreeShipBannerOnBrowse());
        settings.setShowFreeShipMessageOnCart(mapiSiteSettings.getEnableFreeshipMessageOnCart());
        settings.setShowFreeShipMessageOnPdp(mapiSiteSettings.getEnbableFreeShipMessageOnPDP());
        settings.setFreeShippingMessageEnabled(mapiSiteSettings.getFreeShippingBannerEnabled());
        settings.setFanCashLoginHandlingEnabled(mapiSiteSettings.isFanCashLoginHandlingEnabled());
        settings.setFanCashRegisterHandlingEnabled(mapiSiteSettings.isFanCashRegisterHandlingEnabled());
        settings.setFanCashPageTitleEnabled(mapiSiteSettings.isFanCashPageTitleEnabled());
        settings.setFanCashMessageForLoginEnabled(mapiSiteSettings.isFanCashMessageForLoginEnabled());
        settings.setFanCashMessageForRegisterEnabled(mapiSiteSettings.isFanCashMessageForRegisterEnabled());
        settings.setFanCashMessageForCheckoutEnabled(mapiSiteSettings.isFanCashMessageForCheckoutEnabled());
        // A null list of ship-details ids becomes an empty list, so readers never see null.
        settings.setShipDetailIdsFor365DayReturn(mapiSiteSettings.getShipDetailIdsFor365DayReturn() != null
                ? mapiSiteSettings.getShipDetailIdsFor365DayReturn() : new ArrayList<Integer>());
        settings.setDerivedExclusionsPercentOffEnabled(mapiSiteSettings.isDerivedExclusionsPercentOffEnabled() == null
                ? false : mapiSiteSettings.isDerivedExclusionsPercentOffEnabled());
        settings.setDerivedExclusionsCouponCode(mapiSiteSettings.getDerivedExclusionsCouponCode() == null
                ? "" : mapiSiteSettings.getDerivedExclusionsCouponCode());
        settings.setDerivedExclusionsPercentOff(mapiSiteSettings.getDerivedExclusionsPercentOff() == null
                ? 0 : mapiSiteSettings.getDerivedExclusionsPercentOff());
        settings.setEnableBuyMoreSaveMore(mapiSiteSettings.isEnableDerivedExclusionsBMSM());
        settings.setGtgtBadgeText(mapiSiteSettings.getGtgtBadgeText() == null
                ? "" : mapiSiteSettings.getGtgtBadgeText());
        settings.setGtgtIneligibleProductMessage(mapiSiteSettings.getGtgtIneligibleProductMessage() == null ? ""
                : mapiSiteSettings.getGtgtIneligibleProductMessage());
        settings.setGtgtEnabled(mapiSiteSettings.isGtgtEnabled() == null ? false
                : mapiSiteSettings.isGtgtEnabled());
        settings.setGtgtTermsAndExclusionsUrl(mapiSiteSettings.getGtgtTermsAndExclusionsUrl() == null
               ? "" : mapiSiteSettings.getGtgtTermsAndExclusionsUrl());

        //GTGT ship details
        boolean gtgtDetailsExist = !CollectionUtils.isEmptyCollection(mapiSiteSettings.getGtgtShipDetails())
            && mapiSiteSettings.getGtgtShipDetails().get(0) != null;
        // Only the first GTGT ship-details entry is read. Each of the three fields is "" when the
        // list is null or empty, when the first entry is null, or when that field itself is null.
        settings.setGtgtEndDate(gtgtDetailsExist && mapiSiteSettings.getGtgtShipDetails().get(0).getEndDate()
                !=null ? mapiSiteSettings.getGtgtShipDetails().get(0).getEndDate() : "");
        settings.setGtgtSuccessMessageBottom(gtgtDetailsExist && mapiSiteSettings.getGtgtShipDetails().get(0)
                .getSuccessMessageBottom() != null
                ? mapiSiteSettings.getGtgtShipDetails().get(0).getSuccessMessageBottom() : "");
        settings.setGtgtSuccessMessageTop(gtgtDetailsExist && mapiSiteSettings.getGtgtShipDetails().get(0)
                .getSuccessMessageTop() != null
                ? mapiSiteSettings.getGtgtShipDetails().get(0).getSuccessMessageTop() : "");
        return settings;
    }

    /**
     * Each key and value pair is copied in order. A null or empty input gives an empty list.
     */
    public static List<StyleSetting> convertStyleSettings(List<MapiStyleSetting> mapiStyleSettings) {
        List<StyleSetting> styleSettings = new ArrayList<>();

        if(mapiStyleSettings != null && !mapiStyleSettings.isEmpty()) {
            for (MapiStyleSetting mapiStyleSetting : mapiStyleSettings) {
                StyleSetting styleSetting = new StyleSetting();
                styleSetting.setKey(mapiStyleSetting.getKey());
                styleSetting.setValue(mapiStyleSetting.getValue());
                styleSettings.add(styleSetting);
            }
        }

        return styleSettings;
    }

    /**
     * Each option has its whitespace removed and is lower-cased, then kept only if
     * CheckoutType.fromString recognizes it. Kept options are joined with ", ". If "typea" and
     * "typeb" are recognized, ["Type A", "bad", "typeB"] gives "typea, typeb". A null list gives
     * "", and so does a list with nothing recognized.
     */
    private static String convertMapiPaymentOptionsToLocal(List<String> mapiPaymentOptions) {
        if(mapiPaymentOptions == null){
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            //Iterate through all possible payment options, if at least one is a valid checkout type, add it to the local list
            int checkoutTypesFound = 0;
            for(String mapiPaymentOption : mapiPaymentOptions) {
                String possibleCheckoutType = StringUtils.removeWhiteSpace(mapiPaymentOption).toLowerCase();
                if(CheckoutFusedDataManager.CheckoutType.fromString(possibleCheckoutType) != null) {
                    // The counter only marks whether something was already written, so the
                    // separator goes between entries and never before the first.
                    if(checkoutTypesFound != 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(possibleCheckoutType);
                    checkoutTypesFound++;
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * The reverse of convertMapiPaymentOptionsToLocal: splits on exactly ", " and keeps pieces
     * that fromString recognizes, in order. "typea, typeb" gives two types when both are
     * recognized. A blank or null string gives an empty list, and unknown pieces are dropped.
     */
    public static List<CheckoutFusedDataManager.CheckoutType> convertPaymentOptions(String convertedPaymentOptionString) {
        List<CheckoutFusedDataManager.CheckoutType> checkoutTypes = new ArrayList<>();
        if(!StringUtils.isBlank(convertedPaymentOptionString)) {
            String[] separatedStringArray = convertedPaymentOptionString.split(", ");
            for(String possibleCheckoutType : separatedStringArray) {
                if(CheckoutFusedDataManager.CheckoutType.fromString(possibleCheckoutType) != null) {
                    checkoutTypes.add(CheckoutFusedDataManager.CheckoutType.fromString(possibleCheckoutType));
                }
            }
        }
        return checkoutTypes;
    }

    /**
     * Returns "" unless shippingMethod is an upsell and some available option's rate id equals its
     * lowest-cost method id. In that case the first match fills the upsell string resource with
     * the formatted price difference and that option's description. For example, a difference of
     * 3.5 and a "Standard" option give the resource text with the currency-formatted 3.5 and
     * "Standard". availableShippingMethods must be non-null when the method is an upsell.
     */
    public String getDisplayMessageForShippingUpsell(MapiAvailableShippingMethod shippingMethod, List<MapiAvailableShippingMethod> availableShippingMethods){
        if(shippingMethod != null && shippingMethod.isShippingUpsell()){
            for(MapiAvailableShippingMethod shippingOption : availableShippingMethods){
                if(shippingOption !=null && shippingOption.getShippingRateID() != null && shippingOption.getShippingRateID().equals(shippingMethod.getLowestCostShippingMethodId())){
                    return DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_shipping_upsell_description, new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(shippingMethod.getDifferentFromLowestCostShippingMethod())), shippingOption.getShippingDescription());
                }
            }

        }
        return "";
    }

    /**
     * Parses the header text as JSON with Gson. Null input gives null, and so does malformed JSON,
     * which is logged under TAG instead of thrown.
     */
    public static MapiCartErrorOrderItem getErrorOrderItem(String errorMessageFromHeader) {
        MapiCartErrorOrderItem item = null;
        if (errorMessageFromHeader != null) {
            try {
                item = new Gson().fromJson(errorMessageFromHeader, MapiCartErrorOrderItem.class);
            } catch (JsonSyntaxException e) {
                FanLog.e(TAG, "Error when attempting to parse cart error", e);
                //We weren't able to parse it
                item = null;
            }
        }
        return item;
    }

    /**
     * Returns null, not an empty list, for null input. Each site's logo URL is built from its
     * domain with the format constant, and the static URL is derived from that logo URL.
     */
    public List<UserLinkedSite> convertLinkedSiteData(List<MapiLinkedSite> mapiLinkedSites) {
        List<UserLinkedSite> localLinkedSites = null;
        if (mapiLinkedSites != null) {
            localLinkedSites = new ArrayList<>(mapiLinkedSites.size());
            for (MapiLinkedSite mapiLinkedSite : mapiLinkedSites) {
                UserLinkedSite linkedSite = new UserLinkedSite();
                linkedSite.setDomain(mapiLinkedSite.getDomain());
                linkedSite.setSiteId(mapiLinkedSite.getSiteId());
                linkedSite.setSiteName(mapiLinkedSite.getName());
                linkedSite.setLogoUrl(String.format(LINKED_SITE_LOGO_URL_FORMAT, mapiLinkedSite.getDomain()));
                linkedSite.setStaticLogoUrl(ImageUtils.getStaticImageUrl(linkedSite.getLogoUrl()));
                localLinkedSites.add(linkedSite);
            }
        }
        return localLinkedSites;
    }

    /**
     * Returns null for a null user. The three balances pass through the BigDecimal constructor,
     * and the loyalty summary is applied last to the same User object.
     */
    public User convertUser(MapiUser mapiUser) {
        if(mapiUser == null) {
            return null;
        }
        User user = new User();
        user.setFirstName(mapiUser.getFirstName());
        user.setLastName(mapiUser.getLastName());
        user.setUsername(mapiUser.getUsername());
        user.setAccountBalance(new BigDecimal(mapiUser.getAccountBalance()));
        user.setCreationDate(mapiUser.getCreationDate());
        user.setFanCashBalance(new BigDecimal(mapiUser.getFanCashBalance()));
        user.setOrderCount(mapiUser.getOrderCount());
        user.setOrderTotal(new BigDecimal(mapiUser.getTotalOrderSubTotal()));
        user.setClubMember(mapiUser.getClubMember());
        user.setExistingUser(mapiUser.getExistingCustomer());
        user.setEnrollmentAction(mapiUser.getEnrollmentAction());
        user = updateUserLoyaltySummary(user, mapiUser.getLoyaltySummary());
        return user;
    }

    /**
     * Refreshes only the fields that change between sessions: both balances, enrollment action and
     * the loyalty summary. Names and order stats on oldUser are kept. With a null response,
     * oldUser is returned unchanged; otherwise oldUser must be non-null.
     */
    public User updateTransitiveUserProperties(User oldUser, MapiUser newMapiUser) {
        if(newMapiUser == null) {
            return oldUser;
        }
        oldUser.setFanCashBalance(new BigDecimal(newMapiUser.getFanCashBalance()));
        oldUser.setAccountBalance(new BigDecimal(newMapiUser.getAccountBalance()));
        oldUser.setEnrollmentAction(newMapiUser.getEnrollmentAction());
        oldUser = updateUserLoyaltySummary(oldUser, newMapiUser.getLoyaltySummary());
        return oldUser;
    }

    /**
     * Changes and returns the same User. A null summary leaves enrollment status and linked sites
     * as they were, and so does a null linked-site list. An empty list stores "", and ["alpha",
     * "beta"] stores "alpha,beta".
     */
    private static User updateUserLoyaltySummary(User user, MapiLoyaltySummary loyaltySummary) {
        if (loyaltySummary != null) {
            user.setEnrollmentStatus(loyaltySummary.getEnrollmentStatus());
            List<String> linkedSitesDomains = loyaltySummary.getLinkedSites();
            if (linkedSitesDomains != null) {
                StringBuilder appendedDomains = new StringBuilder();
                for (String domain : linkedSitesDomains) {
                    appendedDomains.append(domain);
                    appendedDomains.append(",");
                }

                // Remove trailing comma.
                if (appendedDomains.length() > 0) {
                    appendedDomains.deleteCharAt(appendedDomains.length() - 1);
                }

                user.setCommaSeparatedLinkedSites(appendedDomains.toString());
            }
        }
        return user;
    }

    /**
     * A non-null input always gives seven entries in this fixed order, each tagged with its state
     * name. Arrays.asList returns a fixed-size list, so callers cannot add or remove entries,
     * while null input gives a normal empty ArrayList. convertUserStateToLoyaltyState never
     * returns "InvalidLinkingToken" or "JustLinked".
     */
    public List<LoyaltyLayout> convertLoyaltyLayouts(MapiLoyaltyLayout mapiLoyaltyLayout) {
        if (mapiLoyaltyLayout == null) {
            return new ArrayList<>();
        }

        return Arrays.asList(
                // A layout is null when its screen isn't defined in the response
                convertLoyaltyLayoutInfo(mapiLoyaltyLayout.getInvalidLinkingToken(), "InvalidLinkingToken"),
                convertLoyaltyLayoutInfo(mapiLoyaltyLayout.getInviteToLink(), "InviteToLink"),
                convertLoyaltyLayoutInfo(mapiLoyaltyLayout.getInvitedToLink(), "InvitedToLink"),
                convertLoyaltyLayoutInfo(mapiLoyaltyLayout.getJustEnrolled(), "JustEnrolled"),
                convertLoyaltyLayoutInfo(mapiLoyaltyLayout.getJustLinked(), "JustLinked"),
                convertLoyaltyLayoutInfo(mapiLoyaltyLayout.getLinked(), "Linked"),
                convertLoyaltyLayoutInfo(mapiLoyaltyLayout.getUnenrolled(), "Unenrolled")
        );
    }

    /**
     * Copies the module texts and the call-to-action text and URL, and tags the layout with the
     * given state so it can be matched later.
     */
    private static LoyaltyLayout convertLoyaltyLayoutInfo(MapiLoyaltyLayoutInfo mapiLoyaltyLayoutInfo, String loyaltyState) {
        if (mapiLoyaltyLayoutInfo == null) {
            return null;
        }

        LoyaltyLayout loyaltyLayout = new LoyaltyLayout();
        loyaltyLayout.setBalanceModuleText(mapiLoyaltyLayoutInfo.getBalanceModuleCopy());
        loyaltyLayout.setInfoModuleText(mapiLoyaltyLayoutInfo.getInfoModuleCopy());
        loyaltyLayout.setLinkedSiteModuleText(mapiLoyaltyLayoutInfo.getLinkedSitesModuleCopy());
        loyaltyLayout.setMessagingModuleText(mapiLoyaltyLayoutInfo.getMessagingModuleCopy());
        loyaltyLayout.setMessagingModuleActionButtonText(mapiLoyaltyLayoutInfo.getMessagingModuleCallToActionCopy());
        loyaltyLayout.setMessagingModuleActionButtonUrl(mapiLoyaltyLayoutInfo.getMessagingModuleCallToActionUrl());
        loyaltyLayout.setLoyaltyState(loyaltyState);
        return loyaltyLayout;
    }

    /**
     * Returns null when the layout or the user is null. Missing first name, last name or league
     * name are replaced with "" so placeholders vanish instead of staying in the text. The four
     * module texts get placeholder replacement and are parsed as HTML with flag 1; the button text
     * is only parsed. The state comes from the caller, not from the layout.
     */
    @Nullable
    public DisplayLoyalty convertLoyaltyLayoutToDisplayLoyalty(LoyaltyLayout loyaltyLayout, String loyaltyState, User user) {
        if (loyaltyLayout == null || user == null) {
            return null;
        }

        String userName = StringUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName();
        String userLastName = StringUtils.isEmpty(user.getLastName()) ? "" : user.getLastName();
        String siteName = StringUtils.isEmpty(tokenFusedDataManager.getLeagueName()) ? ""
                : tokenFusedDataManager.getLeagueName();

        return new DisplayLoyalty(
                loyaltyState,
                loyaltyLayout.getMessagingModuleText() == null ? null : HtmlUtils.fromHtml(replaceUserInfoAndSiteInfo(
                        loyaltyLayout.getMessagingModuleText(), userName, userLastName, siteName), 1),
                loyaltyLayout.getInfoModuleText() == null ? null : HtmlUtils.fromHtml(replaceUserInfoAndSiteInfo(
                        loyaltyLayout.getInfoModuleText(), userName, userLastName, siteName), 1),
                loyaltyLayout.getBalanceModuleText() == null ? null : HtmlUtils.fromHtml(replaceUserInfoAndSiteInfo(
                        loyaltyLayout.getBalanceModuleText(), userName, userLastName, siteName), 1),
                loyaltyLayout.getLinkedSiteModuleText() == null ? null : HtmlUtils.fromHtml(replaceUserInfoAndSiteInfo(
                        loyaltyLayout.getLinkedSiteModuleText(), userName, userLastName, siteName), 1),
                loyaltyLayout.getMessagingModuleActionButtonText() == null ? null : HtmlUtils.fromHtml(loyaltyLayout.getMessagingModuleActionButtonText()),
                new CurrencyUtils().formatCurrencyUsingLocaleSpecificIdentifiers(user.getFanCashBalance()),
                user.getLinkedSites());
    }

    /**
     * The order of the checks matters, because the combined status-and-action tests must come
     * before the plain status tests. Status "linked" with action "just-enrolled" gives
     * "JustEnrolled", and "LINKED" with any other action gives "Linked". "unlinked" with
     * "invited-to-link" gives "InvitedToLink", otherwise "InviteToLink". Comparisons ignore case,
     * a null action is fine, and an unknown status gives null.
     */
    @Nullable
    public String convertUserStateToLoyaltyState(User user) {
        if (user == null || StringUtils.isEmpty(user.getEnrollmentStatus())) {
            return null;
        }

        String enrollmentStatus = user.getEnrollmentStatus();
        String enrollmentAction = user.getEnrollmentAction();

        if ("linked".equalsIgnoreCase(enrollmentStatus) &&
                "just-enrolled".equalsIgnoreCase(enrollmentAction)) {
            return "JustEnrolled";
        } else if ("linked".equalsIgnoreCase(enrollmentStatus)) {
            return "Linked";
        } else if ("unenrolled".equalsIgnoreCase(enrollmentStatus)) {
            return "Unenrolled";
        } else if ("unlinked".equalsIgnoreCase(enrollmentStatus) &&
                "invited-to-link".equalsIgnoreCase(enrollmentAction)) {
            return "InvitedToLink";
        } else if ("unlinked".equalsIgnoreCase(enrollmentStatus)) {
            return "InviteToLink";
        }

        return null;
    }

    /**
     * Returns null for a null or empty message. Otherwise every occurrence of each placeholder is
     * replaced, so "Hi {firstName}, welcome to {siteName}" with first name F and site name S
     * becomes "Hi F, welcome to S". Placeholders that are not present are left alone.
     */
    @Nullable
    private String replaceUserInfoAndSiteInfo(String message, @NonNull String userFirstName, @NonNull String userLastName,
                                              @NonNull String siteName) {
        if (StringUtils.isEmpty(message)) {
            return null;
        }

        // Replacement values are quoted so that '$' and '\' are inserted literally
        return message.replaceAll(LOYALTY_FIRST_NAME_PARAMETER, Matcher.quoteReplacement(userFirstName))
                .replaceAll(LOYALTY_LAST_NAME_PARAMETER, Matcher.quoteReplacement(userLastName))
                .replaceAll(LOYALTY_SITE_NAME_PARAMETER, Matcher.quoteReplacement(siteName));
    }

    /**
     * Returns the user's address list as given, which can itself be null, and null for a null
     * user.
     */
    public List<MapiAddress> getAddressesFromUser(MapiUser mapiUser) {
        if(mapiUser != null) {
            return mapiUser.getAddresses();
        }
        return null;
    }

    /**
     * The list must be non-null. A null entry becomes an empty Address rather than null, because
     * convertAddress always returns an object.
     */
    public List<Address> convertAddresses(List<MapiAddress> mapiAddresses, DalbenexData dalbenexData) {
        List<Address> convertedAddresses = new ArrayList<>(mapiAddresses.size());

        for(MapiAddress mapiAddress : mapiAddresses) {
            convertedAddresses.add(convertAddress(mapiAddress, dalbenexData));
        }
        return convertedAddresses;
    }

    /**
     * Never returns null: a null input gives a new Address with no fields set. The default billing
     * and shipping flags are copied from the response.
     */
    public Address convertAddress(MapiAddress mapiAddress, DalbenexData dalbenexData) {
        Address address = new Address();
        if (mapiAddress != null) {
            address.setAddress1(mapiAddress.getAddress1());
            address.setAddress2(mapiAddress.getAddress2());
            address.setAddressName(mapiAddress.getAddressName());
            address.setCityName(mapiAddress.getCityName());
            address.setCompanyName(mapiAddress.getCompanyName());
            address.setCompanyName(mapiAddress.getCompanyName());
            address.setDefaultBilling(mapiAddress.isDefaultBilling());
            address.setDefaultShipping(mapiAddress.isDefaultShipping());
            address.setEmail(mapiAddress.getEmail());
            address.setFirstName(mapiAddress.getFirstName());
            address.setLastName(mapiAddress.getLastName());
            address.setPhoneNumber(mapiAddress.getPhoneNumber());
            address.setZip(mapiAddress.getZip());
            address.setCountryName(mapiAddress.getCountryName());
            address.setStateName(mapiAddress.getStateName());
        }
        return address;
    }

    /**
     * Lines are address 1, a non-blank address 2, then "city, state zip", then a non-blank
     * country. With A1, C, S, Z and N the result is "A1\nC, S Z\nN". City and state are always
     * appended, and a null zip leaves a trailing space after the state. A null address gives "".
     */
    public static String convertAddressToDisplayText(Address address) {
        if (address == null) {
            return "";
        }

        StringBuilder displayText = new StringBuilder();

        if (address.getAddress1() != null) {
            displayText.append(address.getAddress1());
            displayText.append("\n");
        }
        if (address.getAddress2() != null && !StringUtils.isBlank(address.getAddress2())) {
            displayText.append(address.getAddress2());
            displayText.append("\n");
        }
        displayText.append(address.getCityName());
        displayText.append(",");
        displayText.append(" ");
        displayText.append(address.getStateName());
        displayText.append(" ");
        if (address.getZip() != null) {
            displayText.append(address.getZip());
        }
        if (!StringUtils.isBlank(address.getCountryName())) {
            displayText.append("\n");
            displayText.append(address.getCountryName());
        }
        return displayText.toString();
    }

    /**
     * Every converted order is stamped with the signed-in user's id, so a user must be signed in
     * and the list must be non-null. Each conversion also writes two OrderAddress rows to
     * dalbenexData.
     */
    public List<SavedOrder> convertOrdersFromMapi(List<MapiOrder> mapiOrders, DalbenexData dalbenexData) {
        List<SavedOrder> savedOrders = new ArrayList<>();

        for(MapiOrder mapiOrder : mapiOrders){
            SavedOrder savedOrder = convertOrder(mapiOrder, dalbenexData);
            savedOrder.setUserId(UserFusedDataManager.getInstance().getSignedInUser().getId());
            savedOrders.add(savedOrder);
        }
        return savedOrders;
    }


    /**
     * Writes two OrderAddress rows to dalbenexData as a side effect, even if the caller never
     * saves the returned order. A missing address still produces a row built from an empty
     * Address.
     */
    public SavedOrder convertOrder(MapiOrder mapiOrder, DalbenexData dalbenexData) {
        SavedOrder savedOrder = new SavedOrder();
        // Amounts, status and totals are copied as the response gives them. Only the order date is
        // reformatted, by StringUtils.getOrderDateString.
        savedOrder.setOrderId(mapiOrder.getOrderId());
        savedOrder.setOrderShippingTotal(mapiOrder.getOrderShippingTotal());
        savedOrder.setOrderTaxTotal(mapiOrder.getOrderTaxTotal());
        savedOrder.setCouponAmount(mapiOrder.getCouponAmount());
        savedOrder.setOrderTotal(mapiOrder.getOrderTotal());
        savedOrder.setCurrencyCode(mapiOrder.getCurrencyCode());
        savedOrder.setOrderSubTotal(mapiOrder.getOrderSubTotal());
        savedOrder.setOrderTotalPaidByAccountBalance(mapiOrder.getOrderTotalPaidByAccountBalance());
        savedOrder.setOrderTotalPaidByFanCash(mapiOrder.getOrderTotalPaidByFanCash());
        savedOrder.setOrderFanCashEarned(mapiOrder.getOrderFanCashEarned());
        savedOrder.setOrderStatus(mapiOrder.getOrderStatus());
        savedOrder.setOrderDate(StringUtils.getOrderDateString(mapiOrder.getOrderDate()));
        savedOrder.setTaxMessage(mapiOrder.getTaxMessage());
        savedOrder.setOrderSubtotalAfterDiscounts(mapiOrder.getOrderSubtotalAfterDiscounts());
        savedOrder.setTotalOrderValue(mapiOrder.getTotalOrderValue());
        savedOrder.setCardType(mapiOrder.getCreditCardType());

        // A null billing address still yields an empty Address, because convertAddress never
        // returns null.
        OrderAddress billingOrderAddress = new OrderAddress(convertAddress(mapiOrder.getBillingAddress(), dalbenexData));
        // The address is added to dalbenexData before its id is read and copied into the order.
        dalbenexData.addObject(billingOrderAddress);
        savedOrder.setBillingOrderAddressId(billingOrderAddress.getId());

        // Follows the same add-then-read-id order as billing, so the stored id refers to the row
        // just added.
        OrderAddress shippingOrderAddress = new OrderAddress(convertAddress(mapiOrder.getShippingAddress(), dalbenexData));
        dalbenexData.addObject(shippingOrderAddress);
        savedOrder.setShippingOrderAddressId(shippingOrderAddress.getId());

        return savedOrder;
    }

    /**
     * A one-for-one field copy. The argument must be non-null.
     */
    public CreditCard convertCreditCard(MapiCreditCard mapiCreditCard) {
        CreditCard creditCard = new CreditCard();
        creditCard.setAddressName(mapiCreditCard.getAddressName());
        creditCard.setCardType(mapiCreditCard.getCardType());
        creditCard.setDefault(mapiCreditCard.isDefault());
        creditCard.setDisplayName(mapiCreditCard.getDisplayName());
        creditCard.setToken(mapiCreditCard.getToken());
        creditCard.setExpirationMonth(mapiCreditCard.getExpirationMonth());
        creditCard.setExpirationYear(mapiCreditCard.getExpirationYear());
        creditCard.setLastFourDigits(mapiCreditCard.getLastFourDigits());
        return creditCard;
    }

    /**
     * The type is written in full because, without an import, the simple name Package would refer
     * to java.lang.Package. The package info must be non-null, and parentOrderId ties the package
     * to its order.
     */
    public com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Package convertPackage(MapiPackage mapiPackage, long parentOrderId) {
        com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Package converted =
                new com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Package();
        converted.setOrderId(parentOrderId);
        MapiPackageInfo info = mapiPackage.getPackageInfo();
        converted.setPackageId(info.getPackageId());
        converted.setShippingMethodDescription(info.getShippingMethodDescription());
        converted.setTrackingKey(info.getTrackingKey());
        converted.setTrackingUrl(info.getTrackingUrl());
        return converted;
    }

    /**
     * Each item looks up the stored product by id. Its short name is used when the product exists;
     * otherwise the full product name is used as the short name. Every item is tagged with
     * parentPackageId, and the list must be non-null.
     */
    public List<PackageItem> convertPackageItems(List<MapiPackageItem> mapiPackageItems, long parentPackageId, DalbenexData dalbenexData) {
        List<PackageItem> packageItems = new ArrayList<>();

        for(MapiPackageItem mapiPackageItem : mapiPackageItems){
            long productId = mapiPackageItem.getProductId();
            Product correspondingProduct = dalbenexData.findObjectWhere(Product.class, "product_id = ?", Long.toString(productId));

            PackageItem packageItem = new PackageItem();

            packageItem.setPackageId(parentPackageId);
            packageItem.setPackageItemId(mapiPackageItem.getPackageItemId());
            packageItem.setProductId(mapiPackageItem.getProductId());
            packageItem.setProductQuantity(mapiPackageItem.getProductQuantity());
            packageItem.setProductName(mapiPackageItem.getProductName());

            if(correspondingProduct != null){
                packageItem.setProductShortName(correspondingProduct.getShortName());
            } else {
                packageItem.setProductShortName(mapiPackageItem.getProductName());
            }

            packageItem.setProductSize(mapiPackageItem.getProductSize());
            packageItem.setProductCustomText(mapiPackageItem.getProductCustomText());
            // The price goes through Float.toString, so 19.99f becomes "19.99" and then BigDecimal
            // 19.99, rather than the longer binary value of the float.
            packageItem.setPrice(new BigDecimal(Float.toString(mapiPackageItem.getPrice())));
            packageItem.setExtendedPrice(mapiPackageItem.getExtendedPrice());
            packageItem.setItemId(mapiPackageItem.getItemId());
            packageItem.setImagePath(mapiPackageItem.getImagePath());

            packageItems.add(packageItem);
        }

        return packageItems;
    }

    /**
     * The fields are copied as strings, dates and time zone included. The background color is
     * parsed from its text, and the second argument supplies a default taken from the
     * dalbenex_dark_blue color resource. The argument must be non-null.
     */
    public QrCodeFirebaseDatabasePersistentModel convertQrCodeFirebaseModel(QrCodeFirebaseDatabaseNetworkModel originalModel) {
        String discountCode = originalModel.getDiscountCode();
        String qrCodePageIconUrl = originalModel.getQrCodePageIconUrl();
        String qrCodeDetailsIconUrl = originalModel.getQrCodeDetailsIconUrl();
        String qrCodePageMessage = originalModel.getQrCodePageMessage();
        String qrCodeDetailsMessage= originalModel.getQrCodeDetailsMessage();
        String endDateString = originalModel.getEndDate();
        String startDateString = originalModel.getStartDate();
        String timeZoneString = originalModel.getTimeZone();
        int backgroundColor = DalbenexColorParser.parseColor(originalModel.getBackgroundColor(),
                ContextCompat.getColor(DalbenexContextManager.getApplicationContext(), R.color.dalbenex_dark_blue));

        return new QrCodeFirebaseDatabasePersistentModel(discountCode, backgroundColor, qrCodePageIconUrl, qrCodeDetailsIconUrl,
                qrCodePageMessage, qrCodeDetailsMessage, startDateString, endDateString, timeZoneString);
    }

    /**
     * Removes each non-blank team name, then the brand, wherever it is followed by a space. The
     * match is case-sensitive and removes every occurrence. For example, teams ["TeamT"], brand
     * "BrandB" and name "TeamT BrandB Hoodie" give "Hoodie". A name ending in "Hoodie TeamT" keeps
     * "TeamT" because no space follows it. A null name gives "".
     */
    public static String stripProductNameOfTeamsAndBrand(String productName, List<String> teams, String brand) {
        if(productName == null) {
            return "";
        }

        //Remove teams
        if(!CollectionUtils.isEmptyCollection(teams)) {
            for(String team : teams) {
                if(!StringUtils.isBlank(team)){
                    productName = productName.replace(team + " ", "");
                }
            }
        }

        //Remove brand
        if(!StringUtils.isBlank(brand)) {
            productName = productName.replace(brand + " ", "");
        }

        // Trimming removes any space left at the ends after the removals.
        return productName.trim();
    }

    /**
     * Every value is passed straight into the constructor, so the argument order here must match
     * its parameter order. The argument must be non-null.
     */
    public CountdownSliverBannerInformation convertCountdownTimer(MapiCountdownTimer mapiCountdownTimer) {
        return new CountdownSliverBannerInformation(
                mapiCountdownTimer.getBorderColor(),
                mapiCountdownTimer.getTextColor(),
                mapiCountdownTimer.getImageSmall(),
                mapiCountdownTimer.getHours_12(),
                mapiCountdownTimer.getHours_24(),
                mapiCountdownTimer.getHours_48(),
                mapiCountdownTimer.getPrefix(),
                mapiCountdownTimer.getBackgroundColor(),
                mapiCountdownTimer.getCountdownCardBackgroundColor(),
                mapiCountdownTimer.getShowTimerAtInHours(),
                mapiCountdownTimer.getEndTimeUtcInMs()
        );
    }

}
