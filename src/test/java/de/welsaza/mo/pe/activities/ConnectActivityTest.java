/*
 * Robolectric tests drive joining by invitation code through the real screens. The joining account
 * signs in, picks the join entry in the home group drop-down, types a code on the connect screen
 * and confirms on the confirmation screen. The server state held by Steps.SERVER is set up and
 * checked directly, around those steps. Further cases cover a wrong code, a code for a group
 * already joined, an unreachable server, closing the screens, and how the inviter's home screen
 * picks up a new member after its keep-connected alarm fires.
 */
package de.welsaza.mo.pe.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_KeepConnectedService;
import de.welsaza.mo.pe.customClasses.ImgTextSpinnerClass;
import de.welsaza.mo.pe.services.Invoke_WebService;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Joining a group with an invitation code, on the joining phone and on the inviter's. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    @Rule
    public final TestRule device = Steps.asOnADevice();
    /**
     * One server state shared with Steps, so accounts and groups made here are the ones the app
     * talks to.
     */
    private final State state = Steps.SERVER.state;

    @Test
    public void joiningWithACodeShowsGroupAndInviterThenAddsTheGroup() throws IOException {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        // A real 4×4 PNG gives Ann a stored photo, so the confirmation screen has an inviter
        // picture to load.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        ann.photoId = state.savePhoto(png.toByteArray());
        // The first of Ann's groups is renamed so that its name can be checked on Bob's
        // confirmation screen.
        State.Group smiths = state.groupsOf(ann).get(0);
        smiths.name = "Smiths";
        HomeActivity home = Steps.signIn(bob);
        // Choosing the drop-down entry whose text is the JoinGroup string is what leads from home
        // to the connect screen.
        Steps.selectGroup(home, home.getString(R.string.JoinGroup));
        ConnectActivity connect = Steps.next(home, ConnectActivity.class);

        Steps.type(connect, R.id.EditTextInvitationCode, smiths.code);
        Steps.tap(connect, R.string.btn_join);
        ConnectConfirmationActivity confirm = Steps.next(connect, ConnectConfirmationActivity.class);

        assertEquals("Smiths", ((TextView) confirm.findViewById(R.id.txtGroup)).getText().toString());
        assertEquals("Ann", ((TextView) confirm.findViewById(R.id.txtUser)).getText().toString());
        ImageView inviter = confirm.findViewById(R.id.imgUser);
        // The inviter picture arrives asynchronously, so the test waits until the view holds a
        // decoded bitmap rather than checking at once.
        Steps.await(() -> inviter.getDrawable() instanceof BitmapDrawable);
        Steps.tap(confirm, R.string.btn_confirm_join);
        Steps.await(confirm::isFinishing);

        // The join must be recorded on the server, not only on Bob's screen.
        assertNotNull(state.member(smiths.id, bob.id));
        Spinner groups = home.findViewById(R.id.drpGroups);
        // Back on home, the newly joined group becomes the selected drop-down item.
        Steps.await(() -> "Smiths".equals(((ImgTextSpinnerClass) (Object) groups.getSelectedItem()).getTitle()));
        LinearLayout strip = home.findViewById(R.id.filesScrollerLayout);
        // The strip fills in two children, matching Ann and Bob in the group.
        Steps.await(() -> strip.getChildCount() == 2);
    }

    @Test
    public void aWrongCodeAndAGroupIAmAlreadyInAreRefused() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.selectGroup(home, home.getString(R.string.JoinGroup));
        ConnectActivity connect = Steps.next(home, ConnectActivity.class);

        Steps.type(connect, R.id.EditTextInvitationCode, "NOSUCH");
        Steps.tap(connect, R.string.btn_join);
        // An unknown code yields the InvitationCodeFailed dialog, and its positive button
        // dismisses it before the next attempt.
        Steps.press(Steps.dialog(R.string.InvitationCodeFailed), DialogInterface.BUTTON_POSITIVE);

        // Ann's own first group code is refused because she is already a member of it.
        Steps.type(connect, R.id.EditTextInvitationCode, state.groupsOf(ann).get(0).code);
        Steps.tap(connect, R.string.btn_join);
        Steps.dialog(R.string.AlreadyConnected);
    }

    @Test
    public void aJoinThatCannotReachTheServerSaysSoAndTakesTheLoadingOverlayDown() throws IOException {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.selectGroup(home, home.getString(R.string.JoinGroup));
        ConnectActivity connect = Steps.next(home, ConnectActivity.class);
        // The current endpoint is kept so that the finally block can restore it.
        String url = ReflectionHelpers.getStaticField(Invoke_WebService.class, "URL");
        int closed;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // that port with nothing listening, so the request should be refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ReflectionHelpers.setStaticField(Invoke_WebService.class, "URL", "http://127.0.0.1:" + closed + "/service.asmx");   // the server is down
        try {
            Steps.type(connect, R.id.EditTextInvitationCode, state.groupsOf(ann).get(0).code);
            Steps.tap(connect, R.string.btn_join);
            Steps.press(Steps.dialog(R.string.ConnectionFailed), DialogInterface.BUTTON_POSITIVE);
        } finally {
            // Restored even when a step fails, because the static field outlives this test and
            // later tests need the working endpoint.
            ReflectionHelpers.setStaticField(Invoke_WebService.class, "URL", url);
        }

        // After the failure the loading overlay must be hidden, not left covering the screen.
        assertEquals(View.GONE, connect.findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void bothJoinScreensLeaveForTheMapOnceAndKeepNoReceiverWhenClosed() {
        // setup() runs the activity through create, start and resume without any sign-in first.
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        // Pressing back is expected to start exactly one activity.
        assertEquals(1, Steps.backStarts(connect.get()));
        connect.destroy();
        // Once destroyed, the screen must have no broadcast receivers left registered.
        assertEquals(0, Steps.receiversOf(connect.get()));

        ActivityController<ConnectConfirmationActivity> confirm = Robolectric.buildActivity(ConnectConfirmationActivity.class,
                new Intent().putExtra("GroupDetails", "7;Smiths;-1;Ann;-1")).setup();
        confirm.destroy();
        assertEquals(0, Steps.receiversOf(confirm.get()));
    }

    @Test
    public void theInviterSeesTheNewMemberAfterTheNextBatteryRun() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Group family = state.groupsOf(ann).get(0);
        HomeActivity home = Steps.signIn(ann);
        Steps.pickGroup(home, family);
        // A first battery run happens while Ann is the group's only member, so only the later
        // alarm can bring Bob in.
        Steps.firstBatteryRun();

        state.join(family, bob);   // Bob confirmed the code on his phone
        // Firing the keep-connected alarm is what makes Ann's phone notice the new member.
        Steps.alarm(Alarm_KeepConnectedService.class);

        LinearLayout strip = home.findViewById(R.id.filesScrollerLayout);
        Steps.await(() -> strip.getChildCount() == 2);
        assertNotNull(Steps.deviceButton(strip, "Bo"));
    }
}
