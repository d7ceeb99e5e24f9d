/*
 * Drives the account screens under Robolectric from a signed-in start: the account page and its
 * options, adding, editing, deduplicating and deleting addresses, filling an address from a device
 * contact, and adding, editing, defaulting and deleting saved cards. Each step clicks a control,
 * takes the screen it started from StoreTestSupport.nextStartedActivity, and hands that screen's
 * result back to its caller with returnResult. Rows and spinner items are found by their shown
 * text. tapRow and listShows see only the rows that the RecyclerView has laid out, which the
 * tall-screen qualifier makes all of them. Sign-in, typing and clicking come from SignInJobsTest.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.click;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.shows;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.signIn;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SignInJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.List;

/** The account page, the address book and the saved cards, from the store's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: every row of the lists is laid out
public class AccountBookJobsTest {

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Activity child) {
        // If the screen never finishes, the assertion is rethrown with the texts the screen still
        // shows, so a form that refused to save shows why.
        try {
            StoreTestSupport.waitUntil("the screen finishes", child::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + StoreTestSupport.visibleTexts(child), e);
        }
        ShadowActivity shadow = shadowOf(child);
        // The child's own starting intent serves as the request. receiveResult matches it to the
        // request code the caller used, then calls the caller's onActivityResult with the result
        // code and data that the child recorded.
        shadowOf(caller).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Idles so that whatever onActivityResult starts, such as reloading a list, gets to run
        // before the caller is checked.
        StoreTestSupport.waitForIdle();
    }

    /** Taps the list's row that shows the text. */
    static void tapRow(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // Only the children the RecyclerView has laid out are searched, so a row outside that
        // range is never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // A matching row is clicked through the first of these three ids it contains. A
                // matching row that holds none of them is passed over, and the search goes on.
                for (int id : new int[]{R.id.container, R.id.credit_card_item_view, R.id.order_history_item_container}) {
                    if (row.findViewById(id) != null) {
                        row.findViewById(id).performClick();
                        StoreTestSupport.waitForIdle();
                        return;
                    }
                }
            }
        }
        // The error lists the visible texts, so a failure shows what the rows held instead.
        throw new AssertionError("No row shows " + text + ": " + StoreTestSupport.visibleTexts(activity));
    }

    /**
     * Collects a view tree's text depth-first, one line per TextView, empty ones included. A text
     * split over two views therefore does not match a contains check for the whole text.
     */
    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(texts(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static boolean listShows(Activity activity, int listId, String text) {
        return texts(activity.findViewById(listId)).contains(text);
    }

    /**
     * Country items are matched by country name, and every other item is cast to State, so a
     * spinner holding any other type throws ClassCastException. The first item whose name equals
     * the given one is selected, and the screen is idled. If no item matches, AssertionError is
     * thrown.
     */
    static void choose(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            String itemName = item instanceof Country ? ((Country) item).getCountryName() : ((State) item).getStateName();
            if (name.equals(itemName)) {
                spinner.setSelection(i);
                StoreTestSupport.waitForIdle();
                return;
            }
        }
        throw new AssertionError("No " + name + " to choose");
    }

    /** Fills the address form of EditAddressActivity. */
    static void fillAddress(Activity edit, String first, String street, String city, String zip) {
        // Waits until the spinner holds more than one country before choosing one. The state is
        // chosen only after the state spinner fills, which happens after the country is set;
        // choosing sooner would find no match and throw.
        StoreTestSupport.waitUntil("the countries load", () -> ((Spinner) edit.findViewById(R.id.country)).getCount() > 1);
        choose(edit.findViewById(R.id.country), "United States");
        StoreTestSupport.waitUntil("the states load", () -> ((Spinner) edit.findViewById(R.id.state)).getCount() > 1);
        choose(edit.findViewById(R.id.state), "Pennsylvania");
        // Last name, email and phone are fixed, and only first name, street, city and zip vary by
        // caller. Two calls with the same arguments therefore enter the same address.
        type(edit, R.id.first_name_value, first);
        type(edit, R.id.last_name_value, "Fan");
        type(edit, R.id.email_address, "fan@example.com");
        type(edit, R.id.phone, "2155550100");
        type(edit, R.id.address_line_one, street);
        type(edit, R.id.city, city);
        type(edit, R.id.postal_code, zip);
        StoreTestSupport.waitForIdle();
    }

    @Test
    public void accountPageShowsNameMemberSinceCreditAndOptions() {
        // The account name is awaited first; the other texts are asserted only once it shows.
        Activity account = signIn();
        StoreTestSupport.waitUntil("the account shows", () -> shows(account, "Pat Fan"));
        assertTrue(StoreTestSupport.visibleTexts(account).toString(), shows(account, "Member since May 2019"));
        // The balance is looked up inside the fan_cash_only container, so only that container's
        // balance field is checked.
        TextView balance = account.findViewById(R.id.fan_cash_only).findViewById(R.id.balance);
        assertEquals("$12.50", balance.getText().toString());
        assertTrue(account.findViewById(R.id.option_address_book).isShown());
        assertTrue(account.findViewById(R.id.option_manage_credit_cards).isShown());
        assertTrue(account.findViewById(R.id.option_orders).isShown());

        click(account, R.id.option_orders);
        assertEquals(OrderHistoryActivity.class, StoreTestSupport.nextStartedActivity().getClass());
    }

    @Test
    public void addressBookAddsEditsAndDeletesAnAddress() {
        Activity account = signIn();
        click(account, R.id.option_address_book);
        Activity book = StoreTestSupport.nextStartedActivity();
        assertEquals(AddressActivity.class, book.getClass());

        click(book, R.id.new_address_button);
        Activity edit = StoreTestSupport.nextStartedActivity();
        assertEquals(EditAddressActivity.class, edit.getClass());
        DalbenexButton save = edit.findViewById(R.id.save_button);
        // A four-digit zip, one short of the five digits of a US postal code, must leave save
        // disabled. Typing the fifth digit next enables it.
        fillAddress(edit, "Pat", "1 Broad Street", "Philadelphia", "1910");
        assertFalse("a four-digit US zip is refused", save.isEnabled());
        type(edit, R.id.postal_code, "19107");
        StoreTestSupport.waitForIdle();
        assertTrue(save.isEnabled());
        click(edit, R.id.save_button);
        returnResult(book, edit);
        // The new row appears only after the book has handled the result, so it is awaited rather
        // than asserted at once.
        StoreTestSupport.waitUntil("the list shows the new address", () -> listShows(book, R.id.addresses, "1 Broad Street"));

        // The same address again is taken for the one the book has: nothing is added.
        click(book, R.id.new_address_button);
        Activity again = StoreTestSupport.nextStartedActivity();
        // These arguments are the same as the first save's, so every field matches the stored
        // address.
        fillAddress(again, "Pat", "1 Broad Street", "Philadelphia", "19107");
        click(again, R.id.save_button);
        returnResult(book, again);
        // Counts occurrences by splitting on the street. With limit -1 trailing empty pieces are
        // kept, so one occurrence gives two pieces even at the very end of the text, and 2 - 1 =
        // 1. A duplicated row would give 3 - 1 = 2.
        assertEquals(1, texts(book.findViewById(R.id.addresses)).split("1 Broad Street", -1).length - 1);

        tapRow(book, R.id.addresses, "1 Broad Street");
        Activity change = StoreTestSupport.nextStartedActivity();
        // Waits for the edit screen to load the tapped address, so the changes are typed over that
        // address rather than over an empty form.
        StoreTestSupport.waitUntil("the address shows", () -> "1 Broad Street".equals(
                ((TextView) change.findViewById(R.id.address_line_one)).getText().toString()));
        type(change, R.id.city, "Pittsburgh");
        type(change, R.id.postal_code, "15222");
        StoreTestSupport.waitForIdle();
        click(change, R.id.save_button);
        returnResult(book, change);
        StoreTestSupport.waitUntil("the list shows the changed city", () -> listShows(book, R.id.addresses, "Pittsburgh"));

        // The row is found by its new city, which also proves that the edit reached the list.
        tapRow(book, R.id.addresses, "Pittsburgh");
        Activity delete = StoreTestSupport.nextStartedActivity();
        // Idles so that the screen has loaded the address before the discard icon is tapped.
        StoreTestSupport.waitForIdle();
        click(delete, R.id.discard_icon);
        returnResult(book, delete);
        StoreTestSupport.waitUntil("the list is empty", () -> !listShows(book, R.id.addresses, "Pittsburgh"));
    }

    /** The device's contacts, as Robolectric's content resolver serves them: one contact, Jo Fan of Boston. */
    public static class OneContact extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every contact query by its URI path. A /contacts path gets one row with _ID
            // 7. Every other path is treated as a data query, which must name that contact in its
            // last selection argument.
            String path = uri.getPath();
            if (path.startsWith("/contacts")) {
                return row(new String[]{ContactsContract.Contacts._ID}, "7");
            }
            // A data query for any other contact id gets a cursor with no rows, so nothing would
            // be filled.
            if (!"7".equals(args[args.length - 1])) {
                return new MatrixCursor(new String[]{"_id"});
            }
            if (path.startsWith("/data/phones")) {
                return row(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, "6175550100");
            }
            if (path.startsWith("/data/emails")) {
                return row(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, "jo@example.com");
            }
            // The postal row gives the region as a two-letter code. The test below expects the
            // form to show the full state name for it.
            if (path.startsWith("/data/postals")) {
                return row(new String[]{ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY},
                        "4 Yawkey Way", "Boston", "02215", "MA", "US");
            }
            // Any remaining data path is answered with the given and family name.
            return row(new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME}, "Jo", "Fan");
        }

        /**
         * Builds a one-row cursor. The values fill the columns in order, and MatrixCursor.addRow
         * throws if their count differs from the number of columns.
         */
        private static Cursor row(String[] columns, Object... values) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * No writes are served: insert yields null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anAddressIsImportedFromAContact() {
        // Registering the provider under the contacts authority routes the app's queries on
        // ContactsContract URIs to OneContact. The read permission is granted before the screen
        // opens.
        Robolectric.setupContentProvider(OneContact.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity account = signIn();
        click(account, R.id.option_address_book);
        Activity book = StoreTestSupport.nextStartedActivity();
        click(book, R.id.new_address_button);
        Activity edit = StoreTestSupport.nextStartedActivity();
        // Waits for the country list, so the contact's country and region can be matched to loaded
        // spinner items.
        StoreTestSupport.waitUntil("the countries load", () -> ((Spinner) edit.findViewById(R.id.country)).getCount() > 1);

        TextView firstName = edit.findViewById(R.id.first_name_value);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN event, timed now, at an x far past the field's width and y 1. The
        // next lines require the screen to answer it by starting a pick intent.
        firstName.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100000, 1, 0));
        StoreTestSupport.waitForIdle();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries a contact URI ending in 7, the only id that OneContact serves.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The city is awaited as the sign that the contact was read; the other fields are then
        // checked at once.
        StoreTestSupport.waitUntil("the contact fills the form",
                () -> "Boston".equals(((TextView) edit.findViewById(R.id.city)).getText().toString()));
        assertEquals("Jo", firstName.getText().toString());
        assertEquals("4 Yawkey Way", ((TextView) edit.findViewById(R.id.address_line_one)).getText().toString());
        assertEquals("jo@example.com", ((TextView) edit.findViewById(R.id.email_address)).getText().toString());
        // The provider's region code must come out as the full state name selected in the spinner.
        assertEquals("Massachusetts", ((State) ((Spinner) edit.findViewById(R.id.state)).getSelectedItem()).getStateName());
        assertTrue(edit.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void savedCardsAddEditAndDelete() {
        Activity account = signIn();
        click(account, R.id.option_address_book);
        Activity book = StoreTestSupport.nextStartedActivity();
        click(book, R.id.new_address_button);
        Activity edit = StoreTestSupport.nextStartedActivity();
        // This address is saved with default billing checked, so the new-card screen starts with
        // it as the billing address.
        fillAddress(edit, "Pat", "2 Market Street", "Philadelphia", "19106");
        ((android.widget.CheckBox) edit.findViewById(R.id.default_billing)).setChecked(true);
        click(edit, R.id.save_button);
        returnResult(book, edit);
        book.finish();

        click(account, R.id.option_manage_credit_cards);
        Activity cards = StoreTestSupport.nextStartedActivity();
        assertEquals(CreditCardsActivity.class, cards.getClass());
        click(cards, R.id.new_credit_card_button);
        Activity card = StoreTestSupport.nextStartedActivity();
        assertEquals(EditCreditCardActivity.class, card.getClass());
        StoreTestSupport.waitUntil("the billing address shows", () -> shows(card, "2 Market Street"));
        // Another billing address, added and chosen in the address book.
        click(card, R.id.choose_billing);
        Activity choose = StoreTestSupport.nextStartedActivity();
        assertEquals(AddressActivity.class, choose.getClass());
        click(choose, R.id.new_address_button);
        Activity other = StoreTestSupport.nextStartedActivity();
        fillAddress(other, "Pat", "3 Chestnut Street", "Philadelphia", "19106");
        click(other, R.id.save_button);
        // Results go back innermost first: the new address to the chooser, then the chooser's
        // choice to the card screen.
        returnResult(choose, other);
        returnResult(card, choose);
        StoreTestSupport.waitUntil("the chosen address shows", () -> shows(card, "3 Chestnut Street"));
        // Two-digit years on either side of the current one. A current year ending in 07 gives 08
        // and 06, and %02d keeps the leading zero when typed.
        int nextYear = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100;
        int lastYear = (Calendar.getInstance().get(Calendar.YEAR) - 1) % 100;
        type(card, R.id.card_nickname, "Game day");
        // Seventeen digits, separated by spaces, whose last group differs from the valid number
        // typed next; save must stay disabled.
        type(card, R.id.card_number, "4111 1111 1111 1112 0");
        type(card, R.id.card_expiration_month, "12");
        type(card, R.id.card_expiration_year, String.format("%02d", nextYear));
        StoreTestSupport.waitForIdle();
        assertFalse("a bad number is refused", card.findViewById(R.id.save_button).isEnabled());
        type(card, R.id.card_number, "4111 1111 1111 1111");
        // With the number now valid, only the past expiry year keeps save disabled.
        type(card, R.id.card_expiration_year, String.format("%02d", lastYear));
        StoreTestSupport.waitForIdle();
        assertFalse("a past expiry is refused", card.findViewById(R.id.save_button).isEnabled());
        type(card, R.id.card_expiration_year, String.format("%02d", nextYear));
        StoreTestSupport.waitForIdle();
        // The card type is derived from the number typed; lowercasing accepts the label in any
        // case.
        assertEquals("visa", ((TextView) card.findViewById(R.id.card_type)).getText().toString().toLowerCase());
        assertTrue(card.findViewById(R.id.save_button).isEnabled());
        click(card, R.id.save_button);
        returnResult(cards, card);
        StoreTestSupport.waitUntil("the list shows the card", () -> listShows(cards, R.id.credit_cards_recyclerview, "Game day"));
        // The failure message is the list's texts, so a missing 1111 shows what the row displays
        // instead.
        assertTrue(texts(cards.findViewById(R.id.credit_cards_recyclerview)),
                listShows(cards, R.id.credit_cards_recyclerview, "1111"));
        // A second card made the default: the list marks it alone.
        click(cards, R.id.new_credit_card_button);
        Activity second = StoreTestSupport.nextStartedActivity();
        // The second card starts with the default billing address saved earlier, so no address is
        // chosen.
        StoreTestSupport.waitUntil("the billing address shows", () -> shows(second, "2 Market Street"));
        type(second, R.id.card_nickname, "Road trip");
        type(second, R.id.card_number, "5555 5555 5555 4444");
        type(second, R.id.card_expiration_month, "12");
        type(second, R.id.card_expiration_year, String.format("%02d", nextYear));
        ((android.widget.CheckBox) second.findViewById(R.id.default_card)).setChecked(true);
        StoreTestSupport.waitForIdle();
        click(second, R.id.save_button);
        returnResult(cards, second);
        StoreTestSupport.waitUntil("the list shows both cards", () -> listShows(cards, R.id.credit_cards_recyclerview, "Road trip"));
        List<String> shown = StoreTestSupport.visibleTexts(cards);
        // Default must be the very next visible text after the second card's nickname. Its first
        // and last indexes being equal means that only one row shows it.
        assertEquals(shown.toString(), shown.indexOf("Road trip") + 1, shown.indexOf("Default"));
        assertEquals(shown.toString(), shown.indexOf("Default"), shown.lastIndexOf("Default"));

        tapRow(cards, R.id.credit_cards_recyclerview, "Game day");
        Activity change = StoreTestSupport.nextStartedActivity();
        StoreTestSupport.waitUntil("the card shows", () -> "Game day".equals(
                ((TextView) change.findViewById(R.id.card_nickname)).getText().toString()));
        // The saved year comes back as the same two digits it was typed as.
        assertEquals(String.format("%02d", nextYear), ((TextView) change.findViewById(R.id.card_expiration_year)).getText().toString());
        type(change, R.id.card_nickname, "Away games");
        // With month 6 and two year digits NN, the list must read Expires 6/20NN, as the assertion
        // below builds it.
        type(change, R.id.card_expiration_month, "6");
        StoreTestSupport.waitForIdle();
        click(change, R.id.save_button);
        returnResult(cards, change);
        StoreTestSupport.waitUntil("the list shows the new name", () -> listShows(cards, R.id.credit_cards_recyclerview, "Away games"));
        assertTrue(texts(cards.findViewById(R.id.credit_cards_recyclerview)),
                listShows(cards, R.id.credit_cards_recyclerview, "Expires 6/20" + String.format("%02d", nextYear)));

        tapRow(cards, R.id.credit_cards_recyclerview, "Away games");
        Activity delete = StoreTestSupport.nextStartedActivity();
        StoreTestSupport.waitUntil("the card shows", () -> "Away games".equals(
                ((TextView) delete.findViewById(R.id.card_nickname)).getText().toString()));
        // The discard icon deletes the card and finishes the screen, whose result is then handed
        // back to the list.
        click(delete, R.id.discard_icon);
        returnResult(cards, delete);
        StoreTestSupport.waitUntil("the card is gone", () -> !listShows(cards, R.id.credit_cards_recyclerview, "Away games"));
    }
}
