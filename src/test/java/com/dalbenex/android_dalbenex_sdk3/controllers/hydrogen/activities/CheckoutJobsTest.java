/*
 * Drives the cart-to-order flow end to end under Robolectric, using CartJobsTest's helpers to fill
 * a cart and a shared test support to wait on asynchronous work. Small helpers do the basic moves:
 * type into fields, click, expect the next activity and read totals rows. guestToReview chains
 * these helpers through choosePayment and fillPaymentStep into the payment, shipping and review
 * steps of CheckoutActivity. Each step is detected by waiting for a button that only the next step
 * has. The tests cover a guest order that becomes an account, coupons, gift cards and back
 * navigation on review, and a signed-in checkout with a saved card.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.addToCart;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.applyCoupon;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.dialogMessage;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.openCart;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.text;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardFusedDataManager;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Checkout from the cart, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    /** Types into a field and leaves it, as the user moving on does. */
    static void type(View parent, int id, String text) {
        // The lookup is scoped to parent, so the same id can be typed into the billing or the
        // shipping address view depending on which view the caller passes.
        EditText field = parent.findViewById(id);
        field.setText(text);
        // Calling the listener with false mimics leaving the field, so any check the screen ties
        // to focus loss runs now; setText alone would not trigger it, and the guest test reads its
        // zip and email errors right after such calls.
        if (field.getOnFocusChangeListener() != null) {
            field.getOnFocusChangeListener().onFocusChange(field, false);
        }
    }

    static void click(View parent, int id) {
        // performClick runs the listener synchronously; the idle wait then lets whatever it queued
        // settle before the caller looks at the screen or at the next started activity.
        parent.findViewById(id).performClick();
        StoreTestSupport.waitForIdle();
    }

    static Activity next(Class<? extends Activity> expected) {
        // The class check fails the test at once when the flow has opened a different screen from
        // the one expected.
        Activity next = StoreTestSupport.nextStartedActivity();
        assertEquals(expected, next.getClass());
        return next;
    }

    /** The amount of a totals row of the review step. */
    static String amount(Activity checkout, int row) {
        // Every totals row carries its own subtotal_amount view, so the row id narrows the search
        // first; searching the activity for subtotal_amount alone would return whichever row comes
        // first.
        return ((TextView) checkout.findViewById(row).findViewById(R.id.subtotal_amount)).getText().toString();
    }

    /** From the cart's checkout button to the payment choice. */
    static Activity choosePayment(Activity cart) {
        // Waits for the button to be enabled, as a user would have to, then clicks it from the
        // window's root view.
        StoreTestSupport.waitUntil("checkout is possible", () -> cart.findViewById(R.id.checkout_button).isEnabled());
        click(cart.getWindow().getDecorView(), R.id.checkout_button);
        return next(ChoosePaymentActivity.class);
    }

    static void selectState(View address, String name) {
        Spinner states = address.findViewById(R.id.state);
        // The adapter is filled asynchronously; requiring more than one entry makes the loop below
        // search the loaded list rather than an empty or one-entry adapter.
        StoreTestSupport.waitUntil("the states load", () -> states.getAdapter() != null && states.getAdapter().getCount() > 1);
        // Every entry is compared without stopping, so if two share the name the last one ends up
        // selected; with no match the selection stays as it was and nothing fails.
        for (int i = 0; i < states.getAdapter().getCount(); i++) {
            if (name.equals(((State) states.getAdapter().getItem(i)).getStateName())) {
                states.setSelection(i);
            }
        }
        // The wait lets any selection handling that updates the address run before the caller
        // continues.
        StoreTestSupport.waitForIdle();
    }

    /** A guest pays with a new card; the shipping address is the billing one. */
    static Activity guestToReview() {
        // The same cart as in the other tests, so the totals asserted across them line up.
        Activity choose = choosePayment(openCart(addToCart(1005, "M")));
        click(choose.getWindow().getDecorView(), R.id.credit_or_debit_button);
        Activity checkout = next(CheckoutActivity.class);
        // A valid zip here, unlike the guest test's first attempt, lets continue_checkout be
        // clicked straight away.
        fillPaymentStep(checkout, "19106");
        click(checkout.getWindow().getDecorView(), R.id.continue_checkout);
        // The review button appearing marks the shipping step; the billing switch is left
        // untouched, so the order ships to the billing address.
        StoreTestSupport.waitUntil("the shipping step", () -> checkout.findViewById(R.id.review_order_button) != null);
        click(checkout.getWindow().getDecorView(), R.id.review_order_button);
        // The finish button likewise marks the review step; the extra idle wait lets the totals
        // fill in before callers read them.
        StoreTestSupport.waitUntil("the review step", () -> checkout.findViewById(R.id.finish_order_button) != null);
        StoreTestSupport.waitForIdle();
        return checkout;
    }

    /**
     * The zip is a parameter so a caller can enter a malformed one and watch the check fail, while
     * every other value is fixed and valid. Card fields are looked up under the payment view and
     * address fields under the address view. The state is chosen last, after its list has loaded.
     */
    static void fillPaymentStep(Activity checkout, String zip) {
        View card = checkout.findViewById(R.id.payment);
        View address = checkout.findViewById(R.id.address);
        type(card, R.id.first_name_on_card, "Sam");
        type(card, R.id.last_name_on_card_information, "Guest");
        type(card, R.id.card_nickname, "My card");
        type(card, R.id.card_number, "4111111111111111");
        type(card, R.id.card_expiration_month, "12");
        type(card, R.id.card_expiration_year, "30");
        type(card, R.id.cvv_field, "123");
        type(address, R.id.address_line_one, "1 Main St");
        type(address, R.id.city, "Philadelphia");
        type(address, R.id.postal_code, zip);
        type(address, R.id.email_address, "sam@example.com");
        type(address, R.id.phone, "215-555-0100");
        selectState(address, "Pennsylvania");
    }

    @Test
    public void guestChecksOutWithANewCardAndTheNewAccountSeesTheOrder() {
        Activity choose = choosePayment(openCart(addToCart(1005, "M")));
        // A guest sees the card button, three other options in checkout_with_others and a sign-in
        // button.
        assertTrue(choose.findViewById(R.id.credit_or_debit_button).isShown());
        assertEquals(3, ((ViewGroup) choose.findViewById(R.id.checkout_with_others)).getChildCount());
        assertTrue(choose.findViewById(R.id.choose_payment_sign_in_button).isShown());
        click(choose.getWindow().getDecorView(), R.id.credit_or_debit_button);
        Activity checkout = next(CheckoutActivity.class);

        // The verifiers refuse a malformed field and say which.
        fillPaymentStep(checkout, "1910");
        View address = checkout.findViewById(R.id.address);
        assertEquals(checkout.getString(R.string.dalbenex_error_invalid_zip),
                String.valueOf(((TextInputLayout) address.findViewById(R.id.postal_code_container)).getError()));
        // An email with no domain raises the email error while the zip error still stands.
        type(address, R.id.email_address, "sam@");
        assertEquals(checkout.getString(R.string.dalbenex_error_invalid_email),
                String.valueOf(((TextInputLayout) address.findViewById(R.id.email_address_container)).getError()));
        // While any field is in error, continue stays disabled; correcting both fields below
        // enables it again.
        assertFalse(checkout.findViewById(R.id.continue_checkout).isEnabled());
        type(address, R.id.postal_code, "19106");
        type(address, R.id.email_address, "sam@example.com");
        assertTrue(checkout.findViewById(R.id.continue_checkout).isEnabled());

        click(checkout.getWindow().getDecorView(), R.id.continue_checkout);
        StoreTestSupport.waitUntil("the shipping step", () -> checkout.findViewById(R.id.review_order_button) != null);
        // A separate shipping address in Massachusetts: the order ships there and pays its tax.
        click(checkout.getWindow().getDecorView(), R.id.use_billing_switch);
        View shipping = checkout.findViewById(R.id.address);
        // Only the first name is typed; the last name carries over from the payment step, which is
        // why the confirmation shows the card's last name.
        type(checkout.findViewById(R.id.contact_information), R.id.first_name, "Casey");
        type(shipping, R.id.address_line_one, "4 Jersey Street");
        type(shipping, R.id.city, "Boston");
        type(shipping, R.id.postal_code, "02215");
        selectState(shipping, "Massachusetts");
        click(checkout.getWindow().getDecorView(), R.id.review_order_button);
        StoreTestSupport.waitUntil("the review step", () -> checkout.findViewById(R.id.finish_order_button) != null);
        StoreTestSupport.waitForIdle();
        assertTrue(StoreTestSupport.visibleTexts(checkout).contains("VISA ••1111"));
        // The amounts imply a $24.99 subtotal (24.99 + 5.99 + 1.56 = 32.54); the same cart shipped
        // to the Pennsylvania billing address totals $32.48, six cents less tax.
        assertEquals("$5.99", amount(checkout, R.id.shipping));
        assertEquals("$1.56", amount(checkout, R.id.sales_tax));
        assertEquals("$32.54", amount(checkout, R.id.order_total));

        click(checkout.getWindow().getDecorView(), R.id.finish_order_button);
        Activity confirmation = next(CheckoutConfirmationActivity.class);
        // The order number arrives asynchronously; it is read once it is non-empty and kept so it
        // can be found in the order history later.
        StoreTestSupport.waitUntil("the order shows", () -> text(confirmation, R.id.order_number).length() > 0);
        String orderNumber = text(confirmation, R.id.order_number);
        assertEquals("$32.54 charged to VISA ••1111", text(confirmation, R.id.checkout_confirmation_payment));
        assertEquals("Casey Guest\n4 Jersey Street\nBoston, Massachusetts 02215\nUnited States",
                text(confirmation, R.id.checkout_confirmation_shipping));

        ((EditText) confirmation.findViewById(R.id.checkout_confirmation_password)).setText("Password9");
        // A password on the confirmation screen creates an account from the guest order; the
        // history must then list the number just placed.
        click(confirmation.getWindow().getDecorView(), R.id.checkout_confirmation_create_account_button);
        Activity account = next(AccountActivity.class);
        click(account.getWindow().getDecorView(), R.id.option_orders);
        // Unlike next(), no class is checked here; only the listed order number is asserted.
        Activity history = StoreTestSupport.nextStartedActivity();
        StoreTestSupport.waitUntil("the order is in the history",
                () -> StoreTestSupport.visibleTexts(history).toString().contains(orderNumber));
    }

    @Test
    public void reviewTakesCouponsAndGiftCardsAndStepsBack() {
        Activity checkout = guestToReview();
        View coupon = checkout.findViewById(R.id.coupon_view);
        // An unknown code is refused with a dialog that names the code.
        applyCoupon(coupon, "NOPE");
        assertEquals("NOPE is not a valid coupon code.", dialogMessage());
        applyCoupon(coupon, "SAVE10");
        // $22.49 is the $24.99 subtotal less ten percent, rounded to the cent.
        StoreTestSupport.waitUntil("the discount counts", () -> amount(checkout, R.id.subtotal).equals("$22.49"));
        click(coupon, R.id.remove_coupon_button);
        // Removing the coupon restores the undiscounted $32.48 total.
        StoreTestSupport.waitUntil("the discount is gone", () -> amount(checkout, R.id.order_total).equals("$32.48"));

        click(checkout.getWindow().getDecorView(), R.id.apply_gift_card);
        type(checkout.getWindow().getDecorView(), R.id.gift_card_number_edit_text, "6006491234567890");
        // The first apply, with only a number, reveals the PIN field; the second apply, with the
        // PIN entered, applies the card.
        click(checkout.getWindow().getDecorView(), R.id.apply_gift_card_button);
        assertTrue(checkout.findViewById(R.id.gift_card_pin_edit_text).isShown());
        type(checkout.getWindow().getDecorView(), R.id.gift_card_pin_edit_text, "1234");
        click(checkout.getWindow().getDecorView(), R.id.apply_gift_card_button);
        StoreTestSupport.waitUntil("the gift card pays", () -> checkout.findViewById(R.id.gift_card_savings).isShown());
        // The gift card covers the whole $32.48, so it appears as a matching negative row and the
        // total drops to $0.00.
        assertTrue(StoreTestSupport.visibleTexts(checkout).contains("Gift card applied: $32.48"));
        assertEquals("-$32.48", amount(checkout, R.id.gift_card_savings));
        assertEquals("$0.00", amount(checkout, R.id.order_total));

        // Back from review returns to shipping, back again returns to payment with the card number
        // still filled in, and a third back finishes the activity.
        checkout.onBackPressed();
        StoreTestSupport.waitForIdle();
        assertTrue(checkout.findViewById(R.id.review_order_button).isShown());
        checkout.onBackPressed();
        StoreTestSupport.waitForIdle();
        assertEquals("4111111111111111", text(checkout, R.id.card_number));
        checkout.onBackPressed();
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void signedInCheckoutUsesTheSavedAddressAndCard() {
        Activity choose = choosePayment(openCart(addToCart(1005, "M")));
        // Signing in from the choice screen returns to a fresh ChoosePaymentActivity with the
        // sign-in button hidden.
        click(choose.getWindow().getDecorView(), R.id.choose_payment_sign_in_button);
        Activity signIn = next(SignInActivity.class);
        type(signIn.getWindow().getDecorView(), R.id.sign_in_or_create_account_email_address_value, "fan@example.com");
        type(signIn.getWindow().getDecorView(), R.id.sign_in_or_create_account_password_value, "Password1");
        click(signIn.getWindow().getDecorView(), R.id.sign_in_button);
        choose = next(ChoosePaymentActivity.class);
        assertFalse(choose.findViewById(R.id.choose_payment_sign_in_button).isShown());

        // The account's saved address and card, made as the address book and the card screens do.
        Address home = new Address();
        // The name "Home" is what the card below refers to through setAddressName, which links the
        // card to this address.
        home.setAddressName("Home");
        home.setFirstName("Pat");
        home.setLastName("Fan");
        home.setAddress1("10 Broad St");
        home.setCityName("Philadelphia");
        home.setStateName("Pennsylvania");
        home.setZip("19107");
        home.setCountryName("United States");
        home.setEmail("fan@example.com");
        home.setPhoneNumber("215-555-0111");
        home.setDefaultBilling(true);
        home.setDefaultShipping(true);
        // Both saves pass a null callback; the idle waits let each save finish before checkout
        // loads them.
        AddressFusedDataManager.getInstance().confirmOrAddAddressOnApi(home, null);
        StoreTestSupport.waitForIdle();
        CreditCard visa = new CreditCard();
        visa.setCardNumber("4012888888881881");
        visa.setCardType("VISA");
        visa.setExpirationMonth(11);
        visa.setExpirationYear(29);
        visa.setDisplayName("Fan Visa");
        visa.setAddressName("Home");
        visa.setDefault(true);
        CreditCardFusedDataManager.getInstance().addCreditCard(visa, null);
        StoreTestSupport.waitForIdle();

        click(choose.getWindow().getDecorView(), R.id.credit_or_debit_button);
        Activity checkout = next(CheckoutActivity.class);
        // With a default card and address saved, checkout opens already filled in on its first
        // screen, and the total matches the guest order to Pennsylvania.
        StoreTestSupport.waitUntil("the saved card shows", () -> StoreTestSupport.visibleTexts(checkout).contains("VISA ••1881"));
        assertFalse(checkout.findViewById(R.id.progress_indicator).isShown());
        assertTrue(StoreTestSupport.visibleTexts(checkout).toString().contains("10 Broad St"));
        assertEquals("$32.48", amount(checkout, R.id.order_total));

        ((EditText) checkout.findViewById(R.id.cvv_field)).setText("123");
        // The CVV is set without type()'s focus-loss call, and the order is finished from this
        // first screen without the continue and review clicks the guest needs.
        click(checkout.getWindow().getDecorView(), R.id.finish_order_button);
        Activity confirmation = next(CheckoutConfirmationActivity.class);
        waitForText(confirmation, R.id.checkout_confirmation_payment, "$32.48 charged to VISA ••1881");
    }
}
