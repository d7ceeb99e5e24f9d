package com.dalbenex.android_dalbenex_sdk3.networking;

import com.dalbenex.android_dalbenex_sdk3.networking.models.AddCouponResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.BrowseResultsContainer;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CheckoutCompleteResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.GiftCard;
import com.dalbenex.android_dalbenex_sdk3.networking.models.LeaguesList;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAddress;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCart;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCartItemResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCheckoutConfirmation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCheckoutInformation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCountdownTimer;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCountry;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCard;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCardToken;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiInterstitialModal;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLeague;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLoyaltyEnroll;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLoyaltyLayout;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrder;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiPayPalUrl;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiProduct;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiSiteSettings;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiSizeChart;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiStateAddress;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiTeam;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiUser;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MasterpassInitializationInformation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageMap;
import com.dalbenex.android_dalbenex_sdk3.networking.models.ProductPageList;
import com.dalbenex.android_dalbenex_sdk3.networking.models.VisaCheckoutCardInfo;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Public Interface used to interact with the Dalbenex API through Retrofit.
 * See {@link com.dalbenex.android_dalbenex_sdk3.networking.models.MapiUser}
 * See {@link com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCart}. When an endpoint just
 * responds a 200 response code and no body, it maps to {@code Call<Void>}.
 */
public interface DalbenexService {
    // Constants for methods and endpoints
    String HTTP_DELETE = "DELETE";
    /**
     * Every endpoint annotation concatenates this prefix with a relative endpoint, such as
     * "/v1/api/" + "cart/item" = "/v1/api/cart/item". The leading slash makes Retrofit resolve the
     * path from the host root, so any path on the base URL is replaced rather than extended. The
     * trailing slash is why the ENDPOINT_ values start without one. These fields feed annotations,
     * so they must stay compile-time constant expressions.
     */
    String API_VERSION = "/v1/api/";
    String ENDPOINT_LAUNCH = "launch";
    String ENDPOINT_INSTALL = "install";
    String ENDPOINT_GUEST_ACCOUNT = "guestaccount";
    String ENDPOINT_ACCOUNT = "account";
    /**
     * The plural segment serves only the GET for the full address list. Adding, editing and
     * deleting one address use the singular segment below.
     */
    String ENDPOINT_ADDRESSES = "addresses";
    /**
     * POST adds, PUT edits and DELETE removes an address on this one path. DELETE carries its
     * ADDRESS_NAME in a form body, which needs hasBody = true on the HTTP annotation.
     */
    String ENDPOINT_ADDRESS = "address";
    String ENDPOINT_COUNTRIES = "countries";
    String ENDPOINT_BROWSE = "browse";
    String ENDPOINT_LEAGUES = "leagues";
    String ENDPOINT_TEAMS = "teams";
    /**
     * The same path serves two requests: GET returns the order list, and POST with an ORDER_ID
     * form field returns one order's details.
     */
    String ENDPOINT_ORDER_HISTORY = "orderhistory";
    String ENDPOINT_STATES = "states";
    String ENDPOINT_FORGOT_PASSWORD = "forgotpassword";
    /**
     * Path segments are case-sensitive in URLs, so the camel case here and in the interstitial and
     * countdown segments must be kept as written.
     */
    String ENDPOINT_SIZE_CHARTS = "sizeCharts";
    String ENDPOINT_PRODUCT = "product";
    /**
     * The slash makes this a nested path under the loyalty segment, giving
     * "/v1/api/loyalty/enroll". The link endpoint below works the same way.
     */
    String ENDPOINT_ENROLL_IN_LOYALTY = "loyalty/enroll";
    String ENDPOINT_LINK_LOYALTY = "loyalty/link";
    String ENDPOINT_SORT_ORDERS = "sortorders";
    String ENDPOINT_GIFT_CARD = "giftcard";
    String ENDPOINT_PAGE = "page";
    String ENDPOINT_SEARCH = "search";
    String ENDPOINT_SETTINGS = "settings";
    /**
     * This GET returns the loyalty layout, while the enroll and link POSTs sit one level below it.
     */
    String ENDPOINT_LOYALTY = "loyalty";
    String ENDPOINT_CUSTOM_OPTION_PLAYERS = "customoptionplayers";
    String ENDPOINT_INTERSTITIAL_MODAL = "interstitialModal";
    String ENDPOINT_COUNTDOWN_TIMER = "countdownTimer";
    String ENDPOINT_SESSION = "session";
    /**
     * GET on the cart reads the whole cart, while single-item changes go to the nested item path
     * below.
     */
    String ENDPOINT_CART = "cart";
    /**
     * POST adds an item and PUT updates one, both from a caller-built field map. DELETE removes
     * one by ORDER_ITEM_ID in a form body.
     */
    String ENDPOINT_CART_ITEM = "cart/item";
    String ENDPOINT_COUPON = "coupon";
    String ENDPOINT_SOCIAL_LOGIN = "sociallogin";
    String ENDPOINT_LOGIN = "login";
    String ENDPOINT_REGISTER = "register";
    String ENDPOINT_LOGOUT = "logout";
    /**
     * GET returns checkout information. Every complete*Checkout method POSTs to this same path,
     * and the server can tell them apart only by which form fields are present.
     */
    String ENDPOINT_CHECKOUT = "checkout";
    String ENDPOINT_VISA_CHECKOUT_CARD = "checkout/visacheckoutcardinfo";
    String ENDPOINT_MASTERPASS = "checkout/masterpass";
    String ENDPOINT_PAYPAL_URL = "checkout/paypalurl";
    /**
     * Unlike the paths around it, this one is not nested under checkout. Plain billing and
     * shipping names, Visa data and PayPal data all POST here with different field sets.
     */
    String ENDPOINT_CHECKOUT_ADDRESS = "checkoutaddress";
    String ENDPOINT_SELECTED_SHIPPING_METHOD = "checkout/selectedshippingmethod";
    String ENDPOINT_CHECKOUT_CONFIRMATION = "checkout/confirmation";
    /**
     * POST adds a card, PUT updates it, GET lists cards and DELETE removes one by token in a form
     * body, all on this one path.
     */
    String ENDPOINT_SAVED_CREDIT_CARD = "savedcreditcard";
    String ENDPOINT_FAVORITES = "favorites";

    // Constants for request fields
    String USERNAME = "Username";
    String PASSWORD = "Password";
    String EMAIL_OPT_IN = "EmailOptIn";
    String IS_BUSINESS_PARTNER_SHARED = "IsBusinessPartnerShared";
    String FIRST_NAME = "FirstName";
    String LAST_NAME = "LastName";
    /**
     * Field names are sent exactly as written, so the mixed casing across these constants must be
     * kept. Address requests send "email" in lower case next to "FirstName" and "LastName".
     */
    String EMAIL = "email";
    String SOCIAL_EMAIL = "SocialEmail";
    String SOCIAL_TYPE = "SocialType";
    String SOCIAL_ID = "SocialID";
    String SOCIAL_ACCESS_TOKEN = "SocialAccessToken";
    String PHONE = "phone";
    String ADDRESS_1 = "address1";
    String ADDRESS_2 = "address2";
    String CITY = "city";
    String STATE_NAME = "stateName";
    String ZIP = "zip";
    String COUNTRY_NAME = "countryName";
    String ADDRESS_NAME = "addressName";
    /**
     * Retrofit writes boolean form fields as "true" or "false" through String.valueOf. The same
     * applies to the other primitive boolean fields.
     */
    String DEFAULT_BILLING = "isDefaultBilling";
    String DEFAULT_SHIPPING = "isDefaultShipping";
    String SHIPPING_ADDRESS_NAME = "ShippingAddressName";
    String BILLING_ADDRESS_NAME = "BillingAddressName";
    String LEAGUE_NAME = "leagueName";
    String TEAM_NAME = "teamName";
    String PRODUCT_ID = "productId";
    /**
     * The teams query passes this as an Integer and the next one as a Boolean. Retrofit leaves out
     * a query parameter whose value is null, so passing null omits the limit instead of sending an
     * empty value.
     */
    String MAX_TEAMS = "maxTeamsToReturn";
    String TOP_X_TEAMS = "TopXTeams";
    String GIFT_CARD_NUMBER = "GiftCardNumber";
    String GIFT_CARD_PIN = "GiftCardPIN";
    /**
     * This key is all lower case, unlike the camel-case keys around it. The server receives it
     * exactly as written.
     */
    String CHART_KEY = "sizechartkey";
    String COUPON_NUMBER = "couponNumber";
    /**
     * Sent with every login as a primitive boolean, so it always appears as "true" or "false".
     */
    String MERGE = "Merge";
    /**
     * The cart item id is a long and travels in the DELETE form body, not in the URL.
     */
    String ORDER_ITEM_ID = "OrderItemID";
    String ORDER_ID = "OrderId";
    String COMPLETED_SESSION = "CompletedSession";
    String CREDIT_CARD_NUMBER = "CardNumber";
    String CREDIT_CARD_TYPE = "CardType";
    /**
     * This already carries the "CreditCard." prefix, and guest checkout sends it next to the other
     * GUEST_CHECKOUT_CREDIT_CARD_ fields. The saved-card CVV uses SAVED_CREDIT_CARD_CVV instead.
     */
    String CREDIT_CARD_CVV = "CreditCard.CVV2";
    String CREDIT_CARD_EXP_MONTH = "ExpirationMonth";
    String CREDIT_CARD_EXP_YEAR = "ExpirationYear";
    /**
     * Card tokens go out under a different name on each request: "Token" when deleting,
     * CREDIT_CARD_UPDATE_TOKEN when updating and SAVED_CREDIT_CARD_TOKEN at checkout. These must
     * not be merged into one constant.
     */
    String CREDIT_CARD_TOKEN = "Token";
    String CREDIT_CARD_IS_DEFAULT = "IsDefault";
    String CREDIT_CARD_ADDRESS_NAME = "AddressName";
    String CREDIT_CARD_DISPLAY_NAME = "DisplayName";
    String CREDIT_CARD_UPDATE_TOKEN = "CreditCardToken";
    String SAVED_CREDIT_CARD_TOKEN = "SavedCreditCard.Token";
    String SAVED_CREDIT_CARD_CVV = "SavedCreditCard.CVV2";
    /**
     * The dotted and indexed names map form fields onto nested server-side objects. Each method
     * here sends exactly one key/value pair, so the index is always 0. Form encoding sends the
     * brackets percent-escaped, as "%5B0%5D".
     */
    String SELECTED_SHIPPING_METHOD_KEY = "SelectedShippingMethods[0].Key";
    /**
     * Both this value and the key above are passed as long.
     */
    String SELECTED_SHIPPING_METHOD_VALUE = "SelectedShippingMethods[0].Value";
    /**
     * The same two PayPal fields are sent when setting the checkout address and again when
     * completing the checkout.
     */
    String PAYPAL_TOKEN = "PayPalData.PayPalToken";
    String PAYPAL_PAY_ID = "PayPalData.PayPalPayerID";
    /**
     * This is a query parameter on the Masterpass GET, not a form field, so it is URL-encoded into
     * the request line.
     */
    String MASTERPASS_REDIRECT_URL = "redirecturl";
    /**
     * Masterpass completion sends this flag together with the shipping method instead of any card
     * fields.
     */
    String MASTERPASS_CHECKOUT = "MasterPassCheckout";
    /**
     * These three fields are sent together in the Masterpass POST. That call returns updated
     * checkout information rather than an empty body.
     */
    String REQUEST_TOKEN = "RequestToken";
    String VERIFIER = "Verifier";
    String CHECKOUT_RESOURCE_URL = "CheckoutResourceUrl";
    /**
     * The trailing dot makes this a prefix for composing keys. For example, VISA_CHECKOUT_DATA +
     * "callid" gives "VisaCheckoutData.callid", the same as VISA_CHECKOUT_CALL_ID. Removing the
     * dot would produce "VisaCheckoutDatacallid".
     */
    String VISA_CHECKOUT_DATA = "VisaCheckoutData.";
    /**
     * The same five Visa fields are sent to fetch card info, to set the checkout address and to
     * complete the checkout. A rename must be made in the constant, not per method.
     */
    String VISA_CHECKOUT_CALL_ID = "VisaCheckoutData.callid";
    String VISA_CHECKOUT_ENC_KEY = "VisaCheckoutData.encKey";
    String VISA_CHECKOUT_ENC_PAYMENT_DATA = "VisaCheckoutData.encPaymentData";
    /**
     * This is VISA_CHECKOUT_DATA + PARTIAL_SHIPPING_ADDRESS + "countryCode", so both prefixes keep
     * their trailing dots.
     */
    String VISA_CHECKOUT_COUNTRY_CODE = "VisaCheckoutData.partialShippingAddress.countryCode";
    String VISA_CHECKOUT_POSTAL_CODE = "VisaCheckoutData.partialShippingAddress.postalCode";
    /**
     * Guest card fields are nested under "CreditCard.", while the saved-card endpoint sends the
     * bare names. For example, GUEST_CHECKOUT_CREDIT_CARD_PREFIX + CREDIT_CARD_NUMBER gives
     * "CreditCard.CardNumber".
     */
    String GUEST_CHECKOUT_CREDIT_CARD_NUMBER = "CreditCard.CardNumber";
    String GUEST_CHECKOUT_CREDIT_CARD_TYPE = "CreditCard.CardType";
    /**
     * This prefix is meant to be prepended to the bare card names when building a field map for
     * the map-based completeCheckout. The trailing dot is part of the prefix.
     */
    String GUEST_CHECKOUT_CREDIT_CARD_PREFIX = "CreditCard.";
    String GUEST_CHECKOUT_CREDIT_CARD_EXP_MONTH = "CreditCard.ExpirationMonth";
    String GUEST_CHECKOUT_CREDIT_CARD_EXP_YEAR = "CreditCard.ExpirationYear";

    /**
     * This is the nested-object prefix for the partial shipping address, combined after
     * VISA_CHECKOUT_DATA as in VISA_CHECKOUT_COUNTRY_CODE. It keeps its trailing dot for the same
     * reason as the other prefixes.
     */
    String PARTIAL_SHIPPING_ADDRESS = "partialShippingAddress.";


    /**
     * Posts to the install endpoint.
     *
     * @return Call
     */
    @POST(API_VERSION + ENDPOINT_INSTALL)
    Call<ResponseBody> postToInstallEndpoint();

    /**
     * Posts to the launch endpoint.
     *
     * @return Call
     */
    @POST(API_VERSION + ENDPOINT_LAUNCH)
    Call<ResponseBody> postToLaunchEndpoint();

    /**
     * Sets a guest account on the session.
     *
     * @return Call
     */
    @POST(API_VERSION + ENDPOINT_GUEST_ACCOUNT)
    Call<Void> setGuestAccount();

    /**
     * Gets the details of the account currently in session.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_ACCOUNT)
    Call<MapiUser> getAccountOnSession();

    /**
     * Adds an address to the user's account currently in session.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_ADDRESS)
    Call<Void> addAddress(@Field(ADDRESS_NAME) String addressName, @Field(FIRST_NAME) String firstName,
                                         @Field(LAST_NAME) String lastName, @Field(PHONE) String phone,
                                         @Field(EMAIL) String email, @Field(ADDRESS_1) String address1,
                                         @Field(ADDRESS_2) String address2, @Field(CITY) String city,
                                         @Field(STATE_NAME) String stateName, @Field(ZIP) String zip,
                                         @Field(COUNTRY_NAME) String countryName, @Field(DEFAULT_BILLING) boolean isDefaultBilling,
                                         @Field(DEFAULT_SHIPPING) boolean isDefaultShipping);

    /**
     * Edits an address to the user's account currently in session.
     *
     * @return Call
     */
    @FormUrlEncoded
    @PUT(API_VERSION + ENDPOINT_ADDRESS)
    Call<Void> editAddress(@Field(ADDRESS_NAME) String addressName, @Field(FIRST_NAME) String firstName,
                                          @Field(LAST_NAME) String lastName, @Field(PHONE) String phone,
                                          @Field(EMAIL) String email, @Field(ADDRESS_1) String address1,
                                          @Field(ADDRESS_2) String address2, @Field(CITY) String city,
                                          @Field(STATE_NAME) String stateName, @Field(ZIP) String zip,
                                          @Field(COUNTRY_NAME) String countryName, @Field(DEFAULT_BILLING) boolean isDefaultBilling,
                                          @Field(DEFAULT_SHIPPING) boolean isDefaultShipping);

    /**
     * Sets the billing and shipping addresses for checkout.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT_ADDRESS)
    Call<Void> setCheckoutAddress(@Field(BILLING_ADDRESS_NAME) String billingAddressName,
                                                 @Field(SHIPPING_ADDRESS_NAME) String shippingAddressName);

    /**
     * Gets all the addresses of the user's account currently in session.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_ADDRESSES)
    Call<List<MapiAddress>> getAddresses();

    /**
     * Delete an address of the user's account currently in session.
     *
     * @return Call
     */
    @FormUrlEncoded
    @HTTP(method = HTTP_DELETE, path = API_VERSION + ENDPOINT_ADDRESS, hasBody = true)
    Call<Void> deleteAddress(@Field(ADDRESS_NAME) String addressName);

    /**
     * Gets the list of countries available to use.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_COUNTRIES)
    Call<List<MapiCountry>> getCountries();

    /**
     * Gets the list of states available to use.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_STATES)
    Call<List<MapiStateAddress>> getStates();

    /**
     * Gets the departments available in a given league and team.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_BROWSE)
    Call<BrowseResultsContainer> getDepartments(@Query(LEAGUE_NAME) String league,
                                                                   @Query(TEAM_NAME) String teamName);

    /**
     * Gets the leagues available to be browsed.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_LEAGUES)
    Call<LeaguesList> getLeagues();

    /**
     * Gets the teams available in a given league.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_TEAMS)
    Call<MapiLeague> getTeamsFromLeague(@Query(LEAGUE_NAME) String league,
                                                       @Query(MAX_TEAMS) Integer maxNumberOfTeams,
                                                       @Query(TOP_X_TEAMS) Boolean topX);

    /**
     * Gets the user's order history
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_ORDER_HISTORY)
    Call<List<MapiOrder>> getOrderHistory();

    /**
     * Sends a forgotten password request for the given user name.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_FORGOT_PASSWORD)
    Call<Void> forgotPassword(@Field(USERNAME) String userName);

    /**
     * Gets the size chart for a given size key
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_SIZE_CHARTS)
    Call<List<MapiSizeChart>> getSizeCharts(@Query(CHART_KEY) String chartKey);

    /**
     * Gets the product information for a given product ID.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_PRODUCT)
    Call<MapiProduct> getProduct(@Query(PRODUCT_ID) long productId);

    /**
     * Enroll a user when they do not already have a loyalty account.
     *
     * @return Call
     */
    @POST(API_VERSION + ENDPOINT_ENROLL_IN_LOYALTY)
    Call<MapiLoyaltyEnroll> enrollUserInLoyalty();

    /**
     * Invite a user to link a dalbenex account to a loyalty account.
     *
     * @return Call
     */
    @POST(API_VERSION + ENDPOINT_LINK_LOYALTY)
    Call<Void> inviteUserToLink();

    /**
     * Gets the sort orders.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_SORT_ORDERS)
    Call<ResponseBody> getSortOrder();

    /**
     * Add an existing gift card to the payment method on an order.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_GIFT_CARD)
    Call<GiftCard> applyGiftCard(@Field(GIFT_CARD_NUMBER) String giftCardNumber);

    /**
     * Add an existing gift card with its PIN to the payment method on an order.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_GIFT_CARD)
    Call<GiftCard> applyGiftCard(@Field(GIFT_CARD_NUMBER) String giftCardNumber, @Field(GIFT_CARD_PIN) String giftCardPin);

    /**
     * Add an existing coupon to an order.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_COUPON)
    Call<AddCouponResponse> applyCoupon(@Field(COUPON_NUMBER) String couponCode);

    /**
     * Remove an existing coupon from an order.
     *
     * @return Call
     */
    @DELETE(API_VERSION + ENDPOINT_COUPON)
    Call<Void> deleteCoupon();

    /**
     * Get the page information for the given query parameters.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_PAGE)
    Call<PageMap> getPageLayout(@QueryMap Map<String, String> requestBodyIdentifier);

    /**
     * Search products with the given query parameters, e.g. {"q":"..."}.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_SEARCH)
    Call<ProductPageList> getSearch(@QueryMap Map<String, String> searchQuery);

    /**
     * Get the site settings.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_SETTINGS)
    Call<MapiSiteSettings> getSiteSettings();

    /**
     * Get the dalbenex loyalty card page information.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_LOYALTY)
    Call<MapiLoyaltyLayout> getLoyaltyLayout();

    /**
     * Get the custom players relative to a league and team.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_CUSTOM_OPTION_PLAYERS)
    Call<List<MapiCustomOptionPlayer>> getCustomOptionPlayers(@Query(LEAGUE_NAME) String leagueName,
                                                                              @Query(TEAM_NAME) String teamName);

    /**
     * Get the interstitial modal information.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_INTERSTITIAL_MODAL)
    Call<MapiInterstitialModal> getInterstitialModal();

    /**
     * Get the countdown timer information.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_COUNTDOWN_TIMER)
    Call<MapiCountdownTimer> getCountdownTimer();

    /**
     * Get the session information.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_SESSION)
    Call<ResponseBody> getSession();

    /**
     * Get the cart information
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_CART)
    Call<MapiCart> getCart();

    /**
     * Adds an item to the cart.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CART_ITEM)
    Call<MapiCartItemResponse> addItemToCart(@FieldMap Map<String, String> requestBodyIdentifier);

    /**
     * Updates an item in the cart.
     *
     * @return Call
     */
    @FormUrlEncoded
    @PUT(API_VERSION + ENDPOINT_CART_ITEM)
    Call<ResponseBody> updateCartItem(@FieldMap Map<String, String> requestBodyIdentifier);

    /**
     * Removes an item from the cart.
     *
     * @return Call
     */
    @FormUrlEncoded
    @HTTP(method = HTTP_DELETE, path = API_VERSION + ENDPOINT_CART_ITEM, hasBody = true)
    Call<Void> removeItemFromCart(@Field(ORDER_ITEM_ID) long id);

    /**
     * Logs in a user with an email and password.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_LOGIN)
    Call<MapiUser> signInUser(@Field(USERNAME) String email, @Field(PASSWORD) String password,
                                                @Field(MERGE) boolean merge);

    /**
     * Logs in a user with single sign on.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_SOCIAL_LOGIN)
    Call<MapiUser> signInSocialSSO(@Field(SOCIAL_EMAIL) String social_email, @Field(SOCIAL_TYPE) String social_type,
                                 @Field(SOCIAL_ID) String social_id, @Field(SOCIAL_ACCESS_TOKEN) String social_access_token,
                                 @Field(FIRST_NAME) String first_name, @Field(LAST_NAME) String last_name, @Field(EMAIL_OPT_IN) boolean email_opt_in);

    /**
     * Creates a new user for the dalbenex id.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_REGISTER)
    Call<MapiUser> createUser(@Field(FIRST_NAME) String firstName, @Field(LAST_NAME) String lastName,
                                                @Field(USERNAME) String emailAddress,
                                                @Field(PASSWORD) String password, @Field(EMAIL_OPT_IN) String emailOptIn,
                                                @Field(IS_BUSINESS_PARTNER_SHARED) String partnerSharing);

    /**
     * Logs out the user on the session.
     *
     * @return Call
     */
    @POST(API_VERSION + ENDPOINT_LOGOUT)
    Call<Void> logoutUser();

    /**
     * Gets the checkout information on the user's session.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_CHECKOUT)
    Call<MapiCheckoutInformation> getCheckout();

    /**
     * Gets the Visa checkout card information.
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_VISA_CHECKOUT_CARD)
    Call<VisaCheckoutCardInfo> getVisaCheckoutCardinfo(@Field(VISA_CHECKOUT_CALL_ID) String callId, @Field(VISA_CHECKOUT_ENC_KEY) String encKey,
                                                       @Field(VISA_CHECKOUT_ENC_PAYMENT_DATA) String encPaymentData, @Field(VISA_CHECKOUT_COUNTRY_CODE) String countryCode,
                                                       @Field(VISA_CHECKOUT_POSTAL_CODE) String postalCode);

    /**
     * Initializes the parameters for Masterpass check out
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_MASTERPASS)
    Call<MasterpassInitializationInformation> initializeMasterpass(@Query(MASTERPASS_REDIRECT_URL) String redirectUrl);

    /**
     * Set the Masterpass checkout parameters needed to complete the checkout
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_MASTERPASS)
    Call<MapiCheckoutInformation> setMasterpassCheckoutAddress(@Field(REQUEST_TOKEN) String request, @Field(VERIFIER) String verifier,
                                                               @Field(CHECKOUT_RESOURCE_URL) String checkoutResourceUrl);

    /**
     * Set the Visa checkout parameters needed to complete the checkout
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT_ADDRESS)
    Call<Void> setVisaCheckoutAddress(@Field(VISA_CHECKOUT_CALL_ID) String callId, @Field(VISA_CHECKOUT_ENC_KEY) String encKey,
                                                     @Field(VISA_CHECKOUT_ENC_PAYMENT_DATA) String encPaymentData, @Field(VISA_CHECKOUT_COUNTRY_CODE) String countryCode,
                                                     @Field(VISA_CHECKOUT_POSTAL_CODE) String postalCode);

    /**
     * Complete the guest checkout process
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT)
    Call<CheckoutCompleteResponse> completeGuestCheckout(@Field(SELECTED_SHIPPING_METHOD_KEY) long key, @Field(SELECTED_SHIPPING_METHOD_VALUE) long value,
                                                         @Field(GUEST_CHECKOUT_CREDIT_CARD_NUMBER) String cardNumber, @Field(GUEST_CHECKOUT_CREDIT_CARD_TYPE) String cardType,
                                                         @Field(CREDIT_CARD_CVV) String cardCvv, @Field(GUEST_CHECKOUT_CREDIT_CARD_EXP_MONTH) String expirationMonth, @Field(GUEST_CHECKOUT_CREDIT_CARD_EXP_YEAR) String expirationYear
    );


    /**
     * Complete the checkout process using Masterpass
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT)
    Call<CheckoutCompleteResponse> completeMasterpassCheckout(@Field(SELECTED_SHIPPING_METHOD_KEY) long key, @Field(SELECTED_SHIPPING_METHOD_VALUE) long value, @Field(MASTERPASS_CHECKOUT) boolean checkoutType);

    /**
     * Complete the checkout process using Visa
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT)
    Call<CheckoutCompleteResponse> completeVisaCheckout(@Field(SELECTED_SHIPPING_METHOD_KEY) long key, @Field(SELECTED_SHIPPING_METHOD_VALUE) long value,
                                                         @Field(VISA_CHECKOUT_CALL_ID) String callId, @Field(VISA_CHECKOUT_ENC_KEY) String encKey,
                                                         @Field(VISA_CHECKOUT_ENC_PAYMENT_DATA) String encPaymentData, @Field(VISA_CHECKOUT_COUNTRY_CODE) String countryCode,
                                                         @Field(VISA_CHECKOUT_POSTAL_CODE) String postalCode);



    /**
     * Saves a credit card information to a users account
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_SAVED_CREDIT_CARD)
    Call<MapiCreditCardToken> addCreditCard(@Field(CREDIT_CARD_NUMBER) String cardNumber, @Field(CREDIT_CARD_TYPE) String cardType,
                                             @Field(CREDIT_CARD_EXP_MONTH) Integer expirationMonth, @Field(CREDIT_CARD_EXP_YEAR) Integer expirationYear,
                                             @Field(CREDIT_CARD_IS_DEFAULT) boolean defaultCard, @Field(CREDIT_CARD_ADDRESS_NAME) String addressName
            , @Field(CREDIT_CARD_DISPLAY_NAME) String cardDisplayName);

    /**
     * Updates a saved credit card information to a users account
     *
     * @return Call
     */
    @FormUrlEncoded
    @PUT(API_VERSION + ENDPOINT_SAVED_CREDIT_CARD)
    Call<Void> updateCreditCard(@Field(CREDIT_CARD_EXP_MONTH) Integer expirationMonth, @Field(CREDIT_CARD_EXP_YEAR) Integer expirationYear,
                                                @Field(CREDIT_CARD_IS_DEFAULT) boolean defaultCard, @Field(CREDIT_CARD_ADDRESS_NAME) String addressName
            , @Field(CREDIT_CARD_DISPLAY_NAME) String cardDisplayName, @Field(CREDIT_CARD_UPDATE_TOKEN) String token);

    /**
     * Gets all the credit cards for a given user account.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_SAVED_CREDIT_CARD)
    Call<List<MapiCreditCard>> getCreditCards();

    /**
     * Deletes a credit card from a user's account.
     *
     * @return Call
     */
    @FormUrlEncoded
    @HTTP(method = HTTP_DELETE, path = API_VERSION + ENDPOINT_SAVED_CREDIT_CARD, hasBody = true)
    Call<Void> deleteCreditCard(@Field(CREDIT_CARD_TOKEN) String token);

    /**
     * Complete the checkout process using a saved credit card
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT)
    Call<CheckoutCompleteResponse> completeCheckout(@Field(SELECTED_SHIPPING_METHOD_KEY) long key, @Field(SELECTED_SHIPPING_METHOD_VALUE) long value, @Field(SAVED_CREDIT_CARD_TOKEN) String token, @Field(SAVED_CREDIT_CARD_CVV) String cardCvv);

    /**
     * Complete the checkout process using a parameter map
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT)
    Call<CheckoutCompleteResponse> completeCheckout(@FieldMap Map<String, String> fields);

    /**
     * Get the url needed to load for checkout via Paypal
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_PAYPAL_URL)
    Call<MapiPayPalUrl> getPayPalUrl();

    /**
     * Sets the Paypal data as the checkout address
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT_ADDRESS)
    Call<Void> setPayPalCheckoutAddress(@Field(PAYPAL_TOKEN) String paypalToken, @Field(PAYPAL_PAY_ID)String payPalId);

    /**
     * Completes the checkout for the Paypal situation
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT)
    Call<CheckoutCompleteResponse> completePayPalCheckout(@Field(SELECTED_SHIPPING_METHOD_KEY) long key, @Field(SELECTED_SHIPPING_METHOD_VALUE) long value, @Field(PAYPAL_TOKEN) String paypalToken, @Field(PAYPAL_PAY_ID)String payPalId);

    /**
     * Sets the desired shipping method for the checkout
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_SELECTED_SHIPPING_METHOD)
    Call<MapiCheckoutInformation> setShippingMethod(@Field(SELECTED_SHIPPING_METHOD_KEY) long key, @Field(SELECTED_SHIPPING_METHOD_VALUE) long value);

    /**
     * Gets the details for the order
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_CHECKOUT_CONFIRMATION)
    Call<MapiCheckoutConfirmation> getCheckoutConfirmation(@Field(COMPLETED_SESSION) String session);

    /**
     * Gets the details for the user order
     *
     * @return Call
     */
    @FormUrlEncoded
    @POST(API_VERSION + ENDPOINT_ORDER_HISTORY)
    Call<MapiCheckoutConfirmation> getOrderDetails(@Field(ORDER_ID) String orderNumber);

    /**
     * Gets all the favorites for a given user account.
     *
     * @return Call
     */
    @GET(API_VERSION + ENDPOINT_FAVORITES)
    Call<List<MapiTeam>> getFavorites();
}
