/*
 * Tests a developer screen whose four buttons each post a notification in a different style, and
 * whose two other buttons list and delete the avatars saved on the phone. Avatars are saved
 * through StaticFunctions the way a downloaded member photo is kept, then read back through the
 * screen's two text views.
 */
package de.welsaza.mo.pe.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void theFourButtonsPostTheirNotifications() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // Buttons and expected titles pair by index, and the titles are compared exactly as the
        // app spells them.
        int[] buttons = {R.string.test_basic, R.string.test_big_text, R.string.test_big_picture, R.string.test_inbox};
        String[] titles = {"Basic Notification", "Big text Notofication", "BP notification", "IS Notification"};

        for (int i = 0; i < buttons.length; i++) {
            Steps.tap(screen, buttons[i]);
            // Every post reuses id 0, so after each tap the latest notification is read and the
            // loop ends with a single one.
            Notification posted = shadowOf(nm).getNotification(0);
            assertEquals(titles[i], shadowOf(posted).getContentTitle().toString());
            assertEquals(NotificationsActivity.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void theSavedAvatarsAreListedAndDeleted() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        for (String photo : new String[]{"17", "23"}) {   // as a downloaded member photo is kept
            // The count limit is applied before each save, as for a real photo; two avatars stay
            // within it.
            StaticFunctions.MaintainSavedAvatarsCountLimit(photo, screen);
            StaticFunctions.SaveAvatar(photo, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), screen);
        }
        TextView names = screen.findViewById(R.id.txtImagesNames), files = screen.findViewById(R.id.txtAlreadySavedImages);

        Steps.tap(screen, R.string.test_list_images);
        // Names are joined with ";" in the order they were saved, while the file list is split on
        // " - ".
        assertEquals("17;23", names.getText().toString());
        assertEquals(2, files.getText().toString().split(" - ").length);

        Steps.tap(screen, R.string.test_delete_images);
        Steps.tap(screen, R.string.test_list_images);
        // After deleting, listing again leaves both views empty.
        assertEquals("", names.getText().toString());
        assertEquals("", files.getText().toString());
    }
}
