package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * General string utilities.
 */
public class StringUtils {

    private static final String TAG = "StringUtils";

    private static final String STORED_DATE_FORMAT = "yyyy-MM-dd";

    private static final String ORDER_HISTORY_DATE_FORMAT = "MM/dd/yy";

    private static final String MEMBER_SINCE_DATE_FORMAT = "MMMM yyyy";

    private static final String ORDER_STATUS_DATE_FORMAT = "EEEE, MMMM dd, yyyy";

    private static final String COUNTRY_CODE_US = "US";
    private static final String COUNTRY_NAME_US = "United States";

    // the length requirement for the Dalbenex password
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final int MAX_PASSWORD_LENGTH = 20;

    /**
     * Five digits, optionally followed by four more, with an optional hyphen or whitespace between
     * them. "12345", "12345-6789" and "123456789" all match.
     */
    private static final String MATCH_VALID_US_ZIP_STRING = "^[0-9]{5}(?:[-\\s]?[0-9]{4})?$";
    /**
     * The pattern lists only upper-case letters, so callers must upper-case the input before
     * matching. The final label must be 2 to 4 letters.
     */
    private static final String MATCH_VALID_EMAIL = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$";
    /**
     * Accepts "1" to "9", "01" to "09" and "10" to "12". "0", "00" and "13" are rejected.
     */
    private static final String MATCH_VALID_MONTH_INTEGER_STRING = "^1[0-2]$|^0[1-9]$|^[1-9]$";
    /**
     * The whole string must avoid the listed characters. An empty string matches.
     */
    private static final String MATCH_STRING_WITH_SPECIAL_CHARACTERS_REGEX = "^[^\\^<>%$!@#&*()?]*$";

    /**
     * Remove all whitespace in a given input string.
     *
     * @param input a {@link String}
     * @return the string with whitespace removed
     */
    public static String removeWhiteSpace(final String input) {
        if (input != null) {
            return input.replaceAll("\\s+", "");
        }
        return input;
    }

    /**
     * Return true is this char sequence is null or has a length <= 0.
     *
     * @param charSequence a {@link CharSequence}
     * @return true if the char sequence is empty
     */
    public static boolean isEmpty(final CharSequence charSequence) {
        return charSequence == null || charSequence.length() <= 0;
    }

    /**
     * The negation of isEmpty. A String wrapper
     *
     * @param string A {@link String} to check in emptiness
     * @return return true if the String is not empty
     * @see StringUtils#isEmpty(CharSequence)
     */
    public static boolean notEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * Return true if a trimmed input string is null or empty.
     *
     * @param input a {@link String}
     * @return true if input is blank
     */
    public static boolean isBlank(final String input) {
        return input == null || isEmpty(input.trim());
    }

    /**
     * check if a string represents a valid emailaddress
     *
     * @param email a {@link String}
     * @return true if input is a valid email, false otherwise
     */
    public static boolean isValidEmail(final String email) {
        // Upper-cased here because MATCH_VALID_EMAIL only lists A-Z.
        return email != null && !email.isEmpty() && email.toUpperCase().matches(MATCH_VALID_EMAIL);
    }

    /**
     * Ensure that the input password is considered valid by our internal standards
     * Password must be at least 8 characters long, but no more than 20 characters.
     *
     * @param password a {@link String}
     * @return true if input is a valid password, false otherwise
     */
    public static boolean isValidPassword(String password) {
        // Length is measured on the untrimmed string, so surrounding spaces count toward the 8 to
        // 20 range. An all-whitespace value is still rejected by isBlank.
        return !isBlank(password) && password.length() <= MAX_PASSWORD_LENGTH && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Check if the given string does not contain any of the following invalid characters:
     * ^ < > % $ ! @ # & * ( ) ?
     *
     * @param name a {@link String}
     * @return true if input does not containt those special characters
     */
    public static boolean noSpecialChars(String name) {
        // Null or empty input counts as having no special characters. Use
        // notBlankWithNoSpecialCharacters to reject it.
        return isEmpty(name) || name.toUpperCase().matches(MATCH_STRING_WITH_SPECIAL_CHARACTERS_REGEX);
    }

    /**
     * Validate name string.
     *
     * @param name a {@link String}
     * @return true if input is a valid name string, false otherwise
     */
    public static boolean notBlankWithNoSpecialCharacters(String name) {
        return !isBlank(name) && noSpecialChars(name);
    }

    /**
     * check if string represents a valid integer month
     *
     * @param month a {@link String}
     * @return true if input is a valid integer month value, false otherwise
     */
    public static boolean isValidMonth(String month) {
        return month != null && !month.isEmpty() && month.toUpperCase().matches(MATCH_VALID_MONTH_INTEGER_STRING);
    }

    /**
     * check is string represents a valid US ZIP code
     *
     * @param zip a {@link String}
     * @return true if input is a valid us zip code, false otherwise
     */
    public static boolean isValidUsZip(String zip) {
        // No trimming is done, so "12345 " fails.
        return zip != null && zip.matches(MATCH_VALID_US_ZIP_STRING);
    }

    /**
     * Return whether or not this country is the United States, given either its name or its code.
     *
     * @param country a {@link String}.
     * @return {@code true} if the country matches the name or code of the United States, {@code false} otherwise.
     */
    public static boolean doesCountryMatchUnitedStates(String country) {
        return country != null && (country.equalsIgnoreCase(COUNTRY_NAME_US) || country.equalsIgnoreCase(COUNTRY_CODE_US));
    }

    /**
     * Helper method for the return string from <code>String.toLowerCase()</code> can differ in local
     * For example, invoking String.toLowerCase() on the Turkish locale.
     *
     * @param input a {@link String}
     * @param locale a {@link java.util.Locale};
     * @return the input string converted to lower case in the given locale
     */
    public static String toLowerCase(String input, Locale locale) {
        return input == null ? null : input.toLowerCase(locale);
    }

    /**
     * Helper method for the return string from <code>String.toUpperCase()</code> can differ in local
     * For example, invoking String.toUpperCase() on the Turkish locale.
     *
     * @param input a {@link String}
     * @param locale a {@link java.util.Locale};
     * @return the input string converted to upper case in the given locale
     */
    public static String toUpperCase(String input, Locale locale) {
        return input == null ? null : input.toUpperCase(locale);
    }

    /**
     * Helper method for {@link String#getBytes(String)} with charset being hard coded as UTF-8.
     *
     * @param input a {@link String}
     * @return the input string in UTF-8
     */
    public static byte[] safeGetBytesUTF8(String input) {
        if (input == null) {
            return null;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. It rethrows unchecked so callers need no checked handling.
            return input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            FanLog.e(TAG, "getBytes called with unsupported encoding type: ", e);
            throw new IllegalStateException("Unsupported Encoding type found: ", e);
        }
    }

    /**
     * Converts the date string received from server to a date string to display to user.
     *
     * @param context The context.
     * @param input The date string from the server.
     * @return The date string for the user.
     */
    public String getDateString(final Context context, final String input) {
        // Only the leading yyyy-MM-dd part is read. DateFormat.parse(String) ignores trailing
        // text, so the time part is harmless. A null input throws NullPointerException.
        String formattedInput = input.replace("T", " ");
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STORED_DATE_FORMAT, Locale.getDefault());
        try {
            // Get the formatted date string the server sent.
            Date date = simpleDateFormat.parse(formattedInput);
            // Reuses the same formatter for output after parsing. "2017-01-18T00:00:00" becomes
            // "January 2017", with month names in the default locale.
            simpleDateFormat.applyPattern(MEMBER_SINCE_DATE_FORMAT);
            final String formattedDateString = simpleDateFormat.format(date);
            return context.getString(R.string.dalbenex_member_since, formattedDateString);

        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Today's date in the default time zone and STORED_DATE_FORMAT, e.g. "2017-01-18".
     */
    public static String getCurrentDateString() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        Date date = calendar.getTime();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STORED_DATE_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Translates `2017-01-18T00:00:00` to `01/18/17` for order history.
     * @param input The unformatted date string
     * @return The formatted date string, or an empty string if it cannot be parsed
     */
    public static String getOrderDateString(final String input) {
        // A null input throws. Unparseable input returns "" instead.
        String formattedInput = input.replace("T", " ");
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STORED_DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(formattedInput);
            simpleDateFormat.applyPattern(ORDER_HISTORY_DATE_FORMAT);
            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Translates `2017-03-20T00:00:00` to `Monday, March 20, 2017` for order detail view
     * @param input The unformatted date string
     * @return The formatted date string
     */
    public static String getOrderDetailDate(final String input) {
        String formattedInput = input.replace("T", " ");
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STORED_DATE_FORMAT, Locale.getDefault());
        try {
            final Date date = simpleDateFormat.parse(formattedInput);
            simpleDateFormat.applyPattern(ORDER_STATUS_DATE_FORMAT);
            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    public static DateFormat getOrderHistoryDateFormat() {
        // A new instance on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(ORDER_HISTORY_DATE_FORMAT);
    }

    /**
     * Takes a time string in this format: P9DT10H11M32S and converts it to milliseconds
     * @param time time string to convert
     * @return Time string in milliseconds, or -1 if it is empty, invalid or zero
     */
    public static long translateLocalNotificationAlarmDurationTimeStringToMilliseconds(final String time) {
        if (isEmpty(time)) {
            return -1;
        }

        // indexOf finds only the first occurrence of each letter. A missing letter gives -1, which
        // getDurationValue turns into "0".
        int dayIdx = time.indexOf("D");
        int hourIdx = time.indexOf("H");
        int minuteIdx = time.indexOf("M");
        int secondIdx = time.indexOf("S");

        String daysString = getDurationValue(time, dayIdx);
        String hoursString = getDurationValue(time, hourIdx);
        String minutesString = getDurationValue(time, minuteIdx);
        String secondsString = getDurationValue(time, secondIdx);

        // "P9DT10H11M32S" gives 9 days, 10 hours, 11 minutes and 32 seconds, totalling 777,600,000
        // + 36,000,000 + 660,000 + 32,000 = 814,292,000 ms.
        long durationMilliseconds = 0;
        try {
            durationMilliseconds += TimeUnit.DAYS.toMillis(Integer.parseInt(daysString));
            durationMilliseconds += TimeUnit.HOURS.toMillis(Integer.parseInt(hoursString));
            durationMilliseconds += TimeUnit.MINUTES.toMillis(Integer.parseInt(minutesString));
            durationMilliseconds += TimeUnit.SECONDS.toMillis(Integer.parseInt(secondsString));
        } catch (NumberFormatException e) {
            // Invalid message.
            return -1;
        }

        // A zero duration such as "PT0S" is reported the same as invalid input.
        if (durationMilliseconds == 0) {
            return -1;
        }

        return durationMilliseconds;
    }

    /**
     * Returns the value written directly before the unit letter at {@code unitIndex},
     * or "0" if the unit is not present.
     */
    private static String getDurationValue(final String time, final int unitIndex) {
        // Index 0 means the letter is the first character, leaving no room for a value, so it is
        // treated as absent.
        if (unitIndex <= 0) {
            return "0";
        }
        int start = unitIndex - 1;
        // Walks back over digits. The character just before the unit is always included, even if
        // it is not a digit.
        while (start > 0 && Character.isDigit(time.charAt(start - 1))) {
            start--;
        }
        return time.substring(start, unitIndex);
    }

    public static Spanned getColorBrandedFanCashString() {
        // Uses the application context. The resource holds HTML markup that fromHtml turns into
        // styled spans.
        String fanCashString = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_fan_cash_colored);
        return Html.fromHtml(fanCashString);
    }
}
