/*
 * Stand-in server (not the real store API): accounts and signing in: register, login (with the
 * Merge of the session's cart into the account's), sociallogin, logout, forgotpassword, account
 * and guestaccount. Signing in binds the account to the F-Session; the account's cart and address
 * book then replace the session's own.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Customer;
import com.dalbenex.standin.ShopState.Line;
import com.dalbenex.standin.ShopState.Shopper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AccountEndpoints implements Endpoints {
    /** The app's own email rule (StringUtils.isValidEmail), matched on the upper-cased address. */
    static final Pattern EMAIL = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$");
    static final int PASSWORD_MIN = 8;
    static final int PASSWORD_MAX = 20;
    static final String FACEBOOK = "facebook";

    @Override
    public void register(Routes routes) {
        routes.post("register", ShopState.locked(this::register))
                .post("login", ShopState.locked(this::login))
                .post("sociallogin", ShopState.locked(this::socialLogin))
                .post("logout", ShopState.locked(this::logout))
                .post("forgotpassword", ShopState.locked(this::forgotPassword))
                .get("account", ShopState.locked(this::account))
                .post("guestaccount", ShopState.locked(this::guestAccount));
    }

    // POST register: FirstName, LastName, Username, Password, EmailOptIn, IsBusinessPartnerShared -> MapiUser
    Reply register(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        String firstName = Forms.text(request, "FirstName");
        String lastName = Forms.text(request, "LastName");
        String username = Forms.text(request, "Username");
        String password = request.form("Password");
        Forms.Problems problems = new Forms.Problems();
        if (firstName == null) {
            problems.add("FirstName", "Enter your first name.");
        }
        if (lastName == null) {
            problems.add("LastName", "Enter your last name.");
        }
        if (!isEmail(username)) {
            problems.add("Username", "Enter a valid email address.");
        } else if (shop.account(username) != null) {
            problems.add("Username", "An account already exists for " + username + ".");
        }
        if (password == null || password.trim().isEmpty() || password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
            problems.add("Password", "Passwords are " + PASSWORD_MIN + " to " + PASSWORD_MAX + " characters long.");
        }
        problems.throwIfAny();

        StoreData.Account account = newAccount(request, username, password, firstName, lastName);
        Customer customer = shop.customer(account);
        customer.emailOptIn = Forms.bool(request, "EmailOptIn");
        customer.partnerSharing = Forms.bool(request, "IsBusinessPartnerShared");
        CheckoutEndpoints.claimGuestOrder(request, shop, customer);
        // A new account takes over the cart the session had.
        List<Line> merged = signIn(request, shop, customer, true);
        return Reply.json(user(request, customer, false, merged));
    }

    // POST login: Username, Password, Merge -> MapiUser with MergedItems
    Reply login(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        String username = Forms.required(request, "Username");
        String password = request.form("Password");
        StoreData.Account account = shop.account(username);
        // Wrong credentials are a 400: a 401 would make the app try to sign in again.
        if (account == null || account.password == null || !account.password.equals(password)) {
            throw MapiError.badRequest("The email address or password is incorrect.").field("Password", "incorrect");
        }
        Customer customer = shop.customer(account);
        List<Line> merged = signIn(request, shop, customer, Forms.bool(request, "Merge"));
        return Reply.json(user(request, customer, true, merged));
    }

    // POST sociallogin: SocialEmail, SocialType, SocialID, SocialAccessToken, FirstName, LastName, EmailOptIn -> MapiUser
    Reply socialLogin(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        String email = Forms.text(request, "SocialEmail");
        String network = Forms.required(request, "SocialType").toLowerCase(Locale.ROOT);
        String socialId = Forms.required(request, "SocialID");
        // The network's token can't be checked offline; one must be given.
        Forms.required(request, "SocialAccessToken");
        if (!FACEBOOK.equals(network)) {
            throw MapiError.badRequest("Signing in with " + network + " is not supported.").field("SocialType", "unsupported");
        }
        boolean existing = true;
        Customer customer = shop.bySocialId(network, socialId);
        if (customer == null) {
            if (!isEmail(email)) {
                throw MapiError.badRequest("Your " + network + " account has no usable email address.").field("SocialEmail", "invalid");
            }
            StoreData.Account account = shop.account(email);
            if (account == null) {
                account = newAccount(request, email, null, Forms.text(request, "FirstName"), Forms.text(request, "LastName"));
                existing = false;
            }
            customer = shop.customer(account);
            customer.socialIds.put(network, socialId);
            if (!existing) {
                customer.emailOptIn = Forms.bool(request, "EmailOptIn");
            }
        }
        List<Line> merged = signIn(request, shop, customer, true);
        return Reply.json(user(request, customer, existing, merged));
    }

    // POST logout: the session is anonymous again, with an empty cart of its own.
    Reply logout(Request request) throws MapiError {
        ShopState shop = ShopState.of(request);
        shop.requireCustomer(request);
        Shopper shopper = shop.shopper(request);
        request.session().setUsername(null);
        shopper.guest = false;
        shopper.cart.clear();
        shopper.addresses.clear();
        shopper.resetCheckout();
        return Reply.empty();
    }

    // POST forgotpassword: Username. Any well-formed address gets 200; a known account records the request.
    Reply forgotPassword(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        String username = Forms.text(request, "Username");
        if (!isEmail(username)) {
            throw MapiError.badRequest("Enter a valid email address.").field("Username", "invalid");
        }
        StoreData.Account account = shop.account(username);
        if (account != null) {
            shop.customer(account).passwordResets.add(ShopState.now());
        }
        return Reply.empty();
    }

    // GET account -> MapiUser of the signed-in account
    Reply account(Request request) throws MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        return Reply.json(user(request, customer, true, null));
    }

    // POST guestaccount: the session checks out as a guest.
    Reply guestAccount(Request request) {
        ShopState.of(request).shopper(request).guest = true;
        return Reply.empty();
    }

    static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim().toUpperCase(Locale.ROOT)).matches();
    }

    private static StoreData.Account newAccount(Request request, String username, String password,
                                                String firstName, String lastName) {
        StoreData.Account account = new StoreData.Account();
        account.username = username;
        account.password = password;
        account.firstName = firstName != null ? firstName : "";
        account.lastName = lastName != null ? lastName : "";
        account.created = ShopState.now();
        synchronized (request.data().accounts) {
            request.data().accounts.add(account);
        }
        return account;
    }

    /**
     * Binds the customer to the session. The lines the session had while anonymous move to the
     * account's cart: with merge they join it (a line of the same item and options absorbs the
     * account's line and keeps the session's line id, which the app already knows); without merge
     * they replace it. Returns the account's lines the app doesn't know yet (MergedItems).
     */
    static List<Line> signIn(Request request, ShopState shop, Customer customer, boolean merge) {
        Shopper shopper = shop.shopper(request);
        Customer previous = shop.customer(request);
        if (previous == customer) {
            // Signing in again on the same session changes nothing.
            return new ArrayList<>(customer.cart);
        }
        List<Line> fromSession = previous == null ? new ArrayList<>(shopper.cart) : new ArrayList<>();
        shopper.cart.clear();
        shopper.billing = null;
        shopper.shipping = null;
        shopper.payPalToken = null;
        shopper.masterpassToken = null;
        shopper.visaCallId = null;
        shopper.guest = false;
        request.session().setUsername(customer.account.username);

        if (!merge) {
            if (previous == null) {
                customer.cart.clear();
                customer.cart.addAll(fromSession);
            }
            return new ArrayList<>();
        }
        for (Line line : fromSession) {
            int same = -1;
            for (int i = 0; i < customer.cart.size(); i++) {
                Line other = customer.cart.get(i);
                if (other.itemId == line.itemId && other.options.equals(line.options) && !fromSession.contains(other)) {
                    same = i;
                }
            }
            if (same >= 0) {
                Line absorbed = customer.cart.get(same);
                line.quantity = Math.min(line.quantity + absorbed.quantity, CartEndpoints.limit(request, line));
                customer.cart.set(same, line);
            } else {
                customer.cart.add(line);
            }
        }
        List<Line> merged = new ArrayList<>();
        for (Line line : customer.cart) {
            if (!fromSession.contains(line)) {
                merged.add(line);
            }
        }
        return merged;
    }

    /** MapiUser: the account, its balances, orders and loyalty standing. */
    static JsonObject user(Request request, Customer customer, boolean existing, List<Line> merged) {
        StoreData.Account account = customer.account;
        BigDecimal ordered = BigDecimal.ZERO;
        for (ShopState.Order order : customer.orders) {
            ordered = ordered.add(order.subTotal);
        }
        List<String> linkedSites = new ArrayList<>();
        for (Integer site : customer.linkedSites) {
            linkedSites.add(Integer.toString(site));
        }
        JsonArray addresses = new JsonArray();
        for (ShopState.Address address : customer.addresses) {
            addresses.add(AddressEndpoints.json(address));
        }
        JsonObject user = Json.obj(
                "Username", account.username,
                "FirstName", account.firstName,
                "LastName", account.lastName,
                "AccountBalance", request.price(customer.accountBalance),
                "FanCashBalance", request.price(customer.fanCash),
                "TotalOrderSubTotal", ordered,
                "OrderCount", customer.orders.size(),
                "IsClubMember", customer.isLinked(),
                "IsExistingCustomer", existing,
                "CreationDate", account.created,
                "EnrollmentAction", customer.enrollmentAction,
                "LoyaltySummary", Json.obj(
                        "EnrollmentStatus", customer.loyaltyStatus,
                        "LinkedSites", linkedSites,
                        "ListOfLoyaltyAccountMetaData", Collections.emptyList()),
                "Addresses", addresses);
        if (merged != null) {
            JsonArray items = new JsonArray();
            for (Line line : merged) {
                items.add(CartEndpoints.line(request, line));
            }
            user.add("MergedItems", items);
        }
        return user;
    }
}
