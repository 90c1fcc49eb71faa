/*
 * Robolectric tests for the new home tab: the URL its web page is loaded with, every link on that
 * bundled page, and the assistant and search buttons. The first test hosts NewHome in a plain
 * AppCompatActivity in night mode, with a stored plan preference and the content server running,
 * then waits for a random category to be saved. The second feeds each href of the asset page to
 * HomeWebViewClient and records which screen each started intent names. The third drives the
 * assistant online and then with no active network.
 */
package com.ixnonor.crafts.fragment.newHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.drawing_overlay.DrawingImageListActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.fragment.streak.StreakActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;
import webclient.HomeWebViewClient;

/** The new home tab, its page's links and the assistant. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {

    /**
     * Set by openNewHomeTab; the assistant test reads started intents and the connectivity service
     * from it.
     */
    MainActivity activity;

    MainActivity openNewHomeTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newHomeFragment);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The night qualifier below puts the app in dark mode, which the page URL reports as a bare
     * "&dark" parameter.
     */
    @Test
    @Config(qualifiers = "night")
    public void pageUrlCarriesHomeParamsDarkAndPrefsAndRandomCategoryIsStored() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The plan preference is stored before the fragment is created and reappears at the end of
        // the URL, "travel,business" becoming "&prefs=travel,business" after "&dark".
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("prefsPlan", "travel,business").apply();
        ContentServerProcess.start();
        try {
            // NewHome falls back to its own AppSettings outside MainActivity.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            // commitNow runs the transaction at once, so the fragment's WebView exists and has
            // loaded its URL by the next line.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewHome()).commitNow();
            String url = shadowOf((WebView) host.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?lang=en&"));
            assertTrue(url, url.endsWith("&dark&prefs=travel,business"));

            String category = "";
            // Waits up to 300 rounds for "randomCategory" to become non-empty; the value must then
            // be one of the four category names the server lists.
            for (int i = 0; i < 300 && category.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                category = host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE).getString("randomCategory", "");
            }
            assertTrue(category, category.matches("Conversation|Pronunciation|Grammar|premium"));
        } finally {
            ContentServerProcess.stop();
        }
    }

    @Test
    public void everyLinkOfThePageOpensItsScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeWebViewClient client = new HomeWebViewClient(host, host, null);
        String page;
        try (InputStream in = host.getAssets().open("onboarding/newhome.html")) {
            // The whole asset page is read as UTF-8 so every href in it is tested, not a fixed
            // list.
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ArrayList<String> opened = new ArrayList<>();
        // Captures the URL inside each double-quoted href attribute.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        while (href.find()) {
            assertTrue(href.group(1), client.shouldOverrideUrlLoading(null, href.group(1)));
            // getNextStartedActivity removes the intent it returns, so each href is paired with
            // the activity that its own link started.
            Intent intent = shadowOf(host).getNextStartedActivity();
            String screen = intent.getComponent().getClassName();
            // SecondMainActivity serves several screens, so its label adds the mode and the
            // category code or article id; other activities are named by class alone.
            if (intent.getBooleanExtra("videofragment", false)) screen += " category " + intent.getStringExtra("code");
            if (intent.getBooleanExtra("articlefragment", false)) screen += " article " + intent.getStringExtra("id");
            opened.add(screen);
        }
        String second = SecondMainActivity.class.getName();
        assertTrue(opened.toString(), opened.contains(second + " category Conversation"));
        assertTrue(opened.toString(), opened.contains(second + " article 101"));
        assertTrue(opened.contains(StreakActivity.class.getName()));
        assertTrue(opened.contains(DrawingImageListActivity.class.getName()));
        assertTrue(opened.contains(SettingsActivity.class.getName()));
        assertTrue(opened.contains(FavoriteActivity.class.getName()));

        // A web link leaves the app; the app's own pages load in place.
        assertTrue(client.shouldOverrideUrlLoading(null, "https://example.org/page"));
        Intent external = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/page", external.getDataString());
        // Returning false leaves the app's asset URL for the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(null, "file:///android_asset/onboarding/newhome.html?lang=en"));
    }

    @Test
    public void assistantOpensOnboardingOnlineAndDialogOfflineAndSearchButtonOpensSearch() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The "showAssistant" flag is stored before the tab opens, and the assistant image must
        // then be visible.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showAssistant", true).apply();
        openNewHomeTab();
        View assistant = activity.findViewById(R.id.assistantImageView);
        assertEquals(View.VISIBLE, assistant.getVisibility());

        // With the default network still active, the tap starts onboarding, marked as coming from
        // the assistant.
        assistant.performClick();
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), onboarding.getComponent().getClassName());
        assertEquals("fromRemyAssistant", onboarding.getStringExtra("fromCardView"));

        // Clearing the active network makes the next tap take the offline path.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assistant.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The earlier onboarding intent was already taken from the queue, so null here shows that
        // the offline tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The voice button opens SecondMainActivity in search mode.
        activity.findViewById(R.id.main_fab_voice).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("searchFragment", false));
    }
}
