/*
 * Stand-in payment services (not PayPal, Masterpass or Visa Checkout): plain pages on this server
 * and the store calls around them. Each page answers unpaid (the payer cancels) unless a test has
 * called approvePayments(true); an approved payment pays with the data file's stand-in wallet
 * (payments.wallet: the payer's address and card).
 *
 * PayPal: GET checkout/paypalurl gives /paypal/checkoutnow?token=EC-...; that page returns to
 *   /paypal/return/checkout?token=..&PayerID=.. (approved) or /paypal/return/cart (cancelled), the
 *   paths PayPalActivity watches for. checkoutaddress and checkout then take PayPalData.*.
 * Masterpass: GET checkout/masterpass gives the request token for the wallet page
 *   /masterpass/switchui/index.html, which returns to the callback (the app's redirect page, served
 *   at /1.0/masterpass.html) with mpstatus and, approved, oauth_token, oauth_verifier, checkoutId
 *   and checkout_resource_url; the redirect page hands them to ChoosePaymentActivity as intent
 *   extras. POST checkout/masterpass then binds the wallet to the checkout. The app names the
 *   real hosts of both pages, so a run reaches these only where those hosts lead here.
 * Visa Checkout: GET /visacheckout/ (VisaCheckoutActivity's page) calls
 *   window.VisaCheckout.onPaymentSuccess(JSON.stringify({callid, encKey, encPaymentData,
 *   partialShippingAddress})) or onPaymentCancel(). encPaymentData is the stand-in's own encoding
 *   (base64 of the wallet's JSON), good only with the callid and encKey it was issued with.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Address;
import com.dalbenex.standin.ShopState.MasterpassGrant;
import com.dalbenex.standin.ShopState.PayPalGrant;
import com.dalbenex.standin.ShopState.Shopper;
import com.dalbenex.standin.ShopState.VisaCall;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Keeps each issued PayPal token, Masterpass request token and Visa call id as a grant in
 * ShopState's payPal, masterpass and visa maps, tied to the issuing session, and every route but
 * the Masterpass redirect page and card art runs under ShopState.locked. A grant is only approved
 * by its wallet page while approvePayments(true) is set and the data file has a wallet; the store
 * calls later check the session, the approval and the echoed values. bindAddresses copies the
 * wallet into billing and shipping and clears all three saved tokens, so checkout passes only for
 * the wallet whose addresses were set last. The approving flag is static, so it applies to every
 * session at once.
 */
public class PaymentPages implements Endpoints {
    static final String PAYPAL_TOKEN = "PayPalData.PayPalToken";
    static final String PAYPAL_PAYER = "PayPalData.PayPalPayerID";
    static final String VISA_CALL_ID = "VisaCheckoutData.callid";
    static final String VISA_ENC_KEY = "VisaCheckoutData.encKey";
    static final String VISA_ENC_DATA = "VisaCheckoutData.encPaymentData";
    static final String VISA_COUNTRY = "VisaCheckoutData.partialShippingAddress.countryCode";
    static final String VISA_POSTAL = "VisaCheckoutData.partialShippingAddress.postalCode";
    static final int CARD_ART_WIDTH = 164;
    static final int CARD_ART_HEIGHT = 105;

    private static volatile boolean approving;

    /**
     * Test-only: makes the stand-in PayPal, Masterpass and Visa Checkout pages approve payments
     * (true) or cancel them (false, the default).
     */
    public static void approvePayments(boolean approve) {
        approving = approve;
    }

    @Override
    public void register(Routes routes) {
        routes.get("checkout/paypalurl", ShopState.locked(this::payPalUrl))
                .get("checkout/masterpass", ShopState.locked(this::initializeMasterpass))
                .post("checkout/masterpass", ShopState.locked(this::bindMasterpass))
                .post("checkout/visacheckoutcardinfo", ShopState.locked(this::visaCardInfo))
                .mount("/paypal/", ShopState.locked(this::payPalPage))
                .mount("/masterpass/", ShopState.locked(this::masterpassPage))
                .mount("/1.0/", this::masterpassRedirectPage)
                .mount("/visacheckout/", ShopState.locked(this::visaPage))
                .mount("/images/card/", this::cardArt);
    }

    // PayPal

    // GET checkout/paypalurl -> {PayPalURL}: the approval page for this session's cart
    Reply payPalUrl(Request request) throws MapiError {
        ShopState shop = ShopState.of(request);
        Shopper shopper = shop.openShopper(request);
        List<ShopState.Line> lines = shop.cart(request);
        if (lines.isEmpty()) {
            throw MapiError.badRequest("Your cart is empty.");
        }
        Totals totals = Totals.of(request, shop, shopper, shop.customer(request), lines);
        String token = "EC-" + shop.randomHex(9).toUpperCase(Locale.ROOT);
        PayPalGrant grant = new PayPalGrant(request.session().getId());
        grant.amount = totals.format(totals.orderTotal);
        shop.payPal.put(token, grant);
        return Reply.json(Json.obj("PayPalURL", request.baseUrl() + "/paypal/checkoutnow?token=" + token));
    }

    // GET /paypal/checkoutnow?token= : approves (when approving) and returns to the store
    Reply payPalPage(Request request) throws MapiError {
        String path = request.pathAfter("/paypal/");
        String token = request.query("token");
        if (path.startsWith("return/")) {
            return page("PayPal", "<p>Returning to the store.</p>", null);
        }
        PayPalGrant grant = token == null ? null : ShopState.of(request).payPal.get(token);
        if (!path.equals("checkoutnow") || grant == null) {
            throw MapiError.notFound("No PayPal payment " + token);
        }
        String back;
        if (approving && wallet(request) != null) {
            grant.approved = true;
            if (grant.payerId == null) {
                grant.payerId = "PAYER" + ShopState.of(request).randomHex(5).toUpperCase(Locale.ROOT);
            }
            back = request.baseUrl() + "/paypal/return/checkout?token=" + token + "&PayerID=" + grant.payerId;
        } else {
            back = request.baseUrl() + "/paypal/return/cart?token=" + token;
        }
        String verdict = grant.approved ? "approved" : "cancelled";
        return page("PayPal", "<p>Payment of " + escape(grant.amount) + " to "
                + escape(storeName(request)) + ": " + verdict + ".</p>", back);
    }

    /** PayPalData.* of the form, for this session and approved with that payer. */
    private static ShopData.Wallet payPalGrant(Request request, ShopState shop) throws IOException, MapiError {
        String token = Forms.required(request, PAYPAL_TOKEN);
        String payer = Forms.required(request, PAYPAL_PAYER);
        PayPalGrant grant = shop.payPal.get(token);
        if (grant == null || !grant.sessionId.equals(request.session().getId()) || !grant.approved
                || !payer.equals(grant.payerId)) {
            throw MapiError.badRequest("PayPal has not approved this payment.").field(PAYPAL_TOKEN, "not approved");
        }
        return wallet(request);
    }

    /** checkoutaddress with PayPalData.*: the payer's address becomes billing and shipping address. */
    static void usePayPal(Request request, ShopState shop, Shopper shopper) throws IOException, MapiError {
        ShopData.Wallet wallet = payPalGrant(request, shop);
        bindAddresses(shopper, wallet, "PayPal");
        shopper.payPalToken = request.form(PAYPAL_TOKEN);
    }

    /** checkout with PayPalData.*: the grant whose addresses the checkout has. */
    static void checkPayPal(Request request, ShopState shop, Shopper shopper) throws IOException, MapiError {
        payPalGrant(request, shop);
        if (!request.form(PAYPAL_TOKEN).equals(shopper.payPalToken)) {
            throw MapiError.badRequest("Set the checkout addresses from PayPal first.");
        }
    }

    // Masterpass

    // GET checkout/masterpass?redirecturl= -> MasterpassInitializationInformation
    Reply initializeMasterpass(Request request) throws MapiError {
        ShopState shop = ShopState.of(request);
        shop.openShopper(request);
        String callback = request.query("redirecturl");
        if (callback == null || callback.isEmpty()) {
            throw MapiError.badRequest("redirecturl is required").field("redirecturl", "missing");
        }
        if (shop.cart(request).isEmpty()) {
            throw MapiError.badRequest("Your cart is empty.");
        }
        String token = "mp" + shop.randomHex(12);
        shop.masterpass.put(token, new MasterpassGrant(request.session().getId(), callback));
        return Reply.json(Json.obj(
                "requestToken", token,
                "callbackUrl", callback,
                "merchantCheckoutId", "standin-" + request.data().site.siteId,
                "allowedCardTypes", Arrays.asList("master", "visa", "amex", "discover"),
                "version", "v6",
                "suppressShippingAddressEnable", false,
                "loyaltyEnabled", false));
    }

    // GET /masterpass/switchui/index.html?requestToken=..: the wallet, returning to the callback
    Reply masterpassPage(Request request) throws MapiError {
        ShopState shop = ShopState.of(request);
        String token = request.query("requestToken");
        MasterpassGrant grant = token == null ? null : shop.masterpass.get(token);
        if (!request.pathAfter("/masterpass/").equals("switchui/index.html") || grant == null) {
            throw MapiError.notFound("No Masterpass request " + token);
        }
        Map<String, String> result = new LinkedHashMap<>();
        if (approving && wallet(request) != null) {
            grant.approved = true;
            if (grant.verifier == null) {
                grant.verifier = shop.randomHex(10);
                grant.checkoutId = Long.toString(shop.nextId());
                grant.resourceUrl = request.baseUrl() + "/masterpass/checkout/" + grant.checkoutId;
            }
            result.put("mpstatus", "success");
            result.put("oauth_token", token);
            result.put("oauth_verifier", grant.verifier);
            result.put("checkoutId", grant.checkoutId);
            result.put("checkout_resource_url", grant.resourceUrl);
        } else {
            result.put("mpstatus", "cancel");
            result.put("oauth_token", token);
        }
        StringBuilder back = new StringBuilder(grant.callbackUrl);
        char separator = grant.callbackUrl.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : result.entrySet()) {
            back.append(separator).append(entry.getKey()).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return page("Masterpass", "<p>Masterpass payment " + (grant.approved ? "approved" : "cancelled") + ".</p>",
                back.toString());
    }

    // GET /1.0/masterpass.html?package=..&mpstatus=..: hands the wallet's answer to the app
    Reply masterpassRedirectPage(Request request) throws MapiError {
        String appPackage = request.query("package");
        if (!request.pathAfter("/1.0/").equals("masterpass.html") || appPackage == null || request.query("mpstatus") == null) {
            throw MapiError.notFound("Nothing is served at " + request.path());
        }
        StringBuilder intent = new StringBuilder("intent:#Intent;action=android.intent.action.VIEW;package=").append(appPackage);
        for (String key : new String[]{"mpstatus", "oauth_token", "oauth_verifier", "checkoutId", "checkout_resource_url"}) {
            String value = request.query(key);
            if (value != null) {
                intent.append(";S.").append(key).append('=').append(encode(value));
            }
        }
        intent.append(";end");
        return page("Masterpass", "<p>Returning to the store.</p>", intent.toString());
    }

    // POST checkout/masterpass: RequestToken, Verifier, CheckoutResourceUrl -> MapiCheckoutInformation
    Reply bindMasterpass(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        Shopper shopper = shop.openShopper(request);
        String token = Forms.required(request, "RequestToken");
        MasterpassGrant grant = shop.masterpass.get(token);
        if (grant == null || !grant.sessionId.equals(request.session().getId()) || !grant.approved
                || !grant.verifier.equals(request.form("Verifier")) || !grant.resourceUrl.equals(request.form("CheckoutResourceUrl"))) {
            throw MapiError.badRequest("Masterpass has not approved this payment.").field("RequestToken", "not approved");
        }
        CheckoutEndpoints.checkCart(request, shop.cart(request));
        bindAddresses(shopper, wallet(request), "Masterpass");
        shopper.masterpassToken = token;
        return Reply.json(CheckoutEndpoints.information(request, shop, shopper));
    }

    /** checkout with MasterPassCheckout=true: the wallet bound to this checkout. */
    static ShopData.Wallet checkMasterpass(Request request, ShopState shop, Shopper shopper) throws MapiError {
        MasterpassGrant grant = shopper.masterpassToken == null ? null : shop.masterpass.get(shopper.masterpassToken);
        if (grant == null || !grant.approved) {
            throw MapiError.badRequest("Choose your Masterpass card first.");
        }
        return wallet(request);
    }

    // Visa Checkout

    // GET /visacheckout/: the wallet, reporting to the app's JavaScript interface
    Reply visaPage(Request request) throws MapiError {
        ShopState shop = ShopState.of(request);
        ShopData.Wallet wallet = wallet(request);
        String call;
        if (!approving) {
            call = "visa.onPaymentCancel();";
        } else if (wallet == null) {
            call = "visa.onPaymentError(" + new Gson().toJson("Visa Checkout is not available.") + ");";
        } else {
            String callId = shop.randomHex(10);
            String encKey = Base64.getEncoder().encodeToString(shop.randomHex(16).getBytes(StandardCharsets.US_ASCII));
            String data = Base64.getEncoder().encodeToString(new Gson().toJson(wallet).getBytes(StandardCharsets.UTF_8));
            shop.visa.put(callId, new VisaCall(encKey, data));
            StoreData.Country country = Totals.country(request.data(), wallet.countryName);
            String payment = new Gson().toJson(Json.obj(
                    "callid", callId,
                    "encKey", encKey,
                    "encPaymentData", data,
                    "partialShippingAddress", Json.obj(
                            "countryCode", country != null ? country.code : null,
                            "postalCode", wallet.zip)));
            call = "visa.onPaymentSuccess(JSON.stringify(" + payment + "));";
        }
        String script = "<script>(function () { var visa = window.VisaCheckout; if (visa) { " + call + " } })();</script>";
        return page("Visa Checkout", "<p>Visa Checkout payment " + (approving ? "approved" : "cancelled") + ".</p>" + script, null);
    }

    // POST checkout/visacheckoutcardinfo: the five Visa fields -> VisaCheckoutCardInfo
    Reply visaCardInfo(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        shop.openShopper(request);
        ShopData.Wallet wallet = visaWallet(request, shop);
        String type = CardEndpoints.cardType(wallet.cardNumber);
        return Reply.json(Json.obj(
                "CardArt", Collections.singletonList(Json.obj(
                        "BaseImageFileName", request.baseUrl() + "/images/card/" + type.toLowerCase(Locale.ROOT) + ".png",
                        "Height", CARD_ART_HEIGHT,
                        "Width", CARD_ART_WIDTH)),
                "LastFourDigits", Integer.parseInt(wallet.cardNumber.substring(wallet.cardNumber.length() - 4))));
    }

    /** The wallet a Visa call carries: the call must be one this server issued, used by one session. */
    private static ShopData.Wallet visaWallet(Request request, ShopState shop) throws IOException, MapiError {
        VisaCall call = shop.visa.get(Forms.required(request, VISA_CALL_ID));
        String session = request.session().getId();
        if (call == null || !call.encKey.equals(request.form(VISA_ENC_KEY)) || !call.encPaymentData.equals(request.form(VISA_ENC_DATA))
                || call.sessionId != null && !call.sessionId.equals(session)) {
            throw MapiError.badRequest("Visa Checkout has not approved this payment.").field(VISA_CALL_ID, "not approved");
        }
        call.sessionId = session;
        ShopData.Wallet wallet = new Gson().fromJson(
                new String(Base64.getDecoder().decode(call.encPaymentData), StandardCharsets.UTF_8), ShopData.Wallet.class);
        StoreData.Country country = Totals.country(request.data(), wallet.countryName);
        if (country == null || !country.code.equalsIgnoreCase(request.form(VISA_COUNTRY))
                || !wallet.zip.equalsIgnoreCase(String.valueOf(request.form(VISA_POSTAL)))) {
            throw MapiError.badRequest("The Visa Checkout shipping address does not match its payment.").field(VISA_POSTAL, "mismatch");
        }
        return wallet;
    }

    /** checkoutaddress with VisaCheckoutData.*: the wallet's address becomes billing and shipping address. */
    static void useVisa(Request request, ShopState shop, Shopper shopper) throws IOException, MapiError {
        bindAddresses(shopper, visaWallet(request, shop), "Visa Checkout");
        shopper.visaCallId = request.form(VISA_CALL_ID);
    }

    /** checkout with VisaCheckoutData.*: the call whose addresses the checkout has. */
    static ShopData.Wallet checkVisa(Request request, ShopState shop, Shopper shopper) throws IOException, MapiError {
        ShopData.Wallet wallet = visaWallet(request, shop);
        if (!request.form(VISA_CALL_ID).equals(shopper.visaCallId)) {
            throw MapiError.badRequest("Set the checkout addresses from Visa Checkout first.");
        }
        return wallet;
    }

    // Shared

    private static ShopData.Wallet wallet(Request request) {
        return request.data().payments == null ? null : request.data().payments.wallet;
    }

    private static void bindAddresses(Shopper shopper, ShopData.Wallet wallet, String walletName) {
        Address address = new Address();
        address.name = walletName + " " + wallet.firstName + " " + wallet.lastName;
        address.firstName = wallet.firstName;
        address.lastName = wallet.lastName;
        address.email = wallet.email;
        address.phone = wallet.phone;
        address.address1 = wallet.address1;
        address.address2 = wallet.address2;
        address.city = wallet.city;
        address.stateName = wallet.stateName;
        address.zip = wallet.zip;
        address.countryName = wallet.countryName;
        shopper.billing = address;
        shopper.shipping = address.copy();
        shopper.payPalToken = null;
        shopper.masterpassToken = null;
        shopper.visaCallId = null;
    }

    // GET /images/card/<type>.png: card art, a card shape in the card type's colour
    Reply cardArt(Request request) throws MapiError, IOException {
        String name = request.pathAfter("/images/card/");
        Color color;
        switch (name) {
            case "visa.png":
                color = new Color(0x1A, 0x1F, 0x71);
                break;
            case "mastercard.png":
                color = new Color(0xEB, 0x00, 0x1B);
                break;
            case "amex.png":
                color = new Color(0x2E, 0x77, 0xBC);
                break;
            case "discover.png":
                color = new Color(0xE6, 0x5C, 0x00);
                break;
            default:
                throw MapiError.notFound("No card art " + name);
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage image = new BufferedImage(CARD_ART_WIDTH, CARD_ART_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fill(new RoundRectangle2D.Double(0, 0, CARD_ART_WIDTH, CARD_ART_HEIGHT, 12, 12));
        g.setColor(Color.WHITE);
        g.fillRect(0, CARD_ART_HEIGHT / 5, CARD_ART_WIDTH, CARD_ART_HEIGHT / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static String storeName(Request request) {
        JsonElement name = request.data().site.settings.get("StoreName");
        return name != null ? name.getAsString() : "the store";
    }

    /** A plain page; with a next address it goes on there at once (script, refresh and a link). */
    private static Reply page(String title, String body, String next) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append(" (stand-in)</title>");
        if (next != null) {
            html.append("<meta http-equiv=\"refresh\" content=\"0;url=").append(escape(next)).append("\">");
        }
        html.append("</head><body><h1>").append(escape(title)).append(" (stand-in)</h1>").append(body);
        if (next != null) {
            html.append("<p><a id=\"next\" href=\"").append(escape(next)).append("\">Continue</a></p>")
                    .append("<script>window.location.href = ").append(new Gson().toJson(next)).append(";</script>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
