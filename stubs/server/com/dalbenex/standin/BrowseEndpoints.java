/*
 * Stand-in server (not the real store API): the browse endpoints of MAPI: leagues, teams, the
 * API-driven pages (home page, all sports, team pages), search, departments, product, size charts,
 * custom-option players and the signed-in account's favourite teams.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.StoreData.League;
import com.dalbenex.standin.StoreData.Product;
import com.dalbenex.standin.StoreData.Team;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class BrowseEndpoints implements Endpoints {
    /** Products in a page's carousels. */
    public static final int CAROUSEL_SIZE = 8;
    public static final int LOGO_SIZE = 150;

    @Override
    public void register(Routes routes) {
        routes.get("leagues", this::leagues)
                .get("teams", this::teams)
                .get("page", this::page)
                .get("search", this::search)
                .get("browse", this::browse)
                .get("product", this::product)
                .get("sizeCharts", this::sizeCharts)
                .get("customoptionplayers", this::customOptionPlayers)
                .get("favorites", this::favorites);
    }

    // GET leagues -> {"Leagues": [{"LeagueName", "Logo"}]}
    Reply leagues(Request request) {
        JsonArray leagues = new JsonArray();
        for (League league : request.data().leagues) {
            leagues.add(Json.obj("LeagueName", league.name, "Logo", logo(request, league.name, null)));
        }
        return Reply.json(Json.obj("Leagues", leagues));
    }

    // GET teams?leagueName&maxTeamsToReturn&TopXTeams -> {"League", "Teams": [MapiTeam]}
    Reply teams(Request request) throws MapiError {
        League league = league(request, request.query("leagueName"));
        boolean topOnly = Boolean.parseBoolean(request.query("TopXTeams"));
        String max = request.query("maxTeamsToReturn");
        int limit;
        try {
            limit = max == null ? Integer.MAX_VALUE : Integer.parseInt(max);
        } catch (NumberFormatException e) {
            throw MapiError.badRequest("maxTeamsToReturn must be a number").field("maxTeamsToReturn", "not a number");
        }
        JsonArray teams = new JsonArray();
        for (Team team : request.data().teamsOf(league.name)) {
            if (teams.size() < limit && (!topOnly || team.top)) {
                teams.add(team(request, team));
            }
        }
        return Reply.json(Json.obj("League", league.name, "Teams", teams));
    }

    // GET page?type=homepage|allsports|tlp[&teamname&leaguename] -> PageMap
    Reply page(Request request) throws MapiError {
        String type = request.query("type");
        if ("homepage".equalsIgnoreCase(type)) {
            return Reply.json(homePage(request));
        } else if ("allsports".equalsIgnoreCase(type)) {
            return Reply.json(allSportsPage(request));
        } else if ("tlp".equalsIgnoreCase(type)) {
            return Reply.json(teamPage(request));
        }
        throw MapiError.notFound("No page of type " + type).field("type", "unknown");
    }

    // GET search?{query} -> ProductPageList
    Reply search(Request request) throws MapiError {
        return Reply.json(searchResults(request, Catalog.Query.parse(request.query()), true));
    }

    // GET browse?leagueName&teamName -> {"Sections": [{"Name", "Links"}]}: the team's departments
    Reply browse(Request request) throws MapiError {
        Catalog.Query query = new Catalog.Query();
        query.leagueName = request.query("leagueName");
        query.teamName = request.query("teamName");
        if (query.leagueName != null) {
            league(request, query.leagueName);
        }
        if (query.teamName != null) {
            team(request.data(), query.teamName);
        }
        Catalog.Result result = new Catalog(request.data()).search(query);
        return Reply.json(Json.obj("Sections", Json.arr(List.of(
                Json.obj("Name", "Departments", "Links", departmentLinks(request, result))))));
    }

    // GET product?productId -> MapiProduct (full)
    Reply product(Request request) throws MapiError {
        String id = request.query("productId");
        Product product = null;
        try {
            product = id == null ? null : request.data().product(Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw MapiError.badRequest("productId must be a number").field("productId", "not a number");
        }
        if (product == null) {
            throw new MapiError(404, MapiError.INVALID_ITEM, "This product is not available").field("productId", "unknown");
        }
        return Reply.json(ProductJson.full(request, product));
    }

    // GET sizeCharts?sizechartkey -> [{"Content"}]
    Reply sizeCharts(Request request) throws MapiError {
        String key = request.query("sizechartkey");
        String content = key == null ? null : request.data().sizeCharts.get(key);
        if (content == null) {
            throw MapiError.notFound("No size chart " + key).field("sizechartkey", "unknown");
        }
        return Reply.json(Json.arr(List.of(Json.obj("Content", content))));
    }

    // GET customoptionplayers?leagueName&teamName -> [MapiCustomOptionPlayer]
    Reply customOptionPlayers(Request request) throws MapiError {
        Team team = team(request.data(), request.query("teamName"));
        String league = request.query("leagueName");
        if (league != null && !team.league.equalsIgnoreCase(league)) {
            throw MapiError.notFound(team.name + " does not play in " + league).field("leagueName", "mismatch");
        }
        return Reply.json(ProductJson.roster(request, team.name));
    }

    // GET favorites -> [MapiTeam]: the signed-in account's favourite teams
    Reply favorites(Request request) throws MapiError {
        StoreData.Account account = signedInAccount(request);
        if (account == null) {
            throw MapiError.unauthorized("Sign in to see your favorite teams");
        }
        JsonArray teams = new JsonArray();
        for (StoreData.TeamRef favorite : account.favorites) {
            Team team = request.data().team(favorite.team);
            if (team != null) {
                teams.add(team(request, team));
            }
        }
        return Reply.json(teams);
    }

    // Pages

    JsonObject homePage(Request request) throws MapiError {
        StoreData data = request.data();
        List<JsonObject> sections = new ArrayList<>();

        List<JsonObject> banners = new ArrayList<>();
        for (int i = 0; i < data.promos.size(); i++) {
            StoreData.Promo promo = data.promos.get(i);
            banners.add(Json.obj(
                    "Identifier", "promo_banner_item",
                    "Title", promo.title,
                    "ImageUrl", request.stub("/images/banner/" + i + ".png"),
                    "LinkUrl", promoLink(request, promo)));
        }
        sections.add(Json.obj("Identifier", "promo_banner", "Title", "Featured", "Items", banners));
        sections.add(Json.obj("Identifier", "favorite_teams", "Title", "My Teams"));
        sections.add(Json.obj("Identifier", "league_list", "Title", "Shop by League", "Layout", "primary_leagues",
                "Items", leagueItems(request, false)));
        sections.add(Json.obj("Identifier", "divider"));
        sections.add(carousel(request, "Top Sellers", "The most popular gear right now", topSellers(data)));
        Catalog.Query deals = new Catalog.Query();
        deals.properties.put("Deals", Catalog.ON_SALE);
        sections.add(carousel(request, "Deals", "Marked down today", deals));
        sections.add(Json.obj("Identifier", "global_banner"));
        sections.add(Json.obj("Identifier", "browse_history", "Title", "Recently Viewed"));
        return Json.obj("Title", "Home", "TrackingData", "homepage", "Sections", sections);
    }

    JsonObject allSportsPage(Request request) throws MapiError {
        StoreData data = request.data();
        List<JsonObject> sections = new ArrayList<>();
        sections.add(Json.obj("Identifier", "league_list", "Title", "All Sports", "Layout", "secondary_leagues",
                "Items", leagueItems(request, true)));
        for (League league : data.leagues) {
            List<JsonObject> teams = new ArrayList<>();
            for (Team team : data.teamsOf(league.name)) {
                teams.add(teamItem(request, team));
            }
            sections.add(Json.obj("Identifier", "teams", "Title", league.title, "LeagueName", league.name, "Items", teams));
        }
        return Json.obj("Title", "All Sports", "TrackingData", "allsports", "Sections", sections);
    }

    JsonObject teamPage(Request request) throws MapiError {
        StoreData data = request.data();
        Team team = team(data, request.query("teamname"));
        String leagueName = request.query("leaguename");
        if (leagueName != null && !team.league.equalsIgnoreCase(leagueName)) {
            throw MapiError.notFound(team.name + " does not play in " + leagueName).field("leaguename", "mismatch");
        }
        Catalog.Query teamQuery = new Catalog.Query();
        teamQuery.teamName = team.name;
        teamQuery.leagueName = team.league;
        Catalog.Result result = new Catalog(data).search(teamQuery);
        List<JsonObject> sections = new ArrayList<>();

        sections.add(Json.obj("Identifier", "favorite_team_banner", "Title", team.name, "TeamName", team.name,
                "LeagueName", team.league, "ImageUrl", request.stub("/images/team-banner/" + slug(team.name) + ".png"),
                "IsFavorite", favoriteOfSignedInAccount(request, team)));

        Map<String, String> browseParams = new LinkedHashMap<>();
        browseParams.put("leagueName", team.league);
        browseParams.put("teamName", team.name);
        List<JsonObject> departments = new ArrayList<>();
        for (Map.Entry<Long, List<Product>> department : byCategory(result.matches).entrySet()) {
            StoreData.Category category = data.category(department.getKey());
            Catalog.Query query = teamQuery.copy();
            query.categoryIds.add(category.id);
            departments.add(Json.obj("Identifier", "department", "Title", category.name,
                    "ImageUrl", ProductJson.imageStub(request, department.getValue().get(0)),
                    "LinkUrl", query.url(request.baseUrl())));
        }
        sections.add(Json.obj("Identifier", "department_grid_list", "Title", "Shop by Department",
                "TeamName", team.name, "LeagueName", team.league,
                "LinkUrl", Catalog.link(request.baseUrl(), "browse", browseParams), "Items", departments));

        List<JsonObject> players = new ArrayList<>();
        boolean customizable = result.matches.stream().anyMatch(p -> p.customizable);
        if (customizable) {
            for (StoreData.Player player : data.rosterOf(team.name)) {
                Catalog.Query query = teamQuery.copy();
                query.properties.put("Player", player.name);
                players.add(Json.obj("Identifier", "player", "Title", player.displayName(),
                        "ImageUrl", request.stub("/images/player/" + player.id + ".png"),
                        "LinkUrl", query.url(request.baseUrl())));
            }
        }
        sections.add(Json.obj("Identifier", "top_players", "Title", "Top Players", "Items", players));
        Catalog.Query topSellers = teamQuery.copy();
        topSellers.sortOrder = data.sortOrders.get(0);
        sections.add(carousel(request, team.name + " Top Sellers", null, topSellers));
        sections.add(Json.obj("Identifier", "global_banner"));
        return Json.obj("Title", team.name, "TrackingData", "tlp:" + team.league + ":" + team.name, "Sections", sections);
    }

    private List<JsonObject> leagueItems(Request request, boolean withSale) {
        List<JsonObject> items = new ArrayList<>();
        for (League league : request.data().leagues) {
            Catalog.Query query = new Catalog.Query();
            query.leagueName = league.name;
            items.add(Json.obj("Identifier", "league", "Title", league.title, "LeagueName", league.name,
                    "ImageUrl", request.stub("/images/league/" + league.name + ".png"),
                    "LinkUrl", query.url(request.baseUrl())));
        }
        if (withSale) {
            Catalog.Query query = new Catalog.Query();
            query.properties.put("Deals", Catalog.ON_SALE);
            items.add(Json.obj("Identifier", "league", "Title", "Shop the sale",
                    "ImageUrl", request.stub("/images/banner/sale.png"), "LinkUrl", query.url(request.baseUrl())));
        }
        return items;
    }

    /** A carousel of a search's first products; its header links to the whole search. */
    private JsonObject carousel(Request request, String title, String subTitle, Catalog.Query query) throws MapiError {
        Catalog.Query firstProducts = query.copy();
        firstProducts.pageSize = CAROUSEL_SIZE;
        return Json.obj("Identifier", "product_carousel", "Layout", "product_carousel", "Title", title,
                "SubTitle", subTitle, "LinkUrl", query.url(request.baseUrl()),
                "SearchResults", searchResults(request, firstProducts, false));
    }

    private static Catalog.Query topSellers(StoreData data) {
        Catalog.Query query = new Catalog.Query();
        query.sortOrder = data.sortOrders.get(0);
        return query;
    }

    private static String promoLink(Request request, StoreData.Promo promo) throws MapiError {
        Map<String, List<String>> params = new LinkedHashMap<>();
        promo.search.forEach((name, value) -> params.put(name, List.of(value)));
        return Catalog.Query.parse(params).url(request.baseUrl());
    }

    // Search answers

    /** A ProductPageList: one page of products and, for search pages, the filters. */
    JsonObject searchResults(Request request, Catalog.Query query, boolean withNavigation) throws MapiError {
        Catalog catalog = new Catalog(request.data());
        Catalog.Result result = catalog.search(query);
        JsonArray products = new JsonArray();
        for (Product product : result.page) {
            products.add(ProductJson.brief(request, product));
        }
        JsonObject json = Json.obj(
                "ProductCount", result.matches.size(),
                "PageCount", result.pageCount,
                "CurrentPageNumber", query.pageNumber,
                "PageType", query.searchString != null ? "search" : !query.categoryIds.isEmpty() ? "dlp" : "browse",
                "Products", products);
        if (!result.matches.isEmpty()) {
            json.add("FeaturedProduct", ProductJson.brief(request, result.matches.get(0)));
        }
        if (withNavigation) {
            json.add("GuidedNavigation", Json.obj(
                    "Sections", filterSections(request, result),
                    "RemovableFilters", removableFilters(request, query)));
        }
        return json;
    }

    /** Filters that narrow the matches further, each with how many matches it keeps. */
    private List<JsonObject> filterSections(Request request, Catalog.Result result) {
        StoreData data = request.data();
        Catalog catalog = new Catalog(data);
        Catalog.Query query = result.query;
        String base = request.baseUrl();
        List<JsonObject> sections = new ArrayList<>();

        if (query.leagueName == null && query.teamName == null) {
            Map<String, Integer> counts = new TreeMap<>();
            result.matches.forEach(p -> counts.merge(p.league, 1, Integer::sum));
            List<JsonObject> links = new ArrayList<>();
            for (Map.Entry<String, Integer> league : counts.entrySet()) {
                Catalog.Query next = query.copy();
                next.leagueName = league.getKey();
                links.add(link(next.url(base), league.getKey(), "Property",
                        Json.obj("ProductCount", league.getValue(), "Key", "leagueName", "Value", league.getKey(),
                                "DisplayValue", league.getKey(), "Name", league.getKey())));
            }
            addSection(sections, "League", links);
        }
        if (query.teamName == null) {
            Map<String, Integer> counts = new TreeMap<>();
            result.matches.forEach(p -> counts.merge(p.team, 1, Integer::sum));
            List<JsonObject> links = new ArrayList<>();
            for (Map.Entry<String, Integer> team : counts.entrySet()) {
                Catalog.Query next = query.copy();
                next.teamName = team.getKey();
                next.leagueName = data.team(team.getKey()).league;
                links.add(link(next.url(base), team.getKey(), "Property",
                        Json.obj("ProductCount", team.getValue(), "Key", "teamName", "Value", team.getKey(),
                                "DisplayValue", team.getKey(), "Name", team.getKey())));
            }
            addSection(sections, "Team", links);
        }
        addSection(sections, "Department", departmentLinks(request, result));
        for (String key : Catalog.PROPERTY_KEYS) {
            if (query.properties.containsKey(key)) {
                continue;
            }
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Product product : result.matches) {
                for (String value : catalog.propertyValues(product, key)) {
                    counts.merge(value, 1, Integer::sum);
                }
            }
            List<JsonObject> links = new ArrayList<>();
            for (Map.Entry<String, Integer> value : counts.entrySet()) {
                Catalog.Query next = query.copy();
                next.properties.put(key, value.getKey());
                links.add(link(next.url(base), value.getKey(), "Property",
                        Json.obj("ProductCount", value.getValue(), "Key", key, "Value", value.getKey(),
                                "DisplayValue", value.getKey(), "Name", value.getKey())));
            }
            addSection(sections, key, links);
        }
        return sections;
    }

    /** Links to the categories of the matches not chosen yet, with their product counts. */
    private List<JsonObject> departmentLinks(Request request, Catalog.Result result) {
        List<JsonObject> links = new ArrayList<>();
        for (Map.Entry<Long, List<Product>> department : byCategory(result.matches).entrySet()) {
            if (result.query.categoryIds.contains(department.getKey())) {
                continue;
            }
            StoreData.Category category = request.data().category(department.getKey());
            Catalog.Query next = result.query.copy();
            next.categoryIds.add(category.id);
            links.add(link(next.url(request.baseUrl()), category.name, "Category",
                    Json.obj("ProductCount", department.getValue().size(), "CategoryId", category.id,
                            "ImageURL", ProductJson.imageStub(request, department.getValue().get(0)),
                            "DisplayValue", category.name, "Name", category.name)));
        }
        return links;
    }

    /** The filters in force, each with the search link that drops it. */
    private List<JsonObject> removableFilters(Request request, Catalog.Query query) {
        String base = request.baseUrl();
        List<JsonObject> filters = new ArrayList<>();
        if (query.leagueName != null) {
            Catalog.Query without = query.copy();
            without.leagueName = null;
            without.teamName = null;
            filters.add(removable(query, "leagueName", query.leagueName, "League", query.leagueName, without.url(base)));
        }
        if (query.teamName != null) {
            Catalog.Query without = query.copy();
            without.teamName = null;
            filters.add(removable(query, "teamName", query.teamName, "Team", query.teamName, without.url(base)));
        }
        for (Long id : query.categoryIds) {
            Catalog.Query without = query.copy();
            without.categoryIds.remove(id);
            StoreData.Category category = request.data().category(id);
            filters.add(removable(query, "categoryId", Long.toString(id), "Department",
                    category != null ? category.name : Long.toString(id), without.url(base)));
        }
        for (Map.Entry<String, String> property : query.properties.entrySet()) {
            Catalog.Query without = query.copy();
            without.properties.remove(property.getKey());
            filters.add(removable(query, property.getKey(), property.getValue(), property.getKey(), property.getValue(),
                    without.url(base)));
        }
        return filters;
    }

    private static JsonObject removable(Catalog.Query query, String key, String value, String displayKey,
                                        String displayValue, String href) {
        List<JsonObject> remaining = new ArrayList<>();
        for (Map.Entry<String, String> property : query.properties.entrySet()) {
            if (!property.getKey().equals(key)) {
                remaining.add(Json.obj("Key", property.getKey(), "Value", property.getValue(),
                        "DisplayValue", property.getValue()));
            }
        }
        return Json.obj("Key", key, "Value", value, "DisplayKey", displayKey, "DisplayValue", displayValue,
                "Href", href, "RemainingProperties", remaining);
    }

    private static JsonObject link(String href, String name, String dataType, JsonObject data) {
        return Json.obj("Href", href, "Name", name, "DataType", dataType, "Data", data);
    }

    private static void addSection(List<JsonObject> sections, String name, List<JsonObject> links) {
        if (!links.isEmpty()) {
            sections.add(Json.obj("Name", name, "Links", links));
        }
    }

    private static Map<Long, List<Product>> byCategory(List<Product> products) {
        Map<Long, List<Product>> byCategory = new TreeMap<>();
        for (Product product : products) {
            byCategory.computeIfAbsent(product.category, k -> new ArrayList<>()).add(product);
        }
        return byCategory;
    }

    // Teams and leagues

    static JsonObject team(Request request, Team team) {
        return Json.obj("LeagueName", team.league, "TeamName", team.name, "Logo", logo(request, team.league, team));
    }

    static JsonObject logo(Request request, String league, Team team) {
        String path = team == null ? "/images/league/" + league + ".png" : "/images/team/" + slug(team.name) + ".png";
        return Json.obj("ImageURL", request.stub(path), "LeagueName", league, "TeamName", team == null ? null : team.name,
                "ImageWidth", LOGO_SIZE, "ImageHeight", LOGO_SIZE);
    }

    private static JsonObject teamItem(Request request, Team team) {
        Catalog.Query query = new Catalog.Query();
        query.teamName = team.name;
        query.leagueName = team.league;
        return Json.obj("Identifier", "team", "Title", team.name, "TeamName", team.name, "LeagueName", team.league,
                "ImageUrl", request.stub("/images/team/" + slug(team.name) + ".png"), "LinkUrl", query.url(request.baseUrl()));
    }

    private static boolean favoriteOfSignedInAccount(Request request, Team team) {
        StoreData.Account account = signedInAccount(request);
        return account != null && account.favorites.stream().anyMatch(f -> f.team.equalsIgnoreCase(team.name));
    }

    /** The account the session is signed in to, or null. Accounts made while running join data.accounts. */
    static StoreData.Account signedInAccount(Request request) {
        String username = request.session().getUsername();
        synchronized (request.data().accounts) {
            for (StoreData.Account account : request.data().accounts) {
                if (account.username.equalsIgnoreCase(username)) {
                    return account;
                }
            }
        }
        return null;
    }

    static League league(Request request, String name) throws MapiError {
        League league = name == null ? null : request.data().league(name);
        if (league == null) {
            throw MapiError.notFound("No league " + name).field("leagueName", "unknown");
        }
        return league;
    }

    static Team team(StoreData data, String name) throws MapiError {
        Team team = name == null ? null : data.team(name);
        if (team == null) {
            throw MapiError.notFound("No team " + name).field("teamName", "unknown");
        }
        return team;
    }

    /** A team's name as it appears in image paths: "philadelphia-eagles". */
    static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }
}
