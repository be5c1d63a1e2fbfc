/*
 * Screen with test buttons: a toolbar, a floating button that shows a snackbar, and handlers that
 * take a View. Four handlers post the basic, big-text, big-picture and inbox notification styles.
 * Each tap opens NotificationsActivity with a "notification" extra, and each extra action button
 * opens SplashScreenActivity through getPendingIntent. All four post with notification id 0, so a
 * new one replaces the one shown. Two further handlers touch stored avatar images through
 * StaticFunctions.
 */
package de.welsaza.mo.pe.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

import java.io.File;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow but hides the home icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            }
        });
    }

    public void sendBasicNotification(View view) {
        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("notification", true);
        // With CLEAR_TOP and SINGLE_TOP, an existing NotificationsActivity is brought forward and
        // gets the intent through onNewIntent. Activities above it are cleared, and no second copy
        // is made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // All four handlers use request code 12424 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent whose extras are replaced on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                12424, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("Basic Notification")
                .setContentText("Basic Notification, used earlier")
                .setSmallIcon(R.drawable.ic_icon)
                .setContentIntent(pendingIntent)
                .build();
        // Auto-cancel is ORed into the flags so that tapping the notification removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 0 is shared with the other handlers, so this notification replaces whichever one is
        // showing.
        getNotificationManager().notify(0, notification);
    }

    public void sendBigTextStyleNotification(View view) {

        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                12424, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String msgText = "Jeally Bean Notification example!! " +
                "where you will see three different kind of notification. " +
                "you can even put the very long string here.";
        NotificationManager notificationManager = getNotificationManager();
        // Separate from pendingIntent: the content tap opens NotificationsActivity, while the
        // action button opens SplashScreenActivity.
        PendingIntent pi = getPendingIntent();
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this);
        notificationBuilder.setContentIntent(pendingIntent);
        // setAutoCancel has the same effect as the flag set by hand in the other handlers. High
        // priority is set only in this handler.
        notificationBuilder.setContentTitle("Big text Notofication")
                .setContentText("Big text Notification")
                .setSmallIcon(R.drawable.ic_icon)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .addAction(R.drawable.ic_sos, "show activity", pi);
        // Collapsed, the notification shows the content text; expanded, it shows msgText in full.
        Notification notification =
                new NotificationCompat
                        .BigTextStyle(notificationBuilder)
                        .bigText(msgText)
                        .build();
        notificationManager.notify(0, notification);
    }

    public void sendBigPictureStyleNotification(View view) {

        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                12424, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi = getPendingIntent();
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle("BP notification")
                .setContentText("BigPicutre notification")
                .setSmallIcon(R.drawable.ic_icon)
                .addAction(R.drawable.ic_sos, "show activity", pi);

        // The bitmap is decoded from resources on the calling thread each time this handler runs.
        Notification notification =
                new NotificationCompat
                        .BigPictureStyle(notificationBuilder)
                        .bigPicture(BitmapFactory
                                .decodeResource(getResources(), R.drawable.flag_canada))
                        .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        getNotificationManager().notify(0, notification);
    }

    public void sendInboxStyleNotification(View view) {

        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("notification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                12424, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi = getPendingIntent();
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat
                        .Builder(this)
                        .setContentTitle("IS Notification")
                        .setContentText("Inbox Style notification!!")
                        .setSmallIcon(R.drawable.ic_icon)
                        .addAction(R.drawable.ic_sos, "show activity", pi);
        notificationBuilder.setContentIntent(pendingIntent);
        // The four lines and summary appear only when the notification is expanded.
        Notification notification =
                new NotificationCompat.InboxStyle(notificationBuilder)
                        .addLine("First message")
                        .addLine("Second message")
                        .addLine("Thrid message")
                        .addLine("Fourth Message")
                        .setSummaryText("+       more")
                        .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        getNotificationManager().notify(0, notification);
    }

    /**
     * Request code 0 with flags 0 returns the existing matching PendingIntent if one exists,
     * otherwise a new one.
     */
    public PendingIntent getPendingIntent() {
        // Create Pending Intents.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        return PendingIntent.getActivity(
                this, 0, intent, 0);
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Image files are deleted before the saved names are rewritten, so both change in one tap.
     */
    public void btnDeleteAllImages_click(View v) {
        StaticFunctions.DeletePNGFileContains("", this);
        StaticFunctions.Save_AvatarsNames("", this);
    }

    /**
     * Shows the stored avatar names, then the internal files whose names contain ".png". For
     * example, files "a.png", "b.txt" and "c.png" give "a.png - c.png - ".
     */
    public void btnFillTextViews_click(View v) {
        ((TextView) findViewById(R.id.txtImagesNames)).setText(StaticFunctions.Get_AvatarsNames(this));

        String mFilesList = "";
        File dirFiles = getFilesDir();
        // Only files directly in the app files directory are listed; subfolders are not searched.
        for (String strFile : dirFiles.list()) {
            if(strFile.contains(".png"))
            {
                mFilesList+=strFile+" - ";
            }
        }
        ((TextView) findViewById(R.id.txtAlreadySavedImages)).setText(mFilesList);
    }
}
