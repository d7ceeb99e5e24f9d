/*
 * Hands out Verifier<String> instances for address-form fields. Names, city and the first address
 * line must be non-blank with no special characters. The second address line only has to be free
 * of special characters, and the phone must be blank or match Android's phone pattern. The postal
 * code is checked by a rule that depends on a country read at verify time. Each getter builds a
 * new verifier per call, and only the postal-code verifier holds any state: its country accessor.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;
import com.dalbenex.android_dalbenex_sdk3.viewModels.Accessor;

import static android.util.Patterns.PHONE;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.doesCountryMatchUnitedStates;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isBlank;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isValidEmail;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isValidUsZip;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.noSpecialChars;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.notBlankWithNoSpecialCharacters;

public class AddressVerifierProvider {

    private static class PostalCodeVerifier implements Verifier<String> {
        private final Accessor<String> country;

        PostalCodeVerifier(Accessor<String> country) {
            this.country = country;
        }

        /**
         * Reads the country on every call, so changing it switches rules without a new verifier. A
         * null code is rejected first. When doesCountryMatchUnitedStates accepts the country, the
         * code must pass isValidUsZip; otherwise it only has to be non-blank with no special
         * characters. The two branches never both apply.
         */
        @Override
        public boolean verify(String code) {
            final String currentCountry = country.getValue();
            return code != null && (
                    (doesCountryMatchUnitedStates(currentCountry) && isValidUsZip(code))
                            || (!doesCountryMatchUnitedStates(currentCountry)
                            && notBlankWithNoSpecialCharacters(code)));
        }
    }

    private static class NoSpecialCharactersVerifier implements Verifier<String> {

        @Override
        public boolean verify(String string) {
            return noSpecialChars(string);
        }
    }

    private static class NotBlankWithNoSpecialCharactersVerifier implements Verifier<String> {

        @Override
        public boolean verify(String string) {
            return notBlankWithNoSpecialCharacters(string);
        }
    }

    public Verifier<String> getPhoneVerifier() {
        return new Verifier<String>() {
            @Override
            public boolean verify(String phone) {
                // A blank phone passes without the pattern check, which makes the field optional.
                // Otherwise Patterns.PHONE must match the whole string, not just part of it.
                return isBlank(phone) || PHONE.matcher(phone).matches();
            }
        };
    }

    public Verifier<String> getEmailVerifier() {
        return new Verifier<String>() {
            @Override
            public boolean verify(String email) {
                return isValidEmail(email);
            }
        };
    }

    public Verifier<String> getFirstNameVerifier() {
        return new NotBlankWithNoSpecialCharactersVerifier();
    }

    /**
     * setValue does nothing, so a subclass only has to supply the value it reads. This suits
     * read-only sources such as the country passed to getPostalCodeVerifier.
     */
    public abstract static class AddressGetter implements Accessor<String> {
        @Override
        public void setValue(String stringifyable) {

        }
    }

    public Verifier<String> getPostalCodeVerifier(Accessor<String> country) {
        return new PostalCodeVerifier(country);
    }

    public Verifier<String> getAddress1Verifier() {
        return new NotBlankWithNoSpecialCharactersVerifier();
    }

    /**
     * Unlike the first line, the second address line may be blank; it only has to pass
     * noSpecialChars.
     */
    public Verifier<String> getAddress2Verifier() {
        return new NoSpecialCharactersVerifier();
    }

    public Verifier<String> getCityVerifier() {
        return new NotBlankWithNoSpecialCharactersVerifier();
    }

    public Verifier<String> getLastNameVerifier() {
        return new NotBlankWithNoSpecialCharactersVerifier();
    }
}
