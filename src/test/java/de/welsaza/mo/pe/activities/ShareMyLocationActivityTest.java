/*
 * Tests sharing the own position for a chosen span. The screen opens from the drawer showing that
 * sharing is off. Starting with the 60-minute span yields a link made of SHARED_MAP_URL_ON_SERVER
 * and the account's share token, and the share button passes that link on. A newly built screen
 * finds the running share, and stopping returns the start panel and clears the token on the server
 * state.
 */
package de.welsaza.mo.pe.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareMyLocationActivityTest {

    @Test
    public void startGivesALinkForTheSpanAndStopEndsIt() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.drawer(home, R.id.nav_share_my_position);
        ShareMyLocationActivity share = Steps.next(home, ShareMyLocationActivity.class);
        TextView status = share.findViewById(R.id.txtSharingStatus);
        // The status is read only after loading has hidden its progress bar.
        Steps.await(() -> share.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE);
        assertEquals(share.getString(R.string.share_location_off), status.getText().toString());

        ((Spinner) share.findViewById(R.id.drpSpan)).setSelection(2);   // 60 minutes
        // Time taken just before the tap; the server's end time must be this plus 3,600,000 ms (60
        // minutes), within a minute either way.
        long asked = System.currentTimeMillis();
        Steps.tap(share, R.string.btn_start_sharing);
        Steps.await(() -> share.findViewById(R.id.lnrSharing).getVisibility() == View.VISIBLE);

        String link = StaticFunctions.SHARED_MAP_URL_ON_SERVER + ann.shareToken;
        assertEquals(link, ((TextView) share.findViewById(R.id.txtSharingLink)).getText().toString());
        assertTrue(Math.abs(ann.shareUntil - asked - 3600000L) < 60000L);
        Steps.tap(share, R.string.btn_share);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // Only the end of the shared text is fixed, and it must be the link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        // A second screen, built independently, has to read the running share from the server and
        // show the same link.
        ShareMyLocationActivity reopened = Robolectric.buildActivity(ShareMyLocationActivity.class).setup().get();
        Steps.await(() -> reopened.findViewById(R.id.lnrSharing).getVisibility() == View.VISIBLE);   // still shared
        assertEquals(link, ((TextView) reopened.findViewById(R.id.txtSharingLink)).getText().toString());

        // Stop is tapped on the first screen, whose views are still held here.
        Steps.tap(share, R.string.btn_stop_sharing);
        Steps.await(() -> share.findViewById(R.id.lnrStart).getVisibility() == View.VISIBLE);
        assertEquals(share.getString(R.string.share_location_off), status.getText().toString());
        assertNull(ann.shareToken);
    }
}
