/*
 * Tests the purchase screen and the background job that reports a stored purchase. The first test
 * opens the screen from the drawer and checks its two product pages and the price label. It then
 * checks that tapping yearly premium leaves the licence at 1, stores no purchase and schedules no
 * alarm. The second test stores a paid purchase the way the billing answer does and lets
 * Alarm_KeepSendingPurchaseInfo send it. It then lets Alarm_KeepConnectedService bring the new
 * licence to the phone, after which the screen shows the active status and the resend job, with
 * nothing left to send, cancels its alarm.
 */
package de.welsaza.mo.pe.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_KeepConnectedService;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_KeepSendingPurchaseInfo;
import de.welsaza.mo.pe.customClasses.PurchasedItemClass;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private static int scheduledAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Counts the alarms held by the shadow AlarmManager, so the count can be compared before
        // and after an action.
        return shadowOf(am).getScheduledAlarms().size();
    }

    @Test
    public void theProductsAreShownAndBuyingEndsUnpaid() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.drawer(home, R.id.nav_purchase);
        PurchaseActivity purchase = Steps.next(home, PurchaseActivity.class);
        ViewPager pages = purchase.findViewById(R.id.pager_introduction);
        Steps.await(() -> pages.getAdapter() != null && purchase.findViewById(R.id.btn_premium_yearly) != null);
        assertEquals(2, pages.getAdapter().getCount());   // premium and no ads
        assertEquals("?", ((TextView) purchase.findViewById(R.id.txt_premium_price)).getText().toString());
        // Taken before the tap, so any alarm the tap schedules would show as a difference.
        int alarms = scheduledAlarms();

        purchase.findViewById(R.id.btn_premium_yearly).performClick();

        // ActiveStatus 1 on the phone and licence 1 on the server mean nothing was bought.
        assertEquals(1, GlobalSession.ActiveStatus);
        assertNull(StaticFunctions.Get_Purchase_Item_Object(purchase));
        assertEquals(alarms, scheduledAlarms());
        assertEquals(1, Steps.SERVER.state.licence(ann));
    }

    @Test
    public void aStoredPurchaseIsSentByTheResendJobAndMakesTheAccountPremium() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        // what the billing's paid answer stores (PurchaseActivity.mPurchaseFinishedListener)
        StaticFunctions.Save_Purchase_Action(new PurchasedItemClass("GPA.1234", "{}", "0", "17/12/2026 10:00 AM",
                "sig", Steps.SERVER.state.premiumSku, "tok", "3"), home);
        // Schedules the resend job's alarm, so firing the job below has something to run and the
        // alarm count can later drop.
        StaticFunctions.ServiceKeepSendingPurcheAlarm(home);

        Steps.alarm(Alarm_KeepSendingPurchaseInfo.class);
        // Waiting until the stored purchase is gone waits for the send to finish.
        Steps.await(() -> StaticFunctions.Get_Purchase_Item_Object(home) == null);
        // The last purchase recorded on the server is the one just sent.
        Map<String, String> sent = Steps.SERVER.state.purchases.get(Steps.SERVER.state.purchases.size() - 1);
        assertEquals("GPA.1234", sent.get("OrderId"));
        // The server now holds licence 3 for Ann, the same "3" that was passed in the stored
        // purchase.
        assertEquals(3, Steps.SERVER.state.licence(ann));

        Steps.alarm(Alarm_KeepConnectedService.class);   // the battery job brings the licence to the phone
        // The phone learns the new licence only through the battery job, so the test waits for
        // ActiveStatus to reach 3.
        Steps.await(() -> GlobalSession.ActiveStatus == 3);
        Steps.drawer(home, R.id.nav_purchase);
        PurchaseActivity purchase = Steps.next(home, PurchaseActivity.class);
        ViewPager pages = purchase.findViewById(R.id.pager_introduction);
        Steps.await(() -> pages.getAdapter() != null && purchase.findViewById(R.id.lnrStatusActive) != null);
        assertEquals(1, pages.getAdapter().getCount());   // no "remove ads" page any more
        // The active-status panel is shown instead of the buy buttons.
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.lnrStatusActive).getVisibility());
        int alarms = scheduledAlarms();
        Steps.alarm(Alarm_KeepSendingPurchaseInfo.class);   // nothing left to send: the job cancels itself
        assertTrue(scheduledAlarms() < alarms);
    }
}
