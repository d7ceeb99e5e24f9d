/*
 * Stand-in server (not the real store API): the address book: addresses (list), address (POST
 * adds, PUT edits, DELETE removes, each by addressName). A signed-in session uses the account's
 * book, an anonymous or guest session a book of its own. Addresses are checked the way the app's
 * address form checks them, against the data file's countries and states.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Address;
import com.dalbenex.standin.ShopState.Customer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

public class AddressEndpoints implements Endpoints {
    static final Pattern US_ZIP = Pattern.compile("^[0-9]{5}(?:[-\\s]?[0-9]{4})?$");
    /** The phone pattern of android.util.Patterns.PHONE, which the app's form uses. */
    static final Pattern PHONE = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])");
    /** Characters the app's forms refuse in names, street and city. */
    static final Pattern SPECIAL = Pattern.compile("[\\^<>%$!@#&*()?]");

    @Override
    public void register(Routes routes) {
        routes.get("addresses", ShopState.locked(this::addresses))
                .post("address", ShopState.locked(plainTextErrors(this::add)))
                .put("address", ShopState.locked(plainTextErrors(this::edit)))
                .delete("address", ShopState.locked(this::delete));
    }

    /**
     * The app shows the body of a refused address add or edit as it is (AddressFusedDataManager,
     * also for checkout), so those two answer their errors as plain text.
     */
    static Handler plainTextErrors(Handler handler) {
        return request -> {
            try {
                return handler.handle(request);
            } catch (MapiError e) {
                return new Reply(e.getStatus(), "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    // GET addresses -> [MapiAddress]
    Reply addresses(Request request) {
        JsonArray list = new JsonArray();
        for (Address address : ShopState.of(request).addressBook(request)) {
            list.add(json(address));
        }
        return Reply.json(list);
    }

    // POST address: a new address; its name must be new to the book.
    Reply add(Request request) throws IOException, MapiError {
        List<Address> book = ShopState.of(request).addressBook(request);
        Address address = read(request);
        if (ShopState.findAddress(book, address.name) != null) {
            throw MapiError.badRequest("An address named " + address.name + " already exists.").field("addressName", "already used");
        }
        book.add(address);
        applyDefaults(book, address);
        return Reply.empty();
    }

    // PUT address: replaces the address of that name.
    Reply edit(Request request) throws IOException, MapiError {
        List<Address> book = ShopState.of(request).addressBook(request);
        Address existing = ShopState.findAddress(book, Forms.required(request, "addressName"));
        if (existing == null) {
            throw MapiError.notFound("There is no address named " + request.form("addressName") + ".");
        }
        Address address = read(request);
        address.name = existing.name;
        book.set(book.indexOf(existing), address);
        applyDefaults(book, address);
        return Reply.empty();
    }

    // DELETE address: addressName in the form body; an address a saved card bills to stays.
    Reply delete(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        List<Address> book = shop.addressBook(request);
        Address address = ShopState.findAddress(book, Forms.required(request, "addressName"));
        if (address == null) {
            throw MapiError.notFound("There is no address named " + request.form("addressName") + ".");
        }
        Customer customer = shop.customer(request);
        if (customer != null) {
            for (ShopState.SavedCard card : customer.cards) {
                if (address.name.equalsIgnoreCase(card.addressName)) {
                    throw MapiError.badRequest("The card " + card.displayName + " uses this address for billing.");
                }
            }
        }
        book.remove(address);
        return Reply.empty();
    }

    /** Reads and checks the address fields of the form. */
    static Address read(Request request) throws IOException, MapiError {
        StoreData data = request.data();
        Address address = new Address();
        address.name = Forms.text(request, "addressName");
        address.firstName = Forms.text(request, "FirstName");
        address.lastName = Forms.text(request, "LastName");
        address.phone = Forms.text(request, "phone");
        address.email = Forms.text(request, "email");
        address.address1 = Forms.text(request, "address1");
        address.address2 = Forms.text(request, "address2");
        address.city = Forms.text(request, "city");
        address.stateName = Forms.text(request, "stateName");
        address.zip = Forms.text(request, "zip");
        address.countryName = Forms.text(request, "countryName");
        address.defaultBilling = Forms.bool(request, "isDefaultBilling");
        address.defaultShipping = Forms.bool(request, "isDefaultShipping");

        Forms.Problems problems = new Forms.Problems();
        if (address.name == null) {
            problems.add("addressName", "Name the address.");
        }
        plain(problems, "FirstName", address.firstName, "Enter a first name.");
        plain(problems, "LastName", address.lastName, "Enter a last name.");
        plain(problems, "address1", address.address1, "Enter a street address.");
        plain(problems, "city", address.city, "Enter a city.");
        if (address.address2 != null && SPECIAL.matcher(address.address2).find()) {
            problems.add("address2", "Address line 2 has characters that are not allowed.");
        }
        if (!AccountEndpoints.isEmail(address.email)) {
            problems.add("email", "Enter a valid email address.");
        }
        if (address.phone != null && !PHONE.matcher(address.phone).matches()) {
            problems.add("phone", "Enter a valid phone number.");
        }
        StoreData.Country country = Totals.country(data, address.countryName);
        if (country == null) {
            problems.add("countryName", "Choose a country.");
        } else {
            address.countryName = country.name;
            List<StoreData.State> states = Totals.statesOf(data, country);
            if (states.isEmpty()) {
                // A country without states has itself as its only "state".
                if (address.stateName != null && !address.stateName.equalsIgnoreCase(country.name)) {
                    problems.add("stateName", address.stateName + " is not a region of " + country.name + ".");
                }
                address.stateName = country.name;
            } else {
                StoreData.State state = Totals.state(data, address);
                if (state == null) {
                    problems.add("stateName", "Choose a state or province of " + country.name + ".");
                } else {
                    address.stateName = state.name;
                }
            }
            if ("US".equals(country.code)) {
                if (address.zip == null || !US_ZIP.matcher(address.zip).matches()) {
                    problems.add("zip", "Enter a 5 or 9 digit ZIP code.");
                }
            } else if (address.zip == null || SPECIAL.matcher(address.zip).find()) {
                problems.add("zip", "Enter a postal code.");
            }
        }
        problems.throwIfAny();
        return address;
    }

    private static void plain(Forms.Problems problems, String field, String value, String missing) {
        if (value == null) {
            problems.add(field, missing);
        } else if (SPECIAL.matcher(value).find()) {
            problems.add(field, field + " has characters that are not allowed.");
        }
    }

    /** A default flag on one address clears it on the others. */
    static void applyDefaults(List<Address> book, Address address) {
        for (Address other : book) {
            if (other != address) {
                other.defaultBilling &= !address.defaultBilling;
                other.defaultShipping &= !address.defaultShipping;
            }
        }
    }

    /** MapiAddress. */
    static JsonObject json(Address address) {
        return Json.obj(
                "AddressName", address.name,
                "FirstName", address.firstName,
                "LastName", address.lastName,
                "CompanyName", address.company,
                "Address1", address.address1,
                "Address2", address.address2,
                "City", address.city,
                "StateName", address.stateName,
                "Zip", address.zip,
                "CountryName", address.countryName,
                "Phone", address.phone,
                "Email", address.email,
                "IsDefaultBilling", address.defaultBilling,
                "IsDefaultShipping", address.defaultShipping);
    }
}
