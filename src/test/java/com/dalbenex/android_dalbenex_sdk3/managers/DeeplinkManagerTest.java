/*
 * Checks the two steps of reading a store link. parseAuthority maps the part after the scheme to a
 * target, and parseDeeplinkParams turns the query into a map of trimmed names and values.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import static org.junit.Assert.assertEquals;

import com.dalbenex.android_dalbenex_sdk3.managers.DeeplinkManager.DeeplinkTargetAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** How a store link is read: its authority picks the screen, its query the parameters. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkManagerTest {

    @Test
    public void authorityPicksTheTarget() {
        // parseAuthority is called on the shared instance, while parseDeeplinkParams below is
        // static.
        DeeplinkManager manager = DeeplinkManager.getInstance();
        assertEquals(DeeplinkTargetAuthority.PRODUCT, manager.parseAuthority("dalbenex://product?productId=1001"));
        assertEquals(DeeplinkTargetAuthority.HOMESCREEN, manager.parseAuthority("dalbenex://HomeScreen"));
        assertEquals(DeeplinkTargetAuthority.SEARCH, manager.parseAuthority("dalbenex://search?searchString=new york"));
        assertEquals(DeeplinkTargetAuthority.CART, manager.parseAuthority("dalbenex://cart"));
        assertEquals(DeeplinkTargetAuthority.ACCOUNT, manager.parseAuthority("dalbenex://account"));
        // An authority with no matching target, a link with no authority and an empty string all
        // give UNDEFINED rather than an exception.
        assertEquals(DeeplinkTargetAuthority.UNDEFINED, manager.parseAuthority("dalbenex://team?teamName=X"));
        assertEquals(DeeplinkTargetAuthority.UNDEFINED, manager.parseAuthority("dalbenex:/"));
        assertEquals(DeeplinkTargetAuthority.UNDEFINED, manager.parseAuthority(""));
    }

    @Test
    public void parametersAreReadWithoutWhitespace() {
        Map<String, String> expected = new HashMap<>();
        expected.put("productId", "1001");
        expected.put("source", "push");
        // Whitespace around the whole link and after the equals sign is dropped, so the value is
        // 1001 and the trailing newline does not reach the source value.
        assertEquals(expected, DeeplinkManager.parseDeeplinkParams(" dalbenex://product?productId= 1001&source=push\n"));
        // A null link gives an empty map, not null.
        assertEquals(new HashMap<String, String>(), DeeplinkManager.parseDeeplinkParams(null));
    }
}
