/*
 * Drives an account-creation form. It keeps the four field values and their error messages in one
 * immutable CreateAccountText, rebuilt through its Builder on every change, and publishes that
 * state, a loading state and one-shot navigation events through LiveData. Per-field text watchers
 * and focus listeners share the createAccountText field: each starts from a copy of it and writes
 * back the rebuilt result, so an edit to one field keeps the others. On submit every field is
 * validated, and only when no error message remains is the user manager asked to create the
 * account, whose callback chooses where to navigate. Each LiveData is created lazily by its
 * getter, so the view must call all three getters before onCreateAccount,
 * onAlreadyHaveAccountTapped, the listeners or the loading methods post anything.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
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
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreateAccountLoadingState;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreateAccountNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreateAccountText;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.SignInVerifierProvider;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.UpdaterVerifier;

public class CreateAccountViewModel extends AndroidViewModel {
    private MutableLiveData<CreateAccountText> createAccountTextLiveData;
    private MutableLiveData<ObservableEventWrapper<CreateAccountNavigation>> createAccountNavigation;
    /**
     * Current form state, read and replaced by the watchers, the focus listeners and the submit
     * path; the text LiveData only ever receives snapshots of it.
     */
    private CreateAccountText createAccountText;
    private MutableLiveData<CreateAccountLoadingState> createAccountLoadingStateLiveData;
    private UserFusedDataManager userFusedDataManager;
    private LoyaltyFusedDataManager loyaltyFusedDataManager;
    private SiteSettingsFusedDataManager siteSettingsFusedDataManager;
    private SignInVerifierProvider signInVerifierProvider;
    /**
     * Set by the screen before submit; a successful sign-up then goes to payment choice, and the
     * flag is the only input passed to the site settings fan cash check.
     */
    private boolean isCheckout;

    /**
     * Wires the shared manager singletons into the full constructor.
     */
    public CreateAccountViewModel(Application application) {
        this(application, UserFusedDataManager.getInstance(), SiteSettingsFusedDataManager.getInstance(),
                LoyaltyFusedDataManager.getInstance());
    }

    /**
     * Takes the managers as arguments so they can be swapped; the form starts with all four field
     * values as empty strings.
     */
    public CreateAccountViewModel(Application application,
                           UserFusedDataManager userFusedDataManager,
                           SiteSettingsFusedDataManager siteSettingsFusedDataManager,
                           LoyaltyFusedDataManager loyaltyFusedDataManager) {
        super(application);
        this.userFusedDataManager = userFusedDataManager;
        this.siteSettingsFusedDataManager = siteSettingsFusedDataManager;
        this.loyaltyFusedDataManager = loyaltyFusedDataManager;
        this.signInVerifierProvider = new SignInVerifierProvider();
        createAccountText = initCreateAccountText();
    }

    /**
     * Lazily creates the navigation stream; later calls return the same instance, so observers
     * registered on it keep receiving events.
     */
    public LiveData<ObservableEventWrapper<CreateAccountNavigation>> getCreateAccountNavigation() {
        if (createAccountNavigation == null) {
            createAccountNavigation = new MutableLiveData<>();
        }
        return createAccountNavigation;
    }

    public LiveData<CreateAccountText> getCreateAccountTextLiveData() {
        if (createAccountTextLiveData == null) {
            createAccountTextLiveData = new MutableLiveData<>();
        }
        return createAccountTextLiveData;
    }

    public LiveData<CreateAccountLoadingState> getCreateAccountLoadingStateLiveData() {
        if (createAccountLoadingStateLiveData == null) {
            this.createAccountLoadingStateLiveData = new MutableLiveData<>();
        }
        return createAccountLoadingStateLiveData;
    }

    /**
     * Rebuilds the text with fresh errors for all four fields first, so even fields the user never
     * focused are checked. Valid input goes on to the network call; otherwise the error-bearing
     * text is posted so the view can show every message at once, and no loading state is emitted.
     */
    public void onCreateAccount(boolean isOptIn) {
        createAccountText = updateErrorForAllFields();
        if (areAllFieldsValid()) {
            createAccount(isOptIn);
        } else {
            createAccountTextLiveData.postValue(createAccountText);
        }
    }

    /**
     * Posts LOADING before calling the manager, but nothing here posts LOADING_COMPLETE, so the
     * screen must call onDataLoadingComplete once it handles the navigation or error event. The
     * fixed false argument is passed through unchanged alongside the opt-in flag.
     */
    private void createAccount(boolean isOptIn) {
        onDataLoading();
        userFusedDataManager.createAccount(createAccountText.getFirstNameField(), createAccountText.getLastNameField(),
                createAccountText.getEmailField(), createAccountText.getPasswordField(), isOptIn, false,
                new DataManagerCallback<User>() {
                    // Chooses exactly one navigation state in order: checkout wins over loyalty,
                    // and loyalty over the plain sign-up launch. For example, with isCheckout true
                    // the loyalty manager is never asked.
                    @Override
                    public void onBackgroundTasksComplete(User user) {
                        if (isCheckout) {
                            createAccountNavigation.postValue(getNewCreateAccountNavigationWrapper(user,
                                    CreateAccountNavigation.CreateAccountNavigationState.CREATE_ACCOUNT_LAUNCH_CHOOSE_PAYMENT,
                                    null, null));
                        } else if (loyaltyFusedDataManager.shouldLaunchFanCashForLogin(user)) {
                            createAccountNavigation.postValue(getNewCreateAccountNavigationWrapper(user,
                                    CreateAccountNavigation.CreateAccountNavigationState.CREATE_ACCOUNT_LAUNCH_LOYALTY,
                                    null, null));
                        } else {
                            createAccountNavigation.postValue(getNewCreateAccountNavigationWrapper(user,
                                    CreateAccountNavigation.CreateAccountNavigationState.LAUNCH_CREATE_ACCOUNT,
                                    null, null));
                        }
                    }

                    // Carries the manager's message and retry callback to the view with a null
                    // user, so the screen can offer a retry without this view model tracking the
                    // failed request.
                    @Override
                    public void onError(String message, RetryOnErrorCallback retryOnErrorCallback) {
                        createAccountNavigation.postValue(getNewCreateAccountNavigationWrapper(null,
                                CreateAccountNavigation.CreateAccountNavigationState.ERROR, message,
                                retryOnErrorCallback));
                    }
                });
    }

    /**
     * Emits SIGN_IN with no user or error; the navigation LiveData must already exist through
     * getCreateAccountNavigation.
     */
    public void onAlreadyHaveAccountTapped() {
        createAccountNavigation.postValue(getNewCreateAccountNavigationWrapper(null,
                CreateAccountNavigation.CreateAccountNavigationState.SIGN_IN, null, null));
    }

    /**
     * Wraps each navigation in a new ObservableEventWrapper, so every post is a distinct event
     * object even when two posts carry the same state.
     */
    private ObservableEventWrapper<CreateAccountNavigation> getNewCreateAccountNavigationWrapper(User user,
                                                                                                 CreateAccountNavigation.CreateAccountNavigationState navigationState,
                                                                                                 String errorMessage,
                                                                                                 RetryOnErrorCallback retryOnErrorCallback) {
        return new ObservableEventWrapper<>(new CreateAccountNavigation(user, navigationState, errorMessage,
                retryOnErrorCallback));
    }

    /**
     * postValue hands the value to the main thread, so this and the other posts work from
     * callbacks on background threads; if several posts land before it runs, observers see only
     * the last.
     */
    private void onDataLoading() {
        createAccountLoadingStateLiveData.postValue(
                new CreateAccountLoadingState(CreateAccountLoadingState.LoadingState.LOADING));
    }

    public void onDataLoadingComplete() {
        createAccountLoadingStateLiveData.postValue(
                new CreateAccountLoadingState(CreateAccountLoadingState.LoadingState.LOADING_COMPLETE));
    }

    /**
     * Checks all four error messages without stopping early and passes only if every one is empty;
     * for example, a bad email with the other three clear yields false. It reads the messages left
     * by updateErrorForAllFields, not the raw field values.
     */
    private boolean areAllFieldsValid() {
        boolean valid = true;
        if (!StringUtils.isEmpty(createAccountText.getFirstNameErrorMessage())) {
            valid = false;
        }
        if (!StringUtils.isEmpty(createAccountText.getLastNameErrorMessage())) {
            valid = false;
        }
        if (!StringUtils.isEmpty(createAccountText.getEmailErrorMessage())) {
            valid = false;
        }
        if (!StringUtils.isEmpty(createAccountText.getPasswordErrorMessage())) {
            valid = false;
        }
        return valid;
    }

    public void setIsCheckout(boolean isCheckout) {
        this.isCheckout = isCheckout;
    }

    public boolean isCheckout() {
        return isCheckout;
    }

    /**
     * Delegates to site settings, with the checkout flag as the only input.
     */
    public boolean showFanCashMessage() {
        return siteSettingsFusedDataManager.fanCashMessageForRegisterEnabled(isCheckout);
    }

    /**
     * Works on a Builder copy of the current text. Each field value is registered with its updater
     * on a wrapper around that same builder, so build() afterwards carries whatever error messages
     * the updaters set or cleared. The values passed in are read from the old text, before any
     * change.
     */
    private CreateAccountText updateErrorForAllFields() {
        CreateAccountText.Builder builder = new CreateAccountText.Builder(this.createAccountText);

        UpdateOnInvalidFocusListener.UpdateObjectWhenInvalid<CreateAccountText.Builder> updateObjectWhenInvalid =
                new UpdateOnInvalidFocusListener.UpdateObjectWhenInvalid<>(builder);

        updateObjectWhenInvalid.addFieldWithUpdater(createAccountText.getFirstNameField(),
                getFirstNameFieldUpdater());
        updateObjectWhenInvalid.addFieldWithUpdater(createAccountText.getLastNameField(),
                getLastNameFieldUpdater());
        updateObjectWhenInvalid.addFieldWithUpdater(createAccountText.getEmailField(),
                getEmailFieldUpdater());
        updateObjectWhenInvalid.addFieldWithUpdater(createAccountText.getPasswordField(),
                getPasswordFieldUpdater());

        return builder.build();
    }

    /**
     * Sets only the four field values, each to an empty string; error messages are not touched
     * here.
     */
    private CreateAccountText initCreateAccountText() {
        return new CreateAccountText.Builder(this.createAccountText)
                .setFirstNameField("")
                .setLastNameField("")
                .setEmailField("")
                .setPasswordField("")
                .build();
    }

    /**
     * Each call builds a new updater around the first-name verifier. setErrorMessage loads the
     * localized text from application resources at call time, and unsetErrorMessage clears it with
     * null. The last-name, email and password factories below follow the same pattern for their
     * own fields.
     */
    private UpdaterVerifier<CreateAccountText.Builder> getFirstNameFieldUpdater() {
        return new UpdaterVerifier<CreateAccountText.Builder>(signInVerifierProvider.getFirstNameVerifier()) {
            @Override
            public CreateAccountText.Builder setErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setFirstNameErrorMessage(getApplication().getResources()
                        .getString(R.string.dalbenex_error_invalid_first_name));
            }

            @Override
            public CreateAccountText.Builder unsetErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setFirstNameErrorMessage(null);
            }

            @Override
            public CreateAccountText.Builder setFieldValue(CreateAccountText.Builder toUpdate, String value) {
                return toUpdate.setFirstNameField(value);
            }
        };
    }

    private UpdaterVerifier<CreateAccountText.Builder> getLastNameFieldUpdater() {
        return new UpdaterVerifier<CreateAccountText.Builder>(signInVerifierProvider.getLastNameVerifier()) {
            @Override
            public CreateAccountText.Builder setErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setLastNameErrorMessage(getApplication().getResources()
                        .getString(R.string.dalbenex_error_invalid_last_name));
            }

            @Override
            public CreateAccountText.Builder unsetErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setLastNameErrorMessage(null);
            }

            @Override
            public CreateAccountText.Builder setFieldValue(CreateAccountText.Builder toUpdate, String value) {
                return toUpdate.setLastNameField(value);
            }
        };
    }

    private UpdaterVerifier<CreateAccountText.Builder> getEmailFieldUpdater() {
        return new UpdaterVerifier<CreateAccountText.Builder>(signInVerifierProvider.getEmailVerifier()) {
            @Override
            public CreateAccountText.Builder setErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setEmailErrorMessage(getApplication().getResources()
                        .getString(R.string.dalbenex_error_invalid_email));
            }

            @Override
            public CreateAccountText.Builder unsetErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setEmailErrorMessage(null);
            }

            @Override
            public CreateAccountText.Builder setFieldValue(CreateAccountText.Builder toUpdate, String value) {
                return toUpdate.setEmailField(value);
            }
        };
    }

    private UpdaterVerifier<CreateAccountText.Builder> getPasswordFieldUpdater() {
        return new UpdaterVerifier<CreateAccountText.Builder>(signInVerifierProvider.getPasswordVerifier()) {
            @Override
            public CreateAccountText.Builder setErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setPasswordErrorMessage(getApplication().getResources()
                        .getString(R.string.dalbenex_invalid_password));
            }

            @Override
            public CreateAccountText.Builder unsetErrorMessage(CreateAccountText.Builder toUpdate) {
                return toUpdate.setPasswordErrorMessage(null);
            }

            @Override
            public CreateAccountText.Builder setFieldValue(CreateAccountText.Builder toUpdate, String value) {
                return toUpdate.setPasswordField(value);
            }
        };
    }

    /**
     * Every getter returns a new watcher holding a new updater, so each call yields an independent
     * watcher, yet all of them share createAccountText through the inner class.
     */
    public TextWatcher getFirstNameTextWatcher() {
        return new CreateAccountTextWatcher(getFirstNameFieldUpdater());
    }

    public TextWatcher getLastNameTextWatcher() {
        return new CreateAccountTextWatcher(getLastNameFieldUpdater());
    }

    public TextWatcher getEmailTextWatcher() {
        return new CreateAccountTextWatcher(getEmailFieldUpdater());
    }

    public TextWatcher getPasswordTextWatcher() {
        return new CreateAccountTextWatcher(getPasswordFieldUpdater());
    }

    /**
     * Focus listeners use the same updater factories as the watchers, so a field checked on focus
     * change and on text change goes through one verifier and one error message.
     */
    public View.OnFocusChangeListener getFirstNameFocusListener() {
        return new AccountFocusListener(getFirstNameFieldUpdater());
    }

    public View.OnFocusChangeListener getLastNameFocusListener() {
        return new AccountFocusListener(getLastNameFieldUpdater());
    }

    public View.OnFocusChangeListener getEmailFocusListener() {
        return new AccountFocusListener(getEmailFieldUpdater());
    }

    public View.OnFocusChangeListener getPasswordFocusListener() {
        return new AccountFocusListener(getPasswordFieldUpdater());
    }

    /**
     * Text-change path: getInitial gives the base class a fresh Builder copy of the current text,
     * and onUpdated stores the rebuilt result without publishing it. Only afterUpdateIfValid
     * posts, so the view is refreshed just when the base class runs that hook.
     */
    private class CreateAccountTextWatcher extends RemoveErrorWhenCorrectTextWatcher<CreateAccountText.Builder> {
        public CreateAccountTextWatcher(UpdaterVerifier<CreateAccountText.Builder> createAccountTextBuilderUpdaterVerifier) {
            super(createAccountTextBuilderUpdaterVerifier);
        }

        @Override
        public CreateAccountText.Builder getInitial() {
            return new CreateAccountText.Builder(createAccountText);
        }

        @Override
        public void onUpdated(CreateAccountText.Builder updated) {
            createAccountText = updated.build();
        }

        @Override
        public void afterUpdateIfValid() {
            createAccountTextLiveData.postValue(createAccountText);
        }
    }

    /**
     * Focus path: unlike the watcher, onObjectUpdated both stores the rebuilt text and posts it at
     * once, so an error set on leaving a field reaches the view immediately.
     */
    private class AccountFocusListener extends UpdateOnInvalidFocusListener<CreateAccountText.Builder> {

        AccountFocusListener(UpdaterVerifier<CreateAccountText.Builder> updaterVerifier) {
            super(updaterVerifier);
        }

        @Override
        public CreateAccountText.Builder getInitial() {
            return new CreateAccountText.Builder(createAccountText);
        }

        @Override
        public void onObjectUpdated(CreateAccountText.Builder accountBuilder) {
            createAccountText = accountBuilder.build();
            createAccountTextLiveData.postValue(createAccountText);
        }
    }
}
