/*
 * Stand-in server (not the real store API): reading the form fields of the account, cart and
 * checkout calls, with a field error for a missing or malformed one.
 */
package com.dalbenex.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Forms {
    private Forms() {
    }

    /** Field problems found while checking a request, thrown together as one 400. */
    static class Problems {
        private final Map<String, List<String>> fields = new LinkedHashMap<>();
        private final StringBuilder description = new StringBuilder();

        Problems add(String field, String message) {
            fields.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
            description.append(description.length() == 0 ? "" : " ").append(message);
            return this;
        }

        boolean any() {
            return !fields.isEmpty();
        }

        void throwIfAny() throws MapiError {
            if (any()) {
                MapiError error = MapiError.badRequest(description.toString());
                for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
                    for (String message : entry.getValue()) {
                        error.field(entry.getKey(), message);
                    }
                }
                throw error;
            }
        }
    }

    /** The trimmed field, or null when it is missing or blank. */
    static String text(Request request, String name) throws IOException {
        String value = request.form(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    static String required(Request request, String name) throws IOException, MapiError {
        String value = text(request, name);
        if (value == null) {
            throw MapiError.badRequest(name + " is required").field(name, name + " is required");
        }
        return value;
    }

    /** Retrofit sends booleans as "true" or "false". */
    static boolean bool(Request request, String name) throws IOException {
        return "true".equalsIgnoreCase(text(request, name));
    }

    static Integer integer(Request request, String name) throws IOException, MapiError {
        String value = text(request, name);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw MapiError.badRequest(name + " must be a whole number").field(name, "not a number");
        }
    }

    static long number(Request request, String name) throws IOException, MapiError {
        String value = required(request, name);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw MapiError.badRequest(name + " must be a whole number").field(name, "not a number");
        }
    }
}
