/*
 * Stand-in server (not the real store API): the state behind accounts, carts and checkout. Each
 * account has its address book, saved cards, cart, orders and loyalty standing; each session has
 * a shopper (guest flag, the cart and address book of an anonymous session, coupon, gift cards
 * and checkout choices); the server keeps the placed orders, gift card balances and the grants of
 * the stand-in payment services. One lock (this object) guards all of it, so every handler of
 * these groups runs through locked().
 */
package com.dalbenex.standin;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShopState {
    public static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String LINKED = "linked";
    public static final String UNLINKED = "unlinked";
    public static final String UNENROLLED = "unenrolled";
    public static final String JUST_ENROLLED = "just-enrolled";
    public static final String INVITED_TO_LINK = "invited-to-link";

    /** One cart line. */
    public static class Line {
        final long orderItemId;
        final long productId;
        long itemId;
        int quantity;
        /** Custom option id to value, in the store's option order. */
        final Map<Long, String> options;

        Line(long orderItemId, long productId, long itemId, int quantity, Map<Long, String> options) {
            this.orderItemId = orderItemId;
            this.productId = productId;
            this.itemId = itemId;
            this.quantity = quantity;
            this.options = options;
        }

        /** The option values joined the way the app splits them (" ~ "), or null without options. */
        String optionsText() {
            return options.isEmpty() ? null : String.join(" ~ ", options.values());
        }
    }

    public static class Address {
        String name;
        String firstName;
        String lastName;
        String company;
        String address1;
        String address2;
        String city;
        String stateName;
        String zip;
        String countryName;
        String phone;
        String email;
        boolean defaultBilling;
        boolean defaultShipping;

        Address copy() {
            Address copy = new Address();
            copy.name = name;
            copy.firstName = firstName;
            copy.lastName = lastName;
            copy.company = company;
            copy.address1 = address1;
            copy.address2 = address2;
            copy.city = city;
            copy.stateName = stateName;
            copy.zip = zip;
            copy.countryName = countryName;
            copy.phone = phone;
            copy.email = email;
            copy.defaultBilling = defaultBilling;
            copy.defaultShipping = defaultShipping;
            return copy;
        }
    }

    public static class SavedCard {
        String token;
        /** Kept for the stand-in card processor only; answers carry the last four digits. */
        String number;
        String type;
        String displayName;
        int month;
        /** Four digits. */
        int year;
        boolean isDefault;
        String addressName;

        String lastFour() {
            return number.substring(number.length() - 4);
        }
    }

    public static class Customer {
        final StoreData.Account account;
        final List<Address> addresses = new ArrayList<>();
        final List<SavedCard> cards = new ArrayList<>();
        final List<Line> cart = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        /** Social network ("facebook") to the id of this customer there. */
        final Map<String, String> socialIds = new HashMap<>();
        String loyaltyStatus = UNENROLLED;
        String enrollmentAction;
        final List<Integer> linkedSites = new ArrayList<>();
        /** Balances in US dollars. */
        BigDecimal fanCash = BigDecimal.ZERO;
        BigDecimal accountBalance = BigDecimal.ZERO;
        boolean emailOptIn;
        boolean partnerSharing;
        /** When the customer asked for a password reset. */
        final List<String> passwordResets = new ArrayList<>();

        Customer(StoreData.Account account) {
            this.account = account;
        }

        boolean isLinked() {
            return LINKED.equals(loyaltyStatus);
        }
    }

    /** The store side of one session. */
    public static class Shopper {
        final long shipmentId;
        boolean guest;
        /** The address book and cart of the session while nobody is signed in. */
        final List<Address> addresses = new ArrayList<>();
        final List<Line> cart = new ArrayList<>();
        String coupon;
        /** Numbers of the gift cards applied, in the order they pay. */
        final List<String> giftCards = new ArrayList<>();
        Address billing;
        Address shipping;
        Long shippingMethodId;
        /** The wallet grant the checkout addresses came from, if they came from one. */
        String payPalToken;
        String masterpassToken;
        String visaCallId;
        /** Set once this session's order is placed; the session is closed from then on. */
        Order placed;

        Shopper(long shipmentId) {
            this.shipmentId = shipmentId;
        }

        void resetCheckout() {
            coupon = null;
            giftCards.clear();
            billing = null;
            shipping = null;
            shippingMethodId = null;
            payPalToken = null;
            masterpassToken = null;
            visaCallId = null;
        }
    }

    public static class OrderLine {
        long packageItemId;
        long productId;
        long itemId;
        String name;
        String size;
        int quantity;
        BigDecimal price;
        String customText;
    }

    public static class Order {
        String id;
        String date;
        String status;
        String currency;
        String username;
        String placedBySession;
        String nextSession;
        Address billing;
        Address shipping;
        final List<OrderLine> lines = new ArrayList<>();
        long packageId;
        String shippingDescription;
        String paymentType;
        String taxMessage;
        BigDecimal merchandise;
        BigDecimal coupon;
        BigDecimal fanCash;
        BigDecimal subTotal;
        BigDecimal shippingTotal;
        BigDecimal tax;
        BigDecimal totalOrderValue;
        BigDecimal paidByBalance;
        BigDecimal charged;
        BigDecimal fanCashEarned;
    }

    public static class PayPalGrant {
        final String sessionId;
        /** The amount the payer is asked to approve, as shown on the page. */
        String amount;
        boolean approved;
        String payerId;

        PayPalGrant(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public static class MasterpassGrant {
        final String sessionId;
        final String callbackUrl;
        boolean approved;
        String verifier;
        String checkoutId;
        String resourceUrl;

        MasterpassGrant(String sessionId, String callbackUrl) {
            this.sessionId = sessionId;
            this.callbackUrl = callbackUrl;
        }
    }

    public static class VisaCall {
        final String encKey;
        final String encPaymentData;
        /** The session that first used the call; no other may. */
        String sessionId;

        VisaCall(String encKey, String encPaymentData) {
            this.encKey = encKey;
            this.encPaymentData = encPaymentData;
        }
    }

    private final StoreData data;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private long nextOrderNumber = 20000001;
    private final Map<String, Customer> customers = new HashMap<>();
    final Map<String, Order> ordersBySession = new HashMap<>();
    /** Gift card number to its balance in US dollars. */
    final Map<String, BigDecimal> giftCardBalances = new HashMap<>();
    final Map<String, PayPalGrant> payPal = new HashMap<>();
    final Map<String, MasterpassGrant> masterpass = new HashMap<>();
    final Map<String, VisaCall> visa = new LinkedHashMap<>();

    ShopState(StoreData data) {
        this.data = data;
        for (StoreData.GiftCard card : data.giftCards) {
            giftCardBalances.put(card.number, card.balance);
        }
    }

    public static ShopState of(Request request) {
        return request.server().state().slot(ShopState.class, () -> new ShopState(request.data()));
    }

    /** Runs a handler under the lock of the shop state. */
    public static Handler locked(Handler handler) {
        return request -> {
            ShopState shop = of(request);
            synchronized (shop) {
                return handler.handle(request);
            }
        };
    }

    public long nextId() {
        return nextId++;
    }

    public String nextOrderNumber() {
        return Long.toString(nextOrderNumber++);
    }

    public String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    public Shopper shopper(Request request) {
        return request.session().slot(Shopper.class, () -> new Shopper(nextId()));
    }

    /** The shopper of a session that may still shop: a session whose order was placed is closed. */
    public Shopper openShopper(Request request) throws MapiError {
        Shopper shopper = shopper(request);
        if (shopper.placed != null) {
            throw new MapiError(500, MapiError.INVALID_ORDER,
                    "Order " + shopper.placed.id + " was placed in this session; start a new session");
        }
        return shopper;
    }

    public StoreData.Account account(String username) {
        if (username == null) {
            return null;
        }
        synchronized (data.accounts) {
            for (StoreData.Account account : data.accounts) {
                if (account.username.equalsIgnoreCase(username)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The store-side record of an account; the data file's accounts get theirs when first used. */
    public Customer customer(StoreData.Account account) {
        return customers.computeIfAbsent(account.username.toLowerCase(Locale.ROOT), k -> {
            Customer customer = new Customer(account);
            if (data.loyalty != null) {
                for (ShopData.Member member : data.loyalty.members) {
                    if (member.username.equalsIgnoreCase(account.username)) {
                        customer.loyaltyStatus = member.status;
                        customer.linkedSites.addAll(member.linkedSites);
                        customer.fanCash = member.fanCash != null ? member.fanCash : BigDecimal.ZERO;
                        customer.accountBalance = member.accountBalance != null ? member.accountBalance : BigDecimal.ZERO;
                    }
                }
            }
            return customer;
        });
    }

    /** The customer known to a social network under that id, or null. */
    public Customer bySocialId(String network, String id) {
        for (Customer customer : customers.values()) {
            if (id.equals(customer.socialIds.get(network))) {
                return customer;
            }
        }
        return null;
    }

    /** The customer signed in on the request's session, or null. */
    public Customer customer(Request request) {
        StoreData.Account account = account(request.session().getUsername());
        return account == null ? null : customer(account);
    }

    /** The signed-in customer; an anonymous session gets 401. */
    public Customer requireCustomer(Request request) throws MapiError {
        Customer customer = customer(request);
        if (customer == null) {
            throw MapiError.unauthorized("Sign in to your account first");
        }
        return customer;
    }

    /** The cart the session shops with: the account's when signed in, else the session's own. */
    public List<Line> cart(Request request) {
        Customer customer = customer(request);
        return customer != null ? customer.cart : shopper(request).cart;
    }

    /** The address book the session uses: the account's when signed in, else the session's own. */
    public List<Address> addressBook(Request request) {
        Customer customer = customer(request);
        return customer != null ? customer.addresses : shopper(request).addresses;
    }

    public static Address findAddress(List<Address> book, String name) {
        if (name == null) {
            return null;
        }
        for (Address address : book) {
            if (address.name.equalsIgnoreCase(name.trim())) {
                return address;
            }
        }
        return null;
    }

    public static Line findLine(List<Line> cart, long orderItemId) {
        for (Line line : cart) {
            if (line.orderItemId == orderItemId) {
                return line;
            }
        }
        return null;
    }

    public StoreData.Item item(StoreData.Product product, long itemId) {
        for (StoreData.Item item : product.items) {
            if (item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }
}
