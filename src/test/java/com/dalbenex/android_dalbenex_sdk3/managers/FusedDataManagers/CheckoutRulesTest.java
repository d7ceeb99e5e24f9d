/*
 * Checks the rules checkout depends on, with a fresh persistence store for each test. The cart
 * total is estimated locally from the lines' prices. The guest card is filled in field by field
 * through the shared CheckoutFusedDataManager and then validated as a whole. Card types are read
 * from number prefixes and lengths, and address fields are verified both one at a time and
 * together. tearDown finishes the checkout singleton before it destroys the store.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** The rules the cart and checkout rest on: the offline cart total, the card and address verifiers. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    private DalbenexPersistentData data;

    @Before
    public void setUp() {
        data = DalbenexPersistentData.init(DalbenexContextManager.getApplicationContext());
    }

    @After
    public void tearDown() {
        // Finished first, while the store still exists.
        CheckoutFusedDataManager.finish();
        data.destroy();
    }

    /**
     * Builds a cart line around an item with the given retail and sale prices. The state is passed
     * through unchanged: the tests use 1 for a line that counts and 2 for one that does not.
     */
    private static CartItem line(String retail, String sale, int quantity, int state) {
        Item item = new Item();
        item.setRetailPrice(new BigDecimal(retail));
        item.setSalePrice(new BigDecimal(sale));
        CartItem line = new CartItem();
        line.setItem(item);
        line.setQuantity(quantity);
        line.setState(state);
        return line;
    }

    @Test
    public void cartTotalEstimateSumsEachCartLinesPriceTimesQuantity() {
        // Only the store is supplied; the total is worked out without the two null collaborators.
        FusedCartManager cart = new FusedCartManager(null, data, null);
        // 25 (on sale) x 2 + 20 x 3; the benched line does not count.
        cart.setCartItems(Arrays.asList(line("30", "25", 2, 1), line("20", "20", 3, 1), line("10", "10", 5, 2)));
        // compareTo is used rather than equals, so the scale of the result does not matter. The
        // sale price of 25 is used over the retail price of 30: 25 x 2 = 50, plus 20 x 3 = 60,
        // gives 110, and the 10 x 5 line is left out.
        assertEquals(0, new BigDecimal("110").compareTo(cart.getCartTotal()));
    }

    @Test
    public void guestCardTakesItsTypeFromTheNumberAndIsValidOnlyWhenComplete() {
        CheckoutFusedDataManager checkout = CheckoutFusedDataManager.getInstance();
        // Setting the number alone sets the card type, and spaces inside the number are accepted,
        // as the Visa case shows.
        checkout.modifyCardData("378282246310005", CreditCardField.CARD_NUMBER);
        assertEquals(CreditCardType.AMEX, checkout.getGuestEnteredCreditCard().getCardType());
        checkout.modifyCardData("4111 1111 1111 1111", CreditCardField.CARD_NUMBER);
        assertEquals(CreditCardType.VISA, checkout.getGuestEnteredCreditCard().getCardType());

        Calendar now = Calendar.getInstance();
        // Month and year come from the clock, so the card is current whenever the test runs. The
        // month is 1-based and zero-padded, and the year is cut to its last two digits.
        String thisMonth = String.format(Locale.US, "%02d", now.get(Calendar.MONTH) + 1);
        String thisYear = String.format(Locale.US, "%02d", now.get(Calendar.YEAR) % 100);
        checkout.modifyCardData("My card", CreditCardField.DISPLAY_NAME);
        checkout.modifyCardData(thisMonth, CreditCardField.EXPIRATION_MONTH);
        checkout.modifyCardData(thisYear, CreditCardField.EXPIRATION_YEAR);
        checkout.modifyCardData("12", CreditCardField.CVV);
        // Every other field is set, but a two-digit CVV is refused, so the whole card is invalid.
        assertFalse(checkout.isCardInformationValid());
        checkout.modifyCardData("1234", CreditCardField.CVV);
        // A card is good through its expiry month, given with a two-digit year.
        assertTrue(checkout.isCardInformationValid());
        assertTrue(checkout.isValidCardField(thisYear, CreditCardField.EXPIRATION_YEAR));
        // A three-digit year is refused, so the year field takes the two-digit form only.
        assertFalse(checkout.isValidCardField("2" + thisYear, CreditCardField.EXPIRATION_YEAR));

        // The expiry set here is last month. Calendar rolls January back to December of the
        // previous year, and a card that expired then is invalid.
        now.add(Calendar.MONTH, -1);
        checkout.modifyCardData(Integer.toString(now.get(Calendar.MONTH) + 1), CreditCardField.EXPIRATION_MONTH);
        checkout.modifyCardData(String.format(Locale.US, "%02d", now.get(Calendar.YEAR) % 100), CreditCardField.EXPIRATION_YEAR);
        assertFalse(checkout.isCardInformationValid());

        checkout.modifyCardData("1234 5678 9012 3456", CreditCardField.CARD_NUMBER);
        // A sixteen-digit number starting with 1 is refused as a card number field.
        assertFalse(checkout.isValidCardField("1234 5678 9012 3456", CreditCardField.CARD_NUMBER));
    }

    @Test
    public void cardTypesFollowTheNumberRanges() {
        // Thirteen digits are enough for a Visa number.
        assertEquals(CreditCardType.VISA, CreditCardFusedDataManager.getCardType("4222222222222"));
        // Dashes are accepted as separators.
        assertEquals(CreditCardType.MASTERCARD, CreditCardFusedDataManager.getCardType("5555-5555-5555-4444"));
        // Mastercard covers numbers starting with 2221 as well as those starting with 5.
        assertEquals(CreditCardType.MASTERCARD, CreditCardFusedDataManager.getCardType("2221000000000009"));
        assertEquals(CreditCardType.DISCOVER, CreditCardFusedDataManager.getCardType("6011111111111117"));
        assertEquals(CreditCardType.AMEX, CreditCardFusedDataManager.getCardType("371449635398431"));
        // The same Amex prefix one digit short is UNKNOWN, so length counts along with the prefix.
        // An empty string gives UNKNOWN rather than an error.
        assertEquals(CreditCardType.UNKNOWN, CreditCardFusedDataManager.getCardType("37144963539843"));
        assertEquals(CreditCardType.UNKNOWN, CreditCardFusedDataManager.getCardType(""));
    }

    /**
     * Gives a valid United States address with an apostrophe in the last name and a ZIP+4 code.
     * The phone number and second line are left unset, and each case below changes one field of a
     * fresh copy.
     */
    private static Address address() {
        Address address = new Address();
        address.setFirstName("Sam");
        address.setLastName("O'Neil");
        address.setAddress1("1 Main St.");
        address.setCityName("Philadelphia");
        address.setStateName("Pennsylvania");
        address.setZip("19106-1234");
        address.setCountryName("United States");
        address.setEmail("sam@example.com");
        return address;
    }

    @Test
    public void addressVerifiersRefuseEmptyOrMalformedFieldsAndNameThem() {
        // Only the store is supplied; the verifiers run without the null collaborators.
        AddressFusedDataManager addresses = new AddressFusedDataManager(null, data, null, null, null, null);
        Address address = address();
        // Phone and second line may stay empty.
        assertTrue(addresses.isAddressValid(address));

        // A four-digit ZIP fails for the United States, both in the whole-address check and in the
        // field check.
        address.setZip("1910");
        assertFalse(addresses.isAddressValid(address));
        assertFalse(addresses.isValidAddressField("1910", AddressField.POSTAL_CODE, address));
        // Outside the United States a postal code only needs to be plain text.
        address.setCountryName("Canada");
        address.setZip("M5V 2T6");
        assertTrue(addresses.isAddressValid(address));

        // A fresh address each time, so the one changed field is the only possible cause of the
        // failure.
        address = address();
        address.setPhoneNumber("call me");
        assertFalse(addresses.isAddressValid(address));
        address = address();
        // A value made only of whitespace counts as empty.
        address.setStateName(" ");
        assertFalse(addresses.isAddressValid(address));
        address = address();
        // An at sign in the city name is refused.
        address.setCityName("Phil@delphia");
        assertFalse(addresses.isAddressValid(address));
        assertFalse(addresses.isValidAddressField("Phil@delphia", AddressField.CITY, address));
        assertFalse(addresses.isValidAddressField("sam@", AddressField.EMAIL, address));
        // FIRST_NAME is required, while ADDRESS2 may be empty.
        assertFalse(addresses.isValidAddressField("", AddressField.FIRST_NAME, address));
        assertTrue(addresses.isValidAddressField("", AddressField.ADDRESS2, address));
    }
}
