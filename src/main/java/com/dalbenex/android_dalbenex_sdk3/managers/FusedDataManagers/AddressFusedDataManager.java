/*
 * Manages a user's saved addresses and the country and state lists that address forms use. Remote
 * addresses are fetched through DalbenexService, cached in lastFetchedAddressesFromApi, and
 * mirrored into the local DalbenexData store, which display methods then read. Adding an address
 * goes through a confirm-then-add loop: the remote list is checked first, the address is uploaded
 * only if it is absent, and the list is checked again. Countries and states are held in memory by
 * initializeStatesAndCounties, and the lookup helpers (state filtering, contact import) read those
 * fields. A contact picked on the device can also be read through ContentResolver queries to
 * pre-fill an Address.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.DalbenexData;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexService;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAddress;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCountry;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiStateAddress;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.AddressVerifierProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One shared instance, reached through getInstance, owns the three cache fields; the public
 * constructor lets tests inject collaborators and pre-filled caches.
 */
public class AddressFusedDataManager extends FusedDataManager {

	private static AddressFusedDataManager instance = null;

	/**
	 * Creates the instance with the private no-argument constructor on first use. The method is
	 * synchronized, so two threads calling it at once still share one instance.
	 */
	public static synchronized AddressFusedDataManager getInstance() {
		if (instance == null) {
			instance = new AddressFusedDataManager();
		}
		return instance;
	}

    /**
     * Passed as the limit argument to getAllObjectsOfType, so the first synchronous read in
     * initializeStatesAndCounties loads at most one stored country row.
     */
    private static final String LIMIT_ONE = "1";
    /**
     * Matches Data rows of one MIME type for one contact. The two placeholders are bound, in
     * order, to StructuredName.CONTENT_ITEM_TYPE and the contact id in getAddressDetails.
     */
    private static final String SEARCH_NAME_BY_CONTACT_ID_WHERE_STRING = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
    /**
     * Filters by contact id only; it is used against the Phone, Email and StructuredPostal URIs,
     * whose rows already belong to a single data kind.
     */
    private static final String SEARCH_BY_CONTACT_ID_WHERE_STRING = ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";

	private static final String TAG = "AddressFusedDataManager";
	/**
	 * Null until the getStates response arrives, then replaced on every successful response; it is
	 * never persisted.
	 */
	private List<State> states;
	/**
	 * Can hold, in turn, a one-row stored list, the full stored list, and the converted API list.
	 */
	private List<Country> countries;
	/**
	 * Null means the next getRemoteAddresses call goes to the network; it is cleared after a
	 * successful add and by removeAllAddresses.
	 */
	private List<MapiAddress> lastFetchedAddressesFromApi;

	@VisibleForTesting
	public AddressFusedDataManager(DalbenexService api,
	                               DalbenexData data,
	                               DalbenexModelConverter modelConverter,
	                               List<MapiAddress> lastFetchedAddressesFromApi,
	                               List<Country> countries,
	                               List<State> states) {
		super(api, data, modelConverter);
		this.lastFetchedAddressesFromApi = lastFetchedAddressesFromApi;
		this.countries = countries;
		this.states = states;
	}

	private AddressFusedDataManager() {
		super();
	}


	/**
	 * When countries is already set, the callback runs synchronously on the calling thread.
	 * Otherwise initialization runs, and the field's value at completion time is delivered.
	 */
	public void getCountries(final DataManagerCallbackInterface<List<Country>> callback) {
		if (countries != null) {
			callback.onBackgroundTasksComplete(countries);
		} else {

			initializeStatesAndCounties(new DataManagerCallback<Void>() {
				@Override
				public void onBackgroundTasksComplete(Void object) {
					callback.onBackgroundTasksComplete(countries);
				}

				@Override
				public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {

					callback.onError(errorMessage, retryOnErrorCallback);
				}
			});
		}
	}

	/**
	 * Needs both lists. When either is missing, initialization is started from an executor thread,
	 * and the states are filtered by the address's country once it completes.
	 */
	public void getCountriesAndStatesForAddress(@Nullable final Address address, final DataManagerCallback<Pair<List<Country>, List<State>>> callback) {
		if (countries != null && states != null) {
			callback.onBackgroundTasksComplete(Pair.create(countries, getStatesForAddress(address)));
		} else {
			ThreadUtils.runOnExecutor(new Runnable() {
				@Override
				public void run() {
					initializeStatesAndCounties(new DataManagerCallback<Void>() {
						@Override
						public void onBackgroundTasksComplete(Void fuel) {

							Pair<List<Country>, List<State>> countriesAndStates = Pair.create(countries, getStatesForAddress(address));
							callback.onBackgroundTasksComplete(countriesAndStates);
						}

						@Override
						public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {

							callback.onError(errorMessage, retryOnErrorCallback);
						}
					});
				}
			});
		}
	}

	/**
	 * Requires states to be loaded. It scans the whole list linearly and returns a new list, which
	 * is empty when no state carries this country id.
	 */
	public List<State> getInMemoryStatesThatMatch(long countryId) {
		ArrayList<State> statesWeWant = new ArrayList<>();

		for (State state : states) {
			if (state.getCountryId() == countryId) {
				statesWeWant.add(state);
			}
		}

		return statesWeWant;
	}

	/**
	 * For non-empty input the result is never empty. For example, "US" matching a country code
	 * returns that country's states, while "Narnia" with no matching country returns one State
	 * whose name is "Narnia" and whose other fields are unset. A matched country with no states
	 * also yields that single placeholder.
	 */
	public List<State> getStatesForCountry(String countryCodeOrName) {
		if (StringUtils.isEmpty(countryCodeOrName)) {
			return new ArrayList<>(0);
		}
		List<State> statesList = Collections.emptyList();

		Country country = getCountryFromName(countryCodeOrName);
		if (country != null) {
			statesList = getInMemoryStatesThatMatch(country.getCountryId());
		}

		if (statesList.size() <= 0) {
			statesList = new ArrayList<>(1);
			State state = new State();
			state.setStateName(countryCodeOrName);
			statesList.add(state);
		}

		return statesList;
	}

	/**
	 * Searches the in-memory countries field, so it depends on initialization having set it.
	 */
	public Country getCountryFromName(String countryCodeOrName) {
		return getCountryForNameFromList(countryCodeOrName, countries);
	}

    @Nullable
    public static Country getCountryForNameFromList(String countryCodeOrName, List<Country> countryList) {
        for (Country country : countryList) {

            if (doesNameMatchCountry(countryCodeOrName, country)) {
                return country;
            }
        }

        return null;
    }

    /**
     * The comparison ignores case and accepts either the name or the code; for example, "us"
     * matches a country coded "US". A country missing its name or its code never matches, even on
     * the field it does have.
     */
    public static boolean doesNameMatchCountry(String nameOfCountry, Country country) {
        if (country == null || country.getCountryCode() == null || country.getCountryName() == null) {
            return false;
        }
        return country.getCountryName().equalsIgnoreCase(nameOfCountry) ||
                country.getCountryCode().equalsIgnoreCase(nameOfCountry);
    }

	/**
	 * A null address gives a null country name, which getStatesForCountry turns into an empty
	 * list.
	 */
	List<State> getStatesForAddress(Address address) {
		return getStatesForCountry(address != null ? address.getCountryName() : null);
	}

	/**
	 * Setting the cache also rewrites the stored Address rows, so the local store mirrors the last
	 * successful fetch.
	 */
	private void setLastFetchedAddressesFromApi(
		List<MapiAddress> lastFetchedAddressesFromApi) {
		this.lastFetchedAddressesFromApi = lastFetchedAddressesFromApi;
		syncLocalStorage();
	}

	///////////////////////////////CRUD/////////////////////////////////////////


	/**
	 * Loads a stored Address
	 */
	public Address getAddressById(final Long addressId) {
		// Reads only the local store; no request is made.
		return data.getObjectOfType(Address.class, addressId);
	}


	/**
	 * Get all addresses that we should show to the user... with the given data set, everything in there.
	 */
	public void getAddressesToDisplay(final DataManagerCallbackInterface<List<Address>> dmci) {
		// Stored addresses are shown at once when there are any. A refresh then follows through
		// getRemoteAddresses(false), which may answer from the cache without any network request.
		final List<Address> initalData = getSavedAddresses();
		// An AtomicBoolean is used because the anonymous callback can only capture effectively
		// final locals; it records whether onInitialData was sent.
		final AtomicBoolean hasCalledOnInitialData = new AtomicBoolean(false);
		if (!CollectionUtils.isEmptyCollection(initalData)) {
			dmci.onInitialData(initalData);
			hasCalledOnInitialData.set(true);
		}
		getRemoteAddresses(false, new DataManagerCallback<List<MapiAddress>>() {

			@Override
			public void onBackgroundTasksComplete(List<MapiAddress> object) {
				if (dmci != null) {
					List<Address> addresses = getSavedAddresses();
					// Final data is sent when no initial data was shown, or when hasUpdatedData
					// reports a change. For example, if two stored addresses were shown and the
					// refresh stores the same two, no second callback happens.
					if (!hasCalledOnInitialData.get() || MiscFusedDataManager.hasUpdatedData(initalData, addresses)) {
						dmci.onBackgroundTasksComplete(addresses);
					}
				}
			}

			@Override
			public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
				if (dmci != null) {
					dmci.onError(errorMessage, retryOnErrorCallback);
				}
			}
		});
	}

	/**
	 * The fetched list is ignored; the result is always read back from the local store, which
	 * setLastFetchedAddressesFromApi keeps in step with the remote.
	 */
	public void getAllAddresses(final DataManagerCallbackInterface<List<Address>> dmci) {
		getRemoteAddresses(false, new DataManagerCallback<List<MapiAddress>>() {
			@Override
			public void onBackgroundTasksComplete(List<MapiAddress> object) {
				if (dmci != null) {
					dmci.onBackgroundTasksComplete(getSavedAddresses());
				}
			}

			@Override
			public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {

				if (dmci != null) {
					dmci.onError(errorMessage, retryOnErrorCallback);
				}
			}
		});
	}

	/**
	 * Retrieves Addresses stored in the API
	 *
	 * @param dmci (optional) callback for when the background tasks are complete. If ignoreCache is
	 *             false and there is data cached, this will be called during this call
	 */
	void getRemoteAddresses(boolean ignoreCache,
	                        final DataManagerCallbackInterface<List<MapiAddress>> dmci) {

		// A cached list answers synchronously on the calling thread; the network is used only when
		// nothing is cached or ignoreCache is true.
		if (lastFetchedAddressesFromApi != null && !ignoreCache) {
			if (dmci != null) {
				dmci.onBackgroundTasksComplete(lastFetchedAddressesFromApi);
			}
		} else {
			// This override handles only successful responses. Any reporting of other outcomes is
			// left to DalbenexApiCallback, which receives dmci.
			api.getAddresses().enqueue(
				new DalbenexApiCallback<List<MapiAddress>>(dmci) {

					@Override
					public void onResponse(
						Call<List<MapiAddress>> call,
						Response<List<MapiAddress>> response) {
						super.onResponse(call, response);
						if (response.isSuccessful()) {
							// The cache and the local store are updated before the callback, so a
							// callback that reads stored addresses sees the new data.
							setLastFetchedAddressesFromApi(response.body());

							// Call the callback if there was one.
							if (dmci != null) {
								dmci.onBackgroundTasksComplete(
									lastFetchedAddressesFromApi);
							}
						}
					}
				});
		}
	}

	///////////////////////////////UTILITY NOTIFIERS/GETTERS/////////////////////////////////////////

	/**
	 * sync the address data, usually should be called after an update to the data.
	 */
	private void syncLocalStorage() {
		syncLocalStorage(lastFetchedAddressesFromApi);
	}

	/**
	 * sync the address data.
	 */
	private void syncLocalStorage(List<MapiAddress> addresses) {
		// A null list is skipped, so a missing body does not wipe the stored addresses. Otherwise
		// every stored Address row is replaced by the converted remote list.
		if (addresses != null) {
			data.removeAll(Address.class);
			List<Address> addressesList = modelConverter.convertAddresses(addresses, data);
			data.addObjects(addressesList);
		}
	}

	//////////////////////////////DATA ACTIONS///////////////////////////////////////////////////////

	private static void setAddressNameFromExistingData(Address address) {
		// For example, first name "Ann", last name "Lee" and address1 "1 Main St" give "Ann Lee 1
		// Main St". A null part is formatted as the text "null".
		if (StringUtils.isBlank(address.getAddressName())) {
			address.setAddressName(String.format("%s %s %s", address.getFirstName(), address.getLastName(), address.getAddress1()));
		}
	}

	/**
	 * add an address to the API
	 */
	private void addAddressToApi(final Address addressToAdd,
	                             @Nullable final DataManagerCallbackInterface<Address> dmci) {


		// Trimming happens first, so a generated name is built from trimmed parts. The name is the
		// key used by doAddressesMatch, deleteAddress and findAddressByName.
		trimFieldsForAddress(addressToAdd);

		setAddressNameFromExistingData(addressToAdd);

		getAddAddressCall(addressToAdd).enqueue(
			new DalbenexApiCallback<Void>(dmci) {
				@Override
				public void onResponse(Call<Void> call,
				                       Response<Void> response) {
					super.onResponse(call, response);
					if (response.isSuccessful()) {
						// Clearing the cache forces the follow-up check to fetch again and see the
						// new address. Passing true makes a second miss report an error instead of
						// uploading again, which limits the loop to one add.
						lastFetchedAddressesFromApi = null;
						confirmOrAddAddressOnApi(addressToAdd, dmci, true);
					} else {
						if (dmci != null) {
							dmci.onError(getErrorBodyString(response), null);
						}
					}
				}
			});
	}

	/**
	 * An error body that cannot be read is replaced by a localized message that carries the
	 * IOException text.
	 */
	private String getErrorBodyString(Response<Void> response) {
		String errorBodyString;
		try {
			errorBodyString = response.errorBody().string();
		} catch (IOException ioException) {
			errorBodyString = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_unable_to_parse_error, ioException.getMessage());
		}
		return errorBodyString;
	}

	/**
	 * Flow: confirmOrAddAddressOnApi, then getRemoteAddresses, then this method. A name match
	 * reports success. A first miss calls addAddressToApi, which after a successful upload
	 * re-enters with true. A second miss reports the try-again error. A null address returns
	 * without calling dmci.
	 */
	private void continueConfirmingAddress(Address addressToCheck,
                                           List<MapiAddress> remoteAddresses,
                                           @Nullable DataManagerCallbackInterface<Address> dmci,
                                           boolean hasAttemptBeenMadeToAddAddress) {

        if (addressToCheck == null) {
            return;
        }

        MapiAddress addressOnRemote = null;
        // A null remote list is treated as empty and leads to the add or error branch.
        if (remoteAddresses != null) {
            for (MapiAddress mapiAddress : remoteAddresses) {
                if (doAddressesMatch(mapiAddress, addressToCheck)) {
                    addressOnRemote = mapiAddress;
                    break;
                }
            }
        }

        if (addressOnRemote != null) {
            if (dmci != null) {
                dmci.onBackgroundTasksComplete(addressToCheck);
            }
        }
        // Already tried adding it and it's still not on the server
        else if (hasAttemptBeenMadeToAddAddress) {
            if (dmci != null) {
                dmci.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_address_error_try_again), null);
            }
        }
        // We didn't find it on the server, so upload it
        else {
            //try to add the address
            addAddressToApi(addressToCheck, dmci);
        }
    }

    /**
     * Only these seven text fields are trimmed; phone, email, state and country are sent as given.
     */
    private void trimFieldsForAddress(Address address) {
        String value;

        value = address.getAddressName();
        if (value != null) {
            address.setAddressName(value.trim());
        }
        value = address.getFirstName();
        if (value != null) {
            address.setFirstName(value.trim());
        }
        value = address.getLastName();
        if (value != null) {
            address.setLastName(value.trim());
        }
        value = address.getAddress1();
        if (value != null) {
            address.setAddress1(value.trim());
        }
        value = address.getAddress2();
        if (value != null) {
            address.setAddress2(value.trim());
        }
        value = address.getCityName();
        if (value != null) {
            address.setCityName(value.trim());
        }
        value = address.getZip();
        if (value != null) {
            address.setZip(value.trim());
        }
    }

    public static boolean doAddressesMatch(MapiAddress mapiAddressOnRemote, Address address) {
        if (mapiAddressOnRemote == null || address == null) {
            return false;
        }

        // A blank name on the passed address is first replaced by the generated one, which the
        // comparison then uses.
        setAddressNameFromExistingData(address);
        String addressName = address.getAddressName();

        // A remote address with no name matches nothing. Only names are compared; street, city
        // and the other fields are ignored.
        boolean addressNamesEqual = mapiAddressOnRemote.getAddressName() != null &&
                mapiAddressOnRemote.getAddressName().equalsIgnoreCase(addressName);

        FanLog.v(TAG, String.format("First Address: %s%nSecond Address: %s%nAddress Names Equal: %b", mapiAddressOnRemote, address, addressNamesEqual));

        return addressNamesEqual;
    }

    /**
     * Public callers always start with no add attempt made, so one upload is allowed.
     */
    public void confirmOrAddAddressOnApi(final Address addressToCheck, @Nullable final DataManagerCallbackInterface<Address> dmci) {
        confirmOrAddAddressOnApi(addressToCheck, dmci, false);
    }

	private void confirmOrAddAddressOnApi(final Address addressToCheck, @Nullable final DataManagerCallbackInterface<Address> dmci, final boolean hasAttemptBeenMadeToAddAddress) {
        // Validation comes before any request, so an invalid address is never uploaded; the error
        // text includes the address name.
        if (!isAddressValid(addressToCheck)) {
            if (dmci != null) {
                String addressIsNotValidError = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_address_is_not_valid, addressToCheck.getAddressName());
                dmci.onError(addressIsNotValidError, null);
            }
            return;
        }

        // May use the cached remote list, so an address that is already cached is confirmed
        // without a request.
        getRemoteAddresses(false, new DataManagerCallback<List<MapiAddress>>() {
            @Override
            public void onBackgroundTasksComplete(List<MapiAddress> object) {
                continueConfirmingAddress(addressToCheck, object, dmci, hasAttemptBeenMadeToAddAddress);
            }

            @Override
            public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
                if (dmci != null) {
                    dmci.onError(errorMessage, retryOnErrorCallback);
                }
            }
        });
    }

	/**
	 * Create a new Address on the API
	 *
	 * @param address - the Address object to add
	 * @return the retrofit call
	 */
	private Call<Void> getAddAddressCall(Address address) {
		// Values must follow the parameter order of DalbenexService.addAddress; they are passed as
		// they stand after trimming and naming.
		return api.addAddress(address.getAddressName(),
				address.getFirstName(), address.getLastName(),
				address.getPhoneNumber(), address.getEmail(),
				address.getAddress1(), address.getAddress2(),
				address.getCityName(), address.getStateName(),
				address.getZip(), address.getCountryName(),
                address.isDefaultBilling(), address.isDefaultShipping());
	}

	/**
	 * Every field must pass. A null address is invalid. State and country only need to be
	 * non-blank, and the postal-code rule takes the address's own country through a getter.
	 */
	public boolean isAddressValid(Address address) {
		if (address == null) {
			return false;
		}

		AddressVerifierProvider verifierProvider = new AddressVerifierProvider();

		boolean address1IsValid = verifierProvider.getAddress1Verifier().verify(address.getAddress1());
		boolean address2IsValid = verifierProvider.getAddress2Verifier().verify(address.getAddress2());
		boolean cityIsValid = verifierProvider.getCityVerifier().verify(address.getCityName());
		boolean emailIsValid = verifierProvider.getEmailVerifier().verify(address.getEmail());
		boolean firstNameIsValid = verifierProvider.getFirstNameVerifier().verify(address.getFirstName());
		boolean lastNameIsValid = verifierProvider.getLastNameVerifier().verify(address.getLastName());
		boolean stateIsValid = !StringUtils.isBlank(address.getStateName());
		// The getter reads the country when the verifier asks for it, so the value present at
		// verify time is the one used.
		boolean zipIsValid = verifierProvider.getPostalCodeVerifier(new AddressVerifierProvider.AddressGetter() {
			@Override
			public String getValue() {
				return address.getCountryName();
			}
		}).verify(address.getZip());
		boolean countryIsValid = !StringUtils.isBlank(address.getCountryName());
		boolean phoneIsValid = verifierProvider.getPhoneVerifier().verify(address.getPhoneNumber());


		// Locale.ROOT keeps the formatting of the log line independent of the device locale.
		FanLog.v(TAG, String.format(Locale.ROOT,"Is the address valid?%n" +
				"Address1: %b%n" +
				"2: %b%n" +
				"City: %b%n" +
				"Email: %b%n" +
				"First: %b%n" +
				"Last: %b%n" +
				"Phone: %b%n" +
				"State: %b%n" +
				"Country: %b", address1IsValid, address2IsValid,
			cityIsValid, emailIsValid, firstNameIsValid, lastNameIsValid, phoneIsValid, stateIsValid, countryIsValid
		));

		return address1IsValid && address2IsValid && cityIsValid
			&& emailIsValid && firstNameIsValid && lastNameIsValid && phoneIsValid
			&& stateIsValid && zipIsValid && countryIsValid;
	}

	/**
	 * Delete an address
	 */
	public void deleteAddress(final Address addressToBeDeleted,
	                          final DataManagerCallbackInterface<String> dmci) {

		// Any stored credit card whose address_name equals this address's name blocks the delete
		// before anything local or remote changes.
		List<CreditCard> creditCards = data.findObjectsWhere(CreditCard.class,
			"address_name = ?",
			new String[]{addressToBeDeleted.getAddressName()}, -1);

		if (!CollectionUtils.isEmptyCollection(creditCards)) {
			dmci.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_address_has_credit_card), null);
			return;
		}

		// The address is removed locally before the request. A transport failure in onFailure or
		// an unsuccessful response puts it back.
		data.removeObject(addressToBeDeleted);

		// The server identifies the address by name alone.
		api.deleteAddress(addressToBeDeleted.getAddressName()).enqueue(
			new DalbenexApiCallback<Void>(dmci) {
				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					super.onFailure(call, t);
					data.addObject(addressToBeDeleted);
				}

				@Override
				public void onResponse(Call<Void> call,
				                       Response<Void> response) {
					super.onResponse(call, response);
					if (response.isSuccessful()) {
						// After a successful delete the list is re-fetched with ignoreCache true,
						// which also rewrites the local store. The callback then receives the
						// deleted address's name.
						getRemoteAddresses(true, new DataManagerCallback<List<MapiAddress>>() {
							@Override
							public void onBackgroundTasksComplete(List<MapiAddress> object) {
								if (dmci != null) {
									dmci.onBackgroundTasksComplete(addressToBeDeleted.getAddressName());
								}
							}

							@Override
							public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
								if (dmci != null) {
									dmci.onError(errorMessage, retryOnErrorCallback);
								}
							}
						});
					} else {
						// A rejected delete restores the local row that was removed before the
						// request.
						data.addObject(addressToBeDeleted);
					}
				}
			});
	}

	/**
	 * Update an Address. Will update all fields in the local data store regardless if fail or success.
	 *
	 * @param address the address to be updated
	 */
	public void saveModifiedAddress(final Address address,
	                                final DataManagerCallbackInterface<String> dmci) {


		// Trimming comes first, so the API request and the local update carry the same values.
		trimFieldsForAddress(address);

		Call<Void> updateAddressCall = api.editAddress(address.getAddressName(),
			address.getFirstName(), address.getLastName(),
			address.getPhoneNumber(), address.getEmail(),
			address.getAddress1(), address.getAddress2(),
			address.getCityName(), address.getStateName(),
			address.getZip(), address.getCountryName(),
            address.isDefaultBilling(), address.isDefaultShipping());

		// Always update the local data store
		data.updateObject(address);
		// Now, proceed with trying to hit the API

		updateAddressCall.enqueue(new DalbenexApiCallback<Void>(dmci) {
			@Override
			public void onResponse(Call<Void> call,
			                       Response<Void> response) {
				super.onResponse(call, response);
				if (response.isSuccessful()) {
					if (dmci != null) {
						getRemoteAddresses(true, new DataManagerCallback<List<MapiAddress>>() {

							@Override
							public void onBackgroundTasksComplete(List<MapiAddress> object) {
								// Null is sent as the result; the caller learns only that the edit
								// and the refresh both completed.
								dmci.onBackgroundTasksComplete(null);
							}

							@Override
							public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {

								dmci.onError(errorMessage, retryOnErrorCallback);
							}
						});
					}
				} else if (dmci != null) {
					String errorMessage = getErrorBodyString(response);
					dmci.onError(errorMessage, null);
				}
			}
		});
	}

	/**
	 * Stores the input as given, with no trimming or validation; isValidAddressField performs the
	 * per-field check. An AddressField with no case here leaves the address unchanged.
	 */
	public void modifyAddressData(@NonNull Address address, String input, AddressField addressField) {
		switch (addressField) {
			case ADDRESS1:
				address.setAddress1(input);
				break;
			case ADDRESS2:
				address.setAddress2(input);
				break;
			case POSTAL_CODE:
				address.setZip(input);
				break;
			case CITY:
				address.setCityName(input);
				break;
			case COUNTRY:
				address.setCountryName(input);
				break;
			case STATE:
				address.setStateName(input);
				break;
			case EMAIL:
				address.setEmail(input);
				break;
			case FIRST_NAME:
				address.setFirstName(input);
				break;
			case LAST_NAME:
				address.setLastName(input);
				break;
			case PHONE_NUMBER:
				address.setPhoneNumber(input);
				break;
		}
	}

	/**
	 * Address1, city and the names use StringUtils checks here, while isAddressValid uses the
	 * verifier objects for them; postal code and phone use verifiers in both. A field with no case
	 * returns false.
	 */
	public boolean isValidAddressField(String input, AddressField addressField, final Address addressToModify) {
		boolean isValid = false;

		AddressVerifierProvider verifierProvider = new AddressVerifierProvider();

		// STATE only has to be non-blank. COUNTRY requires non-null input.
		switch (addressField) {
			case ADDRESS1:
				isValid = StringUtils.notBlankWithNoSpecialCharacters(input);
				break;
			case ADDRESS2:
				isValid = StringUtils.noSpecialChars(input);
				break;
			case POSTAL_CODE:
				// The country comes from addressToModify, so a postal code is checked against the
				// country already stored on the address, not against a country being typed at the
				// same time.
				isValid = verifierProvider.getPostalCodeVerifier(new AddressVerifierProvider.AddressGetter() {
					@Override
					public String getValue() {
						return addressToModify.getCountryName();
					}
				}).verify(input);
				break;
			case CITY:
				isValid = StringUtils.notBlankWithNoSpecialCharacters(input);
				break;
			case COUNTRY:
				isValid = !input.isEmpty();
				break;
			case STATE:
				isValid = !StringUtils.isBlank(input);
				break;
			case EMAIL:
				isValid = StringUtils.isValidEmail(input);
				break;
			case FIRST_NAME:
				isValid = StringUtils.notBlankWithNoSpecialCharacters(input);
				break;
			case LAST_NAME:
				isValid = StringUtils.notBlankWithNoSpecialCharacters(input);
				break;
			case PHONE_NUMBER:
				isValid = verifierProvider.getPhoneVerifier().verify(input);
				break;
		}

		return isValid;
	}

	/**
	 * Only a null address gives ""; for a non-null address the getters may still return null.
	 */
	public String getAddressData(Address address, AddressField addressField) {
		if (address == null) {
			return "";
		}
		switch (addressField) {
			case ADDRESS1:
				return address.getAddress1();
			case ADDRESS2:
				return address.getAddress2();
			case POSTAL_CODE:
				return address.getZip();
			case CITY:
				return address.getCityName();
			case COUNTRY:
				return address.getCountryName();
			case STATE:
				return address.getStateName();
			case EMAIL:
				return address.getEmail();
			case FIRST_NAME:
				return address.getFirstName();
			case LAST_NAME:
				return address.getLastName();
			case PHONE_NUMBER:
				return address.getPhoneNumber();
		}

		return "";
	}


	/**
	 * Requests countries and states in parallel. The callback completes only after both responses
	 * succeed, which is tracked by one flag per request.
	 */
	public void initializeStatesAndCounties(final DataManagerCallbackInterface<Void> callback) {

		// A cached country list is first filled with at most one stored row so it is non-null at
		// once. The full stored list then replaces it on the executor, unless the network response
		// below has already replaced it.
		if (countries == null) {
			final List<Country> firstStoredCountries = data.getAllObjectsOfType(Country.class, null,
				LIMIT_ONE);
			countries = firstStoredCountries;

			ThreadUtils.runOnExecutor(new Runnable() {
				@Override
				public void run() {
					List<Country> storedCountries = data.getAllObjectsOfType(Country.class);
					synchronized (AddressFusedDataManager.this) {
						if (countries == firstStoredCountries) {
							countries = storedCountries;
						}
					}
				}
			});
		}

		// Both flags start true. Each success clears its own flag and then tests both, so
		// whichever response arrives second triggers completion.
		final AtomicBoolean fetchingCountries = new AtomicBoolean(true);
		final AtomicBoolean fetchingStates = new AtomicBoolean(true);

		// check to see if the list is exactly the same each time and only stored to db if it doesn't
		api.getCountries().enqueue(
			new DalbenexApiCallback<List<MapiCountry>>(callback) {

				@Override
				public void onResponse(Call<List<MapiCountry>> call, Response<List<MapiCountry>> response) {
					super.onResponse(call, response);
					if (response.isSuccessful()) {

						// The converted list is compared with the current one so that an unchanged
						// list neither replaces the field nor rewrites the Country table.
						List<Country> countryList = modelConverter.convertCountries(response.body());

						boolean areTheySame = false;
						if (countries != null) {
							areTheySame = areCountryListsTheSame(countries, countryList);
						}

						// This lock is shared with the executor task above. The task replaces
						// countries only while the field still holds the one-row list object, so
						// it cannot overwrite the API list assigned here.
						synchronized (AddressFusedDataManager.this) {
							if (!areTheySame) {
								countries = countryList;
							}
						}

						fetchingCountries.set(false);
						if (!fetchingCountries.get() && !fetchingStates.get()) {
							callback.onBackgroundTasksComplete(null);
						}

						// The table is rewritten after the completion callback has run, so callers
						// are notified before the database write. When the lists are the same, no
						// write happens.
						if (!areTheySame) {
							data.removeAll(Country.class);
							data.addObjects(countries);
						}
					}
				}
			});

		api.getStates().enqueue(
			new DalbenexApiCallback<List<MapiStateAddress>>(callback) {

				@Override
				public void onResponse(Call<List<MapiStateAddress>> call,
				                       Response<List<MapiStateAddress>> response) {
					super.onResponse(call, response);
					if (response.isSuccessful()) {
						// The states field is replaced on each successful response, with no
						// comparison against the old list.
						states = modelConverter.convertStates(response.body());
						fetchingStates.set(false);
						if (!fetchingCountries.get() && !fetchingStates.get()) {
							callback.onBackgroundTasksComplete(null);
						}
					}
				}
			});


		// When both lists are already loaded and non-empty, completion is reported at once. The
		// requests above still run and refresh both fields afterwards.
		if (countries != null && countries.size() > 0 && states != null && states.size() > 0) {
			if (callback != null) {
				callback.onBackgroundTasksComplete(null);
			}
		}
	}

	/**
	 * Compares element by element by id, name and code, so order matters: the same countries in a
	 * different order count as different.
	 */
	private static boolean areCountryListsTheSame(List<Country> originalCountryList, List<Country> newCountryList) {
		if ((originalCountryList == null) != (newCountryList == null)) {
			return false;
		} else if (originalCountryList != null && originalCountryList.size() != newCountryList.size()) {
			return false;
		}

		for (int position = 0; position < originalCountryList.size(); position++) {
			Country first = originalCountryList.get(position);
			Country second = newCountryList.get(position);
			if (first.getCountryId() != second.getCountryId()) {
				return false;
			}
			if ((first.getCountryName() == null) != (second.getCountryName() == null)) {
				return false;
			} else if (first.getCountryName() != null && !first.getCountryName().equals(second.getCountryName())) {
				return false;
			}
			if ((first.getCountryCode() == null) != (second.getCountryCode() == null)) {
				return false;
			} else if (first.getCountryCode() != null && !first.getCountryCode().equals(second.getCountryCode())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears both the store and the cache, so the next getRemoteAddresses call goes to the
	 * network.
	 */
	public void removeAllAddresses() {
            data.removeAll(Address.class);
			lastFetchedAddressesFromApi = null;
	}

	/**
	 * The countries list can still be the one-row stored list at this point, which also counts as
	 * loaded.
	 */
	public boolean hasStatesAndCountries() {
		return countries != null && countries.size() > 0
            && states != null && states.size() > 0;
	}

	/**
	 * Looks the address up by its name column, the same key the API uses for edits and deletes.
	 */
	public Address findAddressByName(String addressName) {
		return data.findObjectWhere(Address.class, "address_name = ?", addressName);
	}

	public List<Address> getSavedAddresses() {
		return data.getAllObjectsOfType(Address.class);
	}

	/**
	 * Runs on an executor, and the callback fires on that thread. The given countries list is used
	 * to find the country, but the state is looked up in the in-memory states field.
	 */
	public void getAddressFromContact(final Address address, final Uri contactUri, final List<Country> countries, final DataManagerCallback<Address> addressDataManagerCallback) {
		ThreadUtils.runOnExecutor(new Runnable() {
			@Override
			public void run() {
				ContentResolver cr = DalbenexContextManager.getApplicationContext().getContentResolver();
				Cursor cur = cr.query(contactUri, null, null, null, null);


				// Only the first row of the contact query is used, and only to read the contact
				// id.
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					String contactId = getColumnValue(ContactsContract.Contacts._ID, cur);
					Address updatedAddress = getAddressDetails(address, contactId, countries);
					addressDataManagerCallback.onBackgroundTasksComplete(updatedAddress);
				} else {
					addressDataManagerCallback.onError("Unable to read the contact", null);
				}

				if (cur != null) {
					cur.close();
				}
			}
		});
	}

	/**
	 * A missing column yields ""; a column that exists can still yield null from getString.
	 */
	private String getColumnValue(@NonNull String columnName, @NonNull Cursor cur) {

		int columnIndex = cur.getColumnIndex(columnName);
		String columnValue = "";
		if (columnIndex >= 0) {
			columnValue = cur.getString(columnIndex);
		}
		return columnValue;
	}

	/**
	 * Overwrites nine address fields, with "" wherever the contact has no data. An empty contact
	 * id leaves the address untouched, because the labeled block is skipped.
	 */
	private Address getAddressDetails(Address address, final String contactId, final List<Country> countries) {
		proofContactId:
		{ // contact id shouldn't be null, but just checking to be safe
			if (StringUtils.isEmpty(contactId)) {
				break proofContactId;
			}
			String firstName = "";
			String lastName = "";
			String phoneNumber = "";
			String emailAddress = "";
			String city = "";
			String zipCode = "";
			String streetAddress = "";
			String stateName = "";
			String countryName = "";

			// The values are bound in the order of the placeholders in
			// SEARCH_NAME_BY_CONTACT_ID_WHERE_STRING: MIME type first, then contact id.
			String nameWhereClause[] = new String[]{
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				contactId};
			// Query for the name
			Cursor cursor = DalbenexContextManager.getApplicationContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				null,
				SEARCH_NAME_BY_CONTACT_ID_WHERE_STRING,
				nameWhereClause,
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

			// Each query keeps only its first row in sort order, so a contact with several phone
			// numbers contributes the one that sorts first by NUMBER.
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					firstName = getColumnValue(ContactsContract
						.CommonDataKinds.StructuredName
						.GIVEN_NAME, cursor);
					lastName = getColumnValue(ContactsContract
						.CommonDataKinds.StructuredName
						.FAMILY_NAME, cursor);
				}
				cursor.close();
			}
			// Query for phone number

			String[] contactIdWhere = new String[]{contactId};
			cursor = DalbenexContextManager.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				SEARCH_BY_CONTACT_ID_WHERE_STRING,
				contactIdWhere,
				ContactsContract.CommonDataKinds.Phone.NUMBER);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					phoneNumber = getColumnValue(ContactsContract.CommonDataKinds.Phone.NUMBER, cursor);
				}
				cursor.close();
			}
			// Query for email address
			cursor = DalbenexContextManager.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				null,
				SEARCH_BY_CONTACT_ID_WHERE_STRING,
				contactIdWhere,
				ContactsContract.CommonDataKinds.Email.ADDRESS);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					emailAddress = getColumnValue(ContactsContract.CommonDataKinds.Email.ADDRESS, cursor);
				}
				cursor.close();
			}

			// Query for city / state / country / postal code
			cursor = DalbenexContextManager.getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
				null,
				SEARCH_BY_CONTACT_ID_WHERE_STRING,
				contactIdWhere,
				ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					city = getColumnValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, cursor);
					zipCode = getColumnValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, cursor);
					// The street is read only when a city or postcode is present; otherwise
					// address1 stays "".
					if (!StringUtils.isBlank(city) || !StringUtils.isBlank(zipCode)) {
						streetAddress = getColumnValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, cursor);
					}

					// The country is matched from the postal COUNTRY column, and the state is
					// searched only within that country, so an unmatched country also leaves the
					// state empty.
					Country country = findCountry(getColumnValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, cursor), countries);
					State state = findState(getColumnValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, cursor), country);

					// Only names found in the known lists are written; free text that matches
					// nothing becomes "".
					if (state != null) {
						stateName = state.getStateName();
					}

					if (country != null) {
						countryName = country.getCountryName();
					}
				}
				cursor.close();
			}

			address.setFirstName(firstName);
			address.setLastName(lastName);
			address.setPhoneNumber(phoneNumber);
			address.setEmail(emailAddress);
			address.setAddress1(streetAddress);
			address.setCityName(city);
			address.setZip(zipCode);
			address.setStateName(stateName);
			address.setCountryName(countryName);
			address.setCountryName(countryName);
		}
		return address;
	}

	@Nullable
	private State findState(String searchTerm, Country country) {
		if (StringUtils.isEmpty(searchTerm) || country == null) {
			return null;
		}

		List<State> states = getInMemoryStatesThatMatch(country.getCountryId());
		for (State state : states) {
			if (searchTerm.equalsIgnoreCase(state.getStateName()) ||
				searchTerm.equalsIgnoreCase(state.getStateCode())) {
				return state;
			}
		}

		return null;
	}

	@Nullable
	private Country findCountry(String searchTerm, List<Country> countries) {
		if (StringUtils.isEmpty(searchTerm)) {
			return null;
		}
		for (Country country : countries) {
			if (searchTerm.equalsIgnoreCase(country.getCountryName()) ||
				searchTerm.equalsIgnoreCase(country.getCountryCode())) {
				return country;
			}
		}

		return null;
	}
}
