/*
 * Exercises the verifiers handed out by the sign-in, address and credit-card providers. Lists of
 * strings pass through two helpers that assert each value is accepted or refused, so a failure
 * message names the value. The postal-code verifier reads its country through a getter on each
 * check, which lets the test switch countries between calls. The expiry verifier takes its month
 * and year from getters, not from the verify argument, and the expected results are built from
 * today's date, so the test holds whenever it runs.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The rules the sign-in, account, address and card forms check before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class AccountVerifiersTest {

    /**
     * A null written among other values becomes one element of the array. A lone null argument
     * would be passed as the array itself, and the loop would then throw.
     */
    private static void accepts(Verifier<String> verifier, String... values) {
        for (String value : values) {
            assertTrue("should accept " + value, verifier.verify(value));
        }
    }

    private static void refuses(Verifier<String> verifier, String... values) {
        for (String value : values) {
            assertFalse("should refuse " + value, verifier.verify(value));
        }
    }

    @Test
    public void signInAndNewAccountFields() {
        SignInVerifierProvider signIn = new SignInVerifierProvider();
        accepts(signIn.getEmailVerifier(), "fan@example.com", "Pat.Fan+store@mail.example.co.uk", "FAN@EXAMPLE.INFO");
        // The last value shows that a six-letter top-level domain is refused, while four-letter
        // INFO and a two-part co.uk ending pass.
        refuses(signIn.getEmailVerifier(), null, "", "fan@example", "fan.example.com", "fan@exa mple.com", "fan@example.museum");
        accepts(signIn.getPasswordVerifier(), "Password", "12345678901234567890");
        // The length bounds shown here: 7 characters fail, 8 and 20 pass, 21 fail. Eight spaces
        // fail even though their length is allowed.
        refuses(signIn.getPasswordVerifier(), null, "Passwor", "123456789012345678901", "        ");
        accepts(signIn.getFirstNameVerifier(), "Pat", "Anne-Marie", "O'Neil");
        refuses(signIn.getFirstNameVerifier(), null, "", "   ", "Pat<", "Pat!", "Pat?", "(Pat)");
        refuses(signIn.getLastNameVerifier(), "", "Fan$", "Fan#1");
    }

    @Test
    public void addressFieldsAndThePostalCodeOfTheCountry() {
        AddressVerifierProvider address = new AddressVerifierProvider();
        // A one-element array is used because the anonymous getter can only capture effectively
        // final variables. Writing country[0] changes what the next verify sees.
        final String[] country = {"United States"};
        Verifier<String> postalCode = address.getPostalCodeVerifier(new AddressVerifierProvider.AddressGetter() {
            @Override
            public String getValue() {
                return country[0];
            }
        });
        accepts(postalCode, "19107", "19107-1234", "19107 1234", "191071234");
        refuses(postalCode, null, "1910", "19107-12", "K1A 0B6", " 19107");
        // The short name US refuses the Canadian code too, as the full name did.
        country[0] = "US";
        refuses(postalCode, "K1A 0B6");
        // Under Canada both "K1A 0B6" and "1910" pass, yet the empty string and a code with '#'
        // are still refused.
        country[0] = "Canada";
        accepts(postalCode, "K1A 0B6", "1910");
        refuses(postalCode, "", "K1A#0B6");

        // Phone and second address line are optional: null and the empty string pass, while
        // letters, including O in place of zero, are refused.
        accepts(address.getPhoneVerifier(), null, "", "2155550100", "+1 (215) 555-0100");
        refuses(address.getPhoneVerifier(), "call me", "215 555 01OO");
        accepts(address.getAddress2Verifier(), null, "", "Apt 4");
        refuses(address.getAddress2Verifier(), "Apt #4");
        refuses(address.getAddress1Verifier(), "", "1 Broad St @ 2nd");
        refuses(address.getCityVerifier(), " ", "Phila*");
        refuses(address.getEmailVerifier(), "fan@", "fan@example");
    }

    @Test
    public void cardNumberAndExpiry() {
        CreditCardVerifierProvider card = new CreditCardVerifierProvider();
        accepts(card.getNewCardNumberVerifier(), "4111 1111 1111 1111", "4222222222222", "378282246310005",
                "5555-5555-5555-4444", "2221000000000009", "6011111111111117");
        // The refused numbers include a 17-digit one, and two 16-digit ones that have a valid
        // length but are still refused.
        refuses(card.getNewCardNumberVerifier(), null, "", "4111 1111 1111 1112 0", "1234567812345678", "2721000000000004");
        refuses(card.getCardNameVerifier(), "", "Game day!");

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The month is written without a leading zero,
        // while years are two digits; for example, a year ending in 07 gives "07".
        final String thisMonth = Integer.toString(now.get(Calendar.MONTH) + 1);
        final String thisYear = String.format("%02d", now.get(Calendar.YEAR) % 100);
        final String lastYear = String.format("%02d", (now.get(Calendar.YEAR) - 1) % 100);
        // In January (MONTH 0), the month before is December of the previous year, so month and
        // year roll back together.
        final String lastMonth = Integer.toString(now.get(Calendar.MONTH) == 0 ? 12 : now.get(Calendar.MONTH));
        final String lastMonthsYear = now.get(Calendar.MONTH) == 0 ? lastYear : thisYear;
        // The current month is still accepted, while the month before it is refused.
        assertTrue(expiry(card, true, thisMonth, thisYear));
        assertTrue(expiry(card, true, "12", String.format("%02d", (now.get(Calendar.YEAR) + 1) % 100)));
        assertFalse(expiry(card, true, lastMonth, lastMonthsYear));
        assertFalse(expiry(card, true, thisMonth, lastYear));
        assertFalse(expiry(card, true, "13", thisYear));
        assertFalse(expiry(card, true, "0", thisYear));
        assertFalse(expiry(card, true, "", thisYear));
        // While the form is being filled in, a blank month or year is no error yet.
        assertTrue(expiry(card, false, "", thisYear));
        assertFalse(expiry(card, false, "13", thisYear));
    }

    /**
     * verify gets null because this verifier reads its input from the two getters when verify
     * runs.
     */
    private static boolean expiry(CreditCardVerifierProvider card, boolean required, final String month, final String year) {
        return card.getExpirationVerifier(required, new CreditCardVerifierProvider.Getter<String>() {
            @Override
            public String get() {
                return month;
            }
        }, new CreditCardVerifierProvider.Getter<String>() {
            @Override
            public String get() {
                return year;
            }
        }).verify(null);
    }
}
