/*
 * Tests where the splash screen leads. With nothing saved it goes to sign-in, and with credentials
 * saved by an earlier sign-in it goes to the map after signing in silently. Offline it shows the
 * no-internet banner. A CONNECTIVITY_ACTION broadcast after the network returns resumes the
 * sign-in, while after ten seconds a skip button appears that goes to sign-in and keeps the splash
 * from resuming later. Network state is switched through the shadow ConnectivityManager, and the
 * online NetworkInfo is kept so it can be put back.
 */
package de.welsaza.mo.pe.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void withNoSavedCredentialsTheSplashOpensTheSignIn() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // Online, neither the banner nor the skip button is shown.
        assertEquals(View.GONE, splash.findViewById(R.id.lnrNoInternet).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.skipbtn).getVisibility());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withSavedCredentialsTheSplashSignsInAndOpensTheMap() {
        State.Account ann = Steps.newAccount("Ann");
        // Signing in once and closing the map leaves saved credentials for the splash to use.
        Steps.signIn(ann).finish();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        HomeActivity home = Steps.next(splash, HomeActivity.class);
        assertEquals(String.valueOf(ann.id), GlobalSession.mAccountID);
        // The silently signed-in map lists the one device row.
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.filesScrollerLayout)).getChildCount());
    }

    @Test
    public void startedOfflineTheSplashSignsInOnceTheNetworkReturns() {
        State.Account bea = Steps.newAccount("Bea");
        Steps.signIn(bea).finish();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connection can be restored later; setting null makes the device look
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lnrNoInternet).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The splash hears of the restored network through this broadcast, and only then signs in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Steps.next(splash, HomeActivity.class);
        // Once the splash moves on, the banner is hidden again.
        assertEquals(View.GONE, splash.findViewById(R.id.lnrNoInternet).getVisibility());
    }

    @Test
    public void offlineTheSplashShowsTheBannerAndTheSkipButtonAfterTenSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.lnrNoInternet).getVisibility());
        // Advances the main looper's clock by ten seconds so the delayed skip button becomes
        // visible.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.skipbtn).getVisibility());
        splash.findViewById(R.id.skipbtn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(cm).setActiveNetworkInfo(online);   // a skipped splash does not resume
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // After the skip, the restored network starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
