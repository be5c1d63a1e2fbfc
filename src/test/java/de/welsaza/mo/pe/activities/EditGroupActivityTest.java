/*
 * Robolectric tests manage the active group from its edit screen and administer its members. They
 * rename, lock, stop sharing and leave the group, make one member an admin, remove members, and
 * rebind a recycled row holder. They also remove a member who has already left on the server.
 * Changes are checked both in the app's stored groups and in the server state. The helpers open
 * the screen through the drop-down and drawer and wait for it to settle. Rows are found by laying
 * the list out and matching names, and a missing row gives null.
 */
package de.welsaza.mo.pe.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.adapters.GroupMembersList.GroupsMembersListAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Managing my membership of the active group and administering its members. */
@RunWith(RobolectricTestRunner.class)
public class EditGroupActivityTest {
    @Rule
    public final TestRule device = Steps.asOnADevice();
    private final State state = Steps.SERVER.state;

    @Test
    public void iRenameLockStopSharingAndLeaveTheGroup() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Group family = state.groupsOf(ann).get(0);
        state.join(family, bob);
        EditGroupActivity edit = open(Steps.signIn(ann), family);
        RecyclerView list = edit.findViewById(R.id.list);
        // The adapter is set asynchronously, so the wait covers both its presence and the expected
        // member count.
        Steps.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The signed-in member's row is labelled with the ItsYou string instead of a name.
        assertNotNull(row(list, edit.getString(R.string.ItsYou)));
        assertNotNull(row(list, "Bob"));

        edit.findViewById(R.id.txtGroupName).performClick();
        Dialog name = Steps.dialog(R.string.changeGroupName);
        Steps.typeIn(name, "Smiths");
        Steps.press(name, DialogInterface.BUTTON_POSITIVE);
        settle(edit);
        // The rename must reach both the locally stored active group and the server.
        assertEquals("Smiths", StaticFunctions.Get_Active_Group(edit).getName());
        assertEquals("Smiths", family.name);

        edit.findViewById(R.id.chkLockGrp).performClick();
        settle(edit);
        // Locking shows locally as a group that requires a password, and on the server as a locked
        // membership.
        assertTrue(StaticFunctions.Get_Active_Group(edit).IsRequirPassword());
        assertTrue(state.member(family.id, ann.id).locked);
        edit.findViewById(R.id.chkStpLocationShare).performClick();
        settle(edit);
        assertFalse(StaticFunctions.Get_Active_Group(edit).IsLocationShared());
        assertFalse(state.member(family.id, ann.id).shared);
        // Stopping sharing also shows the invisible marker on the user's own row.
        assertEquals(View.VISIBLE, row(list, edit.getString(R.string.ItsYou)).findViewById(R.id.imgInvisible).getVisibility());

        Steps.tap(edit, R.string.btn_leave_group);
        Steps.press(Steps.dialog(R.string.msgAssignAdminFirst), DialogInterface.BUTTON_POSITIVE);   // leave anyway
        Steps.await(edit::isFinishing);
        assertNull(state.member(family.id, ann.id));
        // After leaving, the group must also be gone from the app's locally stored groups.
        assertFalse(StaticFunctions.Get_Groups(edit).stream().anyMatch(g -> g.getID().equals(String.valueOf(family.id))));
    }

    @Test
    public void theAdminMakesAMemberAdminAndRemovesAnother() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob"), carl = Steps.newAccount("Carl");
        State.Group family = state.groupsOf(ann).get(0);
        state.join(family, bob);
        state.join(family, carl);
        EditGroupActivity edit = open(Steps.signIn(ann), family);
        RecyclerView list = edit.findViewById(R.id.list);
        Steps.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        row(list, "Bob").findViewById(R.id.chkIsAdmin).performClick();
        // The admin flag is set through a server call, so the test waits for it to land.
        Steps.await(() -> state.member(family.id, bob.id).admin);
        row(list, "Carl").findViewById(R.id.btnLeaveGroup).performClick();
        Steps.press(Steps.dialog(R.string.msgRemoveFromGroup), DialogInterface.BUTTON_POSITIVE);

        Steps.await(() -> state.member(family.id, carl.id) == null);
        // The row disappears and the item count drops from three to two.
        Steps.await(() -> row(list, "Carl") == null && list.getAdapter().getItemCount() == 2);
        // Carl's phone learns of the removal through its alarm stream (kind 11)
        assertTrue(state.devices.get(carl.deviceId).stream.stream().anyMatch(r -> r.endsWith(";11")));
    }

    @Test
    public void aRowHolderOnceMineServesTheNextMemberAsItsOwn() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Group family = state.groupsOf(ann).get(0);
        state.join(family, bob);
        EditGroupActivity edit = open(Steps.signIn(ann), family);
        RecyclerView list = edit.findViewById(R.id.list);
        Steps.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        GroupsMembersListAdapter members = (GroupsMembersListAdapter) list.getAdapter();
        // The holder that currently shows the signed-in user's own row.
        GroupsMembersListAdapter.ViewHolder mine = (GroupsMembersListAdapter.ViewHolder) list.getChildViewHolder(row(list, edit.getString(R.string.ItsYou)));

        // With two members, if Bob is not at position 0 he must be at 1, so the holder is rebound
        // to Bob's position.
        members.onBindViewHolder(mine, members.getGroupMembers().get(0).UserId == bob.id ? 0 : 1);   // scrolled: my row's holder now shows Bob

        assertEquals("Bob", mine.txtMemberName.getText().toString());
        // Rebinding must reset the leave button and admin box that were set for the user's own
        // row.
        assertEquals(View.VISIBLE, mine.btnLeaveGroup.getVisibility());
        assertTrue(mine.chkIsAdmin.isEnabled());
        // The admin count must stay at one after the rebind.
        assertEquals(1, members.getAdminNo());   // I am still the admin
    }

    @Test
    public void removingAMemberWhoHasLeftMeanwhileTakesTheRowOff() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob"), carl = Steps.newAccount("Carl");
        State.Group family = state.groupsOf(ann).get(0);
        state.join(family, bob);
        state.join(family, carl);
        EditGroupActivity edit = open(Steps.signIn(ann), family);
        RecyclerView list = edit.findViewById(R.id.list);
        Steps.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The server drops Bob while his row is still shown on Ann's screen.
        state.leave(state.member(family.id, bob.id), false);   // Bob leaves from his phone

        row(list, "Bob").findViewById(R.id.btnLeaveGroup).performClick();
        Steps.press(Steps.dialog(R.string.msgRemoveFromGroup), DialogInterface.BUTTON_POSITIVE);
        // Removing a member who is no longer there is reported as a failed connection.
        Steps.dialog(R.string.ConnectionFailed);

        // The row still comes off the list after the failure.
        assertNull(row(list, "Bob"));
        // The list keeps working afterwards: an admin change on Carl still reaches the server.
        row(list, "Carl").findViewById(R.id.chkIsAdmin).performClick();
        Steps.await(() -> state.member(family.id, carl.id).admin);
    }

    /** Waits as a user would until the screen's progress bar is gone and the map screen behind it has caught up. */
    private static void settle(EditGroupActivity edit) {
        Steps.await(() -> edit.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE);
        // Idling the main looper runs tasks posted with delays up to 100 ms, so follow-up updates
        // are done before the assertions.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Makes the group active in the drop-down and opens "edit group" from the drawer. */
    private static EditGroupActivity open(HomeActivity home, State.Group group) {
        Steps.pickGroup(home, group);
        Steps.drawer(home, R.id.nav_edit_group);
        return Steps.next(home, EditGroupActivity.class);
    }

    /** The member row showing this name, after laying the list out as the screen would. */
    private static View row(RecyclerView list, String name) {
        // An exact 1080×1920 measure and layout make the RecyclerView create its child views;
        // without that pass there would be no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.txtMemberName)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Null stands for "no such row", which the removal tests assert on.
        return null;
    }

    @Test
    public void backOpensTheMapOnceAndTheClosedScreenKeepsNoReceiver() {
        Steps.signIn(Steps.newAccount("Ann"));
        // The screen is built directly once a user is signed in.
        ActivityController<EditGroupActivity> screen = Robolectric.buildActivity(EditGroupActivity.class).setup();

        shadowOf(screen.get()).clearNextStartedActivities();   // what opening the screen started
        // Back must start exactly one activity.
        assertEquals(1, Steps.backStarts(screen.get()));
        screen.destroy();
        // After destroy the screen must keep no registered receivers.
        assertEquals(0, Steps.receiversOf(screen.get()));
    }
}
