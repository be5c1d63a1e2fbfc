package de.welsaza.mo.pe.activities;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signingInOnANewPhoneReachesTheMapWithTheOwnDevice() {
        State.Account ann = Steps.newAccount("Ann");

        HomeActivity home = Steps.signIn(ann);

        LinearLayout devices = home.findViewById(R.id.filesScrollerLayout);
        assertEquals(1, devices.getChildCount());
        assertEquals(String.valueOf(ann.deviceId), GlobalSession.mLocalDeviceID);
    }
}
