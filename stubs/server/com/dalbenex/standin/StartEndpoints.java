/*
 * Stand-in server (not the real store API): the MAPI endpoints of the app's start: install and
 * launch, session, site and style settings, sort orders, countries and states, the interstitial
 * modal and the countdown timer; the plain web pages (help, privacy, terms, shipping, product
 * share links, the modal's page) the settings and products point at; a plain page for the web
 * store mode's addresses (/iris/...), as the store's mobile web site can't be had; and the
 * analytics beacon.
 */
package com.dalbenex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartEndpoints implements Endpoints {
    public static final String LOGO_PATH = "/images/logo.png";

    /** The devices that told the store they were installed or launched, by F-DeviceID. */
    public static class Devices {
        final Map<String, Device> byId = new ConcurrentHashMap<>();
    }

    public static class Device {
        final long installedAt;
        int launches;

        Device(long installedAt) {
            this.installedAt = installedAt;
        }
    }

    @Override
    public void register(Routes routes) {
        routes.post("install", this::install)
                .post("launch", this::launch)
                .get("session", this::session)
                .get("settings", this::settings)
                .get("sortorders", this::sortOrders)
                .get("countries", this::countries)
                .get("states", this::states)
                .get("interstitialModal", this::interstitialModal)
                .get("countdownTimer", this::countdownTimer)
                .mount("/pages/", this::webPage)
                .mount("/iris/", request -> Reply.html("<html><body><p>" + request.path() + "</p></body></html>"))
                .mount("/b/ss/", this::analytics);
    }

    // POST install: records the device; says whether this was its first install.
    Reply install(Request request) throws MapiError {
        String deviceId = deviceId(request);
        Devices devices = request.server().state().slot(Devices.class, Devices::new);
        boolean[] first = {false};
        Device device = devices.byId.computeIfAbsent(deviceId, id -> {
            first[0] = true;
            return new Device(System.currentTimeMillis());
        });
        return Reply.json(Json.obj("DeviceId", deviceId, "FirstInstall", first[0],
                "InstalledAt", Instant.ofEpochMilli(device.installedAt).toString()));
    }

    // POST launch: counts the device's launches.
    Reply launch(Request request) throws MapiError {
        String deviceId = deviceId(request);
        Devices devices = request.server().state().slot(Devices.class, Devices::new);
        Device device = devices.byId.computeIfAbsent(deviceId, id -> new Device(System.currentTimeMillis()));
        int launches;
        synchronized (device) {
            launches = ++device.launches;
        }
        return Reply.json(Json.obj("DeviceId", deviceId, "LaunchCount", launches,
                "InstalledAt", Instant.ofEpochMilli(device.installedAt).toString()));
    }

    // GET session: a new session, named in the F-Session answer header.
    Reply session(Request request) {
        Session session = request.newSession();
        return Reply.json(Json.obj("Session", session.getId()));
    }

    // GET settings -> MapiSiteSettings
    Reply settings(Request request) {
        StoreData.Site site = request.data().site;
        String base = request.baseUrl();
        JsonObject settings = site.settings.deepCopy();
        Json.put(settings, "SiteID", site.siteId);
        for (String page : new String[]{"Help", "Faq", "PrivacyPolicy", "TermsOfUse"}) {
            String name = page.equals("PrivacyPolicy") ? "privacy" : page.equals("TermsOfUse") ? "terms" : page.toLowerCase();
            Json.put(settings, page + "Url", base + "/pages/" + name);
            String html = request.data().pages.get(name);
            Json.put(settings, page + (page.equals("TermsOfUse") ? "Html" : "HTML"), html);
        }
        // The search-suggestion client puts its application id in front of its host names; an id
        // naming this server and a path makes it ask this server (see AlgoliaSearchService).
        Json.put(settings, "AutosuggestAccountID", AlgoliaSearchService.applicationId(request));
        Json.put(settings, "AutosuggestAuthorizationKey", site.algolia.apiKey);
        Json.put(settings, "AutosuggestEnvironment", site.algolia.index);
        Json.put(settings, "TypeAheadEndpointURL", base + AlgoliaSearchService.PATH);
        Json.put(settings, "FreeShippingCoupon", site.freeShippingCoupon);
        Json.put(settings, "FreeShippingCouponThreshold", request.price(BigDecimal.valueOf(site.freeShippingThreshold)));
        Json.put(settings, "GtgtTermsAndExclusionsLink", request.host() + "/pages/shipping");
        JsonArray styles = new JsonArray();
        for (Map.Entry<String, String> style : site.styles.entrySet()) {
            styles.add(Json.obj("Key", style.getKey(), "Value", style.getValue()));
        }
        styles.add(Json.obj("Key", "LogoURL", "Value", request.stub(LOGO_PATH)));
        settings.add("Styles", styles);
        return Reply.json(settings);
    }

    // GET sortorders -> ["Top Sellers", ...]; the first is the default.
    Reply sortOrders(Request request) {
        return Reply.json(Json.arr(request.data().sortOrders));
    }

    // GET countries -> [MapiCountry]
    Reply countries(Request request) {
        JsonArray countries = new JsonArray();
        for (StoreData.Country country : request.data().countries) {
            countries.add(Json.obj("CountryID", country.id, "CountryCode", country.code, "CountryName", country.name));
        }
        return Reply.json(countries);
    }

    // GET states -> [MapiStateAddress], of every country
    Reply states(Request request) {
        JsonArray states = new JsonArray();
        for (StoreData.State state : request.data().states) {
            states.add(Json.obj("CountryID", state.country, "StateName", state.name, "StateCode", state.code));
        }
        return Reply.json(states);
    }

    // GET interstitialModal -> MapiInterstitialModal, promoting one of the home page's banners
    Reply interstitialModal(Request request) throws MapiError {
        StoreData.InterstitialModal modal = request.data().interstitialModal;
        return Reply.json(Json.obj(
                "ShowModalOnLoad", modal.show,
                "AutoCloseTimeMs", modal.autoCloseSeconds * 1000,
                "Link", request.baseUrl() + "/pages/" + modal.page,
                "Title", modal.title,
                "Alt", modal.alt,
                "ImageSmall", "/images/modal/small.png",
                "ImageMedium", "/images/modal/medium.png",
                "ImageLarge", "/images/modal/large.png"));
    }

    // GET countdownTimer -> MapiCountdownTimer, counting down to the next end hour (UTC)
    Reply countdownTimer(Request request) {
        StoreData.CountdownTimer timer = request.data().countdownTimer;
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime end = now.withHour(timer.endUtcHour).withMinute(0).withSecond(0).withNano(0);
        if (!end.isAfter(now)) {
            end = end.plusDays(1);
        }
        return Reply.json(Json.obj(
                "ShowTimerAtInHours", timer.showTimerAtInHours,
                "EndTimeUtcInMs", end.toInstant().toEpochMilli(),
                "Prefix", timer.prefix,
                "Hours12", timer.hours12,
                "Hours24", timer.hours24,
                "Hours48", timer.hours48,
                "SliverBackgroundColor", timer.sliverBackgroundColor,
                "BorderColor", timer.borderColor,
                "TextColor", timer.textColor,
                "CountdownCardBackgroundColor", timer.cardBackgroundColor,
                "ImageSmall", "/images/countdown/small.png",
                "ImageMedium", "/images/countdown/medium.png",
                "ImageLarge", "/images/countdown/large.png"));
    }

    // GET /pages/<name> and /pages/product/<id>: plain HTML pages
    Reply webPage(Request request) throws MapiError {
        String name = request.pathAfter("/pages/");
        if (name.startsWith("product/")) {
            StoreData.Product product = null;
            try {
                product = request.data().product(Long.parseLong(name.substring("product/".length())));
            } catch (NumberFormatException e) {
                // not a product id: no such page
            }
            if (product == null) {
                throw MapiError.notFound("No such product page");
            }
            return Reply.html("<html><body><h1>" + product.name + "</h1><p>" + request.price(product.price())
                    + " " + request.currency() + "</p><p>" + product.description + "</p></body></html>");
        }
        String html = request.data().pages.get(name);
        if (html == null) {
            throw MapiError.notFound("No such page: " + name);
        }
        return Reply.html("<html><body>" + html + "</body></html>");
    }

    // GET /b/ss/<report suite>/5/<version>/<random>?<page data>: the analytics beacon of each page view
    Reply analytics(Request request) throws MapiError {
        if (!request.pathAfter("/b/ss/").matches("[^/]+/5/[^/]+/-?\\d+")) {
            throw MapiError.badRequest("Not an analytics beacon");
        }
        return Reply.empty();
    }

    private static String deviceId(Request request) throws MapiError {
        String deviceId = request.header("F-DeviceID");
        if (deviceId == null || deviceId.isEmpty()) {
            throw MapiError.badRequest("The F-DeviceID header is missing").field("F-DeviceID", "missing");
        }
        return deviceId;
    }
}
