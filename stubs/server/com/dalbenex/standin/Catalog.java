/*
 * Stand-in server (not the real store API): product search over the data file: the search query
 * the app sends (searchString, leagueName, teamName, categoryIds, ProductGroup,
 * properties[i].Key/Value, sortorder, pageNumber, pageSize), its matching, sorting and paging, the
 * filters offered next (guided navigation) and the search links the answers carry.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.StoreData.Product;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Catalog {
    public static final int DEFAULT_PAGE_SIZE = 24;

    /** Product properties that can filter a search, in the order the filter drawer lists them. */
    public static final List<String> PROPERTY_KEYS = List.of("Size", "Color", "Brand", "Gender", "Player", "Deals");
    public static final String ON_SALE = "On Sale";
    public static final String CLEARANCE = "Clearance";

    private static final Pattern PROPERTY = Pattern.compile("properties\\[(\\d+)\\]\\.(key|value)", Pattern.CASE_INSENSITIVE);

    /** One search, as parsed from a request or built for a link. */
    public static class Query {
        public String searchString;
        public String leagueName;
        public String teamName;
        public String productGroup;
        public String sortOrder;
        public List<Long> categoryIds = new ArrayList<>();
        /** Property filters, key to value, in index order. */
        public Map<String, String> properties = new LinkedHashMap<>();
        public int pageNumber = 1;
        public int pageSize = DEFAULT_PAGE_SIZE;

        public static Query parse(Map<String, List<String>> params) throws MapiError {
            Query query = new Query();
            Map<Integer, String[]> indexed = new TreeMap<>();
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue().isEmpty() ? "" : entry.getValue().get(0);
                Matcher property = PROPERTY.matcher(name);
                if (property.matches()) {
                    String[] pair = indexed.computeIfAbsent(Integer.parseInt(property.group(1)), k -> new String[2]);
                    pair["key".equalsIgnoreCase(property.group(2)) ? 0 : 1] = value;
                } else if ("searchString".equalsIgnoreCase(name)) {
                    query.searchString = blankToNull(value);
                } else if ("leagueName".equalsIgnoreCase(name)) {
                    query.leagueName = blankToNull(value);
                } else if ("teamName".equalsIgnoreCase(name)) {
                    query.teamName = blankToNull(value);
                } else if ("ProductGroup".equalsIgnoreCase(name)) {
                    query.productGroup = blankToNull(value);
                } else if ("sortorder".equalsIgnoreCase(name)) {
                    query.sortOrder = blankToNull(value);
                } else if ("categoryIds".equalsIgnoreCase(name)) {
                    for (String id : value.split(",")) {
                        if (!id.trim().isEmpty()) {
                            query.categoryIds.add(number(name, id.trim()));
                        }
                    }
                } else if ("pageNumber".equalsIgnoreCase(name)) {
                    query.pageNumber = (int) number(name, value);
                } else if ("pageSize".equalsIgnoreCase(name)) {
                    query.pageSize = (int) number(name, value);
                }
            }
            for (String[] pair : indexed.values()) {
                if (pair[0] == null || pair[1] == null) {
                    throw MapiError.badRequest("A search property needs both a Key and a Value").field("properties", "incomplete");
                }
                query.properties.put(canonicalKey(pair[0]), pair[1]);
            }
            if (query.pageNumber < 1 || query.pageSize < 1) {
                throw MapiError.badRequest("pageNumber and pageSize start at 1");
            }
            return query;
        }

        public Query copy() {
            Query copy = new Query();
            copy.searchString = searchString;
            copy.leagueName = leagueName;
            copy.teamName = teamName;
            copy.productGroup = productGroup;
            copy.sortOrder = sortOrder;
            copy.categoryIds = new ArrayList<>(categoryIds);
            copy.properties = new LinkedHashMap<>(properties);
            copy.pageNumber = 1;
            copy.pageSize = pageSize;
            return copy;
        }

        /** The link of this search on the server at baseUrl, as a search page would send it. */
        public String url(String baseUrl) {
            Map<String, String> params = new LinkedHashMap<>();
            putIfSet(params, "searchString", searchString);
            putIfSet(params, "leagueName", leagueName);
            putIfSet(params, "teamName", teamName);
            putIfSet(params, "ProductGroup", productGroup);
            if (!categoryIds.isEmpty()) {
                StringBuilder ids = new StringBuilder();
                for (Long id : categoryIds) {
                    ids.append(ids.length() == 0 ? "" : ",").append(id);
                }
                params.put("categoryIds", ids.toString());
            }
            int index = 0;
            for (Map.Entry<String, String> property : properties.entrySet()) {
                params.put("properties[" + index + "].Key", property.getKey());
                params.put("properties[" + index + "].Value", property.getValue());
                index++;
            }
            putIfSet(params, "sortorder", sortOrder);
            params.put("pageNumber", Integer.toString(pageNumber));
            params.put("pageSize", Integer.toString(pageSize));
            return link(baseUrl, "search", params);
        }
    }

    /** One search's answer before it is written out. */
    public static class Result {
        public Query query;
        /** Every match, sorted. */
        public List<Product> matches = new ArrayList<>();
        /** The matches on the page asked for. */
        public List<Product> page = new ArrayList<>();
        public int pageCount;
    }

    private final StoreData data;

    public Catalog(StoreData data) {
        this.data = data;
    }

    public Result search(Query query) throws MapiError {
        Result result = new Result();
        result.query = query;
        for (Product product : data.products) {
            if (matches(product, query)) {
                result.matches.add(product);
            }
        }
        result.matches.sort(order(query.sortOrder));
        result.pageCount = (int) ((result.matches.size() + (long) query.pageSize - 1) / query.pageSize);
        long from = (long) (query.pageNumber - 1) * query.pageSize;
        for (long i = from; i < result.matches.size() && i < from + query.pageSize; i++) {
            result.page.add(result.matches.get((int) i));
        }
        return result;
    }

    public boolean matches(Product product, Query query) {
        if (query.leagueName != null && !product.league.equalsIgnoreCase(query.leagueName)) {
            return false;
        }
        if (query.teamName != null && !product.team.equalsIgnoreCase(query.teamName)) {
            return false;
        }
        if (!query.categoryIds.isEmpty() && !query.categoryIds.contains(product.category)) {
            return false;
        }
        if (query.productGroup != null) {
            StoreData.Category category = data.category(product.category);
            if (category == null || !category.name.equalsIgnoreCase(query.productGroup)) {
                return false;
            }
        }
        for (Map.Entry<String, String> property : query.properties.entrySet()) {
            if (!containsIgnoreCase(propertyValues(product, property.getKey()), property.getValue())) {
                return false;
            }
        }
        return query.searchString == null || matchesText(product, query.searchString);
    }

    /** Every word of the search must begin a word of the product's name, team, league, kind or colour. */
    public boolean matchesText(Product product, String searchString) {
        List<String> words = words(searchText(product));
        for (String term : words(searchString)) {
            boolean found = false;
            for (String word : words) {
                if (wordMatches(word, term)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** A search word matches a word it begins; "jerseys" also matches "jersey". */
    public static boolean wordMatches(String word, String term) {
        return word.startsWith(term) || term.length() > 3 && term.endsWith("s") && word.startsWith(term.substring(0, term.length() - 1));
    }

    public String searchText(Product product) {
        StoreData.League league = data.league(product.league);
        StoreData.Category category = data.category(product.category);
        return product.name + " " + product.brand + " " + product.team + " " + product.league + " "
                + (league != null ? league.title : "") + " " + (category != null ? category.name : "") + " "
                + product.color + " " + product.gender;
    }

    public static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** The values a product has for one filter property. */
    public Set<String> propertyValues(Product product, String key) {
        Set<String> values = new LinkedHashSet<>();
        switch (key) {
            case "Size":
                for (StoreData.Item item : product.items) {
                    values.add(item.size);
                }
                break;
            case "Color":
                values.add(product.color);
                break;
            case "Brand":
                values.add(product.brand);
                break;
            case "Gender":
                values.add(product.gender);
                break;
            case "Player":
                // A customisable jersey can be had with any player of its team's roster.
                if (product.customizable) {
                    for (StoreData.Player player : data.rosterOf(product.team)) {
                        values.add(player.name);
                    }
                }
                break;
            case "Deals":
                if (product.isOnSale()) {
                    values.add(ON_SALE);
                }
                if (product.isClearance()) {
                    values.add(CLEARANCE);
                }
                break;
            default:
                break;
        }
        return values;
    }

    /** Orders matches by one of the store's sort orders; none means the first one. */
    public Comparator<Product> order(String sortOrder) throws MapiError {
        String name = sortOrder == null ? data.sortOrders.get(0) : sortOrder;
        Comparator<Product> byId = Comparator.comparingLong(p -> p.id);
        switch (name) {
            case "Top Sellers":
                return Comparator.<Product>comparingInt(p -> -p.sold).thenComparing(byId);
            case "Newest":
                return Comparator.<Product, String>comparing(p -> p.added).reversed().thenComparing(byId);
            case "Price Low-High":
                return Comparator.<Product, java.math.BigDecimal>comparing(Product::price).thenComparing(byId);
            case "Price High-Low":
                return Comparator.<Product, java.math.BigDecimal>comparing(Product::price).reversed().thenComparing(byId);
            case "Name A-Z":
                return Comparator.<Product, String>comparing(p -> p.name.toLowerCase(Locale.ROOT)).thenComparing(byId);
            default:
                throw MapiError.badRequest("Unknown sort order: " + sortOrder).field("sortorder", "unknown");
        }
    }

    /** A product's rank among the top sellers of its category, from 1. */
    public int topSellerRank(Product product) {
        int rank = 1;
        for (Product other : data.products) {
            if (other.category == product.category && other.sold > product.sold) {
                rank++;
            }
        }
        return rank;
    }

    /** A link to a MAPI endpoint on this server with the given query parameters. */
    public static String link(String baseUrl, String endpoint, Map<String, String> params) {
        StringBuilder url = new StringBuilder(baseUrl).append(Routes.API_PREFIX).append(endpoint);
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    public static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Names the store uses for filter properties, whatever case the request had. */
    static String canonicalKey(String key) {
        for (String known : PROPERTY_KEYS) {
            if (known.equalsIgnoreCase(key)) {
                return known;
            }
        }
        return key;
    }

    private static boolean containsIgnoreCase(Set<String> values, String value) {
        for (String candidate : values) {
            if (candidate.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static void putIfSet(Map<String, String> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    private static String blankToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value;
    }

    private static long number(String name, String value) throws MapiError {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw MapiError.badRequest(name + " must be a number").field(name, "not a number");
        }
    }
}
