/*
 * Stand-in server (not the real store API): saved credit cards of the signed-in account
 * (savedcreditcard: GET lists, POST adds, PUT updates by CreditCardToken, DELETE removes by Token),
 * and the card checks checkout shares: the number's type (the app's own patterns), the Luhn check
 * digit, the expiry (two-digit years are 20xx) and the CVV. Answers carry the last four digits
 * only; the stand-in card processor declines the data file's payments.declinedCardNumbers.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Customer;
import com.dalbenex.standin.ShopState.SavedCard;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.YearMonth;
import java.util.regex.Pattern;

public class CardEndpoints implements Endpoints {
    public static final String AMEX = "Amex";
    public static final String VISA = "VISA";
    public static final String DISCOVER = "Discover";
    public static final String MASTERCARD = "MasterCard";
    private static final Pattern AMEX_NUMBER = Pattern.compile("^3[47][0-9]{13}$");
    private static final Pattern VISA_NUMBER = Pattern.compile("^4[0-9]{12}(?:[0-9]{3})?$");
    private static final Pattern DISCOVER_NUMBER = Pattern.compile(
            "^65[4-9][0-9]{13}|64[4-9][0-9]{13}|6011[0-9]{12}|(622(?:12[6-9]|1[3-9][0-9]|[2-8][0-9][0-9]|9[01][0-9]|92[0-5])[0-9]{10})$");
    private static final Pattern MASTERCARD_NUMBER = Pattern.compile(
            "^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}$");

    @Override
    public void register(Routes routes) {
        routes.get("savedcreditcard", ShopState.locked(this::list))
                .post("savedcreditcard", ShopState.locked(this::add))
                .put("savedcreditcard", ShopState.locked(this::update))
                .delete("savedcreditcard", ShopState.locked(this::delete));
    }

    // GET savedcreditcard -> [MapiCreditCard]
    Reply list(Request request) throws MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        JsonArray cards = new JsonArray();
        for (SavedCard card : customer.cards) {
            cards.add(json(card));
        }
        return Reply.json(cards);
    }

    // POST savedcreditcard: CardNumber, CardType, ExpirationMonth, ExpirationYear, IsDefault, AddressName, DisplayName -> {Token}
    Reply add(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        Customer customer = shop.requireCustomer(request);
        Forms.Problems problems = new Forms.Problems();
        String number = digits(Forms.text(request, "CardNumber"));
        String type = checkNumber(problems, "CardNumber", number, Forms.text(request, "CardType"));
        SavedCard card = new SavedCard();
        card.number = number;
        card.type = type;
        read(request, customer, card, problems);
        JsonElement max = request.data().site.settings.get("MaxAllowedSavedCards");
        if (max != null && customer.cards.size() >= max.getAsInt()) {
            problems.add("CardNumber", "You can save up to " + max.getAsInt() + " cards.");
        }
        problems.throwIfAny();
        card.token = "card_" + shop.randomHex(12);
        customer.cards.add(card);
        applyDefault(customer, card);
        return Reply.json(Json.obj("Token", card.token));
    }

    // PUT savedcreditcard: ExpirationMonth, ExpirationYear, IsDefault, AddressName, DisplayName, CreditCardToken
    Reply update(Request request) throws IOException, MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        SavedCard existing = find(customer, Forms.required(request, "CreditCardToken"));
        SavedCard card = new SavedCard();
        Forms.Problems problems = new Forms.Problems();
        read(request, customer, card, problems);
        problems.throwIfAny();
        existing.month = card.month;
        existing.year = card.year;
        existing.isDefault = card.isDefault;
        existing.addressName = card.addressName;
        existing.displayName = card.displayName;
        applyDefault(customer, existing);
        return Reply.empty();
    }

    // DELETE savedcreditcard: Token in the form body
    Reply delete(Request request) throws IOException, MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        SavedCard card = find(customer, Forms.required(request, "Token"));
        customer.cards.remove(card);
        if (card.isDefault && !customer.cards.isEmpty()) {
            customer.cards.get(0).isDefault = true;
        }
        return Reply.empty();
    }

    /** Reads the fields a card's owner may change. */
    private static void read(Request request, Customer customer, SavedCard card, Forms.Problems problems)
            throws IOException, MapiError {
        Integer month = Forms.integer(request, "ExpirationMonth");
        Integer year = Forms.integer(request, "ExpirationYear");
        if (checkExpiry(problems, "ExpirationMonth", month, year)) {
            card.month = month;
            card.year = fullYear(year);
        }
        card.isDefault = Forms.bool(request, "IsDefault");
        card.displayName = Forms.text(request, "DisplayName");
        if (card.displayName == null || AddressEndpoints.SPECIAL.matcher(card.displayName).find()) {
            problems.add("DisplayName", "Give the card a name without special characters.");
        }
        ShopState.Address address = ShopState.findAddress(customer.addresses, Forms.text(request, "AddressName"));
        if (address == null) {
            problems.add("AddressName", "Choose a billing address from your address book.");
        } else {
            card.addressName = address.name;
        }
    }

    private static SavedCard find(Customer customer, String token) throws MapiError {
        for (SavedCard card : customer.cards) {
            if (card.token.equals(token)) {
                return card;
            }
        }
        throw MapiError.notFound("That card is not saved in your account.");
    }

    /** One default card: a new default clears the others, and the first card is the default. */
    private static void applyDefault(Customer customer, SavedCard card) {
        if (card.isDefault) {
            for (SavedCard other : customer.cards) {
                other.isDefault = other == card;
            }
        } else if (customer.cards.size() == 1) {
            card.isDefault = true;
        }
    }

    static JsonObject json(SavedCard card) {
        return Json.obj(
                "Token", card.token,
                "CardType", card.type,
                "DisplayName", card.displayName,
                "LastFourDigits", card.lastFour(),
                "ExpirationMonth", card.month,
                "ExpirationYear", card.year,
                "IsDefault", card.isDefault,
                "AddressName", card.addressName);
    }

    /** The digits of a card number, separators dropped; null for none. */
    static String digits(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]+", "");
        return digits.isEmpty() ? null : digits;
    }

    /** The type of a card number by the app's patterns, or null when it is of no known type. */
    static String cardType(String digits) {
        if (digits == null) {
            return null;
        } else if (AMEX_NUMBER.matcher(digits).matches()) {
            return AMEX;
        } else if (VISA_NUMBER.matcher(digits).matches()) {
            return VISA;
        } else if (DISCOVER_NUMBER.matcher(digits).matches()) {
            return DISCOVER;
        } else if (MASTERCARD_NUMBER.matcher(digits).matches()) {
            return MASTERCARD;
        }
        return null;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * Checks a number and the type sent with it (which may be blank: it is then derived).
     * Returns the card's type, or null with a problem added.
     */
    static String checkNumber(Forms.Problems problems, String field, String digits, String sentType) {
        String type = cardType(digits);
        if (type == null) {
            problems.add(field, "Enter a Visa, MasterCard, American Express or Discover card number.");
            return null;
        }
        if (!luhn(digits)) {
            problems.add(field, "The card number is not valid.");
            return null;
        }
        if (sentType != null && !sentType.equalsIgnoreCase(type) && !"unknown".equalsIgnoreCase(sentType)) {
            problems.add(field, "The card number is not a " + sentType + " number.");
            return null;
        }
        return type;
    }

    static int fullYear(int year) {
        return year < 100 ? 2000 + year : year;
    }

    /** A card is good through the end of its expiry month. */
    static boolean checkExpiry(Forms.Problems problems, String field, Integer month, Integer year) {
        if (month == null || year == null || month < 1 || month > 12 || year < 0) {
            problems.add(field, "Enter the expiry month and year.");
            return false;
        }
        if (YearMonth.of(fullYear(year), month).isBefore(YearMonth.now())) {
            problems.add(field, "The card has expired.");
            return false;
        }
        return true;
    }

    /** The CVV of a card: 4 digits for American Express, 3 for the others. */
    static boolean cvvFits(String type, String cvv) {
        return cvv != null && cvv.matches(AMEX.equals(type) ? "[0-9]{4}" : "[0-9]{3}");
    }

    static boolean declined(StoreData data, String digits) {
        return data.payments != null && data.payments.declinedCardNumbers.contains(digits);
    }
}
