/*
 * Robolectric tests for the groupings tab of MainActivity and the other-apps page it opens.
 * openGroupsTab selects the tab through the bottom navigation and idles. row forces a fixed-size
 * measure and layout so the list has a view at the asked position, and appCount reads the nested
 * apps list inside such a row. One test loads the groups from the content server and checks that
 * the reply is cached in shared preferences; the other seeds that cache directly and follows an
 * app tap into the other-apps page and its links.
 */
package com.ixnonor.crafts.fragment.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import groupings.OtherAppsWebViewClient;
import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

/** The groupings tab and the other-apps page. */
@RunWith(RobolectricTestRunner.class)
public class GroupingFragmentTest {

    /**
     * Set by openGroupsTab and used afterwards to read started intents and preferences.
     */
    MainActivity activity;

    RecyclerView openGroupsTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.groupingFragment);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.groupingRecyclerView);
    }

    static View row(RecyclerView list, int position) {
        // Exact specs of 1080 × 4000 pixels give the list room to lay out its rows;
        // findViewByPosition returns null for any position that gets no view in that space.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static int appCount(View row) {
        return ((RecyclerView) row.findViewById(R.id.groupingAppsRv)).getAdapter().getItemCount();
    }

    @Test
    public void listsGroupsFromServerAndCachesThem() throws Exception {
        ContentServerProcess.start();
        try {
            RecyclerView list = openGroupsTab();
            // Waits until three groups have arrived, up to 300 rounds of a 50 ms sleep and a
            // looper idle.
            for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 3; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals("Learn Languages", ((TextView) row(list, 0).findViewById(R.id.groupingName)).getText().toString());
            assertEquals(2, appCount(row(list, 0)));
            // "Editor's Picks" has no "apps": it shows none, not the previous group's.
            assertEquals("Editor's Picks", ((TextView) row(list, 1).findViewById(R.id.groupingName)).getText().toString());
            assertEquals(0, appCount(row(list, 1)));
            assertEquals(1, appCount(row(list, 2)));
            // The reply is stored under "groupingDatas" in the package-named preferences; finding
            // a group name in that string shows the cache was written.
            assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .getString("groupingDatas", "").contains("Creative Skills"));
        } finally {
            // The server is stopped here rather than in a class hook; the other test in this class
            // never starts it.
            ContentServerProcess.stop();
        }
    }

    @Test
    public void appTapOpensOtherAppsPageForThatApp() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Seeding "groupingDatas" gives the tab one group holding one app; this test starts no
        // server and reads its row from this stored JSON.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("groupingDatas",
                "{\"home\":{\"groups\":[{\"name\":\"Languages\",\"apps\":[{\"name\":\"Spanish Speaking\",\"color\":\"#E57373\"}]}]}}").apply();
        RecyclerView list = openGroupsTab();
        RecyclerView apps = row(list, 0).findViewById(R.id.groupingAppsRv);
        // The nested apps list is measured and laid out on its own at 1080 × 400, so its first
        // item has a view that can be clicked.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1080, 400);
        apps.getLayoutManager().findViewByPosition(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Spanish Speaking", started.getStringExtra("appName"));

        OtherAppsActivity other = Robolectric.buildActivity(OtherAppsActivity.class, started).setup().get();
        WebView webView = other.findViewById(R.id.newHome_webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page is a bundled asset; its URL carries the language, the package name and, last,
        // the app name from the intent, with the space left unencoded.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?lang=en&"));
        assertTrue(url, url.contains("&package=" + other.getPackageName()));
        assertTrue(url, url.endsWith("&appname=Spanish Speaking"));

        // The page's links open like the home page's: here a category.
        OtherAppsWebViewClient client = (OtherAppsWebViewClient) shadowOf(webView).getWebViewClient();
        // Returning true means the client handled the link itself instead of letting the WebView
        // load it; here it starts SecondMainActivity with the category from the link's path as its
        // code.
        assertTrue(client.shouldOverrideUrlLoading(webView, "nailartrstream://app/category/Grammar/videos"));
        Intent category = shadowOf(other).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Grammar", category.getStringExtra("code"));
    }
}
