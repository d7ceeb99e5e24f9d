/*
 * Backs an account screen: it loads the signed-in user's name, member date and fan cash balance on
 * a background executor, posts help, privacy, terms or sign-out destinations, and tracks whether
 * fingerprint login is on. Device biometric availability, the stored biometric status and the fan
 * cash title flag are read once in the constructor and kept as fields. Each LiveData is created
 * lazily by its getter, and the navigation and fingerprint methods post to those instances, so the
 * matching getter has to run first. Fingerprint state changes go through
 * updateFingerprintLoginStatus, which sets the in-memory status, the stored setting and the posted
 * value together.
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
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.LoyaltyFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.security.BiometricMarshaller;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.managerModels.FingerprintRegistrationResult;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.AccountActivityNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAccountScreen;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayBiometricStatus;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.FingerprintEnabledStatus;

public class AccountViewModel extends AndroidViewModel {

    private static final String TAG = "AccountViewModel";

    private final UserFusedDataManager userFusedDataManager;
    private final SiteSettingsFusedDataManager siteSettingsFusedDataManager;
    private final PersistedApplicationStateFusedDataManager applicationStateDataManager;
    private final BiometricMarshaller marshaller;
    private final DalbenexThreadExecutor threadExecutor;
    private final StringUtils stringUtils;
    private final CurrencyUtils currencyUtils;
	private final boolean shouldShowFanCashTitle;
	/**
	 * Snapshots taken in the constructor; fingerprintAvailability is never re-read, and
	 * fingerprintLoginStatus is later changed only through setFingerprintLoginStatus.
	 */
	private int fingerprintAvailability;
	private DisplayBiometricStatus fingerprintLoginStatus;

	private MutableLiveData<DisplayAccountScreen> accountScreenStateLiveData;
	private MutableLiveData<ObservableEventWrapper<AccountActivityNavigation>> helpContainerNavigationLiveData;
	/**
	 * Combines the marshaller's registration results with the values posted directly by the
	 * fingerprint methods below.
	 */
	private MediatorLiveData<FingerprintEnabledStatus> fingerPrintEnabledLiveData;

	public AccountViewModel(@NonNull Application application) {
		// Wires the managers' shared instances and new utility and biometric helpers into the full
		// constructor below.
		this(application, UserFusedDataManager.getInstance(),
			SiteSettingsFusedDataManager.getInstance(),
			DalbenexThreadExecutor.getInstance(),
			new StringUtils(),
			new CurrencyUtils(),
			LoyaltyFusedDataManager.getInstance(),
			PersistedApplicationStateFusedDataManager.getInstance(),
			new BiometricManager(),
			new BiometricMarshaller());
	}

	public AccountViewModel(Application application,
                     UserFusedDataManager userFusedDataManager,
                     SiteSettingsFusedDataManager siteSettingsFusedDataManager,
                     DalbenexThreadExecutor threadExecutor,
                     StringUtils stringUtils,
                     CurrencyUtils currencyUtils,
                     LoyaltyFusedDataManager loyaltyManager,
                     PersistedApplicationStateFusedDataManager applicationStateDataManager,
                     BiometricManager biometricManager,
                     BiometricMarshaller marshaller) {
		super(application);
		this.userFusedDataManager = userFusedDataManager;
		this.siteSettingsFusedDataManager = siteSettingsFusedDataManager;
		this.applicationStateDataManager = applicationStateDataManager;
		this.marshaller = marshaller;
		this.threadExecutor = threadExecutor;
		this.stringUtils = stringUtils;
		this.currencyUtils = currencyUtils;
		// The loyalty and biometric managers are queried once here and not stored, so later
		// changes in them are not seen by this instance.
		shouldShowFanCashTitle = loyaltyManager.shouldShowFanCashTitle();
		fingerprintAvailability = biometricManager.getBiometricHandlerAvailability();
		fingerprintLoginStatus = applicationStateDataManager.getBiometricStatus();
	}

	public LiveData<DisplayAccountScreen> getAccountScreenStateLiveData() {
		// The first call creates the LiveData and starts the single background load; later calls
		// return the same instance without reloading.
		if (accountScreenStateLiveData == null) {
			accountScreenStateLiveData = new MutableLiveData<>();
			getUser();
		}
		return accountScreenStateLiveData;
	}

	/**
	 * Removes fingerprint settings if not available on device
	 */
	@Nullable
	public LiveData<FingerprintEnabledStatus> getFingerPrintEnabledLiveData() {
		//Biometric login not available on device
		if (fingerprintAvailability == BiometricManager.BiometricHandlerAvailability.FINGERPRINT_NOT_SUPPORTED) {
			// Callers get null rather than a LiveData when the device lacks fingerprint support,
			// and must handle that case.
			return null;
		}
		if (fingerPrintEnabledLiveData == null) {
			fingerPrintEnabledLiveData = new MediatorLiveData<>();
			// MediatorLiveData forwards source values only while it has an active observer, so
			// registration results update the stored and persisted status only once the screen
			// observes the returned LiveData.
			fingerPrintEnabledLiveData.addSource(marshaller.getFingerPrintRegistrationLiveData(), new Observer<FingerprintRegistrationResult>() {
				@Override
				public void onChanged(@Nullable FingerprintRegistrationResult result) {
					if (result != null) {
						// Any status other than SUCCESS turns login off and passes the result's
						// error message along.
						boolean isLoginEnabled = result.getStatus() == FingerprintRegistrationResult.Status.SUCCESS;
						updateFingerprintLoginStatus(isLoginEnabled, result.getErrorMessage());
					}
				}
			});
			// Runs after the mediator is assigned because initFingerPrintLogin posts to it.
			initFingerPrintLogin();
		}
		return fingerPrintEnabledLiveData;
	}

	public LiveData<ObservableEventWrapper<AccountActivityNavigation>> getHelpContainerNavigationLiveData() {
		if (helpContainerNavigationLiveData == null) {
			helpContainerNavigationLiveData = new MutableLiveData<>();
		}
		return helpContainerNavigationLiveData;
	}

	/**
	 * Posts to helpContainerNavigationLiveData, so getHelpContainerNavigationLiveData must have
	 * been called first.
	 */
	public void navigateAccountActivity(AccountActivityNavigation.AccountNavigationState state) {
		// A state without a case below posts these empty strings.
		String url = "";
		String title = "";
		String tag = "";
		switch (state) {
			case HELP:
				url = siteSettingsFusedDataManager.getHelpUrl();
				tag = "help_url_tag";
				// Help carries no title, unlike privacy and terms, whose titles come from string
				// resources.
				title = null;
				break;
			case PRIVACY:
				url = siteSettingsFusedDataManager.getPrivacyPolicyUrl();
				title = getApplication().getString(R.string.dalbenex_privacy_policy);
				tag = "privacy_url__tag";
				break;
			case TERMS:
				url = siteSettingsFusedDataManager.getTermsOfUseUrl();
				title = getApplication().getString(R.string.dalbenex_terms_of_use);
				tag = "terms_url_tag";
				break;
			case SIGN_OUT:
				// Sign-out still posts a navigation with null url, title and tag, carrying the
				// state so observers see it.
				userFusedDataManager.signOut(null);
				url = null;
				title = null;
				tag = null;
				break;
		}
		helpContainerNavigationLiveData.postValue(new ObservableEventWrapper<>(new AccountActivityNavigation(url, title, tag, state)));
	}

	/**
	 * Called when app or user switches the fingerprintLoginStatus toggle.
	 * Makes sure they are switching the state and only on valid states.
	 * Then it updates the fingerprint login status
	 */
	public void toggleFingerprintLoginIfValueChanged(boolean isLoginEnabled) {
		//The switch is in a valid state
		if (fingerprintLoginStatus == DisplayBiometricStatus.BIOMETRIC_ON || fingerprintLoginStatus == DisplayBiometricStatus.BIOMETRIC_OFF) {
			// Acts only when the requested value differs from the current one: BIOMETRIC_ON with
			// isLoginEnabled true does nothing, while BIOMETRIC_ON with false goes straight to
			// updateFingerprintLoginStatus(false, null) without authenticating.
			if (isLoginEnabled != (fingerprintLoginStatus == DisplayBiometricStatus.BIOMETRIC_ON)) {
				//The state has been changed, if its being enabled, authenticate
				if (isLoginEnabled) {
					// When credentials are present, the status is still set to enabled straight
					// away below. A registration result emitted later by the marshaller goes
					// through the observer and replaces it.
					if (!authenticateForFingerprintLogin()) {
						// No usable credentials: false was already posted, and the stored and
						// persisted status stay unchanged.
						return;
					}
				}
				updateFingerprintLoginStatus(isLoginEnabled, null);
			}
		}
	}

	//authenticates if the current user is already logged in and data is present, and says whether it did
	private boolean authenticateForFingerprintLogin() {
		User user = userFusedDataManager.getSignedInUser();
		// A null user or an empty username or decrypted password posts false without an error
		// message and leaves the stored status untouched; this posts to
		// fingerPrintEnabledLiveData, so its getter must have run.
		if (user != null && StringUtils.notEmpty(user.getUsername()) && StringUtils.notEmpty(user.getDecryptedPassword())) {
			// The outcome arrives later through the marshaller's registration LiveData, which the
			// mediator observer turns into a status update.
			marshaller.authenticateForFingerPrintEncryption(user.getUsername(), user.getDecryptedPassword());
			return true;
		} else {
			fingerPrintEnabledLiveData.postValue(getNewFingerprintEnabledStatusWithoutErrorMessage(false));
			return false;
		}
	}

	/**
	 * Stores the fingerprint login status and posts it with the given error message
	 */
	@VisibleForTesting
	void updateFingerprintLoginStatus(boolean isLoginEnabled, String errorMessage) {
		// postValue lets this run on any thread; observers receive the value later on the main
		// thread, while the field and stored setting change immediately.
		setFingerprintLoginStatus(isLoginEnabled);
		applicationStateDataManager.setBiometricEnabled(isLoginEnabled);
		fingerPrintEnabledLiveData.postValue(getNewFingerprintEnabledStatus(isLoginEnabled, errorMessage));
	}

	private void setFingerprintLoginStatus(boolean isLoginEnabled) {
		fingerprintLoginStatus = isLoginEnabled
			? DisplayBiometricStatus.BIOMETRIC_ON : DisplayBiometricStatus.BIOMETRIC_OFF;
	}

	@VisibleForTesting
	void initFingerPrintLogin() {
		//For this availability state, turn fingerprint login off
		if (fingerprintAvailability == BiometricManager.BiometricHandlerAvailability.FINGERPRINT_UN_ENROLLED) {
			// Un-enrolled fingerprints force login off and store false, whatever status was stored
			// before.
			updateFingerprintLoginStatus(false, null);
		} else if (fingerprintLoginStatus == DisplayBiometricStatus.BIOMETRIC_UN_SET) {
			// With no stored choice yet, tries to register with saved credentials; the status
			// changes only when the marshaller's result arrives, and without credentials false is
			// posted while the status stays BIOMETRIC_UN_SET.
			authenticateForFingerprintLogin();
		} else {
			// Otherwise the existing choice is only shown, not stored again; any status other than
			// BIOMETRIC_ON shows as off.
			boolean isLoginState = fingerprintLoginStatus == DisplayBiometricStatus.BIOMETRIC_ON;
			fingerPrintEnabledLiveData.postValue(getNewFingerprintEnabledStatusWithoutErrorMessage(isLoginState));
		}
	}

	@VisibleForTesting
	void getUser() {
		// Runs on the executor's thread, which is why results are delivered with postValue.
		threadExecutor.submit(new Runnable() {
			@Override
			public void run() {
				User user = userFusedDataManager.getSignedInUser();
				if (user != null) {
					//Data
					String name = getApplication().getResources().getString(R.string.dalbenex_name_field, user.getFirstName(), user.getLastName());
					String memberDate = stringUtils.getDateString(getApplication(), user.getCreationDate());
					String fanCashBalance = currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(user.getFanCashBalance());
					//Flags
					boolean isFingerprintAvailableOnDevice = fingerprintAvailability != BiometricManager.BiometricHandlerAvailability.FINGERPRINT_NOT_SUPPORTED;
					accountScreenStateLiveData.postValue(new DisplayAccountScreen(name,
						memberDate,
						fanCashBalance,
						siteSettingsFusedDataManager.fanCashEnabled(),
						shouldShowFanCashTitle,
						isFingerprintAvailableOnDevice));
				}else{
					// Posting null tells observers there is no signed-in user.
					accountScreenStateLiveData.postValue(null);
				}
			}
		});

	}

	@VisibleForTesting
	DisplayBiometricStatus getFingerprintLoginStatus() {
		return fingerprintLoginStatus;
	}

	//region Utils

	private FingerprintEnabledStatus getNewFingerprintEnabledStatus(boolean isLoginEnabled, String errorMessage) {
		// Both factories build the value posted to fingerPrintEnabledLiveData; the second one
		// fixes the error message to null.
		return new FingerprintEnabledStatus(isLoginEnabled, errorMessage);
	}

	private FingerprintEnabledStatus getNewFingerprintEnabledStatusWithoutErrorMessage(boolean isLoginEnabled) {
		return new FingerprintEnabledStatus(isLoginEnabled, null);
	}

	//endregion


}
