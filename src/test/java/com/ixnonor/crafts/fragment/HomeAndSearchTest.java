/*
 * Robolectric tests for MainActivity's home list and its search screen. The home test starts the
 * content server itself, and the class stops it once after all tests. The failure test forces
 * requests through an unresolvable proxy and removes it in finally. The search test needs no
 * server because it fills pendingUrls by hand and types into the search box. The waiting loops
 * alternate real sleeps with main-looper idles so replies from HTTP worker threads reach the
 * views.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;

import id.AppSettings;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSearchTest {

    @AfterClass
    public static void stopServer() {
        ContentServerProcess.stop();
    }

    @Test
    public void homeListsServerCategoriesAndTapOpensCategory() throws Exception {
        ContentServerProcess.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Waits while the adapter is missing or empty, up to 300 rounds of a 50 ms sleep and 50 ms
        // of looper time.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // An extra idle after the data arrives lets the list lay out, so
        // findViewHolderForAdapterPosition below finds a holder for position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // categories.json: Conversation, Pronunciation, Grammar, premium
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Conversation", ((TextView) first.findViewById(R.id.banner_title)).getText().toString());
        // the first category and "premium" are left out of the search list
        assertEquals(Arrays.asList("Pronunciation", "Grammar"), main.pendingUrls);

        // Tapping a category starts SecondMainActivity in its video mode, carrying the category
        // both as its code and as its display name; for "Conversation" the two are the same
        // string.
        first.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("videofragment", false));
        assertEquals("Conversation", next.getStringExtra("code"));
        assertEquals("Conversation", next.getStringExtra("name"));
    }

    @Test
    public void failedHomeListHidesProgressAndTellsUser() throws Exception {
        AsyncHttpClient client = new AppSettings(RuntimeEnvironment.getApplication(), null, null).getHttpClient();
        // No network path: requests go through a proxy whose name resolves to nothing.
        client.setProxy("proxy.invalid", 8080);
        // Declared outside try so it can be checked after the proxy has been removed.
        View progress;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            progress = main.findViewById(R.id.progressView);
            for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } finally {
            // The proxy is removed before any assertion runs, so a failed wait or check cannot
            // leave it in place for other tests.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // A failed load must hide the progress view entirely (GONE), not leave it on screen.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void searchNarrowsListAndShowsNoResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Navigates straight to the search destination and idles so the fragment's view exists
        // before it is looked up.
        main.navController.navigate(R.id.searchFragment);
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main);
        View page = host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
        RecyclerView results = page.findViewById(R.id.recyclerView);
        TextView noResults = page.findViewById(R.id.noresults);

        // Setting pendingUrls directly bypasses the home list load, so the search sees only these
        // three names.
        main.pendingUrls = new ArrayList<>(Arrays.asList("Conversation", "Grammar", "Pronunciation"));
        ((EditText) page.findViewById(R.id.search_box)).setText("GRAM");
        // Setting the text fires the box's text listener synchronously; "GRAM" matches only
        // "Grammar", so matching ignores case and one row remains.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, noResults.getVisibility());

        ((EditText) page.findViewById(R.id.search_box)).setText("xyz");
        // A query that matches none of the three names empties the list and shows the no-results
        // text.
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noResults.getVisibility());
    }
}
