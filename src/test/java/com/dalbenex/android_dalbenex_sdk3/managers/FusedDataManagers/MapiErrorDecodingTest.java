/*
 * Checks UserFusedDataManager.decodeMapiError, which turns the body of a failed server call into a
 * MapiServerError. The body is built by MapiError from a status, an error code, a description and
 * repeated field messages, then serialized. Decoding must keep the code, the description, the
 * field order and the order of each field's messages. Bodies that are not JSON decode to null.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.standin.MapiError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** MapiServerError as the data managers decode a failed call's error body. */
@RunWith(RobolectricTestRunner.class)
public class MapiErrorDecodingTest {

    @Test
    public void decodesTheErrorBodyTheServerSends() {
        // Email is given twice, so its two messages must collect into one list under a single key
        // rather than the second replacing the first.
        String body = new MapiError(400, MapiError.ITEM_OUT_OF_STOCK, "That size is sold out")
                .field("Zip", "Enter a valid ZIP code")
                .field("Email", "Enter an email address")
                .field("Email", "Use the form name@example.com")
                .toJson("/v1/api/cart").toString();

        MapiServerError error = UserFusedDataManager.decodeMapiError(body);

        // findByErrorCode returns a list, and the decoded code maps to exactly one MapiErrorCode.
        assertEquals(Collections.singletonList(MapiErrorCode.ITEM_OUT_OF_STOCK),
                MapiErrorCode.findByErrorCode(error.getErrorCode()));
        assertEquals("That size is sold out", error.getErrorDescription());
        // The hash is only checked to be present, not for any value.
        assertNotNull(error.getErrorHash());
        // Checkout joins the field messages in the order the server sent them.
        assertEquals(Arrays.asList("Zip", "Email"), Arrays.asList(error.getErrors().keySet().toArray()));
        assertEquals(Arrays.asList("Enter an email address", "Use the form name@example.com"),
                error.getErrors().get("Email"));
    }

    @Test
    public void aBodyThatIsNotJsonDecodesToNull() {
        // An HTML gateway page, plain text, an empty string and null all give null rather than an
        // exception, so callers have to check for null.
        assertNull(UserFusedDataManager.decodeMapiError("<html><body><h1>502 Bad Gateway</h1></body></html>"));
        assertNull(UserFusedDataManager.decodeMapiError("Service Unavailable"));
        assertNull(UserFusedDataManager.decodeMapiError(""));
        assertNull(UserFusedDataManager.decodeMapiError(null));
    }
}
