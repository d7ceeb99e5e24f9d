/*
 * Stand-in server (not the real search service): answers the hosted search API's query calls
 * (POST .../1/indexes/<index>/query with {"params": "query=...&hitsPerPage=..."}, or GET
 * .../1/indexes/<index>?query=...) over search suggestions made from the catalogue, as the app's
 * AlgoliaSearch asks for them through the real client library.
 *
 * How the client gets here: the client builds its host names as "<applicationId>-dsn.algolia.net"
 * and "<applicationId>-N.algolianet.com" and requests "https://" + host + "/1/indexes/...". The
 * settings endpoint gives as application id (AutosuggestAccountID) this server's host:port and the
 * path "/algolia/", so every request lands here, e.g.
 * https://localhost:8443/algolia/-dsn.algolia.net/1/indexes/standin_suggestions/query.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.StoreData.Product;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlgoliaSearchService implements Endpoints {
    private static final Pattern INDEX_PATH = Pattern.compile(".*/1/indexes/([^/]+)(/query)?/?");
    private static final int DEFAULT_HITS_PER_PAGE = 20;

    /** One suggestion: a search term with how many products it finds and how many sold. */
    static class Suggestion {
        final String item;
        int occurrences;
        int orders;

        Suggestion(String item) {
            this.item = item;
        }
    }

    /** Where on this server the search API is served. */
    public static final String PATH = "/algolia/";

    @Override
    public void register(Routes routes) {
        routes.mount(PATH, this::query);
    }

    Reply query(Request request) throws Exception {
        StoreData.Algolia algolia = request.data().site.algolia;
        Matcher path = INDEX_PATH.matcher(request.path());
        if (!path.matches()) {
            return error(404, "Method not allowed with this API key or no such path");
        }
        String appId = applicationId(request);
        if (!appId.equals(request.header("X-Algolia-Application-Id"))
                || !algolia.apiKey.equals(request.header("X-Algolia-API-Key"))) {
            return error(403, "Invalid Application-ID or API key");
        }
        String index = Request.decode(path.group(1));
        if (!index.equals(algolia.index)) {
            return error(404, "Index does not exist");
        }
        String params;
        if ("POST".equals(request.method())) {
            JsonObject body = JsonParser.parseString(request.body()).getAsJsonObject();
            params = body.has("params") ? body.get("params").getAsString() : "";
        } else {
            params = request.path().endsWith("/query") ? "" : rawQuery(request);
        }
        Map<String, List<String>> query = Request.parseForm(params);
        long started = System.nanoTime();

        String text = valueOr(query, "query", "");
        int hitsPerPage = Integer.parseInt(valueOr(query, "hitsPerPage", Integer.toString(DEFAULT_HITS_PER_PAGE)));
        int page = Integer.parseInt(valueOr(query, "page", "0"));
        String preTag = valueOr(query, "highlightPreTag", "<em>");
        String postTag = valueOr(query, "highlightPostTag", "</em>");
        List<String> terms = Catalog.words(text);

        List<Suggestion> hits = new ArrayList<>();
        for (Suggestion suggestion : suggestions(request.data())) {
            if (matchedTerms(suggestion.item, terms).size() == terms.size()) {
                hits.add(suggestion);
            }
        }
        hits.sort(Comparator.<Suggestion>comparingInt(s -> -s.orders).thenComparing(s -> s.item));

        JsonArray json = new JsonArray();
        for (int i = page * hitsPerPage; i < hits.size() && i < (page + 1) * hitsPerPage; i++) {
            Suggestion hit = hits.get(i);
            List<String> matched = matchedTerms(hit.item, terms);
            JsonObject highlight = Json.obj(
                    "value", highlight(hit.item, terms, preTag, postTag),
                    "matchLevel", terms.isEmpty() || matched.isEmpty() ? "none" : matched.size() == terms.size() ? "full" : "partial",
                    "matchedWords", matched);
            json.add(Json.obj(
                    "Item", hit.item,
                    "Occurrences", hit.occurrences,
                    "Orders", hit.orders,
                    "Catalog", index,
                    "objectID", BrowseEndpoints.slug(hit.item),
                    "_highlightResult", Json.obj("Item", highlight)));
        }
        return Reply.json(Json.obj(
                "hits", json,
                "nbHits", hits.size(),
                "page", page,
                "nbPages", (hits.size() + hitsPerPage - 1) / hitsPerPage,
                "hitsPerPage", hitsPerPage,
                "exhaustiveNbHits", true,
                "processingTimeMS", (System.nanoTime() - started) / 1_000_000,
                "query", text,
                "params", params));
    }

    /** The application id the settings give the app: this server's host:port and PATH. */
    public static String applicationId(Request request) {
        return request.host() + PATH;
    }

    /** Search terms made from the catalogue: teams, leagues, brands, departments, team departments. */
    static List<Suggestion> suggestions(StoreData data) {
        Map<String, Suggestion> suggestions = new LinkedHashMap<>();
        for (Product product : data.products) {
            StoreData.Category category = data.category(product.category);
            String department = category == null ? null : category.name;
            for (String item : new String[]{product.team, product.league, product.brand, department,
                    department == null ? null : product.team + " " + department}) {
                if (item != null) {
                    Suggestion suggestion = suggestions.computeIfAbsent(item.toLowerCase(Locale.ROOT), Suggestion::new);
                    suggestion.occurrences++;
                    suggestion.orders += product.sold;
                }
            }
        }
        return new ArrayList<>(suggestions.values());
    }

    /**
     * The search terms an item matches. Every term but the last must be a whole word of the item;
     * the last one, still being typed, may begin a word.
     */
    static List<String> matchedTerms(String item, List<String> terms) {
        List<String> words = Catalog.words(item);
        List<String> matched = new ArrayList<>();
        for (int i = 0; i < terms.size(); i++) {
            String term = terms.get(i);
            boolean last = i == terms.size() - 1;
            for (String word : words) {
                if (last ? word.startsWith(term) : word.equals(term)) {
                    matched.add(term);
                    break;
                }
            }
        }
        return matched;
    }

    /** The item with the matched part of each word between the tags the query asked for. */
    static String highlight(String item, List<String> terms, String preTag, String postTag) {
        StringBuilder out = new StringBuilder();
        Matcher word = Pattern.compile("[\\p{L}\\p{N}']+").matcher(item);
        int at = 0;
        while (word.find()) {
            out.append(item, at, word.start());
            String text = word.group();
            int length = 0;
            for (int i = 0; i < terms.size(); i++) {
                String term = terms.get(i);
                boolean last = i == terms.size() - 1;
                String lower = text.toLowerCase(Locale.ROOT);
                if (last ? lower.startsWith(term) : lower.equals(term)) {
                    length = Math.max(length, term.length());
                }
            }
            if (length > 0) {
                out.append(preTag).append(text, 0, length).append(postTag).append(text.substring(length));
            } else {
                out.append(text);
            }
            at = word.end();
        }
        return out.append(item.substring(at)).toString();
    }

    private static String rawQuery(Request request) {
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, List<String>> param : request.query().entrySet()) {
            for (String value : param.getValue()) {
                raw.append(raw.length() == 0 ? "" : "&").append(Catalog.encode(param.getKey())).append('=')
                        .append(Catalog.encode(value));
            }
        }
        return raw.toString();
    }

    private static String valueOr(Map<String, List<String>> params, String name, String fallback) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, Json.obj("message", message, "status", status));
    }
}
