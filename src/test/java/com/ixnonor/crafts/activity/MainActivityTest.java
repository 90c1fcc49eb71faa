/*
 * Robolectric tests of the launch path. SplashScreen starts MainActivity and passes on any link
 * extra. MainActivity then routes a link to SecondMainActivity or to an external viewer, or else
 * settles on the home tab. startSplash waits for the splash's worker thread and drains the main
 * looper before asking what was started; startedByMain reads what MainActivity started during its
 * own setup. A last test checks the streak bookkeeping MainActivity does when it resumes.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.navigation.fragment.NavHostFragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.fragment.HomeBannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import learn.english.speaking.today.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent startSplash(String link) throws InterruptedException {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        if (link != null) launch.putExtra("link", link);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // join(5000) gives up after five seconds even if the worker is still running.
        // getNextStartedActivity would then return null, and the caller's assertions fail with a
        // NullPointerException.
        splash.workerThread.join(5000);
        // Runs anything the worker posted back to the main thread, including the start of the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent startedByMain(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("link", link);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainActivityOnHomeTab() throws Exception {
        Intent next = startSplash(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With no link given, the splash adds no link extra at all, not even an empty one.
        assertFalse(next.hasExtra("link"));

        // The intent the splash produced is fed into a real MainActivity to see where it lands.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The nav controller, the bottom bar selection and the host's primary fragment must all
        // agree on the home destination.
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
        assertEquals(R.id.newTrackHomeFragment, ((BottomNavigationView) main.findViewById(R.id.nav_view_keto)).getSelectedItemId());
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof HomeBannerFragment);
    }

    @Test
    public void splashPassesLinkOn() throws Exception {
        Intent next = startSplash("nailartrstream://app/article/a12/");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nailartrstream://app/article/a12/", next.getStringExtra("link"));
    }

    @Test
    public void articleLinkOpensArticlePage() {
        // The segment after article, a12, becomes the id, and MainActivity also sets push to true.
        Intent next = startedByMain("nailartrstream://app/article/a12/");
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("articlefragment", false));
        assertEquals("a12", next.getStringExtra("id"));
        assertTrue(next.getBooleanExtra("push", false));
    }

    @Test
    public void categoryLinkOpensVideoPage() {
        // %20 is decoded, and both code and name come from that single path segment.
        Intent next = startedByMain("nailartrstream://app/category/Everyday%20Basics/");
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("videofragment", false));
        assertEquals("Everyday Basics", next.getStringExtra("code"));
        assertEquals("Everyday Basics", next.getStringExtra("name"));
    }

    @Test
    public void otherLinkOpensExternally() {
        // A link outside the app's forms is handed to ACTION_VIEW with the URL unchanged as its
        // data.
        Intent next = startedByMain("https://www.example.org/page");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://www.example.org/page"), next.getData());
    }

    @Test
    public void resumeRaisesHighestStreak() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The streakIncreased flag is set, with a current streak of 5 above the recorded highest
        // of 3.
        prefs.edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 5).putInt("HighestVideoStreakCount", 3).commit();

        // setup() runs through onResume, where the highest streak is raised.
        Robolectric.buildActivity(MainActivity.class).setup();

        // The highest becomes 5. The flag is read with a default of true, so only a key actually
        // set to false passes the next check.
        assertEquals(5, prefs.getInt("HighestVideoStreakCount", 0));
        assertFalse(prefs.getBoolean("streakIncreased", true));
    }
}
