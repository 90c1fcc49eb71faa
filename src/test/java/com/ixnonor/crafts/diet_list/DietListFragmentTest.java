/*
 * Drives the courses tab of MainActivity under Robolectric against a local content server and
 * checks how the plan list is fetched, cached in shared preferences and redrawn. Each test seeds
 * the app's preferences (dietListJson, dietListJson_<course>, courseDataSeed, currentCourseId,
 * courseVisibility), then opens the tab through the bottom bar. It pumps the main looper with
 * waitFor until rows appear, and reads them through planName, which lays the list out at a fixed
 * size. Row 0 is a header holding the course buttons, and plans start at row 1. Network failure
 * comes from an unresolvable proxy or from no active network, and both lead to the no-connection
 * dialog.
 */
package com.ixnonor.crafts.diet_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

/** The courses tab (DietListFragment with the diet adapters), opened from MainActivity's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {

    /**
     * One plan in the shape the fragment reads, so a list drawn from it has two items: the header
     * and "Cached Plan".
     */
    static final String CACHED = "{\"home\":{\"plans\":[{\"name\":\"Cached Plan\",\"package_name\":\"cached\",\"description\":\"From the cache\"}]}}";

    @Before
    public void startServer() throws Exception {
        // Started before every test but stopped only once, after the class; the fetching tests
        // expect this server's plans, such as "Everyday Basics".
        ContentServerProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServerProcess.stop();
    }

    MainActivity activity;

    /**
     * Same preferences file the app uses (named after the package), so values written here are
     * what the fragment reads when it starts.
     */
    SharedPreferences prefs() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * setup() runs create, start and resume; selecting the courses item and idling lets the
     * navigation transaction and the fragment's view creation finish before the list is looked up.
     * The returned list may still be empty while data loads.
     */
    RecyclerView openCoursesTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.dietListFragment);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.dietListRv);
    }

    /**
     * Polls at most 300 times, 50 ms apart (about 15 s), idling the looper each round so HTTP
     * callbacks posted to the main thread run. It never throws on timeout; the assertion that
     * follows reports the failure.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Text of the plan name in the row at position, "" while that row is not there. */
    static String planName(RecyclerView list, int position) {
        // Returning "" for a missing adapter or a position past the item count lets waitFor poll
        // this before any data arrives.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return "";
        // Robolectric lays nothing out by itself; measuring at 1080x4000 and laying out makes the
        // layout manager bind rows, so findViewByPosition can return them. 4000 px is tall enough
        // for the few rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? "" : ((TextView) row.findViewById(R.id.dietItemName)).getText().toString();
    }

    static String today() {
        // Written as courseDataSeed to mark the cache as fetched today;
        // newDayShowsCacheThenFetchesIntoIt expects the fragment to store this same string after a
        // fetch.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    }

    @Test
    public void showsPlansFromServerAndCachesThem() throws Exception {
        RecyclerView list = openCoursesTab();
        // Waits for row 2 because the served list has at least two plans below the header.
        waitFor(() -> planName(list, 2).length() > 0);

        assertEquals("Everyday Basics", planName(list, 1));
        assertEquals("Confident Small Talk", planName(list, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.dietListProgress).getVisibility());
        assertTrue(prefs().getString("dietListJson", "").contains("Everyday Basics"));
    }

    @Test
    public void sameDayDrawsFromCacheAndPlanTapOpensLessonPlayer() throws Exception {
        // A seed of today means no fetch is due; apply() updates the in-memory preferences at
        // once, before the activity reads them.
        prefs().edit().putString("dietListJson", CACHED).putString("courseDataSeed", today()).apply();
        RecyclerView list = openCoursesTab();
        // Gives any request time to land, so the unchanged cache checked below shows that none was
        // stored.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cached Plan", planName(list, 1));
        // Header plus the single cached plan.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(CACHED, prefs().getString("dietListJson", ""));

        // Tapping plan row 1 starts SecondMainActivity with the plan title and the
        // playerLearningfragment flag, and stores currentPlanName.
        list.getLayoutManager().findViewByPosition(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("playerLearningfragment", false));
        assertEquals("Cached Plan", started.getStringExtra("title"));
        assertEquals("Cached Plan", prefs().getString("currentPlanName", ""));
    }

    @Test
    public void sameDayDrawsTheChosenCourseFromItsOwnCache() {
        // With currentCourseId "business", the plan can come only from dietListJson_business,
        // because dietListJson is never set here.
        prefs().edit().putString("currentCourseId", "business").putString("dietListJson_business", CACHED)
                .putString("courseDataSeed", today()).apply();
        RecyclerView list = openCoursesTab();

        // No wait: the cache is drawn while openCoursesTab idles the looper.
        assertEquals("Cached Plan", planName(list, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.dietListProgress).getVisibility());
    }

    @Test
    public void newDayShowsCacheThenFetchesIntoIt() throws Exception {
        // A seed from a past day marks the cache stale, so the fragment draws it and also fetches.
        prefs().edit().putString("dietListJson", CACHED).putString("courseDataSeed", "01-Jan-2000").apply();
        RecyclerView list = openCoursesTab();
        // The cached plan shows before any response arrives.
        assertEquals("Cached Plan", planName(list, 1));

        // The fresh response overwrites dietListJson, and the seed becomes today's date.
        waitFor(() -> prefs().getString("dietListJson", "").contains("Everyday Basics"));
        assertTrue(prefs().getString("dietListJson", "").contains("Everyday Basics"));
        assertEquals(today(), prefs().getString("courseDataSeed", ""));
    }

    @Test
    public void pickingACourseShowsItsPlans() throws Exception {
        // Two courses; the header adds one child per entry, in this order.
        prefs().edit().putString("courseVisibility",
                "[{\"name\":\"Everyday\",\"package_name\":\"everyday\"},{\"name\":\"Business\",\"package_name\":\"business\"}]").apply();
        RecyclerView list = openCoursesTab();
        waitFor(() -> planName(list, 1).length() > 0);

        ViewGroup courses = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.dietHeaderCourses);
        assertEquals(2, courses.getChildCount());
        assertEquals("Business", ((TextView) courses.getChildAt(1)).getText().toString());
        // Picking the second course ("Business") stores its id and loads its plans into the list.
        courses.getChildAt(1).performClick();
        waitFor(() -> planName(list, 1).equals("Meetings in English"));

        assertEquals("business", prefs().getString("currentCourseId", ""));
        assertEquals("Meetings in English", planName(list, 1));
        assertEquals("Phone and Video Calls", planName(list, 2));
        // Header plus the two business plans.
        assertEquals(3, list.getAdapter().getItemCount());
        ViewGroup header = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.dietHeaderCourses);
        // The header is rebuilt with the chosen course's button disabled.
        assertFalse(header.getChildAt(1).isEnabled());
    }

    @Test
    public void failedRequestWithoutCacheOffersRetry() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The proxy is set on the client AppSettings hands out, and the test expects the
        // fragment's request to fail, so it relies on the fragment using that same client.
        AsyncHttpClient client = new id.AppSettings(activity, null, null).getHttpClient();
        // Requests go through a proxy whose name resolves to nothing, so they fail.
        client.setProxy("proxy.invalid", 8080);
        // The finally block removes the proxy, so later tests in the same process get a working
        // client.
        try {
            ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.dietListFragment);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.dietListRv);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
            // Removing the proxy before tapping retry lets the second request reach the server.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> planName(list, 1).length() > 0);
            assertEquals("Everyday Basics", planName(list, 1));
        } finally {
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    @Test
    public void offlineDialogCancelReturnsToHomeTab() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the fragment shows the dialog during the idle below, without
        // sending a request, so no waitFor is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.dietListFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // The courses destination stays current while the dialog is up.
        assertEquals(R.id.dietListFragment, activity.navController.getCurrentDestination().getId());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The negative button leaves the tab: both the nav controller and the bottom bar must move
        // back to the home destination.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.newTrackHomeFragment, activity.navController.getCurrentDestination().getId());
        assertEquals(R.id.newTrackHomeFragment, ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).getSelectedItemId());
    }
}
