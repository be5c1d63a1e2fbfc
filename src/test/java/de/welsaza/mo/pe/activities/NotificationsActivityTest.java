/*
 * Tests the notifications list. Notifications are seeded on the server state with notify, then
 * either fetched by firing the Alarm_KeepConnectedService job or handed over by a local broadcast.
 * rows reads the list back by binding each adapter position into a fresh view holder. The tests
 * check ordering newest first, filtering by member and kind, the zone circle and markers on a
 * row's map, the read count in the local DBAdapter, opening the list from the posted notification,
 * and deleting with a confirmation. They also check that a recycled row drops the previous
 * notification's photo and position. GlobalSession and the local database are read alongside the
 * screen.
 */
package de.welsaza.mo.pe.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.adapters.NotificationsList.NotificationsListAdapter;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_KeepConnectedService;
import de.welsaza.mo.pe.customClasses.NotificationClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /** A notification for the account about a device, sent minutesAgo (AlarmTime in UTC). */
    private static State.Notification notify(State.Account to, String type, String content, State.Account about, String zone, int minutesAgo) {
        // The alarm time is formatted in UTC, so the age in minutes holds whatever zone the test
        // machine runs in.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An empty content gets an empty title and any other content gets "News"; the device id,
        // name and the fixed 52.5, 13.4 position come from the account the notification is about.
        State.Notification n = Steps.SERVER.state.notify(to.id, type, content.isEmpty() ? "" : "News", content,
                String.valueOf(about.deviceId), about.name, "52.5", "13.4");
        // Overwrites the send time with now minus the age, e.g. minutesAgo 60 gives now minus
        // 3,600,000 ms; the long multiplier keeps the product from overflowing int.
        n.f[6] = f.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        n.f[16] = zone;
        if (!zone.isEmpty()) { n.f[17] = "52.5,13.4"; n.f[18] = "200"; }   // zone centre and radius
        return n;
    }

    /** The contents of the listed rows, top to bottom. */
    private static List<String> rows(NotificationsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.list);
        List<String> r = new ArrayList<>();
        // A hidden list is how the screen shows an empty result, so the loop stops at once and
        // returns no rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            // Binding each position into its own holder reads the rows without RecyclerView having
            // to lay them out on a screen.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            r.add(((TextView) h.itemView.findViewById(R.id.AlarmContentTxt)).getText().toString());
        }
        return r;
    }

    @Test
    public void notificationsFetchedByTheBatteryJobAreListedNewestFirstFilteredAndRead() {
        State st = Steps.SERVER.state;
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        HomeActivity home = Steps.annWithBob(ann, bob);
        // Seeded oldest first: entered School 120 minutes ago, left School 60, a welcome about Ann
        // 30, and a speed alarm 20.
        notify(ann, "5", "", bob, "School", 120);
        notify(ann, "4", "", bob, "School", 60);
        notify(ann, "0", "Welcome", ann, "", 30);
        notify(ann, "1", "", bob, "", 20);   // a speed alarm without its values: nothing to list

        // Firing the job makes the app fetch Ann's four notifications from the server.
        Steps.alarm(Alarm_KeepConnectedService.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The job posts a system notification under id 12424 once the fetch is done.
        Steps.await(() -> shadowOf(nm).getNotification(12424) != null);
        Steps.await(() -> st.notifications.stream().filter(n -> n.accountId == ann.id).allMatch(n -> n.delivered));   // not fetched again
        // The home screen shows its new-notification marker; opening the list hides it again,
        // which is checked once the list has started.
        Steps.await(() -> home.findViewById(R.id.lnrNewNotification).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btnNotifications).performClick();
        NotificationsActivity screen = Steps.next(home, NotificationsActivity.class);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.lnrNewNotification).getVisibility());

        // Zone rows read as the member's name, the localized entered or left text, then the zone
        // name.
        String entered = "Bob " + screen.getString(R.string.EnteredZoneAlarmContent) + " School";
        String left = "Bob " + screen.getString(R.string.LeftZoneAlarmContent) + " School";
        // Newest first: welcome (30 min), left (60), entered (120); type "4" gives the left text
        // and "5" the entered text, and the speed alarm without values is dropped, so three rows
        // remain, not four.
        assertEquals(Arrays.asList("Welcome", left, entered), rows(screen));
        DBAdapter db = new DBAdapter(screen).open();
        // Opening the list marked everything read, so the count is zero.
        assertEquals(0, db.GetNewNotificationsCount(""));
        db.close();

        Spinner members = screen.findViewById(R.id.drpDevices), kinds = screen.findViewById(R.id.drpAlarmType);
        // The member spinner has one entry before the names, hence the +1 on Bob's index in
        // mDevicesNames.
        members.setSelection(GlobalSession.mDevicesNames.indexOf("Bob") + 1);
        // Only Bob's two zone rows remain; the welcome is about Ann.
        Steps.await(() -> rows(screen).size() == 2);
        kinds.setSelection(1);   // entered
        Steps.await(() -> rows(screen).size() == 1);
        assertEquals(Arrays.asList(entered), rows(screen));
        RecyclerView list = screen.findViewById(R.id.list);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // Idling the main looper lets the row's map finish loading before its circle is read.
        ShadowLooper.idleMainLooper();
        assertEquals(200, ((MapView) row.itemView.findViewById(R.id.mapImageView)).getMap().getCircles().get(0).getRadius(), 0);   // the zone on the row's map
        kinds.setSelection(3);   // other kinds
        // No row of the other kinds matches, so the empty text shows and rows returns nothing.
        Steps.await(() -> screen.findViewById(R.id.ZeroResultsText).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(screen).size());
    }

    @Test
    public void aNotificationArrivingWhileNoneIsShownAppearsFromTheInboxEntryAndCanBeDeleted() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.drawer(home, R.id.nav_notifications);
        // Built from the intent home started, so the controller can later deliver a new intent and
        // destroy the screen.
        ActivityController<NotificationsActivity> opened = Robolectric.buildActivity(NotificationsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        NotificationsActivity screen = opened.get();
        // Before any notification arrives, the screen shows its empty text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ZeroResultsText).getVisibility());

        notify(ann, "0", "Welcome", ann, "", 1);
        Steps.alarm(Alarm_KeepConnectedService.class);
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Steps.await(() -> shadowOf(nm).getNotification(12424) != null);
        // Delivers the posted notification's saved intent to the screen that is already open; the
        // list must reload from it without being reopened.
        opened.newIntent(shadowOf(shadowOf(nm).getNotification(12424).contentIntent).getSavedIntent());
        assertEquals(Arrays.asList("Welcome"), rows(screen));

        RecyclerView list = screen.findViewById(R.id.list);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.DeleteAlarmbtn).performClick();
        Steps.press(Steps.dialog(R.string.Notif_Delete_Confirmation), DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete of the only row brings the empty text back, and the local table is
        // empty as well.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ZeroResultsText).getVisibility());
        DBAdapter db = new DBAdapter(screen).open();
        assertEquals(0, db.returnFilteredNotifications("", "").size());
        db.close();

        opened.destroy();
        // Destroying the screen must leave none of its receivers registered.
        assertEquals(0, Steps.receiversOf(screen));
    }

    @Test
    public void aRecycledRowShowsTheNextNotificationsPhotoAndPlace() throws IOException {
        State st = Steps.SERVER.state;
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is enough to give Bob a photo that can be decoded.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        bob.photoId = st.savePhoto(png.toByteArray());
        HomeActivity home = Steps.annWithBob(ann, bob);
        notify(ann, "5", "", bob, "School", 60);
        State.Notification munich = notify(ann, "0", "Welcome", ann, "", 30);   // about Ann, who has no photo
        // f[12] and f[13] move the welcome to 48.1, 11.6, so its map differs from Bob's 52.5,
        // 13.4.
        munich.f[12] = "48.1";
        munich.f[13] = "11.6";
        Steps.alarm(Alarm_KeepConnectedService.class);
        Steps.await(() -> st.notifications.stream().filter(n -> n.accountId == ann.id).allMatch(n -> n.delivered));
        home.findViewById(R.id.btnNotifications).performClick();
        NotificationsActivity screen = Steps.next(home, NotificationsActivity.class);
        RecyclerView list = screen.findViewById(R.id.list);
        NotificationsListAdapter.ViewHolder row = (NotificationsListAdapter.ViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);   // Bob entered School, at 52.5,13.4
        // Waits until Bob's photo has replaced the default icon and the map holds its one marker,
        // so the row is fully filled before it is reused.
        Steps.await(() -> shadowOf(row.imgView.getDrawable()).getCreatedFromResId() != R.drawable.ic_device1
                && row.map.getMap().getMarkers().size() == 1);

        list.getAdapter().bindViewHolder(row, 0);   // scrolled: the same row now shows the welcome
        ShadowLooper.idleMainLooper();

        // The welcome is about Ann, who has no photo, so the reused row must fall back to the
        // default icon instead of keeping Bob's.
        assertEquals(R.drawable.ic_device1, shadowOf(row.imgView.getDrawable()).getCreatedFromResId());
        // The camera follows the welcome's 48.1 latitude.
        assertEquals(48.1, row.map.getMap().getCameraPosition().target.latitude, 0);
        // One marker, not two, shows that Bob's marker was cleared rather than added to.
        assertEquals(1, row.map.getMap().getMarkers().size());
        assertEquals(11.6, row.map.getMap().getMarkers().get(0).getPosition().longitude, 0);
    }

    @Test
    public void anAlarmWithoutDatesIsListedAndADeleteConfirmedTwiceTakesOnlyItsRow() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        // Hello is a minute newer than Welcome, so it is listed above it.
        notify(ann, "0", "Welcome", ann, "", 2);
        notify(ann, "0", "Hello", ann, "", 1);
        Steps.alarm(Alarm_KeepConnectedService.class);
        Steps.await(() -> Steps.SERVER.state.notifications.stream().filter(n -> n.accountId == ann.id).allMatch(n -> n.delivered));
        Steps.drawer(home, R.id.nav_notifications);
        NotificationsActivity screen = Steps.next(home, NotificationsActivity.class);
        NotificationClass entered = new NotificationClass();   // an entered-zone alarm that names neither start nor end date
        entered.AlarmTypeID = "5";
        entered.Notif_Content = "Bob entered School";
        // The broadcast hands the open screen a list with one notification, and no server fetch is
        // involved.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("de.welsaza.mo.pe.UPDATE_RECEIVED_NOTIFICATION")
                .putExtra("NotificationsList", new ArrayList<>(Arrays.asList(entered))));
        ShadowLooper.idleMainLooper();
        // The alarm without dates is still listed, at the top, above the two fetched ones.
        assertEquals(Arrays.asList("Bob entered School", "Hello", "Welcome"), rows(screen));

        RecyclerView list = screen.findViewById(R.id.list);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // Position 1 is Hello.
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.DeleteAlarmbtn).performClick();
        row.itemView.findViewById(R.id.DeleteAlarmbtn).performClick();   // tapped twice: asked twice
        Steps.press(Steps.dialog(R.string.Notif_Delete_Confirmation), DialogInterface.BUTTON_POSITIVE);
        // Both confirmations together remove one row: Hello goes, while the broadcast row and
        // Welcome stay.
        Steps.press(Steps.dialog(R.string.Notif_Delete_Confirmation), DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Bob entered School", "Welcome"), rows(screen));
    }
}
