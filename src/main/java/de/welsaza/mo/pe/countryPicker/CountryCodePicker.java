package de.welsaza.mo.pe.countryPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * A spinner of country calling codes that works together with an EditText holding the local part
 * of a phone number. setFullNumber splits a full number between the two, and
 * getFullNumberWithPlus joins them back as "+" code local-digits.
 */
public class CountryCodePicker extends Spinner {

    /** Languages the screens can ask for. The country names are shown in English in both. */
    public enum Language {
        ARABIC, ENGLISH
    }

    /**
     * Country name and calling code (digits only). Where countries share a code, the first one
     * listed is picked for it.
     */
    private static final String[][] COUNTRIES = {
            {"United States", "1"}, {"Canada", "1"}, {"Russia", "7"}, {"Egypt", "20"},
            {"South Africa", "27"}, {"Netherlands", "31"}, {"Belgium", "32"}, {"France", "33"},
            {"Spain", "34"}, {"Italy", "39"}, {"Switzerland", "41"}, {"Austria", "43"},
            {"United Kingdom", "44"}, {"Denmark", "45"}, {"Sweden", "46"}, {"Norway", "47"},
            {"Poland", "48"}, {"Germany", "49"}, {"Mexico", "52"}, {"Brazil", "55"},
            {"Malaysia", "60"}, {"Australia", "61"}, {"Indonesia", "62"}, {"Philippines", "63"},
            {"Japan", "81"}, {"South Korea", "82"}, {"China", "86"}, {"Turkey", "90"},
            {"India", "91"}, {"Pakistan", "92"}, {"Iran", "98"}, {"Morocco", "212"},
            {"Algeria", "213"}, {"Tunisia", "216"}, {"Libya", "218"}, {"Nigeria", "234"},
            {"Sudan", "249"}, {"Lebanon", "961"}, {"Jordan", "962"}, {"Syria", "963"},
            {"Iraq", "964"}, {"Kuwait", "965"}, {"Saudi Arabia", "966"}, {"Yemen", "967"},
            {"Oman", "968"}, {"Palestine", "970"}, {"United Arab Emirates", "971"},
            {"Bahrain", "973"}, {"Qatar", "974"}
    };

    private Language mLanguage = Language.ENGLISH;
    private EditText mCarrierNumberEditText;

    public CountryCodePicker(Context context) {
        super(context);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        String[] rows = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++)
            rows[i] = COUNTRIES[i][0] + " (+" + COUNTRIES[i][1] + ")";
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** Only remembered: the list keeps its English names. */
    public void changeLanguage(Language language) {
        mLanguage = language;
    }

    /** The EditText that holds the local number, without the country code. */
    public void registerCarrierNumberEditText(EditText editText) {
        mCarrierNumberEditText = editText;
    }

    /**
     * Accepts "+4915112345678", "004915112345678" or "4915112345678" (spaces, dashes, dots and
     * brackets are ignored). The longest calling code in the list that starts the digits is
     * selected and the remaining digits go into the registered EditText. If no code matches, the
     * selection stays and the whole number, with its "+", goes into the EditText.
     */
    public void setFullNumber(String fullNumber) {
        String digits = fullNumber == null ? "" : fullNumber.trim().replaceAll("[\\s\\-.()/]", "");
        if (digits.startsWith("+"))
            digits = digits.substring(1);
        else if (digits.startsWith("00"))
            digits = digits.substring(2);

        int index = -1;
        for (int i = 0; i < COUNTRIES.length; i++) {
            String code = COUNTRIES[i][1];
            if (digits.startsWith(code) && (index < 0 || code.length() > COUNTRIES[index][1].length()))
                index = i;
        }
        String localNumber;
        if (index >= 0) {
            // Keep the current country when it shares the matched code (e.g. Canada and "1").
            int current = getSelectedItemPosition();
            if (current < 0 || current >= COUNTRIES.length || !COUNTRIES[current][1].equals(COUNTRIES[index][1]))
                setSelection(index);
            localNumber = digits.substring(COUNTRIES[index][1].length());
        } else {
            localNumber = digits.length() > 0 ? "+" + digits : "";
        }
        if (mCarrierNumberEditText != null)
            mCarrierNumberEditText.setText(localNumber);
    }

    /**
     * "+" followed by the selected calling code and the digits of the local number. A local number
     * that itself starts with "+" is taken as complete and returned with only its digits after the
     * "+".
     */
    public String getFullNumberWithPlus() {
        String local = mCarrierNumberEditText == null ? "" : mCarrierNumberEditText.getText().toString().trim();
        String localDigits = local.replaceAll("[^0-9]", "");
        if (local.startsWith("+"))
            return "+" + localDigits;
        int position = getSelectedItemPosition();
        String code = (position >= 0 && position < COUNTRIES.length) ? COUNTRIES[position][1] : "";
        return "+" + code + localDigits;
    }
}
