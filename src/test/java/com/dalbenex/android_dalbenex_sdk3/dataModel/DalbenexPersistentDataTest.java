/*
 * Exercises the persistence layer against a store obtained before each test and destroyed after
 * it. The first test follows one order record through add, query by column, update, duplicate
 * insert and removal. The second stores a user, an address and a card, then reads them back to
 * show which fields come through the round trip and which are dropped. The order helper gives
 * every order the same total, so only the id and status vary between orders.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.UserLinkedSite;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/** The app's persistence layer over the com.dalbenex.orm records (Sugar's fork). */
@RunWith(RobolectricTestRunner.class)
public class DalbenexPersistentDataTest {

    /**
     * Shared by both tests; it is replaced before each test and destroyed after it.
     */
    private DalbenexPersistentData data;

    @Before
    public void setUp() {
        // init runs before every test, and the counts asserted below assume no order rows are left
        // from an earlier test.
        data = DalbenexPersistentData.init(DalbenexContextManager.getApplicationContext());
    }

    @After
    public void tearDown() {
        // Destroying the store after each test keeps rows added by one test out of the next, since
        // both tests add records of their own.
        data.destroy();
    }

    @Test
    public void orderIsSavedFoundUpdatedByItsUniqueIdAndDeleted() {
        SavedOrder order = order("A100", "Placed");
        assertTrue(data.addObject(order));

        // Looks the order up by its order_id column with a bound parameter rather than by row id,
        // as a caller that only knows the order number would.
        SavedOrder found = data.findObjectWhere(SavedOrder.class, "order_id = ?", "A100");
        // The record found by query carries the same row id as the object that was added.
        assertEquals(order.getId(), found.getId());
        assertEquals("Placed", found.getOrderStatus());
        // BigDecimal.equals compares scale, so the total must come back as 25.50 and not as 25.5.
        assertEquals(new BigDecimal("25.50"), found.getOrderTotal());

        // OrderFusedDataManager updates an order with a new object that has only its order id.
        assertTrue(data.updateObject(order("A100", "Shipped")));
        // The update object was never added and has no row id of its own. Reading by the first
        // order's id shows that the update was matched by order id and changed that row.
        assertEquals("Shipped", data.getObjectOfType(SavedOrder.class, order.getId()).getOrderStatus());

        // A second order with the same @Unique id is refused, and the first one stays.
        assertFalse(data.addObject(order("A100", "Placed")));
        assertEquals(1, data.count(SavedOrder.class));

        // Removing through the object found by query, not the original, works because both carry
        // the same row id.
        assertTrue(data.removeObject(found));
        assertNull(data.getObjectOfType(SavedOrder.class, order.getId()));
        // An empty table counts as zero rather than failing.
        assertEquals(0, data.count(SavedOrder.class));
    }

    @Test
    public void userAddressAndCardAreStoredWithoutTheirIgnoredFields() {
        // The user gets both the fields that are stored and the ones that are not, so the
        // read-back can tell them apart.
        User user = new User();
        user.setUsername("fan@example.com");
        // The plain password is set only to show below that it is never written.
        user.setDecryptedPassword("plain secret");
        user.setEncryptedPassword("cipher");
        user.setStoredKey("key");
        user.setAccountBalance(new BigDecimal("12.34"));
        user.setOrderCount(3);
        user.setClubMember(true);
        user.setCommaSeparatedLinkedSites("a.example,b.example");
        user.setLinkedSites(Collections.singletonList(new UserLinkedSite()));
        assertTrue(data.addObject(user));

        Address address = new Address();
        address.setAddressName("Home");
        address.setAddress1("1 Main St");
        address.setZip("32256");
        address.setDefaultBilling(true);
        assertTrue(data.addObject(address));

        CreditCard card = new CreditCard();
        card.setToken("tok-1");
        card.setAddressName("Home");
        card.setLastFourDigits("1111");
        card.setCardNumber("4111111111111111");
        card.setExpirationMonth(4);
        card.setExpirationYear(2031);
        assertTrue(data.addObject(card));

        // Read back through getAllObjectsOfType rather than using the instance that was added, so
        // values held only in memory do not show.
        List<User> users = data.getAllObjectsOfType(User.class);
        assertEquals(1, users.size());
        User storedUser = users.get(0);
        assertEquals("fan@example.com", storedUser.getUsername());
        assertEquals("cipher", storedUser.getEncryptedPassword());
        assertEquals(new BigDecimal("12.34"), storedUser.getAccountBalance());
        assertEquals(3, storedUser.getOrderCount());
        assertTrue(storedUser.isClubMember());
        assertEquals("a.example,b.example", storedUser.getCommaSeparatedLinkedSites());
        // The decrypted password and the linked-site list come back null because they are not
        // stored. The encrypted password and the comma-separated site string, by contrast, are
        // stored.
        assertNull(storedUser.getDecryptedPassword());
        assertNull(storedUser.getLinkedSites());

        // The card finds its billing address by name, as the address book does.
        CreditCard storedCard = data.findObjectWhere(CreditCard.class, "token = ?", "tok-1");
        Address billing = data.findObjectWhere(Address.class, "address_name = ?", storedCard.getAddressName());
        assertEquals("1 Main St", billing.getAddress1());
        assertTrue(billing.isDefaultBilling());
        // Default shipping was never set, so it reads back as false.
        assertFalse(billing.isDefaultShipping());
        assertEquals("1111", storedCard.getLastFourDigits());
        assertEquals(2031, storedCard.getExpirationYear());
        // The full card number is not stored; fields such as the token, the last four digits and
        // the expiry year are.
        assertNull(storedCard.getCardNumber());
    }

    /**
     * Every order from this helper has a total of 25.50, so tests vary only the order id and the
     * status.
     */
    private static SavedOrder order(String orderId, String status) {
        SavedOrder order = new SavedOrder();
        order.setOrderId(orderId);
        order.setOrderStatus(status);
        order.setOrderTotal(new BigDecimal("25.50"));
        return order;
    }
}
