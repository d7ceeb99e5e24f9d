/*
 * Stand-in server (not the real store API): the data-file keys of accounts, checkout and payments
 * ("payments", "loyalty", "couponExpiry" in store-data.json), read into StoreData with the rest.
 */
package com.dalbenex.standin;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopData {
    private ShopData() {
    }

    public static class Payments {
        /** Card numbers the stand-in card processor declines. */
        public List<String> declinedCardNumbers = new ArrayList<>();
        /** The payer of the stand-in wallets (PayPal, Masterpass, Visa Checkout). */
        public Wallet wallet;
    }

    public static class Wallet {
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String address1;
        public String address2;
        public String city;
        public String stateName;
        public String zip;
        public String countryName;
        public String cardNumber;
        public int expirationMonth;
        public int expirationYear;
    }

    public static class Loyalty {
        /** FanCash earned per unit of currency spent (after discounts), by linked members. */
        public BigDecimal earnRate;
        /** Logo colours of the linked sites, by the domain that the app's site mapping gives them. */
        public Map<String, String> logoColors = new LinkedHashMap<>();
        /** Loyalty state of the data file's accounts; other accounts start unenrolled. */
        public List<Member> members = new ArrayList<>();
        /** The loyalty page copy, under its wire keys (MapiLoyaltyLayout), passed on as it is. */
        public JsonObject layout = new JsonObject();
    }

    public static class Member {
        public String username;
        /** linked, unlinked or unenrolled. */
        public String status;
        public List<Integer> linkedSites = new ArrayList<>();
        public BigDecimal fanCash;
        public BigDecimal accountBalance;
    }
}
