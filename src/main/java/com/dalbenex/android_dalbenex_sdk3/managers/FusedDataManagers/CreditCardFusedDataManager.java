/*
 * Keeps the locally stored credit cards in step with the server and checks card input. A single
 * shared instance uses the `data` store and `api` client inherited from FusedDataManager.
 * getCreditCards first reports the local cards, then fetches the server list, converts it,
 * replaces every local card with it and reports that list. Add, update and delete each call the
 * API; on success they change the local store and then run getCreditCards so the store matches the
 * server before the caller hears back, and on failure creditCardResponseError turns the server
 * error into a message. Static helpers classify card numbers, test expiry and CVV, and cut out the
 * last four digits.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCard;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCardToken;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCreditCard;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.CreditCardVerifierProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Data manager for credit card objects
 */

public class CreditCardFusedDataManager extends FusedDataManager {
    /**
     * Matches 15 digits that begin with 34 or 37.
     */
    private static final String AMEX_REGEX = "^3[47][0-9]{13}$";
    /**
     * Matches 16 digits whose prefix is 51 to 55 or 2221 to 2720.
     */
    private static final String MASTERCARD_REGEX = "^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}$";
    /**
     * Matches 13 or 16 digits that begin with 4.
     */
    private static final String VISA_REGEX = "^4[0-9]{12}(?:[0-9]{3})?$";
    /**
     * String.matches needs the whole number to match, so this accepts 16 digits that begin with
     * 644 to 649, 654 to 659, 6011, or 622126 to 622925.
     */
    private static final String DISCOVER_REGEX = "^65[4-9][0-9]{13}|64[4-9][0-9]{13}|6011[0-9]{12}|(622(?:12[6-9]|1[3-9][0-9]|[2-8][0-9][0-9]|9[01][0-9]|92[0-5])[0-9]{10})$";
    /**
     * Matches each run of non-digit characters, which getCardType strips out before it matches the
     * patterns.
     */
    private static final String VALID_CARD_CHARACTERS_REGEX = "[^0-9]+";
    private static final String TAG = "CreditCardFusedDataManager";
    private static final int LAST_4_DIGIT_LENGTH = 4;
    private static final int INDEX_ZERO = 0;
    /**
     * These three codes tell creditCardResponseError which operation failed, so it can pick the
     * message for that operation.
     */
    private static final int ERROR_DELETE_CARD = -3;
    private static final int ERROR_UPDATE_CARD = -2;
    private static final int ERROR_ADD_CARD = -1;
    /**
     * Created lazily by getInstance and cleared by finish.
     */
    private static CreditCardFusedDataManager instance;

    // Singleton
    public static synchronized CreditCardFusedDataManager getInstance() {
        if (instance == null) {
            instance = new CreditCardFusedDataManager();
        }

        return instance;
    }

    /**
     * Searches the local store only, matching the token column, and makes no network call.
     */
    public CreditCard getCreditCardByToken(String token) {
        return data.findObjectWhere(CreditCard.class, "token = ?", token);
    }

    /**
     * Checks if the fields in a credit card are valid.
     * @param isExistingCard whether the card number is verified as an already saved card
     * @param creditCard the credit card to use for data verification.
     * @return true if display name, card number and expiration date are all valid
     */
    public boolean isCreditCardValid(final DisplayCreditCard creditCard, boolean isExistingCard) {
        // A null card fails validation before any verifier is built.
        if (creditCard == null) {
            return false;
        }

        CreditCardVerifierProvider provider = new CreditCardVerifierProvider();

        boolean displayNameValid = provider.getCardNameVerifier().verify(creditCard.getDisplayName());

        boolean cardNumberValid;
        // A saved card is checked by a verifier that receives the whole DisplayCreditCard, while a
        // new card is checked by a verifier that receives only the number string.
        if (isExistingCard) {
            cardNumberValid = provider.getExistingCardNumberVerifier().verify(creditCard);
        } else {
            cardNumberValid = provider.getNewCardNumberVerifier().verify(creditCard.getCardNumber());
        }

        // Month and year reach the verifier through the two getters, and verify itself is given
        // null.
        boolean expirationDateValid = provider.getExpirationVerifier(true, new CreditCardVerifierProvider.Getter<String>() {
            @Override
            public String get() {
                return creditCard.getExpirationMonth();
            }
        }, new CreditCardVerifierProvider.Getter<String>() {
            @Override
            public String get() {
                return creditCard.getExpirationYear();
            }
        }).verify(null);

        FanLog.v(TAG, String.format("Display name valid: %b, Card number valid: %b, Expiration in future: %b", displayNameValid, cardNumberValid, expirationDateValid), new Exception());
        // All three checks have already run by this point, so the log records each result even
        // when an earlier one fails.
        return displayNameValid && cardNumberValid && expirationDateValid;
    }

    /**
     * Returns a credit card type based on a credit card's number.
     * @param cardNumber the card number, non-digit characters are ignored
     * @return card type
     */
    public static @CreditCardType String getCardType(String cardNumber) {
        // A null or blank number returns UNKNOWN without running any pattern.
        if (StringUtils.isBlank(cardNumber)) {
            return CreditCardType.UNKNOWN;
        }

        // For example, "4111-1111 1111 1111" becomes "4111111111111111", which has 16 digits and a
        // leading 4, so the result is VISA.
        cardNumber = cardNumber.replaceAll(VALID_CARD_CHARACTERS_REGEX, "");
        // The prefixes of the four patterns do not overlap, so at most one pattern can match and
        // the order of these checks does not change the result.
        if (cardNumber.matches(AMEX_REGEX)) {
            return CreditCardType.AMEX;
        } else if (cardNumber.matches(VISA_REGEX)) {
            return CreditCardType.VISA;
        } else if (cardNumber.matches(DISCOVER_REGEX)) {
            return CreditCardType.DISCOVER;
        } else if (cardNumber.matches(MASTERCARD_REGEX)) {
            return CreditCardType.MASTERCARD;
        } else {  // Unknown
            return CreditCardType.UNKNOWN;
        }
    }

    /**
     * A method to grab all credit cards associated with an account.
     * @param callback used to send a list of credit cards
     */
    public void getCreditCards(final DataManagerCallbackInterface<List<CreditCard>> callback) {
        // First all local credit cards
        callback.onInitialData(data.getAllObjectsOfType(CreditCard.class));

        // Background update credit cards
        api.getCreditCards().enqueue(new DalbenexApiCallback<List<MapiCreditCard>>(callback) {
            @Override
            public void onResponse(Call<List<MapiCreditCard>> call, Response<List<MapiCreditCard>> response) {
                super.onResponse(call, response);

                // An unsuccessful response leaves local data unchanged; super reports it through
                // onError.
                if (response.isSuccessful()) {
                    List<MapiCreditCard> mapiCreditCards = response.body();

                    // The list is sized to the server list because each server card produces
                    // exactly one local card.
                    List<CreditCard> creditCards = new ArrayList<>(mapiCreditCards.size());

                    for (MapiCreditCard mapiCreditCard : mapiCreditCards) {
                        creditCards.add(modelConverter.convertCreditCard(mapiCreditCard));
                    }

                    // The store is replaced before onBackgroundTasksComplete, so a caller that
                    // reads the store from inside the callback sees the same list it was given.
                    syncCreditCards(creditCards);

                    callback.onBackgroundTasksComplete(creditCards);
                }
            }
        });
    }

    /**
     * Deletes every local card and then inserts the given ones, so an empty list leaves the store
     * with no cards.
     */
    private void syncCreditCards(List<CreditCard> creditCards) {
        // Replace all local credit cards with the given ones
        data.removeAll(CreditCard.class);
        data.addObjects(creditCards);
    }

    /**
     * A method to update a credit card.
     * @param creditCardToBeUpdated the credit card to be updated
     * @param callback used to notify the UI that the credit card data has been updated
     */
    public void updateCreditCard(final CreditCard creditCardToBeUpdated, final DataManagerCallbackInterface<String> callback) {
        // Only expiry, default flag, address name and display name are sent as changes; the token
        // identifies which card to change, and the number and type are not sent.
        api.updateCreditCard(
                creditCardToBeUpdated.getExpirationMonth(),
                creditCardToBeUpdated.getExpirationYear(),
                creditCardToBeUpdated.isDefault(),
                creditCardToBeUpdated.getAddressName(),
                creditCardToBeUpdated.getDisplayName(),
                creditCardToBeUpdated.getToken()).enqueue(new DalbenexApiCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);

                if (response.isSuccessful()) {
                    // The local copy is changed first, and the refresh below then overwrites it
                    // with the server's list.
                    data.updateObject(creditCardToBeUpdated);

                    // The refresh forwards only its completion, as the card's token, and its
                    // errors to the caller; the local list it reports at the start is not passed
                    // on.
                    getCreditCards(new DataManagerCallback<List<CreditCard>>() {
                        @Override
                        public void onBackgroundTasksComplete(List<CreditCard> data) {
                            if (callback != null) {
                                callback.onBackgroundTasksComplete(creditCardToBeUpdated.getToken());
                            }
                        }

                        @Override
                        public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryCallback) {
                            if (callback != null) {
                                callback.onError(errorMessage, retryCallback);
                            }
                        }
                    });
                } else if (callback != null) {
                    // An unsuccessful response is reported only when a callback was given.
                    creditCardResponseError(callback, response, ERROR_UPDATE_CARD);
                }
            }
        });
    }

    /**
     * Attempts to add a credit card to the account.
     * @param creditCardToBeAdded this is the new credit card to be added to the account.
     * @param callback this is used to send a success/error status.
     */
    public void addCreditCard(final CreditCard creditCardToBeAdded, final DataManagerCallbackInterface<String> callback) {
        // Unlike update, adding a card sends the full number and the type.
        api.addCreditCard(
                creditCardToBeAdded.getCardNumber(),
                creditCardToBeAdded.getCardType(),
                creditCardToBeAdded.getExpirationMonth(),
                creditCardToBeAdded.getExpirationYear(),
                creditCardToBeAdded.isDefault(),
                creditCardToBeAdded.getAddressName(),
                creditCardToBeAdded.getDisplayName()).enqueue(new DalbenexApiCallback<MapiCreditCardToken>() {
            @Override
            public void onResponse(Call<MapiCreditCardToken> call, Response<MapiCreditCardToken> response) {
                super.onResponse(call, response);

                if (response.isSuccessful()) {
                    MapiCreditCardToken creditCardToken = response.body();
                    // When the body is empty, the card keeps whatever token it already had, and
                    // that token is what the caller receives.
                    if (creditCardToken != null) {
                        String token = creditCardToken.getToken();
                        creditCardToBeAdded.setToken(token);
                    }

                    // The last four digits come from the number entered on the device, for example
                    // "4111111111111111" gives "1111"; a null number or one shorter than four
                    // characters gives "" and leaves the field unchanged.
                    String last4Digits = getLast4DigitsFromCardNumber(creditCardToBeAdded.getCardNumber());
                    if (!StringUtils.isEmpty(last4Digits)) {
                        creditCardToBeAdded.setLastFourDigits(last4Digits);
                    }

                    // The card is added locally right away, and the refresh below then replaces
                    // every local card with the server's list.
                    data.addObject(creditCardToBeAdded);

                    // Update data store with new card
                    getCreditCards(new DataManagerCallback<List<CreditCard>>() {
                        @Override
                        public void onBackgroundTasksComplete(List<CreditCard> data) {
                            if (callback != null) {
                                callback.onBackgroundTasksComplete(creditCardToBeAdded.getToken());
                            }
                        }

                        @Override
                        public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryCallback) {
                            if (callback != null) {
                                callback.onError(errorMessage, retryCallback);
                            }
                        }
                    });

                } else if (callback != null) {
                    creditCardResponseError(callback, response, ERROR_ADD_CARD);
                }
            }
        });
    }

    /**
     * Attempts to delete a credit card from the account.
     * @param creditCardToBeDeleted this is the credit card to delete from the account.
     * @param callback this is used to send a success/error status.
     */
    public void deleteCreditCard(final CreditCard creditCardToBeDeleted, final DataManagerCallbackInterface<String> callback) {
        // The server identifies the card to delete only by its token.
        api.deleteCreditCard(creditCardToBeDeleted.getToken()).enqueue(new DalbenexApiCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);

                if (response.isSuccessful()) {

                    // The card is removed locally first, so it disappears even if the refresh that
                    // follows fails.
                    data.removeObject(creditCardToBeDeleted);

                    // Refresh data store after deletion
                    getCreditCards(new DataManagerCallback<List<CreditCard>>() {
                        @Override
                        public void onBackgroundTasksComplete(List<CreditCard> data) {
                            if (callback != null) {
                                // A deletion has no token to report, so success is signalled with
                                // null.
                                callback.onBackgroundTasksComplete(null);
                            }
                        }

                        @Override
                        public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryCallback) {
                            if (callback != null) {
                                callback.onError(errorMessage, retryCallback);
                            }
                        }
                    });
                } else if (callback != null) {
                    creditCardResponseError(callback, response, ERROR_DELETE_CARD);
                }
            }
        });
    }

    /**
     * Both the add path and the update path already check for a null callback, and this second
     * check keeps the method safe for any other caller.
     */
    private void creditCardResponseError(DataManagerCallbackInterface<String> callback, Response response, int errorType) {
        if (callback == null) {
            return;
        }

        // The error body is read as text and decoded into a MapiServerError, whose code decides
        // which message is shown.
        String errorString = getErrorBodyStringFromResponse(response);

        MapiServerError mapiServerError = decodeMapiError(errorString);
        // An error code of 0 or 502 gets a local message chosen by errorType; any other code
        // passes the server's own description through.
        if (mapiServerError.getErrorCode() == 0
                || mapiServerError.getErrorCode() == 502) {
            int messageResourceKey = R.string.dalbenex_error;
            // An unrecognized errorType keeps the generic dalbenex_error message.
            switch (errorType) {
                case ERROR_ADD_CARD:
                    messageResourceKey = R.string.dalbenex_error_unable_to_add_credit_card;
                    break;
                case ERROR_UPDATE_CARD:
                    messageResourceKey = R.string.dalbenex_error_unable_to_update_credit_card;
                    break;
                case ERROR_DELETE_CARD:
                    messageResourceKey = R.string.dalbenex_error_unable_to_delete_credit_card;
                    break;
            }

            // The message is read from resources, so the application context must already be set
            // in DalbenexContextManager.
            Context context = DalbenexContextManager.getApplicationContext();
            // Passing null for the retry callback means these errors never offer a retry.
            callback.onError(context.getString(messageResourceKey), null);
        } else {
            callback.onError(mapiServerError.getErrorDescription(), null);
        }
    }

    /**
     * Returns true only while the current moment is before the end of the expiry month; a null,
     * non-positive or invalid value returns false.
     */
    public static boolean checkAgainstCurrentDate(Integer expirationMonth, Integer expirationYear) {
        if (expirationMonth == null || expirationYear == null) {
            return false;
        }

        String expMonthString = Integer.toString(expirationMonth);
        // The month must pass StringUtils.isValidMonth as text, and the year must be positive.
        if (!StringUtils.isValidMonth(expMonthString) || expirationYear <= 0) {
            return false;
        }

        Calendar now = Calendar.getInstance();
        now.set(Calendar.MONTH, expirationMonth - 1);

        // The year is the current year rounded down to its hundred plus expirationYear, so a
        // two-digit 27 becomes the 27th year of the current century.
        int year = now.get(Calendar.YEAR) / 100 * 100 + expirationYear;
        now.set(Calendar.YEAR, year);

        // Day 0 of the following month is the expiry month's last day; at hour 23 it keeps the
        // card valid through its expiry month.
        now.set(year, expirationMonth, 0);
        // getMaximum gives 23, and the minutes and seconds stay as they were at
        // Calendar.getInstance(). For example, month 2 becomes March day 0, which Calendar rolls
        // back to the last day of February, leap years included.
        now.set(Calendar.HOUR_OF_DAY, now.getMaximum(Calendar.HOUR_OF_DAY));

        return new Date().before(now.getTime());
    }

    public static boolean checkValidCvv(String cvv) {
        // The CVV must be non-null, contain only digits, and have a length between the
        // CheckoutFusedDataManager limits, both ends included.
        return cvv != null && TextUtils.isDigitsOnly(cvv) && cvv.length() >= CheckoutFusedDataManager.CVV_MIN_LENGTH && cvv.length() <= CheckoutFusedDataManager.CVV_MAX_LENGTH;
    }

    /**
     * Returns the last four characters whether or not they are digits, for example "1234 5678"
     * gives "5678".
     */
    public static String getLast4DigitsFromCardNumber(String cardNumber) {
        if (cardNumber != null && cardNumber.length() >= LAST_4_DIGIT_LENGTH) {
            return cardNumber.substring(cardNumber.length() - LAST_4_DIGIT_LENGTH, cardNumber.length());
        }

        return "";
    }

    /**
     * Reads the local store only, with no server refresh.
     */
    public List<CreditCard> getSavedCreditCards() {
        return data.getAllObjectsOfType(CreditCard.class);
    }

    /**
     * Clears only the local cards; nothing is sent to the server.
     */
    protected void deleteLocalCreditCards() {
        data.removeAll(CreditCard.class);
    }

    /**
     * Clears the shared instance so the next getInstance builds a new one; references already held
     * elsewhere keep working.
     */
    public static synchronized void finish() {
        instance = null;
    }
}
