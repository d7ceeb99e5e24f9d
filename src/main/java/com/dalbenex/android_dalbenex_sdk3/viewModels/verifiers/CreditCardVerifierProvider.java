/*
 * Supplies verifiers for a card form. The name must be non-blank with no special characters, a new
 * number must map to a known card type, an existing number always passes, and expiration is
 * checked from separate month and year sources. Month and year come through Getter objects, so the
 * expiration verifier reads the current field values on each call rather than the string it is
 * handed.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardFusedDataManager;

import static com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardFusedDataManager.checkAgainstCurrentDate;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isBlank;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isValidMonth;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.notBlankWithNoSpecialCharacters;

public class CreditCardVerifierProvider {

    private static class ExpirationVerifier implements Verifier<String> {

        private final boolean checkCcValid;
        private final Getter<String> month;
        private final Getter<String> year;

        ExpirationVerifier(boolean checkCcValid, Getter<String> month, Getter<String> year) {
            this.checkCcValid = checkCcValid;
            this.month = month;
            this.year = year;
        }

        @Override
        public boolean verify(String ignored) {

            final String monthStr = month.get();
            final String yearStr = year.get();
            if (checkCcValid) {
                return !isBlank(monthStr) && !isBlank(yearStr) && isValidMonth(monthStr) &&
                        checkAgainstCurrentDate(Integer.parseInt(monthStr), Integer.parseInt(yearStr));
            } else {
                // a blank month or year is accepted when validity is not enforced
                return isBlank(monthStr) || isBlank(yearStr) || (isValidMonth(monthStr) &&
                        checkAgainstCurrentDate(Integer.parseInt(monthStr), Integer.parseInt(yearStr)));
            }
        }

    }

    /**
     * A plain supplier, used so that values are fetched when verify runs rather than when the
     * verifier is built.
     */
    public interface Getter<T> {
        T get();
    }

    public Verifier<String> getCardNameVerifier() {
        return new Verifier<String>() {
            @Override
            public boolean verify(String name) {
                return notBlankWithNoSpecialCharacters(name);
            }
        };
    }

    public Verifier<String> getNewCardNumberVerifier() {
        return new Verifier<String>() {
            @Override
            public boolean verify(String number) {
                // Passes whenever getCardType returns anything other than the string "unknown".
                return !CreditCardFusedDataManager.getCardType(number).equals("unknown");
            }
        };
    }

    /**
     * Generic and accepts every value, so an existing card's number is never rejected here.
     */
    public <T> Verifier<T> getExistingCardNumberVerifier() {
        return new Verifier<T>() {
            @Override
            public boolean verify(T data) {
                return true;
            }
        };
    }

    public Verifier<String> getExpirationVerifier(boolean checkCcValid, Getter<String> month, Getter<String> year) {
        return new ExpirationVerifier(checkCcValid, month, year);
    }
}
