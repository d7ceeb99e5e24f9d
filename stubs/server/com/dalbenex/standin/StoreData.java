/*
 * Stand-in server (not the real store API): the store's catalogue and settings, read from the
 * stand-in's own data file, store-data.json, beside this source. Keys in that file are the
 * stand-in's own (camelCase); the wire format with its PascalCase keys is built elsewhere.
 */
package com.dalbenex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreData {

    public static class Site {
        public int siteId;
        public Algolia algolia;
        /** Style settings, key to value; the logo's address is added by the server. */
        public Map<String, String> styles = new LinkedHashMap<>();
        public String logoColor;
        public String freeShippingCoupon;
        public double freeShippingThreshold;
        public Map<String, Double> currencyRates = new LinkedHashMap<>();
        /** Site settings passed on as they are, under their wire (PascalCase) keys. */
        public JsonObject settings = new JsonObject();
    }

    public static class Algolia {
        public String apiKey;
        public String index;
    }

    public static class League {
        public String name;
        /** Display title, "NFL Football": the app maps its two words to a league colour. */
        public String title;
        public String color;
    }

    public static class Team {
        public String league;
        public String name;
        public String color;
        public boolean top;
    }

    public static class Player {
        public String id;
        public String team;
        public String name;
        public int number;

        public String displayName() {
            return name + " #" + number;
        }
    }

    public static class Category {
        public long id;
        public String name;
        public String color;
    }

    public static class CustomOption {
        public long id;
        public String name;
        public boolean playerName;
        public boolean playerNumber;
        public int maxLength;
        public String validation;
    }

    public static class Item {
        public long itemId;
        public String size;
        public int quantity;
    }

    public static class Product {
        public long id;
        public String name;
        public String brand;
        public String league;
        public String team;
        public long category;
        public String gender;
        public String color;
        public String hex;
        /** Products sharing a group are colour variants of each other (colour swatches). */
        public String colorGroup;
        public BigDecimal retail;
        public BigDecimal sale;
        /** 0 when the product is not on clearance. */
        public BigDecimal clearance;
        public String sizeChart;
        public boolean customizable;
        /** Units sold: ranks top sellers. */
        public int sold;
        /** ISO date the product was added: ranks the newest. */
        public String added;
        public List<Item> items = new ArrayList<>();
        public String description;
        public List<String> bullets = new ArrayList<>();

        /** The price a customer pays today: the clearance price when set, else the sale price. */
        public BigDecimal price() {
            return isClearance() ? clearance : sale;
        }

        public boolean isClearance() {
            return clearance != null && clearance.signum() > 0;
        }

        public boolean isOnSale() {
            return price().compareTo(retail) < 0;
        }

        public int stock() {
            int total = 0;
            for (Item item : items) {
                total += item.quantity;
            }
            return total;
        }
    }

    public static class Promo {
        public String title;
        public String color;
        /** Search parameters of the banner's link. */
        public Map<String, String> search = new LinkedHashMap<>();
    }

    public static class InterstitialModal {
        public boolean show;
        public int autoCloseSeconds;
        public String title;
        public String alt;
        public int promo;
        /** The web page (of "pages") that the modal's link opens. */
        public String page;
    }

    public static class CountdownTimer {
        public int endUtcHour;
        public int showTimerAtInHours;
        public String prefix;
        public String hours12;
        public String hours24;
        public String hours48;
        public String sliverBackgroundColor;
        public String borderColor;
        public String textColor;
        public String cardBackgroundColor;
    }

    public static class Country {
        public long id;
        public String code;
        public String name;
    }

    public static class State {
        public long country;
        public String code;
        public String name;
    }

    public static class ShippingMethod {
        public long id;
        public String description;
        public BigDecimal rate;
        @com.google.gson.annotations.SerializedName("default")
        public boolean isDefault;
    }

    public static class Coupon {
        public String code;
        public String title;
        public BigDecimal percentOff;
        public BigDecimal amountOff;
        public boolean freeShipping;
        public BigDecimal minimumSubtotal;
    }

    public static class GiftCard {
        public String number;
        public String pin;
        public BigDecimal balance;
    }

    public static class TeamRef {
        public String league;
        public String team;
    }

    public static class Account {
        public String username;
        public String password;
        public String firstName;
        public String lastName;
        public String created;
        public List<TeamRef> favorites = new ArrayList<>();
    }

    public static class ClientAuth {
        public List<ClientAuthApplication> applications = new ArrayList<>();
        public long accessTokenSeconds;
        /** The CCP API's currency ids and the currencies they stand for. */
        public Map<String, String> currencyIds = new LinkedHashMap<>();

        public ClientAuthApplication application(String appId) {
            for (ClientAuthApplication application : applications) {
                if (application.appId.equals(appId)) {
                    return application;
                }
            }
            return null;
        }
    }

    /** An application the token service knows: its SRP salt and verifier, never its secret. */
    public static class ClientAuthApplication {
        public String appId;
        public String appKey;
        public String salt;
        public String verifier;
        public List<String> scopes = new ArrayList<>();
    }

    public Site site;
    public Map<String, String> pages = new LinkedHashMap<>();
    public List<String> sortOrders = new ArrayList<>();
    public List<League> leagues = new ArrayList<>();
    public List<Team> teams = new ArrayList<>();
    public List<Player> players = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<CustomOption> customOptions = new ArrayList<>();
    public Map<String, String> sizeCharts = new LinkedHashMap<>();
    public List<Promo> promos = new ArrayList<>();
    public InterstitialModal interstitialModal;
    public CountdownTimer countdownTimer;
    public List<Country> countries = new ArrayList<>();
    public List<State> states = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<ShippingMethod> shippingMethods = new ArrayList<>();
    public Map<String, BigDecimal> taxRates = new LinkedHashMap<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<GiftCard> giftCards = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public ClientAuth clientAuth;
    // Part 2 (accounts, cart, checkout): keys of its own, shaped in ShopData.
    public ShopData.Payments payments;
    public ShopData.Loyalty loyalty;
    public Map<String, String> couponExpiry = new LinkedHashMap<>();

    public static StoreData load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, StoreData.class);
        }
    }

    // Look-ups. Names match ignoring case, as the app sends them in whatever case its links had.

    public League league(String name) {
        for (League league : leagues) {
            if (league.name.equalsIgnoreCase(name)) {
                return league;
            }
        }
        return null;
    }

    public Team team(String name) {
        for (Team team : teams) {
            if (team.name.equalsIgnoreCase(name)) {
                return team;
            }
        }
        return null;
    }

    public List<Team> teamsOf(String leagueName) {
        List<Team> result = new ArrayList<>();
        for (Team team : teams) {
            if (team.league.equalsIgnoreCase(leagueName)) {
                result.add(team);
            }
        }
        return result;
    }

    public List<Player> rosterOf(String teamName) {
        List<Player> result = new ArrayList<>();
        for (Player player : players) {
            if (player.team.equalsIgnoreCase(teamName)) {
                result.add(player);
            }
        }
        return result;
    }

    public Category category(long id) {
        for (Category category : categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public Product product(long id) {
        for (Product product : products) {
            if (product.id == id) {
                return product;
            }
        }
        return null;
    }

    public Country country(long id) {
        for (Country country : countries) {
            if (country.id == id) {
                return country;
            }
        }
        return null;
    }

    public List<Product> productsOfTeam(String teamName) {
        List<Product> result = new ArrayList<>();
        for (Product product : products) {
            if (product.team.equalsIgnoreCase(teamName)) {
                result.add(product);
            }
        }
        return result;
    }

    /** The other colours of a product, itself included, or just itself when it has none. */
    public List<Product> colorVariants(Product product) {
        if (product.colorGroup == null) {
            return Collections.singletonList(product);
        }
        List<Product> result = new ArrayList<>();
        for (Product other : products) {
            if (product.colorGroup.equals(other.colorGroup)) {
                result.add(other);
            }
        }
        return result;
    }
}
