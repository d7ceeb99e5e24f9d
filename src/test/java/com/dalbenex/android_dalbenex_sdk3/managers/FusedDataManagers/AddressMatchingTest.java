/*
 * Checks AddressFusedDataManager.doAddressesMatch, which compares a server address, here built
 * from JSON that holds only its name, with an address typed into the form. The typed address has
 * no name of its own. Matching gives it one and compares that name with the server's.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAddress;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a new address from the form is found in the address book the server sent (before it is added). */
@RunWith(RobolectricTestRunner.class)
public class AddressMatchingTest {

    private static MapiAddress remote(String name) {
        // Gson fills only AddressName; every other field of the server address keeps its default.
        return new Gson().fromJson("{\"AddressName\": \"" + name + "\"}", MapiAddress.class);
    }

    @Test
    public void aNewAddressIsKnownByTheNameItWillBeGiven() {
        Address typed = new Address();
        typed.setFirstName("Pat");
        typed.setLastName("Fan");
        typed.setAddress1("1 Broad Street");

        // The call matches although the server name is all lower case, so the comparison ignores
        // case.
        assertTrue(AddressFusedDataManager.doAddressesMatch(remote("pat fan 1 broad street"), typed));
        // The call also wrote the derived name into the typed address: first name, last name and
        // first line, joined by single spaces.
        assertEquals("Pat Fan 1 Broad Street", typed.getAddressName());
        // A different street number gives a different name, so there is no match.
        assertFalse(AddressFusedDataManager.doAddressesMatch(remote("Pat Fan 2 Market Street"), typed));
    }
}
