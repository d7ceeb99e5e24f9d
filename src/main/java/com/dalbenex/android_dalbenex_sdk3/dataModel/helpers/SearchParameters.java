/*
 * Represents a product search as a set of attributes (search text, league, team, sort order,
 * product group, category ids, indexed key/value properties and paging) and converts it between a
 * target URL, a request URL, a string map and a SQL-style where clause. parseTargetUrl reads a
 * URL's query parameters into an SBuilder, whose build produces the instance. The add, remove and
 * set methods never change attributes in place; they merge a one-field instance into a new one
 * through mergePreferTheirs. getAsUrl, equals and hashCode walk the @SerializedName fields by
 * reflection, so those annotations decide what is serialized and compared. Apart from the lazily
 * filled query, only getProducts changes an instance after construction, as its callbacks cache
 * products, paging and guided navigation on it.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.helpers;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Category;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.models.GuidedNavigation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.ProductPageList;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.UrlUtils;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 * Immutable set of search parameters. Fields annotated with @SerializedName are the
 * search attributes; they are used to build the search url and are compared by
 * equals and hashCode.
 */
@SuppressLint("UseSparseArrays")
public final class SearchParameters {

    /**
     * Log tag for every warning and error this class writes through FanLog.
     */
    private static final String TAG = "Search Parameters";
    /**
     * Marker value meaning no type-ahead option was picked; it is the initial value of
     * trackingTypeAheadOptionSelected.
     */
    public static final int TRACKING_NO_TYPE_AHEAD_SELECTED = -1;
    /**
     * In this multi-declaration only trackingTypeAheadOptionSelected starts at -1; the other two
     * ints start at 0. These are static, so every instance and caller shares one copy, and equals
     * and hashCode ignore them.
     */
    private static int trackingTypeAheadTotalOptions, trackingTypeAheadOptionSelected = TRACKING_NO_TYPE_AHEAD_SELECTED, trackingTypeAheadNumCharactersEntered;
    private static String trackingTypeAheadValue, trackingTypeAheadSuggestions;

    protected final static class Fields {
        protected static final String SEARCH_STRING = "searchString";
        protected static final String LEAGUE_NAME = "leagueName";
        protected static final String PRODUCT_GROUP = "ProductGroup";
        protected static final String TEAM_NAME = "teamName";
        protected static final String SORT_ORDER = "sortorder";
        protected static final String PROPERTIES = "properties";
        protected static final String CATEGORY_IDS = "categoryIds";
        protected static final String PAGE_NUMBER = "pageNumber";
        protected static final String PAGE_SIZE = "pageSize";
    }

    protected String query; // Url form of these parameters; generated lazily by getQuery().

    // If updating this list, be sure to also update the list of fields Builder has.

    @SerializedName(Fields.SEARCH_STRING)
    private final String searchString;

    @SerializedName(Fields.LEAGUE_NAME)
    private final String leagueName;

    @SerializedName(Fields.TEAM_NAME)
    private final String teamName;

    @SerializedName(Fields.SORT_ORDER)
    private final String sortOrder;

    @SerializedName(Fields.PRODUCT_GROUP)
    private final String productGroup;

    @SerializedName(Fields.CATEGORY_IDS)
    private final List<Long> categoryIds;

    // Smart categories = dynamic categories.
    @SerializedName(Fields.PROPERTIES)
    private final Map<Integer, Pair<String, String>> properties;

    /**
     * Serialized as pageNumber. Integer.MAX_VALUE here means unset, which the merge methods test
     * for.
     */
    @SerializedName(Fields.PAGE_NUMBER)
    private final int pageOffset;

    /**
     * Integer.MAX_VALUE also means unset here; the builder's default is 24 instead.
     */
    @SerializedName(Fields.PAGE_SIZE)
    private final int pageSize;

    // Cached results. They carry no @SerializedName, so they are not used when internal fields are compared.
    private int pageCount, trackingPageNumber, trackingNumPages;
    private int trackingProductCount;
    /**
     * Filled by the product callback in getProducts; while it is null or empty, getProducts starts
     * a new search.
     */
    private List<Product> products;
    private String trackingPageType;
    /**
     * Set by the page-list callback in getProducts, so it stays null until a search has returned a
     * page list.
     */
    private GuidedNavigation guidedNavigationFromHere;

    /**
     * Keeps the given list and map references as they are; addCategory and removeCategory copy
     * them before changing anything, so earlier instances keep their values.
     */
    SearchParameters(String query, String searchString, String leagueName, String teamName,
                     String sortOrder, String productGroup, List<Long> categoryIds,
                     Map<Integer, Pair<String, String>> properties, int pageOffset, int pageSize) {
        this.query = query;
        this.searchString = searchString;
        this.leagueName = leagueName;
        this.teamName = teamName;
        this.sortOrder = sortOrder;
        this.productGroup = productGroup;
        this.categoryIds = categoryIds;
        this.properties = properties;
        this.pageOffset = pageOffset;
        this.pageSize = pageSize;
    }

    /**
     * Builds the unset instance, with every attribute null and both page fields at
     * Integer.MAX_VALUE. parseTargetUrl returns it for empty or non-search URLs, and in a merge
     * every one of its fields gives way to the other side.
     */
    private SearchParameters() {
        this(null, null, null, null, null, null, null, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    // Use the static method to parse search objects from a string url
    private static final String SEARCH = "search", CATEGORIES = "categories", BROWSE = "browse";

    /**
     * Parses against the API base URL from DalbenexApi; the overload below takes the base URL as
     * an argument.
     */
    public static SearchParameters parseTargetUrl(String targetUrl) {
        return parseTargetUrl(targetUrl, DalbenexApi.getBaseUrl());
    }

    /**
     * Returns the unset instance for an empty URL or a non-search path. Otherwise each known query
     * parameter goes into a builder, so parameters the URL omits keep the builder defaults (page
     * 1, size 24). A non-numeric pageNumber, pageSize or category id throws NumberFormatException
     * out of this method.
     */
    protected static SearchParameters parseTargetUrl(String targetUrl, String baseUrl) {

        if (StringUtils.isEmpty(targetUrl)) {
            FanLog.w(TAG, "Attempted to parse an empty url");
            return new SearchParameters();
        }

        // The scrubbed URL is the one parsed and the one stored as the query, so getQuery returns
        // it without rebuilding.
        String clean = UrlUtils.scrubUrl(targetUrl, baseUrl);
        Uri uri = Uri.parse(clean);

        String type = uri.getLastPathSegment();
        // The last path segment must be search, categories or browse in any letter case; for
        // example a path ending in /Browse is accepted, while one ending in /product is logged and
        // rejected.
        if (!SEARCH.equalsIgnoreCase(type) && !CATEGORIES.equalsIgnoreCase(type) && !BROWSE.equalsIgnoreCase(type)) {
            FanLog.e(TAG, "Attempted to parse a non-search" + clean);
            return new SearchParameters();
        }

        SBuilder sbuild = new SBuilder()
                .setQuery(clean);

        // Properties arrive as separate Key and Value parameters per index, so they are gathered
        // here across the loop before the builder gets them.
        Map<Integer, Pair<String, String>> properties = new HashMap<>();
        // If updating this list, be sure to also update the list of fields Builder has.
        for (String name : uri.getQueryParameterNames()) {
            // For a repeated parameter name, getQueryParameter returns only the first value.
            String value = uri.getQueryParameter(name);
            // Names are compared ignoring case, so categoryIDS and categoryids both match.
            if (Fields.CATEGORY_IDS.equalsIgnoreCase(name)) {
                sbuild.setCategoryIds(parseCategoryIds(uri.getQueryParameter(name)));
            } else if (Fields.SEARCH_STRING.equalsIgnoreCase(name)) {
                sbuild.setSearchString(uri.getQueryParameter(name));
            } else if (Fields.TEAM_NAME.equalsIgnoreCase(name)) {
                sbuild.setTeamName(value);
            } else if (Fields.LEAGUE_NAME.equalsIgnoreCase(name)) {
                sbuild.setLeagueName(value);
            } else if (Fields.PAGE_NUMBER.equalsIgnoreCase(name)) {
                // Integer.parseInt throws NumberFormatException on a non-numeric value, and
                // nothing here catches it.
                sbuild.setPageOffset(Integer.parseInt(value));
            } else if (Fields.PAGE_SIZE.equalsIgnoreCase(name)) {
                sbuild.setPageSize(Integer.parseInt(value));
            } else if (Fields.SORT_ORDER.equalsIgnoreCase(name)) {
                sbuild.setSortOrder(value);
            } else if (Fields.PRODUCT_GROUP.equalsIgnoreCase(name)) {
                sbuild.setProductGroup(value);
            } else if (name.contains(Fields.PROPERTIES)) {
                properties = updateListWithPropertyParameter(properties, name, uri);
            } else {
                // This is a problem... but not one we should crash over.
                FanLog.e(TAG, "Unknown parameter name: " + name);
            }
        }

        // The map is set only when non-empty; otherwise properties stays null, which the merge
        // methods treat as unset.
        if (properties.size() > 0) {
            sbuild.setProperties(properties);
        }

        return sbuild.build();
    }

    private static final String VALUE = "Value";
    private static final String KEY = "Key";

    /**
     * Formats one parameter name per index, for example index 2 gives properties[2].Key; the Value
     * form follows the same pattern.
     */
    private static final String PROPERTIES_INDEX_KEY = Fields.PROPERTIES + "[%d]." + KEY;
    private static final String PROPERTIES_INDEX_VALUE = Fields.PROPERTIES + "[%d]." + VALUE;
    /**
     * Group 1 captures the bracketed index digits and group 2 the word after the dot, so
     * properties[3].Value yields 3 and Value.
     */
    private static final String PROPERTIES_REGEX_PATTERN = "\\[(\\d+)\\]\\.(\\w+)";

    /**
     * Changes the given map in place and returns it. For properties[0].Key=team followed by
     * properties[0].Value=Red, the first call stores (team, null) at 0 and the second replaces it
     * with (team, Red). A name without the bracket pattern leaves the map as it was.
     */
    private static Map<Integer, Pair<String, String>> updateListWithPropertyParameter(
            Map<Integer, Pair<String, String>> currentProperties, String property, Uri uri) {
        Pattern pattern = Pattern.compile(PROPERTIES_REGEX_PATTERN);
        Matcher matcher = pattern.matcher(property);
        if (matcher.find()) {
            String indexStr = matcher.group(1);
            String type = matcher.group(2);
            int index = Integer.parseInt(indexStr);
            // Pair is immutable, so each branch builds a new pair that keeps the other half of any
            // pair already stored at this index.
            Pair<String, String> oldProperty = currentProperties.get(index);

            if (KEY.equalsIgnoreCase(type)) {
                if (oldProperty != null) {
                    oldProperty = new Pair<>(uri.getQueryParameter(property), oldProperty.second);
                } else {
                    oldProperty = new Pair<>(uri.getQueryParameter(property), null);
                }
            } else if (VALUE.equalsIgnoreCase(type)) {
                if (oldProperty != null) {
                    oldProperty = new Pair<>(oldProperty.first, uri.getQueryParameter(property));
                } else {
                    oldProperty = new Pair<>(null, uri.getQueryParameter(property));
                }
            }
            currentProperties.put(index, oldProperty);
        }
        return currentProperties;
    }

    /**
     * Each attribute comes from this instance unless it is null (or Integer.MAX_VALUE for the page
     * fields), in which case it comes from sp. Cached products, paging counts and guided
     * navigation are not carried over, and the query is rebuilt on demand.
     */
    public SearchParameters mergePreferOurs(SearchParameters sp) {
        SBuilder sBuilder = new SBuilder();
        sBuilder.setSearchString(this.searchString != null ? this.searchString : sp.getSearchString());
        sBuilder.setLeagueName(this.leagueName != null ? this.leagueName : sp.getLeagueName());
        sBuilder.setTeamName(this.teamName != null ? this.teamName : sp.getTeamName());
        sBuilder.setSortOrder(this.sortOrder != null ? this.sortOrder : sp.getSortOrder());
        sBuilder.setQuery(null); // getQuery builds it from the merged values.
        sBuilder.setProductGroup(this.productGroup != null ? this.productGroup : sp.getProductGroup());
        sBuilder.setProperties(this.properties != null ? this.properties : sp.getProperties());
        sBuilder.setCategoryIds(this.categoryIds != null ? this.categoryIds : sp.getCategoryIds());
        sBuilder.setPageSize(this.pageSize != Integer.MAX_VALUE ? this.pageSize : sp.getPageSize());
        sBuilder.setPageOffset(this.pageOffset != Integer.MAX_VALUE ? this.pageOffset : sp.getPageOffset());
        return sBuilder.build();
    }

    /**
     * Mirror of mergePreferOurs: sp's value wins unless it is null or Integer.MAX_VALUE. The add,
     * remove and set methods rely on this, passing a builder instance with only one field set.
     */
    public SearchParameters mergePreferTheirs(SearchParameters sp) {
        SBuilder sBuilder = new SBuilder();
        sBuilder.setSearchString(sp.getSearchString() != null ? sp.getSearchString() : this.searchString);
        sBuilder.setLeagueName(sp.getLeagueName() != null ? sp.getLeagueName() : this.leagueName);
        sBuilder.setTeamName(sp.getTeamName() != null ? sp.getTeamName() : this.teamName);
        sBuilder.setSortOrder(sp.getSortOrder() != null ? sp.getSortOrder() : this.sortOrder);
        sBuilder.setQuery(null); // getQuery builds it from the merged values.
        sBuilder.setProductGroup(sp.getProductGroup() != null ? sp.getProductGroup() : this.productGroup);
        sBuilder.setProperties(sp.getProperties() != null ? sp.getProperties() : this.properties);
        sBuilder.setCategoryIds(sp.getCategoryIds() != null ? sp.getCategoryIds() : this.categoryIds);
        sBuilder.setPageSize(sp.getPageSize() != Integer.MAX_VALUE ? sp.getPageSize() : this.pageSize);
        sBuilder.setPageOffset(sp.getPageOffset() != Integer.MAX_VALUE ? sp.getPageOffset() : this.pageOffset);
        return sBuilder.build();
    }

    /**
     * Returns a new instance. The argument instance comes from the builder with page 1 and size
     * 24, which are not the unset marker, so the result also has page 1 and size 24: a search on
     * page 3 with size 48 comes back on page 1 with size 24.
     */
    public SearchParameters setSortOrder(String sortOrder) {
        return this.mergePreferTheirs(new SBuilder().setSortOrder(sortOrder).build());
    }

    /**
     * Returns a new instance, with this instance's page size, so that the pages follow each other.
     */
    public SearchParameters setPageOffset(int pageOffset) {
        // Passing this instance's page size keeps it in the result: with size 48, setPageOffset(3)
        // gives page 3 of size 48.
        return this.mergePreferTheirs(new SBuilder().setPageOffset(pageOffset).setPageSize(pageSize).build());
    }

    /**
     * A category whose key is categoryId (in any case) goes into the id list; any other key
     * becomes a key/value property. Returns this when the category is already present, otherwise a
     * new instance.
     */
    @SuppressWarnings("ConstantConditions")
    public SearchParameters addCategory(Category category) {
        if ("categoryId".equalsIgnoreCase(category.getKey())) {
            // The category value must parse as a long, or NumberFormatException escapes.
            long add = Long.parseLong(category.getValue());
            boolean containsCategory = false;
            // A null id list is treated as empty, so the first id added creates the list.
            for (Long id : categoryIds != null ? categoryIds : new ArrayList<Long>()) {
                // The Long is unboxed here, so ids compare by value, not by reference.
                if (id != null && id == add) {
                    containsCategory = true;
                    break;
                }
            }
            if (!containsCategory) {
                List<Long> clone = categoryIds != null ? new ArrayList<Long>(categoryIds) : new ArrayList<Long>();
                clone.add(add);
                // The argument instance carries the builder's page 1 and size 24, so adding a
                // category also resets the result to page 1 with size 24.
                return this.mergePreferTheirs(new SBuilder().setCategoryIds(clone).build());
            } else {
                return this;
            }
        } else {
            int index = 0;
            boolean containsCategory = false;
            Pair<String, String> newProperty = new Pair<>(category.getKey(), category.getValue());
            // Finds where the new pair goes. An equal pair means nothing to do; a pair with the
            // same key, ignoring case, is replaced at its index; otherwise index ends one past the
            // largest key seen, whatever the iteration order. With {0:(team,A), 1:(league,B)},
            // adding (color,Red) gives index 2, and adding (team,C) gives index 0.
            for (Map.Entry<Integer, Pair<String, String>> entry : (this.properties != null ? this.properties : new HashMap<Integer, Pair<String, String>>()).entrySet()) {
                if (entry.getValue().equals(newProperty)) {
                    containsCategory = true;
                    break;
                } else if (entry.getValue().first.equalsIgnoreCase(newProperty.first)) {
                    index = entry.getKey();
                    break;
                } else if (entry.getKey() >= index) {
                    index = entry.getKey() + 1;
                }
            }

            if (!containsCategory) {
                // A copy is changed so this instance's map stays as it was.
                Map<Integer, Pair<String, String>> clone = this.properties != null ? new HashMap<Integer, Pair<String, String>>(this.properties) : new HashMap<Integer, Pair<String, String>>();
                clone.put(index, newProperty);
                return this.mergePreferTheirs(new SBuilder().setProperties(clone).build());
            } else {
                return this;
            }
        }
    }

    /**
     * Ids are matched by numeric value. Properties need both key and value equal,
     * case-sensitively, whereas addCategory matches keys ignoring case.
     */
    public boolean containsCategory(Category category) {
        if ("categoryId".equalsIgnoreCase(category.getKey())) {
            return categoryIds != null && categoryIds.contains(Long.parseLong(category.getValue()));
        } else {
            return this.properties != null && this.properties.containsValue(new Pair<>(category.getKey(), category.getValue()));
        }
    }

    /**
     * Returns this when the category is absent, otherwise a new instance without it. The new
     * instance also takes page 1 and size 24 from the builder defaults through mergePreferTheirs.
     */
    public SearchParameters removeCategory(Category category) {
        if ("categoryId".equalsIgnoreCase(category.getKey())) {
            long targetId = Long.parseLong(category.getValue());
            if (categoryIds == null || !categoryIds.contains(targetId)) {
                return this;
            }
            List<Long> clone = new ArrayList<>(categoryIds);
            // targetId is a primitive long, so this call resolves to remove(Object) with a boxed
            // Long and removes by value, never by index. A copy of the id list is changed and
            // returned in a new instance.
            clone.remove(targetId);
            return this.mergePreferTheirs(new SBuilder().setCategoryIds(clone).build());
        } else {
            Map.Entry<Integer, Pair<String, String>> removeEntry = null;
            Pair<String, String> targetProperty = new Pair<>(category.getKey(), category.getValue());
            // The first entry whose pair equals the target, key and value both, is the one
            // removed.
            for (Map.Entry<Integer, Pair<String, String>> entry : this.properties.entrySet()) {
                if (targetProperty.equals(entry.getValue())) {
                    removeEntry = entry;
                    break;
                }
            }
            if (removeEntry != null) {
                Map<Integer, Pair<String, String>> remaining = new HashMap<>(this.properties);
                remaining.remove(removeEntry.getKey());
                // Close the gap left by the removed index.
                Map<Integer, Pair<String, String>> shiftedMap = new HashMap<>();
                for (Map.Entry<Integer, Pair<String, String>> entry : remaining.entrySet()) {
                    if (entry.getKey() > removeEntry.getKey()) {
                        shiftedMap.put(entry.getKey() - 1, entry.getValue());
                    } else {
                        shiftedMap.put(entry.getKey(), entry.getValue());
                    }
                }
                return this.mergePreferTheirs(new SBuilder().setProperties(shiftedMap).build());
            } else {
                return this;
            }
        }
    }

    /**
     * Gives the attributes as parameter names and string values. Blank strings are left out here,
     * whereas getAsUrl leaves out only nulls; the page fields are always written, including
     * Integer.MAX_VALUE on an unset instance.
     */
    public Map<String, String> getAsMap() {
        Map<String, String> searchUrl = new HashMap<>();
        // Start to build our QUERY url!
        searchUrl.put(Fields.PAGE_NUMBER, Integer.toString(pageOffset));
        searchUrl.put(Fields.PAGE_SIZE, Integer.toString(pageSize));

        if (this.properties != null && this.properties.size() > 0) {
            // Reads keys 0 to size-1 in order, so it expects the contiguous keys that
            // parseTargetUrl input and removeCategory's shifting produce.
            for (int i = 0; i < this.properties.size(); i++) {
                Pair<String, String> property = this.properties.get(i);
                searchUrl.put(String.format(Locale.US, PROPERTIES_INDEX_KEY, i), property.first);
                searchUrl.put(String.format(Locale.US, PROPERTIES_INDEX_VALUE, i), property.second);
            }
        }

        if (!StringUtils.isBlank(searchString)) {
            searchUrl.put(Fields.SEARCH_STRING, searchString);
        }

        if (!StringUtils.isBlank(leagueName)) {
            searchUrl.put(Fields.LEAGUE_NAME, leagueName);
        }

        if (!StringUtils.isBlank(teamName)) {
            searchUrl.put(Fields.TEAM_NAME, teamName);
        }

        if (!StringUtils.isBlank(sortOrder)) {
            searchUrl.put(Fields.SORT_ORDER, sortOrder);
        }

        if (!StringUtils.isBlank(productGroup)) {
            searchUrl.put(Fields.PRODUCT_GROUP, productGroup);
        }

        // Joins ids with commas, for example [12, 34] gives 12,34; unlike addCategoriesToUrl, zero
        // ids are kept.
        if (categoryIds != null && categoryIds.size() > 0) {
            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < categoryIds.size(); i++) {
                if (idsBuilder.length() > 0) {
                    idsBuilder.append(",");
                }
                idsBuilder.append(Long.toString(categoryIds.get(i)));
            }
            searchUrl.put(Fields.CATEGORY_IDS, idsBuilder.toString());
        }
        return searchUrl;
    }

    /**
     * Get the products associated with this SearchParameters
     *
     * @param prodMutableData callback that receives the products once the search completes
     * @param resp            callback that receives the guided navigation from the current page
     * @return the previously fetched products, or <code>null</code> if none were fetched yet; in that case
     * a search is started and its results are delivered through the callbacks.
     */
    public List<Product> getProducts(final DataManagerCallbackInterface<List<Product>> prodMutableData, final DataManagerCallbackInterface<GuidedNavigation> resp) {
        // Uses the shared MiscFusedDataManager instance; the protected overload lets a different
        // manager be supplied.
        return getProducts(MiscFusedDataManager.getInstance(), prodMutableData, resp);
    }

    protected List<Product> getProducts(final MiscFusedDataManager miscFusedDataManager, final DataManagerCallbackInterface<List<Product>> prodMutableData, final DataManagerCallbackInterface<GuidedNavigation> resp) {
        // A non-empty cached list is returned at once without calling either callback; an empty
        // list counts as no result, so each call then starts a new search.
        if (products != null && products.size() > 0) {
            return products;
        }

        // Starts the search with two callbacks: the first receives the product list, the second
        // the page list with paging and guided navigation.
        miscFusedDataManager.productSearch(this, new DataManagerCallback<List<Product>>() {
            @Override
            public void onInitialData(List<Product> data) {
                // Initial data is only passed to the superclass, never forwarded to
                // prodMutableData, so callers hear only of the completed list or an error.
                super.onInitialData(data);
            }

            @Override
            public void onBackgroundTasksComplete(List<Product> data) {
                // Caches the list on this instance before notifying the caller, so the next
                // getProducts call can return it directly.
                products = data;
                prodMutableData.onBackgroundTasksComplete(data);
            }

            @Override
            public void onError(String message, RetryOnErrorCallback retryCallback) {
                prodMutableData.onError(message, retryCallback);
            }
        }, new DataManagerCallback<ProductPageList>() {
            @Override
            public void onBackgroundTasksComplete(ProductPageList ppl) {
                // A null page list is logged and resp is not called, and the cached paging values
                // keep whatever they held before.
                if (ppl == null) {
                    FanLog.w(TAG, "Retrieved a null ProductPageList");
                    return;
                } else {
                    guidedNavigationFromHere = ppl.getGuidedNavigation();
                    // pageCount and trackingNumPages both take the page list's page count.
                    pageCount = ppl.getPageCount();
                    trackingPageType = ppl.getPageType();
                    trackingProductCount = ppl.getProductCount();
                    trackingPageNumber = ppl.getCurrentPageNumber();
                    trackingNumPages = ppl.getPageCount();
                }
                resp.onBackgroundTasksComplete(guidedNavigationFromHere);
            }

            @Override
            public void onError(String message, RetryOnErrorCallback retryCallback) {
                resp.onError(message, retryCallback);
            }
        });
        // Null means the results are still on their way and will arrive through the callbacks.
        return null;
    }

    /**
     * @return a where clause matching names against the team name, league name and search string,
     * together with its selection arguments.
     */
    public Pair<String, String[]> getWhere() {
        // Builds one name LIKE ? term per non-null name among team, league and search string,
        // joined by OR, with each value wrapped in % for a substring match. With team Sox and
        // search string red the result is name LIKE ? OR name LIKE ? with arguments %Sox% and
        // %red%; with all three null both parts are empty.
        StringBuilder whereClause = new StringBuilder();
        List<String> selections = new ArrayList<>();

        if (teamName != null) {
            whereClause.append(NAME_LIKE_QUERY);
            selections.add('%' + teamName + '%');
        }

        if (leagueName != null) {
            if (whereClause.length() > 0) {
                whereClause.append(OR_WITH_SPACES);
            }
            whereClause.append(NAME_LIKE_QUERY);
            selections.add('%' + leagueName + '%');
        }

        if (searchString != null) {
            if (whereClause.length() > 0) {
                whereClause.append(OR_WITH_SPACES);
            }
            whereClause.append(NAME_LIKE_QUERY);
            selections.add('%' + searchString + '%');
        }

        String whereClauseString = whereClause.toString();

        String[] whereArgs = selections.toArray(new String[selections.size()]);

        return new Pair<>(whereClauseString, whereArgs);
    }

    private static final String NAME_LIKE_QUERY = "name LIKE ?";
    private static final String OR_WITH_SPACES = " OR ";

    /**
     * Splits on commas and parses each part, so 12,34 gives [12, 34]; a null input gives an empty
     * list, and a non-numeric part throws NumberFormatException.
     */
    private static List<Long> parseCategoryIds(String categoriesString) {
        List<Long> parsedIds = new ArrayList<>();
        if (categoriesString != null) {
            String[] strings = categoriesString.split(",");
            for (String id : strings) {
                parsedIds.add(Long.parseLong(id));
            }
        }
        return parsedIds;
    }

    /**
     * The cached value is the scrubbed target URL for parsed instances, or the full URL from
     * getAsUrl for others; merges pass null so it is rebuilt from the merged values.
     */
    public String getQuery() {
        // Lazily generate the query from the url form.
        if (query == null) {
            query = this.toString();
        }
        return query;
    }

    public HttpUrl getAsUrl() {
        HttpUrl.Builder searchUrl = new HttpUrl.Builder();

        // Build up our URL. This is done using reflection. Fields MUST be annotated with a
        // @SerializedName, whose value is used as the query parameter name.
        for (Field field : this.getClass().getDeclaredFields()) {
            try {
                SerializedName jsonName = field.getAnnotation(SerializedName.class);
                if (jsonName != null) {
                    // The page fields come back as boxed Integers, so they are never null and
                    // always appear in the URL.
                    Object rawValue = field.get(this);
                    // Properties and category ids need their own encoding, indexed pairs and a
                    // comma-joined list, so they are handed to helpers instead of using toString.
                    switch (jsonName.value()) {
                        case Fields.PROPERTIES:
                            addPropertiesToUrl(searchUrl);
                            break;
                        case Fields.CATEGORY_IDS:
                            addCategoriesToUrl(searchUrl);
                            break;
                        default:
                            // PageSize and PageNumber do not have a null check.
                            if (rawValue != null) {
                                searchUrl.addQueryParameter(jsonName.value(), rawValue.toString());
                            }
                            break;
                    }
                }
            } catch (IllegalAccessException ignored) {
            }
        }

        // Sets the scheme, host and path /v1/api/search after the query parameters.
        // HttpUrl.Builder needs scheme and host set before build succeeds.
        searchUrl.host("mobilegw.shop.example")
                .addPathSegment("v1")
                .addPathSegment("api")
                .addPathSegment(SEARCH)
                .scheme("https")
                .build();

        return searchUrl.build();
    }

    @Override
    public String toString() {
        // Gives the full request URL; getQuery caches this string.
        return getAsUrl().toString();
    }

    /**
     * Writes one comma-joined categoryIds parameter, skipping null and zero ids: [5, 0, 7] gives
     * 5,7. A null or empty list adds nothing.
     */
    private HttpUrl.Builder addCategoriesToUrl(HttpUrl.Builder searchUrl) {
        if (categoryIds != null && categoryIds.size() != 0) {
            StringBuilder catBuilder = new StringBuilder();
            for (Long categoryId : categoryIds) {
                if (categoryId != null && categoryId != 0) {
                    if (catBuilder.length() > 0) {
                        catBuilder.append(",");
                    }
                    catBuilder.append(Long.toString(categoryId));
                }
            }
            searchUrl.addQueryParameter(Fields.CATEGORY_IDS, catBuilder.toString());
        }
        return searchUrl;
    }

    /**
     * Writes each pair as two parameters, properties[i].Key and properties[i].Value, for keys 0 to
     * size-1, so it relies on keys running from 0 without gaps.
     */
    private HttpUrl.Builder addPropertiesToUrl(HttpUrl.Builder searchUrl) {
        if (this.properties != null) {
            for (int i = 0; i < this.properties.size(); i++) {
                Pair<String, String> property = this.properties.get(i);
                searchUrl.addQueryParameter(String.format(Locale.US, PROPERTIES_INDEX_KEY, i), property.first);
                searchUrl.addQueryParameter(String.format(Locale.US, PROPERTIES_INDEX_VALUE, i), property.second);
            }
        }
        return searchUrl;
    }

    /**
     * Updating? Update me! Add new statements below
     */
    public static final class SBuilder {

        /**
         * Each field holds one attribute until build passes them all, unchanged, to the
         * constructor; fields never set stay null.
         */
        protected String query;
        private String searchString;
        private String leagueName;
        private String teamName;
        private String sortOrder;
        private String productGroup;

        private List<Long> categoryIds;
        private Map<Integer, Pair<String, String>> properties;
        /**
         * Defaults are page 1 and size 24, not the Integer.MAX_VALUE unset marker, so any builder
         * instance overrides the page fields in a merge.
         */
        private int pageOffset = 1;
        private int pageSize = 24;

        public SBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public SBuilder setCategoryIds(List<Long> categoryIds) {
            this.categoryIds = categoryIds;
            return this;
        }

        public SBuilder setLeagueName(String leagueName) {
            this.leagueName = leagueName;
            return this;
        }

        public SBuilder setPageOffset(int pageOffset) {
            this.pageOffset = pageOffset;
            return this;
        }

        public SBuilder setProductGroup(String productGroup) {
            this.productGroup = productGroup;
            return this;
        }

        public SBuilder setProperties(Map<Integer, Pair<String, String>> properties) {
            this.properties = properties;
            return this;
        }

        public SBuilder setQuery(String query) {
            this.query = query;
            return this;
        }

        public SBuilder setSearchString(String searchString) {
            this.searchString = searchString;
            return this;
        }

        public SBuilder setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public SBuilder setTeamName(String teamName) {
            this.teamName = teamName;
            return this;
        }

        /**
         * The list and map are passed as references, so changing them after build also changes the
         * built instance.
         */
        public SearchParameters build() {
            return new SearchParameters(query, searchString, leagueName, teamName, sortOrder, productGroup, categoryIds, properties, pageOffset, pageSize);
        }
    }

    /**
     * @noinspection EqualsWhichDoesntCheckParameterClass
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof SearchParameters)) {
            return false;
        }

        // Comparing search attributes
        SearchParameters b = (SearchParameters) other;
        // A field that is null on this side must also be null on the other side. The int page
        // fields arrive boxed and are always compared.
        for (Field field : this.getClass().getDeclaredFields()) {
            SerializedName jsonName = field.getAnnotation(SerializedName.class);
            if (jsonName != null) {
                // Makes the private fields readable by reflection before field.get reads them.
                field.setAccessible(true);
                try {
                    Object thisVa = field.get(this);
                    if (thisVa == null) {
                        if (field.get(b) != null) {
                            return false;
                        }
                        continue;
                    }
                    // Compares with the value's own equals: the id list and property map compare
                    // element by element, and the boxed page fields by number.
                    if (!thisVa.equals(field.get(b))) {
                        return false;
                    }
                } catch (IllegalAccessException exception) {
                    // A field that cannot be read makes the instances unequal.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashing search attributes
        int hash = 24; // just a number.
        for (Field field : this.getClass().getDeclaredFields()) {
            SerializedName jsonName = field.getAnnotation(SerializedName.class);
            if (jsonName != null) {
                field.setAccessible(true);
                try {
                    Object thisVa = field.get(this);
                    if (thisVa != null) {
                        hash += thisVa.hashCode();
                    } else {
                        hash += 3;
                    }
                } catch (IllegalAccessException exception) {
                    hash += 200;
                }
            }
        }
        return hash;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public List<Long> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Returns the stored map itself, which merges may share with other instances.
     */
    public Map<Integer, Pair<String, String>> getProperties() {
        return properties;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSearchString() {
        return searchString;
    }

    /**
     * @return a <code>GuidedNavigation</code> instance or <code>null</code> if none has been retrieved.
     */
    @Nullable public GuidedNavigation getGuidedNavigationFromHere() {
        // Stays null until getProducts has received a page list, hence the warning.
        if (guidedNavigationFromHere == null) {
            FanLog.w(TAG, "Retrieved a null guided navigation - try getting products first");
        }
        return guidedNavigationFromHere;
    }

    /**
     * Zero until a page list has arrived through getProducts.
     */
    public int getPageCount() {
        return pageCount;
    }

    public String getTrackingPageType() {
        return trackingPageType;
    }

    public int getTrackingProductCount() {
        return trackingProductCount;
    }

    public int getTrackingNumPages() {
        return trackingNumPages;
    }

    /**
     * The type-ahead tracking values below are static, so setting one changes it for every
     * instance and caller in the process.
     */
    public static int getTrackingTypeAheadTotalOptions() {
        return trackingTypeAheadTotalOptions;
    }

    public static void setTrackingTypeAheadTotalOptions(int refinedTotalOptions) {
        trackingTypeAheadTotalOptions = refinedTotalOptions;
    }

    public static int getTrackingTypeAheadOptionSelected() {
        return trackingTypeAheadOptionSelected;
    }

    /**
     * Stores the chosen option's position; TRACKING_NO_TYPE_AHEAD_SELECTED (-1) means none was
     * chosen.
     */
    public static void setTrackingTypeAheadOptionSelected(int pos) {
        trackingTypeAheadOptionSelected = pos;
    }

    public static int getTrackingTypeAheadNumCharactersEntered() {
        return trackingTypeAheadNumCharactersEntered;
    }

    public static void setTrackingTypeAheadNumCharactersEntered(int trackingTypeAheadNumCharactersEntered) {
        SearchParameters.trackingTypeAheadNumCharactersEntered = trackingTypeAheadNumCharactersEntered;
    }

    public static String getTrackingTypeAheadValue() {
        return trackingTypeAheadValue;
    }

    public static void setTrackingTypeAheadValue(String trackingTypeAheadValue) {
        SearchParameters.trackingTypeAheadValue = trackingTypeAheadValue;
    }

    public static String getTrackingTypeAheadSuggestions() {
        return trackingTypeAheadSuggestions;
    }

    public static void setTrackingTypeAheadSuggestions(String trackingTypeAheadSuggestions) {
        SearchParameters.trackingTypeAheadSuggestions = trackingTypeAheadSuggestions;
    }
}
