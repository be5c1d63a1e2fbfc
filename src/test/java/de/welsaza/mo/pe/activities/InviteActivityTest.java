/*
 * Drives the invite screen on a Robolectric device. Each test signs an account in, and two of them
 * pick a group on the home screen before opening the invite screen from its button. The first test
 * checks three things: the shown code follows the group's code on the shared server state,
 * including after a new code is requested, and sharing wraps an ACTION_SEND intent that quotes the
 * code. The second checks that a member who is not admin sees only the not-admin panel. The third
 * checks that back starts exactly one activity and that a destroyed screen leaves no receiver
 * registered.
 */
package de.welsaza.mo.pe.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting people to the active group. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    @Rule
    public final TestRule device = Steps.asOnADevice();
    /**
     * Shared with Steps, so a code the app changes through its calls can be read back here and
     * compared with the screen.
     */
    private final State state = Steps.SERVER.state;

    @Test
    public void theAdminSeesTheCodeMakesANewOneAndSharesIt() {
        State.Account ann = Steps.newAccount("Ann");
        // Ann's first group on the server state; the test relies on newAccount giving her at least
        // one.
        State.Group family = state.groupsOf(ann).get(0);
        HomeActivity home = Steps.signIn(ann);
        Steps.pickGroup(home, family);
        home.findViewById(R.id.btnInvite).performClick();
        InviteActivity invite = Steps.next(home, InviteActivity.class);

        TextView code = invite.findViewById(R.id.txt_invitationcode);
        // The code reaches the label asynchronously, so the test waits until the label matches the
        // group's current code.
        Steps.await(() -> family.code.contentEquals(code.getText()));
        assertEquals("The code is valid for 14 days.", ((TextView) invite.findViewById(R.id.txt_invitationcodeValid)).getText().toString());
        // Saved before the tap so the wait below can tell the new code from the old one.
        String old = family.code;
        Steps.tap(invite, R.string.btn_new_code);
        Steps.await(() -> !old.contentEquals(code.getText()));
        assertEquals(family.code, code.getText().toString());

        Steps.tap(invite, R.string.btn_share);
        // Sharing starts a chooser; the send intent itself travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"" + family.code + "\""));
    }

    @Test
    public void aMemberWhoIsNotAdminSeesTheNotAdminPanel() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        // Bob creates the group and Ann only joins it afterwards, so on this screen she is a plain
        // member.
        State.Group work = state.createGroup(bob, "Work", false, true);
        state.join(work, ann);
        HomeActivity home = Steps.signIn(ann);
        Steps.pickGroup(home, work);
        home.findViewById(R.id.btnInvite).performClick();
        InviteActivity invite = Steps.next(home, InviteActivity.class);

        Steps.await(() -> invite.findViewById(R.id.lnrNotAdmin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, invite.findViewById(R.id.sclContonts).getVisibility());
    }

    @Test
    public void backOpensTheMapOnceAndTheClosedScreenKeepsNoReceiver() {
        HomeActivity home = Steps.signIn(Steps.newAccount("Ann"));
        home.findViewById(R.id.btnInvite).performClick();
        ActivityController<InviteActivity> invite = Robolectric.buildActivity(InviteActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Steps.settle();
        shadowOf(invite.get()).clearNextStartedActivities();   // the permission request it made on opening

        // Back must start one activity, not two.
        assertEquals(1, Steps.backStarts(invite.get()));
        invite.destroy();
        assertEquals(0, Steps.receiversOf(invite.get()));
    }
}
