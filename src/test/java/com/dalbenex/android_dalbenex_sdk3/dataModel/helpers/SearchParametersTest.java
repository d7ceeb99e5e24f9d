/*
 * Checks how SearchParameters reads a search link into its fields and writes them back out.
 * parseTargetUrl takes a full link plus the store's base URL, and getAsMap gives the decoded query
 * parameters. The setters return the parameter set to use next, for paging and sorting. The tests
 * also cover the app's own link scheme and a URL made by the builder being parsed back.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The search links of the product list (filters, sort, paging) turned into the search request. */
@RunWith(RobolectricTestRunner.class)
public class SearchParametersTest {
    /**
     * The base URL is passed to every parse, and the link in the app's own scheme is rebuilt onto
     * it.
     */
    private static final String BASE = "https://localhost:9443/";

    @Test
    public void filterLinkBecomesTheSearchRequest() {
        // Percent-encoded spaces and the indexed properties[n].Key and Value pairs must all come
        // through as plain strings.
        SearchParameters search = SearchParameters.parseTargetUrl(BASE + "v1/api/search?leagueName=NFL"
                + "&teamName=Philadelphia%20Eagles&categoryIds=1,4&properties[0].Key=Size&properties[0].Value=L"
                + "&properties[1].Key=Deals&properties[1].Value=On%20Sale&sortorder=Newest&pageNumber=1&pageSize=12", BASE);

        Map<String, String> expected = new HashMap<>();
        expected.put("leagueName", "NFL");
        expected.put("teamName", "Philadelphia Eagles");
        expected.put("categoryIds", "1,4");
        expected.put("properties[0].Key", "Size");
        expected.put("properties[0].Value", "L");
        expected.put("properties[1].Key", "Deals");
        expected.put("properties[1].Value", "On Sale");
        expected.put("sortorder", "Newest");
        expected.put("pageNumber", "1");
        expected.put("pageSize", "12");
        // getAsMap yields decoded values, so %20 becomes a plain space and the comma list 1,4
        // stays a single value.
        assertEquals(expected, search.getAsMap());

        // The next page keeps every filter and the page size; a new sort order starts again at page 1.
        search = search.setPageOffset(3);
        expected.put("pageNumber", "3");
        assertEquals(expected, search.getAsMap());
        // The sort change is applied to the set already moved to page 3, so the reset to page 1
        // comes from setSortOrder itself.
        Map<String, String> sorted = search.setSortOrder("Price Low-High").getAsMap();
        assertEquals("Price Low-High", sorted.get("sortorder"));
        assertEquals("1", sorted.get("pageNumber"));
        assertEquals("Size", sorted.get("properties[0].Key"));
    }

    @Test
    public void storeLinkSchemeIsASearchOnTheStoreHost() {
        SearchParameters search = SearchParameters.parseTargetUrl(
                "dalbenex://search?searchString=jersey&teamName=Dallas%20Cowboys", BASE);

        assertEquals("jersey", search.getSearchString());
        assertEquals("Dallas Cowboys", search.getTeamName());
        // getQuery rebuilds the request under v1/api/search on the base URL and encodes the space
        // again as %20, so a link in the app's scheme becomes the same kind of request as a web
        // link.
        assertEquals(BASE + "v1/api/search?searchString=jersey&teamName=Dallas%20Cowboys", search.getQuery());
    }

    @Test
    public void searchBoxQueryRoundTripsThroughItsUrl() {
        // Nothing but the search string is set, so page 1 and a page size of 24, read back below,
        // are defaults.
        String url = new SearchParameters.SBuilder().setSearchString("eagles hat").build().toString();

        SearchParameters search = SearchParameters.parseTargetUrl(url, BASE);
        assertEquals("eagles hat", search.getSearchString());
        assertEquals(1, search.getPageOffset());
        assertEquals(24, search.getPageSize());
    }
}
