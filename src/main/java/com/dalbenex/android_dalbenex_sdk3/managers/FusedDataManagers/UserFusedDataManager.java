/*
 * Holds the app's single signed-in user in memory and persists at most one User record, with its
 * password AES-encrypted under a key generated on every save, alongside a four-state sign-in
 * status. Email/password sign-in, Facebook SSO, cached-credential shortcuts and re-sign-in all
 * write the shared signedInUser and signInStatus fields. On success they generally mark the status
 * authenticated, regenerate the QR code, merge the cart and save the user. Sign-out clears local
 * state before telling the server. Results arrive in Retrofit callbacks that read and write the
 * same fields, so reSignIn rechecks for a null user when its response lands. A lazily created
 * singleton wires default dependencies, and the public constructor allows injection.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexPersistentData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.AppToSdkFirebaseListeningManager;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.CcpApiHolder;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.CcpApiService;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.request.LoginBody;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.LoginResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.LoginResponseData;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiLoyaltyEnroll;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiUser;
import com.dalbenex.android_dalbenex_sdk3.security.BiometricMarshaller;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricSignInEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UserFusedDataManager extends FusedDataManager {
    private static final String TAG = "UserManager";
    /**
     * Bundle key under which the sign-in method label is sent with the Firebase login event.
     */
    private static final String SIGN_IN_METHOD = "sign_in_method";
    /**
     * Social type string passed to the social SSO endpoint by both the Facebook sign-in and the
     * re-sign-in paths.
     */
    private static final String TYPE_FACEBOOK = "facebook";
    /**
     * Labels shared by Fabric sign-in events and Firebase login tracking; one is chosen according
     * to whether the sign-in carried social credentials.
     */
    private static final String SIGN_IN_TYPE_FACEBOOK = "Facebook";
    private static final String SIGN_IN_TYPE_DALBENEX = "Dalbenex";
    private static final String SOCIAL_SIGN_IN_TYPE_FACEBOOK = "facebook";
    private static final int INDEX_ZERO = 0;

    /**
     * NO_USER means nothing is loaded or local state was cleared; SIGNED_IN means a saved user was
     * read from storage without checking credentials; AUTHENTICATED is set after sign-in, account
     * creation or a matching authenticate(); GUEST_ACCOUNT is set after the server accepts a guest
     * request. Source-only retention lets lint restrict ints to these values at compile time.
     */
    @IntDef({SignInStatus.STATUS_NO_USER, SignInStatus.STATUS_SIGNED_IN, SignInStatus.STATUS_AUTHENTICATED, SignInStatus.STATUS_GUEST_ACCOUNT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SignInStatus {
        int STATUS_NO_USER = 1;
        int STATUS_SIGNED_IN = 2;
        int STATUS_AUTHENTICATED = 3;
        int STATUS_GUEST_ACCOUNT = 4;
    }

    /**
     * Lazily created by getInstance; the public constructors do not assign it, so injected
     * instances stay separate from the singleton.
     */
    private static UserFusedDataManager instance;
    private PersistedApplicationStateFusedDataManager appStateDataManager;
    private BiometricMarshaller biometricMarshaller;
    /**
     * In-memory user shared by every sign-in path and callback; null means either not yet loaded
     * from storage or signed out.
     */
    private User signedInUser;
    /**
     * Starts at NO_USER. It changes only through getSavedUser,
     * setSignInStatusAuthenticatedAndGenerateQrCode, setGuestAccount and
     * removeLocalSignedInUserState.
     */
    private int signInStatus = SignInStatus.STATUS_NO_USER;
    private final CcpApiService ccpApiService;

    /**
     * Injection constructor; each collaborator is supplied by the caller, while networking, data
     * and modelConverter go to the FusedDataManager base.
     */
    public UserFusedDataManager(PersistedApplicationStateFusedDataManager appStateDataManager,
                                BiometricMarshaller biometricMarshaller, DalbenexService networking, DalbenexData data,
                                DalbenexModelConverter modelConverter, CcpApiService ccpService) {
        super(networking, data, modelConverter);
        this.appStateDataManager = appStateDataManager;
        this.biometricMarshaller = biometricMarshaller;
        this.ccpApiService = ccpService;
    }

    /**
     * Default wiring from each collaborator's own singleton or factory, used by getInstance.
     */
    public UserFusedDataManager() {
        this(PersistedApplicationStateFusedDataManager.getInstance(),
                new BiometricMarshaller(), DalbenexApi.getService(), DalbenexPersistentData.getInstance(),
                DalbenexModelConverter.getInstance(), CcpApiHolder.getService());
    }

    /**
     * Gets instance
     *
     * @return the {@link UserFusedDataManager} singleton instance
     */
    public static synchronized UserFusedDataManager getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new UserFusedDataManager();
        }
        return instance;
    }

    /**
     * Re-uses the password already decrypted on the User; if a user is already in memory, signIn
     * reports "already signed in" instead of sending a request.
     */
    public final void signInUser(User user, final boolean writeDownError, final @Nullable DataManagerCallbackInterface<User> userCallback) {
        signIn(user.getUsername(), user.getDecryptedPassword(), writeDownError, userCallback);
    }

    /**
     * Get the signed in user (if any)
     *
     * @return the user if signed in, otherwise null
     */
    public @Nullable User getSignedInUser() {
        // Lazy load: getSavedUser may bump the status to SIGNED_IN, and the re-sign-in is fired
        // with no callback, so the saved user is returned at once without waiting for the server.
        // With no saved user, reSignIn returns quietly and null is returned; the storage read then
        // repeats on every call.
        if (signedInUser == null) {
            signedInUser = getSavedUser();
            reSignIn(false, null);
        }
        return signedInUser;
    }

    /**
     * Gets current sign in status (if any)
     *
     * @return the sign in status
     */
    public @SignInStatus int getSignInStatus() {
        return signInStatus;
    }

    /**
     * Clears only the local user state; orders, addresses, cards and the cart are left as they
     * are, and no logout request is sent.
     */
    public void localSignOutOnLogOut401() {
        removeLocalSignedInUserState();
    }

    /**
     * Clears the memory field, every persisted User and the status together, so a later
     * getSignedInUser finds nothing to reload.
     */
    private void removeLocalSignedInUserState() {
        signedInUser = null;
        data.removeAll(User.class);
        signInStatus = SignInStatus.STATUS_NO_USER;
    }

    /**
     * Sign out of the Dalbenex API...
     * On completion user and related data is deleted
     *
     * @param callback error|success callback handler
     */
    public void signOut(final DataManagerCallbackInterface<Void> callback) {
        // Only the in-memory field is checked, so a saved user that has not yet been loaded is not
        // signed out, and the callback is not invoked on this early return.
        if (signedInUser == null) {
            // We are already signed out, just return
            return;
        }
        // The id has to be read first because removeLocalSignedInUserState nulls signedInUser on
        // the next line.
        final long cachedUserId = signedInUser.getId();
        removeLocalSignedInUserState();

        // Local order, address and checkout data are removed before the logout request, so they
        // are gone even if that request later fails.
        OrderFusedDataManager.getInstance().removeOrdersForUser(cachedUserId);
        AddressFusedDataManager.getInstance().removeAllAddresses();
        CheckoutFusedDataManager.getInstance().resetCheckoutData();

        // Card deletion, order manager shutdown, the post-logout cart sync and the success
        // callback all run only for a successful logout response.
        api.logoutUser().enqueue(new DalbenexApiCallback<Void>(callback) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    CreditCardFusedDataManager.getInstance().deleteLocalCreditCards();
                    OrderFusedDataManager.finish();
                    FusedCartManager.getInstance().syncCartTotalAfterLogout();
                    if (callback != null) {
                        callback.onBackgroundTasksComplete(null);
                    }
                }
            }
        });
    }

    /**
     * Create a new user in the Dalbenex API.
     *
     * @param firstName     First name
     * @param lastName      Last name
     * @param emailAddress  Email address
     * @param accessToken   Password for the new account
     * @param optInToEmails User wants to receive email notifications
     * @param optInToSms    User wants to receive text notifications
     * @param callback      The callback handler
     */
    public void createAccount(
            final String firstName,
            final String lastName,
            final String emailAddress,
            String accessToken,
            boolean optInToEmails,
            boolean optInToSms,
            final DataManagerCallbackInterface<User> callback) {
        // The account is assembled locally with the plaintext password in memory;
        // saveUserToStorage encrypts it only once the server has accepted the account.
        final User newUser = new User();
        newUser.setFirstName(firstName);
        newUser.setLastName(lastName);
        newUser.setUsername(emailAddress);
        newUser.setDecryptedPassword(accessToken);
        // The creation date is captured when the request is made, not when the response arrives.
        final String creationDateString = StringUtils.getCurrentDateString();
        // The opt-in flags are sent as the strings "true" or "false".
        api.createUser(newUser.getFirstName(), newUser.getLastName(), emailAddress, accessToken, Boolean.toString(optInToEmails), Boolean.toString(optInToSms)).enqueue(
                new DalbenexApiCallback<MapiUser>(callback) {

                    @Override
                    public void onResponse(Call<MapiUser> call, Response<MapiUser> response) {
                        if (response.isSuccessful()) {
                            // set values for logging
                            newUser.setOrderCount(0);
                            newUser.setCreationDate(creationDateString);

                            // Fields returned by the server are merged onto the locally built
                            // user, which keeps the names and password set above.
                            modelConverter.updateTransitiveUserProperties(newUser, response.body());
                            // Saving succeeds here because the user carries a password;
                            // saveUserToStorage skips users that have neither a password nor SSO
                            // data.
                            saveUserToStorage(newUser);
                            UserFusedDataManager.this.signedInUser = newUser;
                            // signedInUser was just set to newUser, so the loyalty check sees the
                            // new account.
                            if (LoyaltyFusedDataManager.getInstance().shouldLaunchFanCashForRegister(signedInUser)) {
                                UserFusedDataManager.this.appStateDataManager.setHasSeenLoyalty(true);
                            }

                            // The callback runs before the biometric reset, the status change and
                            // address clearing, so at that moment signInStatus still holds its
                            // earlier value.
                            if (callback != null) {
                                callback.onBackgroundTasksComplete(newUser);
                            }
                            // A brand-new account always drops any stored biometric sign-in state,
                            // with no username comparison.
                            resetFingerprintStatus();
                            setSignInStatusAuthenticatedAndGenerateQrCode();
                            AddressFusedDataManager.getInstance().removeAllAddresses();
                            doFirebaseCreateAccountTracking();
                        }
                        else if (callback != null){
                            // A server error body that cannot be decoded falls back to a generic
                            // localized message; when there is no callback, failures are not
                            // reported.
                            MapiServerError error = decodeMapiError(getErrorBodyStringFromResponse(response));
                            String errorMessage = error != null? error.getErrorDescription() : DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_standard_error_something_didnt_work);
                            callback.onError(errorMessage, null);
                        }
                    }
                });
    }

    /**
     * Gets users current FanCash balance
     * @return the balance of fan cash, or zero if no user signed in
     */
    public BigDecimal getFanCash() {
        // Goes through getSignedInUser, so it may load the saved user and start a background
        // re-sign-in.
        User user  = getSignedInUser();
        if (user != null) {
            return user.getFanCashBalance();
        }
        return BigDecimal.ZERO;
    }

    /**
     * Gets user's current Store Credit balance
     * @return the balance of store credit, or zero if no user signed in
     */
    public BigDecimal getStoreCredit() {
        // Same lazy-load side effect as getFanCash; when no user exists at all, the result is
        // zero.
        User user  = getSignedInUser();
        if (user != null) {
            return user.getAccountBalance();
        }
        return BigDecimal.ZERO;
    }

    /**
     * Sign the user in to the Dalbenex API.
     *
     * @param emailAddress Account email address
     * @param password     Account password
     * @param writeDownError If true, potential registration errors will be written down to the user object
     * @param userCallback The callback handler
     */
    public void signIn(
            final String emailAddress,
            final String password,
            final boolean writeDownError,
            final @Nullable DataManagerCallbackInterface<User> userCallback) {

        // A user already in memory blocks a new sign-in, so callers must sign out first.
        if (signedInUser != null) {
            if (userCallback != null) {
                userCallback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_user_already_signed_in), null);
            }
            return;
        }

        User cachedUser = getSavedUser();
        if (cachedUser != null && cachedUser.getUsername().equalsIgnoreCase(emailAddress) && cachedUser.getDecryptedPassword().equals(password)) {
            signedInUser = cachedUser;
            getUpdatedAccount(userCallback);
            setSignInStatusAuthenticatedAndGenerateQrCode();
            return;
        }

        // The API's third argument receives the inverse of writeDownError.
        api.signInUser(emailAddress, password, !writeDownError).enqueue(new DalbenexApiCallback<MapiUser>(userCallback) {

            @Override
            public void onResponse(Call<MapiUser> call, Response<MapiUser> response) {
                if (response.isSuccessful()) {
                    // The fingerprint username is compared only after the server accepts the
                    // credentials, so a failed sign-in leaves biometric state untouched.
                    resetFingerprintStatusIfSignInWithDifferentAccount(emailAddress);
                    // Empty social id and token send signInUserOnSuccessfulResponse down its
                    // email/password branch, and passing the password lets it be saved encrypted.
                    signInUserOnSuccessfulResponse(response, "", "", password, null, null, userCallback);
                }
                else if (userCallback != null) {
                    signInUserOnResponseError(response, false, userCallback);
                }
            }
        });
        // The Firebase login event is logged as soon as the request is queued, before the outcome
        // is known; the cached shortcut returns earlier and logs nothing.
        doFirebaseSignInTracking(SIGN_IN_TYPE_DALBENEX);
    }

    /**
     * LoyaltyEnrollCallback applies the returned user only when its username matches the one in
     * memory.
     */
    public void enrollCustomerInLoyalty(final DataManagerCallbackInterface<User> userCallback) {
        api.enrollUserInLoyalty().enqueue(new LoyaltyEnrollCallback(userCallback));
    }

    /**
     * On success the enrollment action is set and the user re-saved, which re-encrypts the
     * password under a fresh key; with no user in memory the callback is never invoked.
     */
    public void inviteToLink(final DataManagerCallbackInterface<User> userCallback) {
        api.inviteUserToLink().enqueue(new DalbenexApiCallback<Void>(userCallback) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && signedInUser != null) {
                    signedInUser.setEnrollmentAction("invited-to-link");
                    saveUserToStorage(signedInUser);
                    if (userCallback != null) {
                        userCallback.onBackgroundTasksComplete(signedInUser);
                    }
                }
            }
        });
    }

    /**
     * Re-sign the user in to the CCP API so an access and refresh token can be obtained
     *
     * @param callback The callback handler
     */
    public void reSignInCcp(final DataManagerCallbackInterface<User> callback) {
        // Loads the saved user when memory is empty, exactly as reSignIn does, and fails fast when
        // storage is empty too.
        if (signedInUser == null) {
            signedInUser = getSavedUser();
            if (signedInUser == null) {
                if (callback != null) {
                    callback.onError("No user signed in, unable to re-sign in the user", null);
                }
                return;
            }
        }

        // The login body is built from the stored username and the decrypted password.
        LoginBody loginBody = new LoginBody();
        String username = signedInUser.getUsername();
        String password = signedInUser.getDecryptedPassword();

        loginBody.setUserName(username);
        loginBody.setPassword(password);

        ccpApiService.login(loginBody).enqueue(new DalbenexApiCallback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                super.onResponse(call, response);

                // Tokens and account id are written onto the in-memory user and persisted with
                // updateObject rather than saveUserToStorage, so the stored key and encrypted
                // password stay the same.
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponseData loginResponseData = response.body().getData();
                    if (loginResponseData != null) {
                        signedInUser.setRefreshToken(loginResponseData.getRefreshToken());
                        signedInUser.setAccessToken(loginResponseData.getAccessToken());
                        signedInUser.setAccountId(loginResponseData.getAccountId());
                        data.updateObject(signedInUser);
                        if (callback != null){
                            callback.onBackgroundTasksComplete(signedInUser);
                        }
                    }
                }
                // Failure here means an unsuccessful status, a missing body, or a body without
                // data; local user state is cleared only when a callback was supplied.
                if ((!response.isSuccessful() || (response.body() == null || response.body().getData() == null)) && callback != null) {
                    callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_401_error_resign_in_message), null);
                    removeLocalSignedInUserState();
                }
                // A Fabric event records every response, successful or not.
                FabricWrapper.logSignIn(new FabricSignInEvent("ccp-re-sign-in", response.isSuccessful()));
            }

            // Transport failures report the re-sign-in message but leave local user state in
            // place.
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (callback != null) {
                    callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_401_error_resign_in_message), null);
                }
            }
        });
    }

    /**
     * set user state to GuestAccount
     *
     * @param callback error callback handler
     */
    public void setGuestAccount(final DataManagerCallbackInterface<Void> callback) {

        // Repeating the call while already a guest succeeds immediately without a request.
        if (signInStatus == SignInStatus.STATUS_GUEST_ACCOUNT) {
            if (callback != null) {
                callback.onBackgroundTasksComplete(null);
            }
            return;
        }

        // When a user is signed in or authenticated the guest request is refused, so only NO_USER
        // reaches the server.
        if (signInStatus == SignInStatus.STATUS_AUTHENTICATED || signInStatus == SignInStatus.STATUS_SIGNED_IN) {
            if (callback != null) {
                callback.onError("User available to be signed in", null);
            }
            return;
        }

        api.setGuestAccount().enqueue(new DalbenexApiCallback<Void>(callback) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // Only the status changes on success; signedInUser and stored data are
                    // untouched.
                    signInStatus = SignInStatus.STATUS_GUEST_ACCOUNT;
                    if (callback != null) {
                        callback.onBackgroundTasksComplete(null);
                    }
                }
            }
        });
    }

    /**
     * Sign the user in to the Dalbenex API.
     *
     * @param emailAddress      Account email address
     * @param socialUserId      Facebook user id
     * @param accessToken       Facebook access token
     * @param firstName         User's first name from social account
     * @param lastName          User's last name from social account
     * @param writeDownError If true, potential errors will be written down to the user object
     * @param userCallback      The callback handler
     */
    public boolean signInFacebookSSO(
            final String emailAddress,
            final String socialUserId,
            final String firstName,
            final String lastName,
            final String accessToken,
            final boolean writeDownError,
            final @Nullable DataManagerCallbackInterface<User> userCallback) {

        // Returns false only when a user is already in memory, without calling the callback. True
        // means either the cached shortcut ran or a request was sent.
        if (signedInUser != null) {
            return false;
        }

        // Cached SSO shortcut: the saved SSO id and access token must both be non-empty and equal
        // to the ones passed in.
        User cachedUser = getSavedUser();
        if (cachedUser != null && !StringUtils.isEmpty(cachedUser.getSsoId()) && cachedUser.getSsoId().equals(socialUserId)
                && !StringUtils.isEmpty(cachedUser.getAccessToken()) && cachedUser.getAccessToken().equals(accessToken)) {
            signedInUser = cachedUser;
            getUpdatedAccount(userCallback);
            setSignInStatusAuthenticatedAndGenerateQrCode();
            return true;
        }

        // writeDownError is passed through unchanged here, whereas signIn sends its inverse.
        api.signInSocialSSO(emailAddress, TYPE_FACEBOOK, socialUserId, accessToken, firstName, lastName, writeDownError).enqueue(new DalbenexApiCallback<MapiUser>(userCallback) {

            @Override
            public void onResponse(Call<MapiUser> call, Response<MapiUser> response) {
                if (response.isSuccessful()) {
                    // Unlike email sign-in, the Facebook path resets biometric status on every
                    // success without comparing usernames.
                    resetFingerprintStatus();
                    signInUserOnSuccessfulResponse(response, socialUserId, accessToken, "", firstName, lastName, userCallback);
                }
                else if (userCallback != null) {
                    signInUserOnResponseError(response, true, userCallback);
                }
            }
        });
        // As with email sign-in, the Firebase event is logged when the request is queued.
        doFirebaseSignInTracking(SIGN_IN_TYPE_FACEBOOK);
        return true;
    }

    /**
     * Common end step for successful sign-in, account creation, cached shortcuts and authenticate.
     */
    private void setSignInStatusAuthenticatedAndGenerateQrCode() {
        signInStatus = SignInStatus.STATUS_AUTHENTICATED;
        //If signed in then make sure the QR code is regenerated
        AppToSdkFirebaseListeningManager.getInstance().encodeAndPersistQrCodeAsBitmap();
    }

    private void signInUserOnResponseError(Response<MapiUser> response, boolean fromFacebookSSO,
                                           DataManagerCallbackInterface<User> userCallback) {
        // Falls back to a generic sign-in error when the body does not decode; the Fabric failure
        // event is labelled by the fromFacebookSSO flag.
        MapiServerError serverError = decodeMapiErrorFromResponse(response);
        if (userCallback != null){
            if (serverError != null){
                userCallback.onError(serverError.getErrorDescription(), null);
            }
            else {
                userCallback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_during_sign_in), null);
            }
        }
        FabricWrapper.logSignIn(new FabricSignInEvent(fromFacebookSSO ?  SIGN_IN_TYPE_FACEBOOK : SIGN_IN_TYPE_DALBENEX, false));
    }

    private void resetFingerprintStatus() {
        appStateDataManager.resetBiometricStatus();
    }

    @VisibleForTesting
    void resetFingerprintStatusIfSignInWithDifferentAccount(final String username) {
        biometricMarshaller.getAndDecryptUsername(new DataManagerCallback<String>() {
            @Override
            public void onBackgroundTasksComplete(String result) {
                if (StringUtils.isEmpty(result) || !result.equalsIgnoreCase(username)) {
                    resetFingerprintStatus();
                }
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                FanLog.e(TAG, "Could not retrieve fingerprint login's username!");
                resetFingerprintStatus();
            }
        });
    }

    /**
     * Converts the server user and merges its cart items. Both a social id and an access token
     * must be non-empty for the Facebook branch. Status, loyalty flag and callback are handled
     * before addresses are cleared and the user is saved, so the callback sees the user before it
     * is persisted.
     */
    private void signInUserOnSuccessfulResponse(Response<MapiUser> response, String socialUserId,
                                                String accessToken,
                                                String decryptedPassword, String firstName, String lastName,
                                                DataManagerCallbackInterface<User> userCallback) {
        MapiUser mapiUser = response.body();
        signedInUser = modelConverter.convertUser(mapiUser);
        if (mapiUser != null) {
            mergeCart(mapiUser.getMergedItems());
        }
        if (!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(socialUserId)) {
            signedInUser.setAccessToken(accessToken);
            signedInUser.setSsoId(socialUserId);
            // Social first and last names fill in only blank server values, so the server's names
            // win whenever they are present.
            if (StringUtils.isBlank(mapiUser.getFirstName()) && !StringUtils.isBlank(firstName)) {
                signedInUser.setFirstName(firstName);
            }
            if (StringUtils.isBlank(mapiUser.getLastName()) && !StringUtils.isBlank(lastName)) {
                signedInUser.setLastName(lastName);
            }
            FabricWrapper.logSignIn(new FabricSignInEvent(SIGN_IN_TYPE_FACEBOOK, true));
        }
        else {
            FabricWrapper.logSignIn(new FabricSignInEvent(SIGN_IN_TYPE_DALBENEX, true));
        }
        // The Facebook path passes "" here, so saving such a user relies on its SSO data and an
        // empty string gets encrypted.
        signedInUser.setDecryptedPassword(decryptedPassword);
        setSignInStatusAuthenticatedAndGenerateQrCode();
        if (LoyaltyFusedDataManager.getInstance().shouldLaunchFanCashForLogin(signedInUser)) {
            appStateDataManager.setHasSeenLoyalty(true);
        }
        if (userCallback != null) {
            userCallback.onBackgroundTasksComplete(signedInUser);
        }
        AddressFusedDataManager.getInstance().removeAllAddresses();
        saveUserToStorage(UserFusedDataManager.this.signedInUser);
    }

    /**
     * Only item ids are forwarded, and the merge still runs with an empty list when the server
     * reports no merged items.
     */
    private void mergeCart(List<MapiOrderItem> mergedItems) {
        List<Long> mergedItemIds = new ArrayList<>();
        if (mergedItems != null) {
            for (MapiOrderItem item : mergedItems){
                mergedItemIds.add(item.getItemId());
            }
        }
        FusedCartManager.getInstance().mergeCartItems(mergedItemIds);
    }

    /**
     * Does nothing without a user in memory; GetAccountCallBack applies the session account only
     * if its username matches.
     */
    protected void getUpdatedAccount(DataManagerCallbackInterface<User> userCallback) {
        if (signedInUser == null) {
            return;
        }
        api.getAccountOnSession().enqueue(new GetAccountCallBack(userCallback));
    }

    /**
     * Reads the first stored User; saveUserToStorage removes all users before adding one, so at
     * most one is expected. Its password is decrypted into the decryptedPassword property. A found
     * user moves the status to SIGNED_IN unless it is already AUTHENTICATED, and signedInUser
     * itself is not set here.
     */
    private User getSavedUser() {
        User user = null;
        List<User> users = data.getAllObjectsOfType(User.class);
        if (users.size() > 0) {
            user = users.get(INDEX_ZERO);
            user.setDecryptedPassword(decrypt(user.getEncryptedPassword(), user.getStoredKey()));
        }

        if (user != null && signInStatus != SignInStatus.STATUS_AUTHENTICATED) {
            signInStatus = SignInStatus.STATUS_SIGNED_IN;
        }

        return user;
    }

    /**
     * Decrypt an encrypted string
     *
     * @param encryptedString  The encrypted string to decrypt
     * @param storedKey        The key to use to decrypt
     *
     * @return The decrypted string, or the string you passed in if decryption fails
     */
    public static @Nullable String decrypt(String encryptedString, String storedKey) {
        // A missing key or input returns the input unchanged. storedKey is the string form of the
        // key written by saveUserToStorage, and the cipher text is parsed from its string form. On
        // a crypto exception the failure is logged and the still-encrypted string is returned.
        String decryptedPassword = encryptedString;
        if (storedKey != null && encryptedString != null) {
            try {
                AesCbcWithIntegrity.SecretKeys keys = AesCbcWithIntegrity.keys(storedKey);
                AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = new AesCbcWithIntegrity.CipherTextIvMac(encryptedString);
                decryptedPassword = AesCbcWithIntegrity.decryptString(cipherTextIvMac, keys);
            } catch (UnsupportedEncodingException | GeneralSecurityException ex) {
                FanLog.e(TAG, "Unable to decrypt user password for username", ex);
            }
        }

        return decryptedPassword;
    }

    /**
     * Nothing is written for a null user or one with neither a password nor both SSO id and token.
     */
    private void saveUserToStorage(User user) {
        if (user == null) {
            return;
        }
        boolean hasPassword = !StringUtils.isEmpty(user.getDecryptedPassword()) || !StringUtils.isEmpty(user.getEncryptedPassword());
        boolean hasSsoData = !StringUtils.isBlank(user.getSsoId()) && !StringUtils.isBlank(user.getAccessToken());
        if (!hasPassword && !hasSsoData) {
            return;
        }
        String storedKey = null;
        String encryptedPassword = null;
        try {
            // A new random key is generated on every save, so the stored key and cipher text both
            // change each time. If encryption throws, both fields below end up null.
            AesCbcWithIntegrity.SecretKeys secretKeys = AesCbcWithIntegrity.generateKey();
            encryptedPassword = AesCbcWithIntegrity.encrypt(user.getDecryptedPassword(), secretKeys).toString();
            storedKey = secretKeys.toString();
        } catch (GeneralSecurityException | UnsupportedEncodingException ex) {
            FanLog.e(TAG, "Error encrypting user password. username: " + user.getUsername(), ex);
        }
        user.setEncryptedPassword(encryptedPassword);
        user.setStoredKey(storedKey);

        // Remove-then-add keeps exactly one persisted User.
        data.removeAll(User.class);
        data.addObject(user);
    }

    /**
     * Re-sign in the signed in or saved user.
     * @param writeDownError If true, potential errors will be written down to the user object
     * @param callback The callback handler
     */
    public void reSignIn(final boolean writeDownError, final DataManagerCallbackInterface<User> callback) {
        // Reuses the in-memory user, or loads the saved one; without either, the callback gets an
        // error and no request is sent.
        if (signedInUser == null) {
            signedInUser = getSavedUser();
            if (signedInUser == null) {
                if (callback != null) {
                    callback.onError("No user signed in, unable to re-sign in the user", null);
                }
                return;
            }
        }

        Call<MapiUser> call;

        // A non-blank SSO id selects the social call with the saved token; otherwise the saved
        // username and decrypted password are sent.
        if (!StringUtils.isBlank(signedInUser.getSsoId())) {
            call = api.signInSocialSSO(signedInUser.getUsername(), TYPE_FACEBOOK, signedInUser.getSsoId(), signedInUser.getAccessToken(), signedInUser.getFirstName(), signedInUser.getLastName(), false);
        }
        else {
            call = api.signInUser(signedInUser.getUsername(), signedInUser.getDecryptedPassword(), !writeDownError);
        }

        call.enqueue(new DalbenexApiCallback<MapiUser>(callback) {
            @Override
            public void onResponse(Call<MapiUser> call, Response<MapiUser> response) {
                super.onResponse(call, response);
                // A sign-out or local clear between enqueue and response nulls signedInUser, and
                // the response is then ignored entirely, callback included.
                if (signedInUser == null) {
                    // User has been logged out
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    mergeCart(response.body().getMergedItems());
                    // Server fields are copied onto the user only when the site setting is on, and
                    // they are persisted with updateObject.
                    if (SiteSettingsFusedDataManager.getInstance().fanCashLoginHandlingEnabled()) {
                        modelConverter.updateTransitiveUserProperties(signedInUser, response.body());
                        data.updateObject(signedInUser);
                    }
                }
                if (response.isSuccessful()) {
                    // Success never sets signInStatus here, so a user loaded from storage remains
                    // SIGNED_IN.
                    resetFingerprintStatusIfSignInWithDifferentAccount(signedInUser.getUsername());
                }
                // The local user is cleared only when a callback exists, so the background call
                // from getSignedInUser, which passes null, keeps the saved user after a failed
                // response.
                if (callback != null) {
                    if (response.isSuccessful()) {
                        callback.onBackgroundTasksComplete(null);
                    }
                    else {
                        callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_401_error_resign_in_message), null);
                        removeLocalSignedInUserState();
                    }
                }
                FabricWrapper.logSignIn(new FabricSignInEvent("re-sign-in", response.isSuccessful()));
            }
        });
    }

    /**
     * Tell the Dalbenex API to send a password reset email to the user.
     *
     * @param email        The email address of the account to reset
     * @param userCallback The callback handler
     */
    public void forgotPassword(String email, final @Nullable DataManagerCallbackInterface<Void> userCallback) {
        // Success needs no body; on failure a known error code maps to the first matching local
        // message, otherwise the server's description is used.
        api.forgotPassword(email).enqueue(new DalbenexApiCallback<Void>(userCallback) {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    if (userCallback != null) {
                        userCallback.onBackgroundTasksComplete(null);
                    }
                }
                else if (userCallback != null) {
                    try {
                        MapiServerError serverError = decodeMapiError(response.errorBody().string());
                        if (serverError == null) {
                            userCallback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_api_call_failed), null);
                            return;
                        }
                        List<MapiErrorCode> errorCodes = MapiErrorCode.findByErrorCode(serverError.getErrorCode());
                        if (errorCodes.size() > 0) {
                            userCallback.onError(errorCodes.get(0).getMessageAsString(), null);
                        }
                        else {
                            userCallback.onError(serverError.getErrorDescription(), null);
                        }
                    } catch (IOException e) {
                        // An unreadable error body falls back to the generic API failure message.
                        userCallback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_api_call_failed), null);
                    }
                }
            }
        });
    }

    /**
     * Set the signin status to STATUS_AUTHENTICATED given valid username and password
     */
    public boolean authenticate(String username, String password) {

        if (signInStatus == SignInStatus.STATUS_NO_USER || signInStatus == SignInStatus.STATUS_GUEST_ACCOUNT) {
            return false;
        }

        // A user must already be in memory; a saved user not yet loaded through getSignedInUser
        // gives false.
        if (signedInUser == null) {
            return false;
        }

        // Once authenticated, true is returned whatever username and password are passed.
        if (signInStatus == SignInStatus.STATUS_AUTHENTICATED) {
                return true;
        }

        if (signedInUser.getUsername().equalsIgnoreCase(username) && signedInUser.getDecryptedPassword().equals(password)) {
            setSignInStatusAuthenticatedAndGenerateQrCode();
            return true;
        }

        return false;
    }

    /**
     * Triggers the lazy load in getSignedInUser, so it can start a background re-sign-in.
     */
    public boolean isUserSignedIn() {
        return getSignedInUser() != null;
    }


    /**
     * Determines whether the user is signed in and earnable Fan Cash is enabled
     * @return true if User is signed in and should see earnable Fan Cash, false
     * otherwise
     */
    public boolean shouldDisplayEarnableFanCash() {
        // SIGNED_IN counts as well as AUTHENTICATED, so a user restored from storage qualifies
        // without re-entering credentials.
        return SiteSettingsFusedDataManager.getInstance().fanCashEnabled() &&
                (getSignInStatus() == SignInStatus.STATUS_SIGNED_IN || getSignInStatus() == SignInStatus.STATUS_AUTHENTICATED);
    }

    /**
     * Any exception from building or sending the analytics event is caught and logged at verbose
     * level, so it does not propagate into the sign-in flow.
     */
    private void doFirebaseSignInTracking(String signInType){
        try {
            Bundle bundle = new Bundle();
            bundle.putString(SIGN_IN_METHOD, signInType);
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.login, bundle);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    private void doFirebaseCreateAccountTracking(){
        try {
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.create_account,  new Bundle());
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Shared response handling for requests whose body carries a user; subclasses supply
     * getMapiUser to pull it out. The user in memory is updated only on a case-insensitive
     * username match, and the callback fires before updateObject persists the change.
     */
    private abstract class LoyaltyUserCallback<BaseNetworkingModel> extends DalbenexApiCallback<BaseNetworkingModel>{

        private final DataManagerCallbackInterface<User> callback;

        public LoyaltyUserCallback(DataManagerCallbackInterface<User> callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<BaseNetworkingModel> call, Response<BaseNetworkingModel> response) {
            if (response.isSuccessful()) {
                MapiUser mapiUser = getMapiUser(response);
                if (signedInUser != null && mapiUser != null && mapiUser.getUsername() != null && mapiUser.getUsername().equalsIgnoreCase(signedInUser.getUsername())) {
                    modelConverter.updateTransitiveUserProperties(signedInUser, mapiUser);
                    if (callback != null){
                        callback.onBackgroundTasksComplete(signedInUser);
                    }
                    data.updateObject(signedInUser);
                } else if (callback != null) {
                    callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_username_does_not_match_user_on_session), null);
                }
            } else if (callback != null){
                    // Error mapping mirrors forgotPassword: known codes take precedence over the
                    // server description, but the fallbacks use the sign-in error message.
                    try {
                        MapiServerError serverError = decodeMapiError(response.errorBody().string());
                        if (serverError == null) {
                            callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_during_sign_in), null);
                            return;
                        }
                        List<MapiErrorCode> errorCodes = MapiErrorCode.findByErrorCode(serverError.getErrorCode());
                        if (errorCodes.size() > 0) {
                            callback.onError(errorCodes.get(0).getMessageAsString(), null);
                        }
                        else {
                            callback.onError(serverError.getErrorDescription(), null);
                        }
                    } catch (IOException e) {
                        callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_during_sign_in), null);
                    }
                }
        }

        /**
         * Returns null when the response holds no user, which sends a successful response down the
         * mismatch error branch.
         */
        @Nullable
        protected abstract MapiUser getMapiUser(Response<BaseNetworkingModel> response);
    }

    private class LoyaltyEnrollCallback extends LoyaltyUserCallback<MapiLoyaltyEnroll> {
        public LoyaltyEnrollCallback(DataManagerCallbackInterface<User> callback) {
            super(callback);
        }

        @Nullable
        @Override
        protected MapiUser getMapiUser(Response<MapiLoyaltyEnroll> response) {
            // The enrollment body wraps the user, so it is unwrapped here.
            if (response.isSuccessful() && response.body() != null) {
                return response.body().getUser();
            }
            return null;
        }
    }

    private class GetAccountCallBack extends LoyaltyUserCallback<MapiUser> {
        public GetAccountCallBack(DataManagerCallbackInterface<User> callback) {
            super(callback);
        }
        @Nullable
        @Override
        protected MapiUser getMapiUser(Response<MapiUser> response) {
            // The account response body is itself the user.
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
            return null;
        }
    }
}
