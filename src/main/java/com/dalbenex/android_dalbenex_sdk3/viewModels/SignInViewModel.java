/*
 * Drives the email and password sign-in screen. The current field text and error messages live in
 * a SignInAccountText snapshot that text watchers, focus listeners and the submit button all
 * update through verifier-backed updaters. A valid form, or a biometric decryption of password and
 * username, ends in the same signInUser call to the user data manager. Results go out as LiveData
 * events for navigation, tracking, forgot-password confirmation, display state and fan cash state.
 * Each LiveData is created lazily by its getter, and the methods that post to one assume that
 * getter has already run.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.listeners.RemoveErrorWhenCorrectTextWatcher;
import com.dalbenex.android_dalbenex_sdk3.listeners.UpdateOnInvalidFocusListener;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LoyaltyFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.security.BiometricMarshaller;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.SignInView;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels.PasswordDecryption;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInAccountText;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInDisplayModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInShowFanCashIsRewardsDisplayModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInTracking;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.SignInVerifierProvider;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.UpdaterVerifier;

public class SignInViewModel extends AndroidViewModel {
    private static final String TAG = "SignInViewModel";
    private UserFusedDataManager userFusedDataManager;
    private SiteSettingsFusedDataManager siteSettingsFusedDataManager;
    private LoyaltyFusedDataManager loyaltyFusedDataManager;

    /**
     * Supplies the decrypted-password LiveData watched by the navigation mediator and decrypts the
     * stored username on request.
     */
    private BiometricMarshaller biometricMarshaller;

    /**
     * Defaults to false. It is passed to signIn, decides whether a successful sign-in goes to
     * payment, and selects which fan cash setting is read, so it should be set before any of those
     * happen.
     */
    private boolean isCheckout;
    /**
     * A mediator so it can forward the biometric password source while also receiving direct posts
     * from the navigation, error and forgot-password paths.
     */
    private MediatorLiveData<ObservableEventWrapper<SignInNavigation>> signInNavigationStateLiveData;
    private MutableLiveData<ObservableEventWrapper<String>> forgotPasswordDialog;
    private MutableLiveData<ObservableEventWrapper<SignInTracking>> signInTrackingMutableLiveData;
    private MutableLiveData<SignInDisplayModel> signInDisplayModelMutableLiveData;
    private MutableLiveData<SignInShowFanCashIsRewardsDisplayModel> signInShowFanCash;
    private MutableLiveData<SignInAccountText> signInAccountTextMutableLiveData;
    private MutableLiveData<Boolean> signInLoadingMutableLiveData;
    /**
     * The single current form state. It is replaced by a newly built object on each edit, focus
     * update and submit, never changed in place. It stays null until getSignInAccountText runs,
     * and sign-in, submit and the listeners all read it.
     */
    private SignInAccountText signInAccountText;

    private SignInVerifierProvider signInVerifierProvider;

    /**
     * Uses the shared manager singletons and a new BiometricMarshaller. The verifier provider is
     * always built inside the second constructor, so the email and password rules cannot be
     * swapped through either constructor.
     */
    public SignInViewModel(Application application){
        this(application,
                UserFusedDataManager.getInstance(),
                SiteSettingsFusedDataManager.getInstance(),
                LoyaltyFusedDataManager.getInstance(),
                new BiometricMarshaller());
    }

    public SignInViewModel(Application application,
                           UserFusedDataManager userFusedDataManager,
                           SiteSettingsFusedDataManager siteSettingsFusedDataManager,
                           LoyaltyFusedDataManager loyaltyFusedDataManager,
                           BiometricMarshaller biometricMarshaller){
        super(application);
        this.userFusedDataManager = userFusedDataManager;
        this.siteSettingsFusedDataManager = siteSettingsFusedDataManager;
        this.loyaltyFusedDataManager = loyaltyFusedDataManager;
        this.biometricMarshaller = biometricMarshaller;
        this.signInVerifierProvider = new SignInVerifierProvider();
    }

    public LiveData<ObservableEventWrapper<SignInNavigation>> getSignInNavigation(){
        // The biometric observer is attached only once, when the mediator is created. A
        // MediatorLiveData follows its sources only while it has an active observer, so biometric
        // sign-in only moves forward while the screen observes navigation.
        if(signInNavigationStateLiveData == null){
            signInNavigationStateLiveData = new MediatorLiveData<>();
            signInNavigationStateLiveData.addSource(biometricMarshaller.getDecryptedPasswordLiveData(), new Observer<PasswordDecryption>() {
                @Override
                public void onChanged(@Nullable final PasswordDecryption passwordDecryption) {
                    // A null decryption carries nothing to act on and is ignored without posting
                    // anything.
                    if(passwordDecryption == null) {
                        return;
                    }

                    final String password = passwordDecryption.getDecryptedPassword();

                    // An empty password is treated as a failed decryption. The decryption's own
                    // error message is forwarded when it is non-empty; otherwise the ERROR event
                    // carries a null message.
                    if (StringUtils.isEmpty(password)) {
                        final String errorMessage = StringUtils.notEmpty(passwordDecryption.getErrorMessage())
                                ? passwordDecryption.getErrorMessage()
                                : null;
                        onSignInError(errorMessage, null);
                        return;
                    }

                    // The username is decrypted only after the password succeeds. Both must be
                    // non-empty before signInUser runs, and from there biometric sign-in follows
                    // the typed path, including checkout routing and tracking.
                    biometricMarshaller.getAndDecryptUsername(new DataManagerCallback<String>() {
                        @Override
                        public void onBackgroundTasksComplete(final String username) {
                            if (StringUtils.isEmpty(username)) {
                                onSignInError("Could not retrieve username!", null);
                                return;
                            }

                            signInUser(username, password);
                        }

                        @Override
                        public void onError(String errorMessage, @Nullable RetryOnErrorCallback callback) {
                            onSignInError(errorMessage, null);
                        }
                    });
                }
            });
        }
        return signInNavigationStateLiveData;
    }

    public LiveData<SignInShowFanCashIsRewardsDisplayModel> getSignInShowFanCash(){
        if(signInShowFanCash == null){
            signInShowFanCash = new MutableLiveData<>();
        }

        return signInShowFanCash;
    }

    /**
     * Must be called before a forgot-password request succeeds, because the success callback posts
     * straight into this field.
     */
    public LiveData<ObservableEventWrapper<String>> getForgotPasswordDialog(){
        if(forgotPasswordDialog == null){
            forgotPasswordDialog = new MutableLiveData<>();
        }
        return forgotPasswordDialog;
    }

    public LiveData<SignInDisplayModel> getSignInDisplayModel(){
        if(signInDisplayModelMutableLiveData == null) {
            signInDisplayModelMutableLiveData = new MutableLiveData<>();
        }
        return signInDisplayModelMutableLiveData;
    }

    public LiveData<SignInAccountText> getSignInAccountText(){
        if(signInAccountTextMutableLiveData == null){
            signInAccountTextMutableLiveData = new MutableLiveData<>();
            // Besides creating the LiveData, this resets the snapshot to empty email and password
            // fields. That initial snapshot is not posted, so observers see nothing until a focus
            // update, a valid edit or a failed submit.
            signInAccountText = initSignInAccountText();
        }
        return signInAccountTextMutableLiveData;
    }

    public LiveData<ObservableEventWrapper<SignInTracking>> getSignInTracking(){
        if(signInTrackingMutableLiveData == null){
            signInTrackingMutableLiveData = new MutableLiveData<>();
        }
        return signInTrackingMutableLiveData;
    }

    public LiveData<Boolean> getSignInLoadingMutableLiveData(){
        if(signInLoadingMutableLiveData == null){
            signInLoadingMutableLiveData = new MutableLiveData<>();
        }

        return signInLoadingMutableLiveData;
    }

    /**
     * Needs getSignInShowFanCash called first and isCheckout already set, because the fan cash
     * setting is looked up per checkout mode.
     */
    public void onShowFanCashAndIsRewards(Boolean isRewards){
        // Example: with checkout on and fan cash enabled for checkout, the result is
        // CHECKOUT_LOGIN. With checkout off and fan cash enabled for login, it is LOGIN. Otherwise
        // it is DO_NOT_SHOW_FANCASH. isRewards is passed through unchanged, and the settings may
        // be queried twice.
        if(showFanCashMessage() && isCheckout()){
            signInShowFanCash.postValue(new SignInShowFanCashIsRewardsDisplayModel(SignInView.ViewType.CHECKOUT_LOGIN, isRewards));
        }else if(showFanCashMessage()) {
            signInShowFanCash.postValue(new SignInShowFanCashIsRewardsDisplayModel(SignInView.ViewType.LOGIN, isRewards));
        }else{
            signInShowFanCash.postValue(new SignInShowFanCashIsRewardsDisplayModel(SignInView.ViewType.DO_NOT_SHOW_FANCASH, isRewards));
        }
    }

    public boolean isCheckout(){
        return isCheckout;
    }

    public void setIsCheckout(boolean isCheckout){
        this.isCheckout = isCheckout;
    }

    private boolean showFanCashMessage(){
        return siteSettingsFusedDataManager.fanCashMessageForLoginEnabled(isCheckout);
    }

    /**
     * The user must be non-null; both callers check for null before calling this.
     */
    private boolean shouldLaunchLoyalty(@NonNull User user) {
        return loyaltyFusedDataManager.shouldLaunchFanCashForLogin(user);
    }

    /**
     * SIGN_IN uses the current snapshot text and does nothing, posting no error, if either field
     * is null. Empty strings pass this check, so field validation belongs to
     * onSubmitButtonClicked. CREATE_ACCOUNT navigates with no user, and any other state is
     * ignored.
     */
    public void onSignIn(SignInNavigation.SignInNavigationState state){
        switch (state){
            case SIGN_IN:
                final String email = signInAccountText.getEmailField();
                final String password = signInAccountText.getPasswordField();
                if(email != null && password != null) {
                    signInUser(email, password);
                }
                break;
            case CREATE_ACCOUNT:
                onSignInNavigation(state, null);
                break;
            default:
                break;
        }
    }

    private void signInUser(String email, String password){
        // The checkout flag goes to the data manager. Success routes through SIGN_IN navigation,
        // and failure posts an ERROR event that carries the manager's retry callback unchanged.
        userFusedDataManager.signIn(email, password, isCheckout, new DataManagerCallback<User>() {
            @Override
            public void onBackgroundTasksComplete(User data) {
                onSignInNavigation(SignInNavigation.SignInNavigationState.SIGN_IN, data);
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback callback) {
                onSignInError(errorMessage, callback);
            }
        });
    }

    /**
     * Requires getSignInDisplayModel to have been called first. The state is wrapped and echoed
     * back without any checks.
     */
    public void onDisplaySignIn(SignInDisplayModel.SignInDisplayState state){
        signInDisplayModelMutableLiveData.postValue(new SignInDisplayModel(state));
    }

    /**
     * The user comes from the caller, and the state is passed on as given; with FACEBOOK, the
     * checkout flag is not consulted.
     */
    public void onFacebookSignIn(@Nullable User user, SignInNavigation.SignInNavigationState state){
        onSignInNavigation(state, user);
    }

    /**
     * Routes a finished action to exactly one navigation event. For SIGN_IN and FACEBOOK, a null
     * user posts nothing at all. A successful sign-in also posts a tracking event, so
     * getSignInTracking must have been called before this runs.
     */
    private void onSignInNavigation(SignInNavigation.SignInNavigationState state, @Nullable User user) {
        switch (state) {
            case SIGN_IN:
                if (user != null) {
                    // Checkout takes priority over loyalty. A checkout sign-in goes to payment
                    // even when the loyalty manager would launch fan cash; otherwise loyalty wins
                    // over the plain account screen.
                    if (isCheckout()) {
                        signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.LAUNCH_CHOOSE_PAYMENT, user, null, null));
                    } else if (shouldLaunchLoyalty(user)) {
                        signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.LAUNCH_LOYALTY, user, null, null));
                    } else {
                        signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.LAUNCH_ACCOUNT, user, null, null));
                    }
                    // Tracking is posted for every non-null sign-in, whichever of the three
                    // destinations was chosen.
                    signInTrackingMutableLiveData.postValue(getNewSignInTrackingWrapper(SignInTracking.SignInTrackingState.SIGN_IN, user));
                }
                break;
            case CREATE_ACCOUNT:
                // The user is passed through as given; from onSignIn it is always null.
                signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.LAUNCH_CREATE_ACCOUNT, user, null, null));
                break;
            case FACEBOOK:
                if (user != null) {
                    // Unlike SIGN_IN, the Facebook path never checks isCheckout, so a checkout
                    // Facebook sign-in goes to loyalty or account.
                    if (shouldLaunchLoyalty(user)) {
                        signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.LAUNCH_LOYALTY, user, null, null));
                    } else {
                        signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.LAUNCH_ACCOUNT, user, null, null));
                    }
                    signInTrackingMutableLiveData.postValue(getNewSignInTrackingWrapper(SignInTracking.SignInTrackingState.FACEBOOK_SIGN_IN, user));

                }
                break;
            default:
                break;
        }
    }

    /**
     * Public, so callers outside this class can raise the same ERROR event. The event never
     * carries a user.
     */
    public void onSignInError(@Nullable String errorMessage, @Nullable RetryOnErrorCallback callback){
        signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.ERROR, null, errorMessage, callback));
    }

    /**
     * On success, the email typed in the dialog is echoed back as a one-shot event. On failure,
     * the error goes out as a navigation ERROR event rather than through the dialog LiveData.
     */
    public void onForgotPassword(final String dialogEmailAddress){
        userFusedDataManager.forgotPassword(dialogEmailAddress, new DataManagerCallback<Void>() {
            @Override
            public void onBackgroundTasksComplete(Void data) {
                forgotPasswordDialog.postValue(new ObservableEventWrapper<>(dialogEmailAddress));
            }

            @Override
            public void onError(String errorMessage, RetryOnErrorCallback callback) {
                signInNavigationStateLiveData.postValue(getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState.ERROR, null, errorMessage, callback));
            }
        });
    }

    private ObservableEventWrapper<SignInNavigation> getNewSignInNavigationWrapper(SignInNavigation.SignInNavigationState state,
                                                                                   @Nullable User user,
                                                                                   @Nullable String errorMessage,
                                                                                   @Nullable RetryOnErrorCallback callback) {
        // Every event gets a fresh wrapper; none is reused.
        return new ObservableEventWrapper<>(new SignInNavigation(state, user, errorMessage, callback));
    }

    private ObservableEventWrapper<SignInTracking> getNewSignInTrackingWrapper(final SignInTracking.SignInTrackingState state,
                                                                               final User user) {
        return new ObservableEventWrapper<>(new SignInTracking(user, state));
    }

    /**
     * Copies whatever snapshot exists, which is null on the first call, and overwrites both fields
     * with empty strings. Any other values come from that copy.
     */
    private SignInAccountText initSignInAccountText(){
        return new SignInAccountText.Builder(signInAccountText)
                .setEmailField("")
                .setPasswordField("")
                .build();
    }

    // verifiers
    public void onSubmitButtonClicked(){
        // All fields are validated first so the snapshot holds up-to-date error messages. A valid
        // form signs in using the snapshot text without posting it. An invalid form posts the
        // snapshot so the screen can show the errors.
        signInAccountText = updateErrorForAllFields();

        if(isEmailAndPasswordValid()) {
            onSignIn(SignInNavigation.SignInNavigationState.SIGN_IN);
        }else{
            signInAccountTextMutableLiveData.postValue(signInAccountText);
        }
    }

    private boolean isEmailAndPasswordValid(){
        // A field counts as valid when its error message is empty. This relies on the updaters
        // having just cleared or set those messages.
        boolean isEmailValid = StringUtils.isEmpty(signInAccountText.getEmailErrorMessage());
        boolean isPasswordValid = StringUtils.isEmpty(signInAccountText.getPasswordErrorMessage());

        return isEmailValid && isPasswordValid;
    }

    /**
     * The returned snapshot is built from the same builder that the helper wraps, so whatever the
     * helper sets on it during the two addFieldWithUpdater calls ends up in the result.
     */
    private SignInAccountText updateErrorForAllFields(){
        SignInAccountText.Builder builder = new SignInAccountText.Builder(signInAccountText);
        UpdateOnInvalidFocusListener.UpdateObjectWhenInvalid<SignInAccountText.Builder> updateObjectWhenInvalid =
                new UpdateOnInvalidFocusListener.UpdateObjectWhenInvalid<>(builder);

        updateObjectWhenInvalid.addFieldWithUpdater(signInAccountText.getEmailField(), getEmailFieldUpdater());
        updateObjectWhenInvalid.addFieldWithUpdater(signInAccountText.getPasswordField(), getPasswordFieldUpdater());

        return builder.build();
    }

    /**
     * Pairs the email verifier with how to write an email value and its error into a builder; the
     * error text comes from a string resource. Each call creates a new updater, so the submit
     * button, watcher and focus listener never share one.
     */
    private UpdaterVerifier<SignInAccountText.Builder> getEmailFieldUpdater(){
        return new UpdaterVerifier<SignInAccountText.Builder>(signInVerifierProvider.getEmailVerifier()) {
            @Override
            public SignInAccountText.Builder setErrorMessage(SignInAccountText.Builder builder) {
                return builder.setEmailErrorMessage(getApplication().getResources()
                        .getString(R.string.dalbenex_error_invalid_email));
            }

            @Override
            public SignInAccountText.Builder unsetErrorMessage(SignInAccountText.Builder builder) {
                return builder.setEmailErrorMessage(null);
            }

            @Override
            public SignInAccountText.Builder setFieldValue(SignInAccountText.Builder builder, String value) {
                return builder.setEmailField(value);
            }
        };
    }

    /**
     * The password counterpart of the email updater. It uses the password verifier and writes only
     * the password field and the password error.
     */
    private UpdaterVerifier<SignInAccountText.Builder> getPasswordFieldUpdater(){
        return new UpdaterVerifier<SignInAccountText.Builder>(signInVerifierProvider.getPasswordVerifier()) {
            @Override
            public SignInAccountText.Builder setErrorMessage(SignInAccountText.Builder builder) {
                return builder.setPasswordErrorMessage(getApplication().getResources()
                        .getString(R.string.dalbenex_invalid_password));
            }

            @Override
            public SignInAccountText.Builder unsetErrorMessage(SignInAccountText.Builder builder) {
                return builder.setPasswordErrorMessage(null);
            }

            @Override
            public SignInAccountText.Builder setFieldValue(SignInAccountText.Builder builder, String value) {
                return builder.setPasswordField(value);
            }
        };
    }



    /**
     * Each call returns a new watcher with its own updater, so a field should get one per call
     * site rather than repeated registrations.
     */
    public TextWatcher getEmailTextWatcher(){
        return new SignInTextWatcher(getEmailFieldUpdater());
    }

    public TextWatcher getPasswordTextWatcher(){
        return new SignInTextWatcher(getPasswordFieldUpdater());
    }

    /**
     * Like the watchers, each call returns a new listener wrapping a fresh email updater.
     */
    public View.OnFocusChangeListener getEmailFocusListener(){
        return new SignInFocusListener((getEmailFieldUpdater()));
    }

    public View.OnFocusChangeListener getPasswordFocusListener(){
        return new SignInFocusListener((getPasswordFieldUpdater()));
    }

    /**
     * getInitial starts every edit from a copy of the latest snapshot. Storing and publishing are
     * split: onUpdated only replaces signInAccountText, while afterUpdateIfValid posts it.
     */
    private class SignInTextWatcher extends RemoveErrorWhenCorrectTextWatcher<SignInAccountText.Builder>{

        SignInTextWatcher(UpdaterVerifier<SignInAccountText.Builder> textFieldUpdate) {
            super(textFieldUpdate);
        }

        @Override
        public SignInAccountText.Builder getInitial() {
            return new SignInAccountText.Builder(signInAccountText);
        }

        @Override
        public void onUpdated(SignInAccountText.Builder data) {
            signInAccountText = data.build();
        }

        @Override
        public void afterUpdateIfValid() {
            signInAccountTextMutableLiveData.postValue(signInAccountText);
        }
    }

    /**
     * Unlike the text watcher, every update is both stored and posted at once, so errors found on
     * focus changes reach the screen straight away.
     */
    private class SignInFocusListener extends UpdateOnInvalidFocusListener<SignInAccountText.Builder>{

        SignInFocusListener(UpdaterVerifier<SignInAccountText.Builder> updaterVerifier) {
            super(updaterVerifier);
        }

        @Override
        public SignInAccountText.Builder getInitial() {
            return new SignInAccountText.Builder(signInAccountText);
        }

        @Override
        public void onObjectUpdated(SignInAccountText.Builder data) {
            signInAccountText = data.build();
            signInAccountTextMutableLiveData.postValue(signInAccountText);
        }
    }
}
