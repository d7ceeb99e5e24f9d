/*
 * Stand-in server (not the real CCP API or token service): the CCP API calls the app makes and the
 * ClientAuth token endpoints in front of them, under /ccp/ on this server (CcpApiDefinition:
 * "https://<store host>/ccp/"):
 *   POST clientauth/v1/applications/{appId}/challenge    Authorization: Basic b64(appKey ":" A)
 *        -> {clientId, salt, challenge (B)}
 *   POST clientauth/v1/clients/{clientId}/verification   Authorization: Basic b64(appKey ":" M1)
 *        -> {clientToken, validationKey (M2)}
 *   POST clientauth/v1/clients/{clientId}/accesstoken?scope=shop   Authorization: Bearer clientToken
 *        -> {accessToken, scope, expiresIn}
 *   POST v1/product   x-frg-ct: Bearer accessToken; body ProductRequest -> ProductResponse
 * A CCP call without a live access token is answered 403, on which the app refreshes its token.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.StoreData.Product;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CcpService implements Endpoints {
    public static final String PATH = "/ccp/";
    private static final Pattern CHALLENGE = Pattern.compile("clientauth/v1/applications/([^/]+)/challenge");
    private static final Pattern VERIFICATION = Pattern.compile("clientauth/v1/clients/([^/]+)/verification");
    private static final Pattern ACCESS_TOKEN = Pattern.compile("clientauth/v1/clients/([^/]+)/accesstoken");
    private static final String RECOMMENDATIONS = "PDP_RECOMMENDATIONS_1";

    /** The token service's state: clients mid-handshake or holding tokens, and access tokens. */
    static class Tokens {
        final Map<String, Client> clients = new ConcurrentHashMap<>();
        final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    }

    static class Client {
        final StoreData.ClientAuthApplication application;
        final Srp.Handshake handshake;
        volatile String clientToken;

        Client(StoreData.ClientAuthApplication application, Srp.Handshake handshake) {
            this.application = application;
            this.handshake = handshake;
        }
    }

    static class Grant {
        final String clientId;
        final String scope;
        final long expiresAt;

        Grant(String clientId, String scope, long expiresAt) {
            this.clientId = clientId;
            this.scope = scope;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(Routes routes) {
        routes.mount(PATH, this::handle);
    }

    Reply handle(Request request) throws Exception {
        String path = request.path().substring(PATH.length());
        if (!"POST".equals(request.method())) {
            return error(405, "Only POST is served here");
        }
        Tokens tokens = request.server().state().slot(Tokens.class, Tokens::new);
        Matcher match;
        if ((match = CHALLENGE.matcher(path)).matches()) {
            return challenge(request, tokens, Request.decode(match.group(1)));
        } else if ((match = VERIFICATION.matcher(path)).matches()) {
            return verification(request, tokens, Request.decode(match.group(1)));
        } else if ((match = ACCESS_TOKEN.matcher(path)).matches()) {
            return accessToken(request, tokens, Request.decode(match.group(1)));
        } else if (path.equals("v1/product")) {
            if (!authorized(request, tokens)) {
                return error(403, "A valid access token is required");
            }
            return product(request);
        }
        return error(404, "No such CCP endpoint: " + path);
    }

    // Step 1: the client's A for a new client id, the salt and B.
    private Reply challenge(Request request, Tokens tokens, String appId) {
        StoreData.ClientAuthApplication application = request.data().clientAuth.application(appId);
        if (application == null || !appId.equals(request.header("X-FRG-AI"))) {
            return error(401, "Unknown application");
        }
        String[] credentials = basic(request.header("Authorization"));
        if (credentials == null || !credentials[0].equals(application.appKey)) {
            return error(401, "Bad application credentials");
        }
        Srp.Handshake handshake = Srp.Handshake.start(Base64.getDecoder().decode(credentials[1]),
                Base64.getDecoder().decode(application.verifier));
        if (handshake == null) {
            return error(401, "Bad client challenge");
        }
        String clientId = newToken();
        tokens.clients.put(clientId, new Client(application, handshake));
        return Reply.json(Json.obj("clientId", clientId, "salt", application.salt,
                "challenge", Base64.getEncoder().encodeToString(handshake.serverChallenge())));
    }

    // Step 2: the client's proof M1; the answer carries the client token and the server's proof M2.
    private Reply verification(Request request, Tokens tokens, String clientId) {
        Client client = tokens.clients.get(clientId);
        String[] credentials = basic(request.header("Authorization"));
        if (client == null || client.clientToken != null || credentials == null
                || !credentials[0].equals(client.application.appKey)) {
            return error(401, "Unknown client or handshake already done");
        }
        byte[] serverProof = client.handshake.verify(Base64.getDecoder().decode(credentials[1]));
        if (serverProof == null) {
            tokens.clients.remove(clientId);
            return error(401, "The client proof is wrong");
        }
        client.clientToken = newToken();
        return Reply.json(Json.obj("clientToken", client.clientToken,
                "validationKey", Base64.getEncoder().encodeToString(serverProof)));
    }

    // Step 3: a client token for an access token of one scope.
    private Reply accessToken(Request request, Tokens tokens, String clientId) {
        Client client = tokens.clients.get(clientId);
        String authorization = request.header("Authorization");
        if (client == null || client.clientToken == null || !("Bearer " + client.clientToken).equals(authorization)) {
            return error(401, "Unknown client token");
        }
        String scope = request.query("scope");
        if (scope == null || !client.application.scopes.contains(scope)) {
            return error(403, "Scope not granted: " + scope);
        }
        String accessToken = newToken();
        long lifetime = request.data().clientAuth.accessTokenSeconds;
        tokens.accessTokens.put(accessToken, new Grant(clientId, scope, System.currentTimeMillis() + lifetime * 1000));
        return Reply.json(Json.obj("accessToken", accessToken, "scope", scope, "expiresIn", lifetime));
    }

    private static boolean authorized(Request request, Tokens tokens) {
        String header = request.header("x-frg-ct");
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        Grant grant = tokens.accessTokens.get(header.substring("Bearer ".length()));
        return grant != null && grant.expiresAt > System.currentTimeMillis() && "shop".equals(grant.scope);
    }

    // POST v1/product: the products asked for, and each listing asked for (recommendations).
    private Reply product(Request request) throws Exception {
        JsonObject body = JsonParser.parseString(request.body()).getAsJsonObject();
        StoreData data = request.data();
        if (body.has("siteId") && body.get("siteId").getAsInt() != data.site.siteId) {
            return error(400, "Unknown site " + body.get("siteId"));
        }
        String currency = data.clientAuth.currencyIds.getOrDefault(
                body.has("currencyId") ? body.get("currencyId").getAsString() : "1", "USD");

        List<Long> ids = new ArrayList<>();
        JsonObject details = body.has("productDetailsRequest") ? body.getAsJsonObject("productDetailsRequest") : null;
        if (details != null && details.has("productIdentifiers")) {
            details.getAsJsonArray("productIdentifiers").forEach(id -> ids.add(id.getAsLong()));
        }
        for (JsonElement filter : body.has("filters") ? body.getAsJsonArray("filters") : new JsonArray()) {
            JsonObject f = filter.getAsJsonObject();
            if ("p".equals(f.get("filterKey").getAsString()) && !ids.contains(f.get("filterValueId").getAsLong())) {
                ids.add(f.get("filterValueId").getAsLong());
            }
        }
        List<Product> products = new ArrayList<>();
        JsonArray found = new JsonArray();
        for (Long id : ids) {
            Product product = data.product(id);
            if (product != null) {
                products.add(product);
                found.add(ccpProduct(request, product, currency, true));
            }
        }

        JsonArray listings = new JsonArray();
        JsonObject listingsRequest = body.has("productListingsRequest") ? body.getAsJsonObject("productListingsRequest") : null;
        if (listingsRequest != null && listingsRequest.has("productListings")) {
            for (JsonElement element : listingsRequest.getAsJsonArray("productListings")) {
                JsonObject listing = element.getAsJsonObject();
                String type = listing.get("listingType").getAsString();
                if (!RECOMMENDATIONS.equals(type)) {
                    return error(400, "Unknown listing type " + type);
                }
                List<Product> recommended = new ArrayList<>();
                if (!products.isEmpty()) {
                    for (JsonElement related : ProductJson.related(request, products.get(0))) {
                        recommended.add(data.product(related.getAsJsonObject().get("ProductId").getAsLong()));
                    }
                }
                int pageSize = listing.has("pageSize") ? listing.get("pageSize").getAsInt() : 10;
                int pageNumber = listing.has("pageNumber") ? listing.get("pageNumber").getAsInt() : 1;
                JsonArray page = new JsonArray();
                for (int i = (pageNumber - 1) * pageSize; i >= 0 && i < recommended.size() && i < pageNumber * pageSize; i++) {
                    page.add(ccpProduct(request, recommended.get(i), currency, false));
                }
                listings.add(Json.obj("listingId", listing.has("listingId") ? listing.get("listingId").getAsInt() : 1,
                        "listingType", type, "productCount", page.size(), "totalProductCount", recommended.size(),
                        "products", page));
            }
        }
        return Reply.json(Json.obj(
                "productDetailsResponse", Json.obj("productCount", found.size(), "products", found),
                "productListingsResponse", Json.obj("productListings", listings)));
    }

    /** A product with the CCP API's keys; full adds items, options, roster and other colours. */
    private JsonObject ccpProduct(Request request, Product product, String currency, boolean full) {
        StoreData data = request.data();
        StoreData.Category category = data.category(product.category);
        int stock = product.stock();
        List<String> sizes = new ArrayList<>();
        product.items.forEach(item -> sizes.add(item.size));
        JsonObject json = Json.obj(
                "productId", product.id,
                "productName", product.name,
                "inventoryStatus", stock == 0 ? "OutOfStock" : stock < 10 ? "LessThanTen" : "InStock",
                "image", ProductJson.imageStub(request, product),
                "productUrl", Json.obj("url", request.baseUrl() + "/pages/product/" + product.id,
                        "resource", "product", "baseResource", "pages", "alias", BrowseEndpoints.slug(product.name)),
                "shipDetailsId", product.isClearance() ? ProductJson.SHIP_DETAILS_FINAL_SALE : ProductJson.SHIP_DETAILS_STANDARD,
                "retailPrice", price(request, product.retail, currency),
                "salePrice", price(request, product.price(), currency),
                "clearancePrice", price(request, product.clearance, currency),
                "onSale", product.isOnSale(),
                "brand", product.brand,
                "league", List.of(product.league),
                "team", List.of(product.team),
                "color", product.color,
                "colorHex", product.hex,
                "genderAgeGroup", List.of(product.gender),
                "isGtgt", false,
                "isPromotionDiscountLimited", product.isClearance());
        if (category != null) {
            json.add("categories", Json.arr(List.of(Json.obj("categorySetId", 1, "categoryId", category.id,
                    "categoryName", category.name, "parentId", 0, "isFeatured", false, "level", 1))));
            if (new Catalog(data).topSellerRank(product) == 1) {
                json.add("topSeller", Json.obj("topSellerType", "category", "topSellerValue", category.name));
            }
        }
        if (!full) {
            return json;
        }
        json.add(product.gender.equals("Women") ? "ladiesSizes" : "mensSizes", Json.arr(sizes));
        List<String> alternateImages = new ArrayList<>();
        for (int i = 2; i < 2 + ProductJson.ALTERNATE_IMAGES; i++) {
            alternateImages.add(request.stub("/images/product/" + product.id + "-" + i + ".png"));
        }
        json.add("alternateImages", Json.arr(alternateImages));
        StringBuilder bullets = new StringBuilder();
        product.bullets.forEach(bullet -> bullets.append("<li>").append(bullet).append("</li>"));
        Json.put(json, "productBullets", bullets.toString());
        Json.put(json, "productDescription", "<p>" + product.description + "</p>");
        json.add("shipDetails", Json.obj("stockStatus", stock > 0 ? "In Stock" : "Out of Stock",
                "stockMessage", stock > 0 && stock <= ProductJson.LOW_STOCK ? "Only " + stock + " left!" : null,
                "shippingMessage", product.isClearance() ? "Final sale: clearance items cannot be returned" : null));
        Json.put(json, "enableCustomInput", product.customizable);

        JsonArray items = new JsonArray();
        int sortOrder = 0;
        for (StoreData.Item item : product.items) {
            items.add(Json.obj("itemId", item.itemId, "productId", product.id, "quantityOnHand", item.quantity,
                    "upcharge", 0, "sortOrder", sortOrder++, "inStock", item.quantity > 0,
                    "isSmartExclusion", product.isClearance(), "isTaxable", true, "isDiscountable", !product.isClearance(),
                    "size", item.size, "fulfillmentSystemSku", "SKU-" + item.itemId,
                    "retailPrice", price(request, product.retail, currency),
                    "salePrice", price(request, product.price(), currency),
                    "clearancePrice", price(request, product.clearance, currency)));
        }
        json.add("items", items);

        JsonArray options = new JsonArray();
        List<String> playerNames = new ArrayList<>();
        JsonArray players = new JsonArray();
        if (product.customizable) {
            int order = 0;
            for (StoreData.CustomOption option : data.customOptions) {
                options.add(Json.obj("customOptionId", option.id, "customOptionTypeId", 1, "maxLength", option.maxLength,
                        "sortOrder", order++, "isRequired", false, "key", option.name.toLowerCase(),
                        "name", option.name, "displayName", option.name, "validationRegEx", option.validation,
                        "values", new JsonArray()));
            }
            order = 0;
            for (StoreData.Player player : data.rosterOf(product.team)) {
                playerNames.add(player.name);
                players.add(Json.obj("playerId", data.players.indexOf(player) + 1, "sortOrder", order++,
                        "name", player.name, "number", Integer.toString(player.number), "displayName", player.displayName()));
            }
        }
        json.add("customOptions", options);
        json.add("playerName", Json.arr(playerNames));
        json.add("roster", Json.obj("rosterId", data.teams.indexOf(data.team(product.team)) + 1,
                "league", product.league, "team", product.team, "players", players));

        JsonArray colors = new JsonArray();
        for (Product variant : data.colorVariants(product)) {
            if (variant != product) {
                colors.add(ccpProduct(request, variant, currency, false));
            }
        }
        json.add("relatedProductResponse", Json.obj("alternateColorsResponse",
                Json.obj("alternateColorsCount", colors.size(), "alternateColors", colors)));
        return json;
    }

    private static BigDecimal price(Request request, BigDecimal usd, String currency) {
        return request.price(usd, currency);
    }

    /** The two halves of "Basic b64(key:value)", or null. */
    private static String[] basic(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring("Basic ".length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Reply error(int status, String message) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("statusCode", status);
        header.put("message", message);
        return Reply.json(status, Json.obj("header", header));
    }
}
