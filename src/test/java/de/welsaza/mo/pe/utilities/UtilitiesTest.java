/*
 * Checks Utilities' conversions between UTC (epoch milliseconds or text) and a given zone and
 * locale, and its whole-number test. The zone and locale are passed explicitly, so results do not
 * depend on the machine's settings.
 */
package de.welsaza.mo.pe.utilities;

import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilitiesTest {
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    public void timesAreConvertedBetweenTheServersUtcAndThePhonesZone() {
        // 2024-05-01 13:05:00 UTC
        assertEquals("2024/05/01 13:05", Utilities.getDateUTCZone("1714568700000", "yyyy/MM/dd HH:mm"));
        // Berlin is UTC+2 on 1 May, so 13:05 UTC becomes 03:05 PM.
        assertEquals("01/05/2024 03:05 PM", Utilities.getDate("1714568700000", "dd/MM/yyyy hh:mm a", BERLIN, Locale.ENGLISH));
        assertEquals("15:05", Utilities.UTCToLocaleDate(1714568700000L, "HH:mm", BERLIN, Locale.ENGLISH));
        assertEquals("2024-05-01 15:05:00", Utilities.getDate("05/01/2024 01:05:00 PM", "MM/dd/yyyy hh:mm:ss a", UTC,
                "yyyy-MM-dd HH:mm:ss", BERLIN, Locale.ENGLISH));
        // Text that cannot be parsed gives an empty string rather than an exception.
        assertEquals("", Utilities.getDate("not a date", "yyyy-MM-dd HH:mm:ss", UTC, "HH:mm", BERLIN, Locale.ENGLISH));
    }

    @Test
    public void onlyWholeNumbersAreIntegers() {
        assertTrue(Utilities.isInteger("-500"));
        assertFalse(Utilities.isInteger("12.5"));
        // A leading space makes the text fail the check.
        assertFalse(Utilities.isInteger(" 7"));
        // Null gives false rather than throwing.
        assertFalse(Utilities.isInteger(null));
    }
}
