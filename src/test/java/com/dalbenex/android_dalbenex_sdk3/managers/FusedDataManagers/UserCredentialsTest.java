/*
 * Runs the user manager against a test server that StoreTestSupport starts in the same process.
 * Each call gets a callback from record, which puts its result or an AssertionError into one
 * shared slot. await polls that slot, waits for the app to go idle, then clears the slot so the
 * next call starts empty. signedIn starts the store, clears any local user and signs in. Each test
 * then changes the server's session so the server forgets that sign-in.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.standin.Session;
import com.dalbenex.standin.StoreData;
import com.dalbenex.testsupport.StoreTestSupport;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The stored credentials that sign a user in again: how they are kept, and what a refused re-sign-in does. */
@RunWith(RobolectricTestRunner.class)
public class UserCredentialsTest {

    /**
     * Holds one outcome at a time; await resets it to null, so calls must be awaited one by one.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private <T> DataManagerCallback<T> record() {
        return new DataManagerCallback<T>() {
            @Override
            public void onBackgroundTasksComplete(T data) {
                // A success with no data is recorded as a marker string, because null would look
                // like no answer yet.
                outcome.set(data != null ? data : "done");
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                // The error is stored as an AssertionError rather than thrown, so a test can check
                // the outcome's class.
                outcome.set(new AssertionError(errorMessage));
            }
        };
    }

    private Object await() {
        StoreTestSupport.waitUntil("the call answers", () -> outcome.get() != null);
        // Waiting for idle after the answer lets work queued by the callback finish before the
        // test goes on.
        StoreTestSupport.waitForIdle();
        return outcome.getAndSet(null);
    }

    private static Session session() {
        // Finds the server-side session by the session value the app sends in its default headers.
        return StoreTestSupport.server().sessions().find(
                DefaultRestHeadersFusedDataManager.getInstance().getDefaultRestHeaders().getSession());
    }

    private UserFusedDataManager signedIn() {
        StoreTestSupport.startStore();
        UserFusedDataManager users = UserFusedDataManager.getInstance();
        // Clears locally any user left by an earlier test before signing in.
        users.localSignOutOnLogOut401();
        // The username is entered in mixed case; the server session later holds it in lower case.
        users.signIn("Fan@Example.com", "Password1", false, record());
        // Success delivers the User itself, so any other class here means the sign-in failed.
        assertEquals(User.class, await().getClass());
        return users;
    }

    @Test
    public void thePasswordIsStoredEncryptedAndSignsTheUserInAgainAfterARestart() throws Exception {
        signedIn();
        User stored = DalbenexPersistentData.getInstance().getAllObjectsOfType(User.class).get(0);
        // The stored value must not contain the plain password.
        assertFalse(stored.getEncryptedPassword().contains("Password1"));
        assertEquals("Password1", UserFusedDataManager.decrypt(stored.getEncryptedPassword(), stored.getStoredKey()));
        // Under any other key the integrity check fails and nothing is decrypted.
        String otherKey = AesCbcWithIntegrity.generateKey().toString();
        // When the key does not fit, decrypt returns its input unchanged rather than throwing.
        assertEquals(stored.getEncryptedPassword(), UserFusedDataManager.decrypt(stored.getEncryptedPassword(), otherKey));

        // A new process: the server has forgotten the session's sign-in, the manager starts empty.
        session().setUsername(null);
        // A new instance, rather than getInstance, stands for a restarted process: it loads the
        // stored user and decrypts the password.
        UserFusedDataManager restarted = new UserFusedDataManager();
        User restored = restarted.getSignedInUser();
        assertEquals("Password1", restored.getDecryptedPassword());
        assertEquals(UserFusedDataManager.SignInStatus.STATUS_SIGNED_IN, restarted.getSignInStatus());
        // The sign-in again runs in the background, so the test waits until the server session
        // shows the user in lower case.
        StoreTestSupport.waitUntil("the stored credentials sign in again", () -> "fan@example.com".equals(session().getUsername()));
    }

    @Test
    public void a401WhoseReSignInIsRefusedSignsTheUserOut() {
        UserFusedDataManager users = signedIn();
        StoreData.Account account = StoreTestSupport.server().data().accounts.get(0);
        String password = account.password;
        // Changing the password on the server makes the stored credentials stale.
        account.password = "Changed-elsewhere1";
        try {
            session().setUsername(null);
            // With the session signed out, this request is answered with 401. The manager tries to
            // sign in again with the stored password, and that attempt is refused too.
            users.getUpdatedAccount(record());
            assertEquals(AssertionError.class, await().getClass());
            assertEquals(UserFusedDataManager.SignInStatus.STATUS_NO_USER, users.getSignInStatus());
            assertNull(users.getSignedInUser());
            assertNull(session().getUsername());
        } finally {
            // The server data is shared, so the original password is restored even when an
            // assertion fails.
            account.password = password;
        }
    }
}
