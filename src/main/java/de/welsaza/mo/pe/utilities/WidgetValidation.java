/*
 * Checks Android text fields against regular expressions and shows an error on the field when a
 * check fails. Each public isX method first loads localized messages from resources into the
 * shared static message fields. It then calls isValid, which clears the old error, rejects empty
 * input through hasText, and then requires the trimmed text to match the pattern. Because the
 * message fields are static, each call overwrites the values left by the previous one. When
 * required is false, no check runs and the result is true.
 */
package de.welsaza.mo.pe.utilities;

import android.content.Context;
import android.widget.EditText;

import de.welsaza.mo.pe.R;

import java.util.regex.Pattern;

public class WidgetValidation {

    private static String REQUIRED_MSG = "Required";
    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static String EMAIL_MSG = "Invalid Email";
    /**
     * The lookaheads require at least one digit and one letter in eight or more characters, so
     * "abcdefg1" passes and "abcdefgh" fails.
     */
    private static final String PASS_REGEX = "^(?=.*[0-9])(?=.*[A-Za-z]).{8,}$";
    /**
     * An optional "+" country code of one to three digits, optionally followed by a dash or space,
     * then 7 to 16 digits, so "+49 1701234567" passes.
     */
    private static final String PHONE_REGEX = "^(\\+\\d{1,3}[- ]?)?\\d{7,16}$";
    private static String PHONE_MSG = "Invalid Mobile Number - Need Digits only";
    private static String PASS_MSG = "Invalid - Need 8 Characters of (digits,letters)";
    private static final String DeviceName_REGEX = "^[a-zA-Z0-9_ .-]{1,20}$";
    private static String DEVICENAME_MSG = "Invalid Device Name - 11 Characters Maximum";
    /**
     * \p{L} accepts a letter from any script, plus space, dot, apostrophe and hyphen, for 1 to 20
     * characters.
     */
    private static final String Name_REGEX = "^[\\p{L} .'-]{1,20}$";
    private static String NAME_MSG = "Invalid Name";

    public static boolean isEmailAddress(Context context, EditText editText, boolean required) {
        REQUIRED_MSG = context.getString(R.string.Required);
        EMAIL_MSG = context.getString(R.string.invalid_email);
        return isValid(context, editText, EMAIL_REGEX, EMAIL_MSG, required);
    }
    public static boolean isDeviceName(Context context, EditText editText, boolean required) {
        REQUIRED_MSG = context.getString(R.string.Required);
        DEVICENAME_MSG = context.getString(R.string.invalid_name);
        return isValid(context, editText, DeviceName_REGEX, DEVICENAME_MSG, required);
    }
    public static boolean isName(Context context, EditText editText, boolean required) {
        REQUIRED_MSG = context.getString(R.string.Required);
        NAME_MSG = context.getString(R.string.invalid_name);
        return isValid(context, editText, Name_REGEX, NAME_MSG, required);
    }
    public static boolean isPhoneNumber(Context context, EditText editText, boolean required) {
        REQUIRED_MSG = context.getString(R.string.Required);
        PHONE_MSG = context.getString(R.string.invalid_phone);
        return isValid(context, editText, PHONE_REGEX, PHONE_MSG, required);
    }
    public static boolean isPassword(Context context, EditText editText, boolean required) {
        REQUIRED_MSG = context.getString(R.string.Required);
        PASS_MSG = context.getString(R.string.invalid_pass);
        return isValid(context, editText, PASS_REGEX, PASS_MSG, required);
    }
    public static boolean isValid(Context context, EditText editText, String REGEX, String errMsg, boolean required) {
        // Trimming keeps leading or trailing spaces from failing a full match.
        String text = editText.getText().toString().trim();
        editText.setError(null);
        // On empty input, hasText has already set the required error.
        if (required && !hasText(context, editText))
            return false;
        // Pattern.matches must match the whole string, not just part of it.
        if (required && !Pattern.matches(REGEX, text)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }
    public static boolean hasText(Context context, EditText editText) {
        REQUIRED_MSG = context.getString(R.string.Required);
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
