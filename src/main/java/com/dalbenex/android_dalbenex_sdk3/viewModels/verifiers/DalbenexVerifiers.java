/*
 * Lazily created holder for shared field verifiers, with a password rule alongside the name,
 * email, phone and address rules. The private constructor runs nine setters, one per field. Once
 * getInstance returns, every getter returns a non-null verifier, and every caller gets the same
 * instances. The verifiers have no fields of their own, so sharing them carries no per-form state.
 * SignInVerifierProvider hands out four of them.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;

import static android.util.Patterns.PHONE;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isBlank;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isValidEmail;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.isValidPassword;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.noSpecialChars;
import static com.dalbenex.android_dalbenex_sdk3.utils.StringUtils.notBlankWithNoSpecialCharacters;

public class DalbenexVerifiers {

    /**
     * Null until the first getInstance call creates it; after that, the same object is returned
     * every time.
     */
    private static DalbenexVerifiers instance = null;

    public static DalbenexVerifiers getInstance() {
        if(instance == null) {
            instance = new DalbenexVerifiers();
        }
        return instance;
    }

    /**
     * Each field is assigned once, by its private set method called from the constructor, and is
     * never reassigned afterward.
     */
    private Verifier<String> emailVerifier;
    private Verifier<String> passwordVerifier;
    private Verifier<String> firstNameVerifier;
    private Verifier<String> lastNameVerifier;
    private Verifier<String> phoneVerifier;
    private Verifier<String> postalCodeVerifier;
    private Verifier<String> address1Verifier;
    private Verifier<String> address2Verifier;
    private Verifier<String> cityVerifier;

    /**
     * Behaves the same as the like-named nested class in AddressVerifierProvider. The two are
     * separate private copies, so changing one does not change the other.
     */
    private static class NotBlankWithNoSpecialCharactersVerifier implements Verifier<String> {

        @Override
        public boolean verify(String string) {
            return notBlankWithNoSpecialCharacters(string);
        }
    }

    private static class NoSpecialCharactersVerifier implements Verifier<String> {

        @Override
        public boolean verify(String string) {
            return noSpecialChars(string);
        }
    }

    /**
     * The order of these calls does not matter: each setter writes only its own field and none
     * reads another.
     */
    private DalbenexVerifiers() {
        setEmailVerifier();
        setPasswordVerifier();
        setFirstNameVerifier();
        setLastNameVerifier();
        setPhoneVerifier();
        setPostalCodeVerifier();
        setAddress1Verifier();
        setAddress2Verifier();
        setCityVerifier();
    }

    private void setEmailVerifier() {
        emailVerifier = new Verifier<String>() {
            @Override
            public boolean verify(String email) {
                return isValidEmail(email);
            }
        };
    }

    private void setPasswordVerifier() {
        passwordVerifier = new Verifier<String>() {
            // Hands its input to isValidPassword; the password rule itself lives in StringUtils.
            @Override
            public boolean verify(String email) {
                return isValidPassword(email);
            }
        };
    }

    private void setFirstNameVerifier() {
        firstNameVerifier = new NotBlankWithNoSpecialCharactersVerifier();
    }

    private void setLastNameVerifier() {
        lastNameVerifier = new NotBlankWithNoSpecialCharactersVerifier();
    }

    private void setPhoneVerifier() {
        phoneVerifier = new Verifier<String>() {
            @Override
            public boolean verify(String phone) {
                // A blank value passes without the pattern check, so the phone is optional. A
                // non-blank value must match Patterns.PHONE in full.
                return isBlank(phone) || PHONE.matcher(phone).matches();
            }
        };
    }

    private void setPostalCodeVerifier() {
        // This rule does not depend on country: any non-blank code free of special characters
        // passes. AddressVerifierProvider, by contrast, applies the US ZIP rule for US countries.
        postalCodeVerifier = new NotBlankWithNoSpecialCharactersVerifier();
    }

    private void setAddress1Verifier() {
        address1Verifier = new NotBlankWithNoSpecialCharactersVerifier();
    }

    private void setAddress2Verifier() {
        // Only the second address line may be blank; every other address field here requires a
        // value.
        address2Verifier = new NoSpecialCharactersVerifier();
    }

    private void setCityVerifier() {
        cityVerifier = new NotBlankWithNoSpecialCharactersVerifier();
    }

    public Verifier<String> getEmailVerifier() {
        return emailVerifier;
    }

    public Verifier<String> getPasswordVerifier() {
        return passwordVerifier;
    }

    public Verifier<String> getFirstNameVerifier() {
        return firstNameVerifier;
    }

    public Verifier<String> getLastNameVerifier() {
        return lastNameVerifier;
    }

    public Verifier<String> getPhoneVerifier() {
        return phoneVerifier;
    }

    public Verifier<String> getPostalCodeVerifier() {
        return postalCodeVerifier;
    }

    public Verifier<String> getAddress1Verifier() {
        return address1Verifier;
    }

    public Verifier<String> getAddress2Verifier() {
        return address2Verifier;
    }

    public Verifier<String> getCityVerifier() {
        return cityVerifier;
    }
}
