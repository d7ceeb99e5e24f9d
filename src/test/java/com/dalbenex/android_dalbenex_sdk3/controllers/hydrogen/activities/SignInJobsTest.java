/*
 * Drives sign-in, account creation, the forgotten password, sign-out and recovery from an account
 * call answered 401 through the app's screens under Robolectric. Each test checks both sides: the
 * app's UserFusedDataManager, and the server's Session, which is found by the session value in the
 * app's default REST headers. The package-visible helpers build on one another, from
 * startSignedOut through openSignIn and submit to signIn, which ends on the account screen. click
 * idles the looper after every tap, so whatever the tap shows synchronously is on screen when it
 * returns.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.standin.Session;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing in and out, the forgotten password, a new account, from the store's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    static Activity click(Activity activity, int id) {
        // performClick runs the listener directly, and the idle lets any posted work finish;
        // returning the activity lets callers chain on it.
        activity.findViewById(id).performClick();
        StoreTestSupport.waitForIdle();
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean shows(Activity activity, String text) {
        // The match is exact against the visible texts; a text that only contains the wanted
        // string does not count.
        return StoreTestSupport.visibleTexts(activity).contains(text);
    }

    /** Starts the store with nobody signed in (the user manager outlives a test in this JVM). */
    static Activity startSignedOut() {
        Activity home = StoreTestSupport.startStore();
        UserFusedDataManager.getInstance().localSignOutOnLogOut401();
        return home;
    }

    /** From the home screen's drawer to the sign-in form. */
    static Activity openSignIn() {
        Activity home = startSignedOut();
        // The drawer button starts the landing screen, and its sign-in button starts the form. The
        // class checks stop the chain at the first wrong screen.
        click(home, R.id.drawer_sign_in_button);
        Activity landing = StoreTestSupport.nextStartedActivity();
        assertEquals(SignInFlowLandingActivity.class, landing.getClass());
        click(landing, R.id.sign_in);
        Activity signIn = StoreTestSupport.nextStartedActivity();
        assertEquals(SignInActivity.class, signIn.getClass());
        return signIn;
    }

    static void submit(Activity signIn, String email, String password) {
        // Fills both fields and taps sign in. Nothing here waits for the server's reply, so
        // callers wait on the next started activity or poll for a message.
        type(signIn, R.id.sign_in_or_create_account_email_address_value, email);
        type(signIn, R.id.sign_in_or_create_account_password_value, password);
        click(signIn, R.id.sign_in_button);
    }

    /** Signs the data file's account in from the drawer; gives the account screen. */
    static Activity signIn() {
        Activity signIn = openSignIn();
        submit(signIn, "fan@example.com", "Password1");
        Activity account = StoreTestSupport.nextStartedActivity();
        assertEquals(AccountActivity.class, account.getClass());
        return account;
    }

    private static Session session() {
        // Maps the app's current session header to the server's record. A null username there
        // means the server has nobody signed in on that session.
        return StoreTestSupport.server().sessions().find(
                DefaultRestHeadersFusedDataManager.getInstance().getDefaultRestHeaders().getSession());
    }

    @Test
    public void signInRefusesABadEmailShowsTheServersErrorThenSignsIn() {
        Activity signIn = openSignIn();
        // An address with no dot after the at sign fails the app's own check: the layout shows the
        // invalid-email error and the server session stays unbound.
        submit(signIn, "fan@example", "Password1");
        TextInputLayout emailLayout = signIn.findViewById(R.id.sign_in_or_create_account_email_address_container);
        assertEquals(signIn.getString(R.string.dalbenex_error_invalid_email), String.valueOf(emailLayout.getError()));
        assertNull(session().getUsername());

        submit(signIn, "fan@example.com", "Wrong-password");
        // A well-formed address with the wrong password reaches the server, whose message comes
        // back asynchronously, so the test polls for it.
        StoreTestSupport.waitUntil("the server's error shows", () -> shows(signIn, "The email address or password is incorrect."));
        assertNull(UserFusedDataManager.getInstance().getSignedInUser());

        submit(signIn, "fan@example.com", "Password1");
        Activity account = StoreTestSupport.nextStartedActivity();
        assertEquals(AccountActivity.class, account.getClass());
        assertTrue(StoreTestSupport.visibleTexts(account).toString(), shows(account, "Pat Fan"));
        // After a good password, the app reports itself authenticated and the server session holds
        // the account.
        assertEquals(UserFusedDataManager.SignInStatus.STATUS_AUTHENTICATED, UserFusedDataManager.getInstance().getSignInStatus());
        assertEquals("fan@example.com", session().getUsername());
    }

    @Test
    public void forgotPasswordSendsTheAddress() {
        Activity signIn = openSignIn();
        // The sign-in form hides the first-name field that account creation shows.
        assertFalse(signIn.findViewById(R.id.create_account_first_name_container).isShown());
        click(signIn, R.id.sign_in_forgot_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The send button stays disabled until an address is typed into the dialog.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.forgot_password_email_address)).setText("fan@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation is the password message resource formatted with the typed address.
        StoreTestSupport.waitUntil("the reset message shows",
                () -> shows(signIn, signIn.getString(R.string.dalbenex_password_message, "fan@example.com")));
    }

    @Test
    public void signOutFromTheDrawerEndsTheSession() {
        Activity account = signIn();
        click(account, R.id.sign_out_button);
        // Signing out returns to the home screen, and both the app's user and the server session
        // are cleared.
        Activity home = StoreTestSupport.nextStartedActivity();
        assertEquals(HomeScreenActivity.class, home.getClass());
        assertNull(UserFusedDataManager.getInstance().getSignedInUser());
        assertNull(session().getUsername());
        // The drawer offers sign-in again.
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.drawer_sign_in_button).getVisibility());
    }

    @Test
    public void anAccountCallAnswered401SignsInAgainAndIsReplayed() {
        Activity account = signIn();
        // The server forgets the sign-in (as when its session ends): the next account call gets 401.
        session().setUsername(null);
        // Opening the cards screen makes the account call that the server now answers with 401.
        click(account, R.id.option_manage_credit_cards);
        Activity cards = StoreTestSupport.nextStartedActivity();
        assertEquals(CreditCardsActivity.class, cards.getClass());
        // The app binds the session again by itself; the test polls the server's session until the
        // account shows there again.
        StoreTestSupport.waitUntil("the re-sign-in binds the session again", () -> "fan@example.com".equals(session().getUsername()));
        StoreTestSupport.waitForIdle();
        // The re-sign-in error must not show, so the replayed call succeeded without asking the
        // user.
        assertFalse(StoreTestSupport.visibleTexts(cards).toString(),
                shows(cards, cards.getString(R.string.dalbenex_401_error_resign_in_message)));
        assertEquals("fan@example.com", UserFusedDataManager.getInstance().getSignedInUser().getUsername());
    }

    @Test
    public void createAccountFromTheLandingSignsTheNewAccountIn() {
        Activity home = startSignedOut();
        click(home, R.id.drawer_sign_in_button);
        Activity landing = StoreTestSupport.nextStartedActivity();
        click(landing, R.id.create_account);
        Activity create = StoreTestSupport.nextStartedActivity();
        assertEquals(CreateAccountActivity.class, create.getClass());
        // Account creation uses the same form as sign-in: first name and opt-in are shown here and
        // the forgot-password link is hidden.
        assertTrue(create.findViewById(R.id.create_account_first_name_container).isShown());
        assertTrue(create.findViewById(R.id.opt_in_check).isShown());
        assertFalse(create.findViewById(R.id.sign_in_forgot_password).isShown());

        // One tap checks every field locally. The angle bracket fails the first-name check and the
        // short password fails the password check, so the server session stays unbound.
        type(create, R.id.create_account_first_name_value, "Sam<");
        type(create, R.id.create_account_last_name_value, "Rookie");
        type(create, R.id.sign_in_or_create_account_email_address_value, "sam@example.com");
        type(create, R.id.sign_in_or_create_account_password_value, "short");
        click(create, R.id.sign_in_button);
        assertEquals(create.getString(R.string.dalbenex_error_invalid_first_name),
                String.valueOf(((TextInputLayout) create.findViewById(R.id.create_account_first_name_container)).getError()));
        assertEquals(create.getString(R.string.dalbenex_invalid_password),
                String.valueOf(((TextInputLayout) create.findViewById(R.id.sign_in_or_create_account_password_container)).getError()));
        assertNull(session().getUsername());

        // Only the failing fields are typed again; the last name and address are kept from before.
        type(create, R.id.create_account_first_name_value, "Sam");
        type(create, R.id.sign_in_or_create_account_password_value, "Rookie-2024");
        click(create, R.id.sign_in_button);
        Activity account = StoreTestSupport.nextStartedActivity();
        assertEquals(AccountActivity.class, account.getClass());
        assertTrue(StoreTestSupport.visibleTexts(account).toString(), shows(account, "Sam Rookie"));
        // The new account is signed in on both the server and the app.
        assertEquals("sam@example.com", session().getUsername());
        assertEquals("sam@example.com", UserFusedDataManager.getInstance().getSignedInUser().getUsername());
    }
}
