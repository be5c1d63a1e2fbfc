/*
 * Checks that a CountryCodePicker bound to an EditText splits a full number into calling code and
 * local part and rebuilds the full number from the field.
 */
package de.welsaza.mo.pe.countryPicker;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CountryCodePickerTest {

    @Test
    public void aFullNumberIsSplitIntoCallingCodeAndLocalNumberAndJoinedBack() {
        CountryCodePicker ccp = new CountryCodePicker(RuntimeEnvironment.getApplication());
        EditText local = new EditText(RuntimeEnvironment.getApplication());
        ccp.registerCarrierNumberEditText(local);

        ccp.setFullNumber("+971 50-123 4567");
        assertEquals("501234567", local.getText().toString());
        assertEquals("+971501234567", ccp.getFullNumberWithPlus());

        // A 00 prefix is read as international: 004915112345 gives code 49 and local 15112345.
        // Editing the field to 170 999 then yields +49170999 with the space dropped.
        ccp.setFullNumber("004915112345");
        assertEquals("15112345", local.getText().toString());
        local.setText("170 999");
        assertEquals("+49170999", ccp.getFullNumberWithPlus());
    }
}
