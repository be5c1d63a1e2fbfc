package de.welsaza.mo.pe.activities;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.customClasses.GroupClass;
import de.welsaza.mo.pe.customClasses.ImgTextSpinnerClass;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Creating a group. */
@RunWith(RobolectricTestRunner.class)
public class AddGroupActivityTest {
    /**
     * Spinner selections reach their listener at the next layout, and after each test the rule
     * waits for any background work still queued.
     */
    @Rule
    public final TestRule device = Steps.asOnADevice();
    private final State state = Steps.SERVER.state;

    @Test
    public void aNewLockedGroupWithoutSharingBecomesTheActiveGroup() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.selectGroup(home, home.getString(R.string.CreateGroup));
        AddGroupActivity add = Steps.next(home, AddGroupActivity.class);

        Steps.type(add, R.id.txtGroupName, "Hiking");
        // Each click toggles its box, so the group asks for a password and stops sharing the
        // location, which the checks below see as locked and not shared.
        add.findViewById(R.id.chkLockGrp).performClick();
        add.findViewById(R.id.chkStpLocationShare).performClick();
        Steps.tap(add, R.string.btnSave);
        Steps.press(Steps.dialog(R.string.AddGroupSucceeded), DialogInterface.BUTTON_POSITIVE);   // invite later

        assertTrue(add.isFinishing());
        // A new account already has one group, so the created group is the second.
        State.Group hiking = state.groupsOf(ann).get(1);
        assertEquals("Hiking", hiking.name);
        State.Member me = state.member(hiking.id, ann.id);
        assertTrue(me.admin && me.locked && !me.shared);
        GroupClass active = StaticFunctions.Get_Active_Group(home);
        assertEquals(String.valueOf(hiking.id), active.getID());
        assertTrue(active.IsAdmin() && active.IsRequirPassword() && !active.IsLocationShared());
        Spinner groups = home.findViewById(R.id.drpGroups);
        // The drop-down's selection can change only through later main-looper work, so it is
        // awaited rather than read at once.
        Steps.await(() -> "Hiking".equals(((ImgTextSpinnerClass) (Object) groups.getSelectedItem()).getTitle()));
    }

    @Test
    public void theJoinLabelIsRefusedAsAName() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.selectGroup(home, home.getString(R.string.CreateGroup));
        AddGroupActivity add = Steps.next(home, AddGroupActivity.class);

        // Padding and mixed case must not get the join label past the name check.
        Steps.type(add, R.id.txtGroupName, " join GROUP ");
        Steps.tap(add, R.string.btnSave);

        assertEquals(add.getString(R.string.invalid), String.valueOf(((EditText) add.findViewById(R.id.txtGroupName)).getError()));
        assertFalse(add.isFinishing());
        assertEquals(1, state.groupsOf(ann).size());
    }

    @Test
    public void backOpensTheMapOnceAndTheClosedScreenKeepsNoReceiver() {
        ActivityController<AddGroupActivity> screen = Robolectric.buildActivity(AddGroupActivity.class).setup();

        // Back starts exactly one screen. After destroy, the local broadcast manager must hold no
        // receiver that belongs to the screen.
        assertEquals(1, Steps.backStarts(screen.get()));
        screen.destroy();
        assertEquals(0, Steps.receiversOf(screen.get()));
    }
}
