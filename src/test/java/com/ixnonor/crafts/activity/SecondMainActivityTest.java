/*
 * Robolectric tests of SecondMainActivity. Intent extras (videofragment, articlefragment,
 * playerfragment, searchFragment) choose which page its navigation host shows, and its pages' web
 * views hand links to a client that acts on them. A local content server runs once for the whole
 * class, and setUp resets static interstitial and premium state before each test. Helpers start
 * the activity and drain the looper, find the current page through the host's primary navigation
 * fragment, and pass a link straight to the web view client's shouldOverrideUrlLoading. Server
 * responses arrive on background threads, so waitFor alternates fake looper time with real sleeps.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;

import id.AppSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

@RunWith(RobolectricTestRunner.class)
public class SecondMainActivityTest {

    /**
     * One server process serves every test in the class, and stopServer shuts it down after the
     * last one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServerProcess.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ContentServerProcess.stop();
    }

    @Before
    public void setUp() {
        // Static fields keep their values between tests in the same JVM, so both are reset here.
        // The offer test then sets interstitialPending itself.
        MainActivity.interstitialPending = false;
        AppSettings.premium = false;
    }

    /**
     * Polls up to 300 times. Each round advances the main looper by 50 ms of fake time, then
     * sleeps 20 ms of real time so background HTTP threads can deliver. That gives at least six
     * seconds of real time before it fails.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out");
    }

    static SecondMainActivity start(Intent intent) {
        SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        // 200 ms of fake time lets delayed posts made during creation run before the test inspects
        // the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /**
     * Returns the fragment on top of main_content_fragment2's host. It changes after every
     * navigation, so callers look it up again each time.
     */
    static Fragment page(SecondMainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The player page as a tap on a video opens it. */
    static SecondMainActivity startPlayer() {
        // randomCategory is stored so that the player URL carries a known lurl value,
        // Conversation, which playerAndSearchPagesLoadTheirUrls asserts.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("randomCategory", "Conversation").apply();
        return start(new Intent(context, SecondMainActivity.class).putExtra("playerfragment", true)
                .putExtra("code", "cv1GreetIn0").putExtra("title", "Greetings and Introductions")
                .putExtra("channel", "Speak Daily"));
    }

    /**
     * Uses the web view of whichever page is current at the moment of the call.
     */
    static boolean open(SecondMainActivity activity, String link) {
        return open(activity, webView(activity), link);
    }

    static WebView webView(SecondMainActivity activity) {
        return page(activity).getView().findViewById(R.id.webView_main);
    }

    /** The link as the player page's web view hands it to its client. */
    static boolean open(SecondMainActivity activity, WebView webView, String link) {
        // Calls the client's string overload directly. The result is true when the link was
        // consumed and false when it is left for the web view to load.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        // Lets the navigation and any work posted because of the link finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return handled;
    }

    @Test
    public void categoryShowsServerVideosThenSuggestions() {
        Context context = RuntimeEnvironment.getApplication();
        SecondMainActivity activity = start(new Intent(context, SecondMainActivity.class)
                .putExtra("videofragment", true).putExtra("code", "Conversation").putExtra("name", "Conversation"));
        RecyclerView list = page(activity).getView().findViewById(R.id.recyclerView);
        // Three videos, then the two suggestions the server gives for "Conversation"
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        View first = list.getChildAt(0);
        assertEquals("Greetings and Introductions", ((TextView) first.findViewById(R.id.videoTitle)).getText().toString());
        assertEquals("Speak Daily", ((TextView) first.findViewById(R.id.videoChannel)).getText().toString());

        first.findViewById(R.id.videoFavourite).performClick();
        // The favourite is stored under the video code in upper case: cv1GreetIn0 becomes
        // CV1GREETIN0.
        assertTrue(new AppSettings(context, null, null).store.containsKey("CV1GREETIN0"));

        // Tapping the row starts a player page that carries the code in its original case.
        first.performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertTrue(played.getBooleanExtra("playerfragment", false));
        assertEquals("cv1GreetIn0", played.getStringExtra("code"));
        assertEquals("Greetings and Introductions", played.getStringExtra("title"));
        assertEquals("Speak Daily", played.getStringExtra("channel"));

        // Suggestions begin at position 3, after the three videos. Scrolling there gets the row
        // bound before its holder is read.
        list.scrollToPosition(3);
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        View suggestion = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Conversation starters", ((TextView) suggestion.findViewById(R.id.sentenceHeading)).getText().toString());
        assertEquals("How has your week been? What do you do for fun?",
                ((TextView) suggestion.findViewById(R.id.sentenceText)).getText().toString());
        suggestion.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertTrue(article.getBooleanExtra("articlefragment", false));
        assertEquals("101", article.getStringExtra("id"));
    }

    @Test
    public void failedCategoryRequestHidesProgressAndOffersRetry() {
        Context context = RuntimeEnvironment.getApplication();
        // The proxy is set on the client that AppSettings returns. The page's request has to go
        // through this client for its load to fail here.
        AsyncHttpClient client = new AppSettings(context, null, null).getHttpClient();
        // No network path: requests go through a proxy whose name resolves to nothing.
        client.setProxy("proxy.invalid", 8080);
        SecondMainActivity activity;
        try {
            activity = start(new Intent(context, SecondMainActivity.class)
                    .putExtra("videofragment", true).putExtra("code", "Conversation").putExtra("name", "Conversation"));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Removed in finally, whether or not the wait succeeded, so later tests in the run can
            // still reach the server.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // On failure the progress view must be hidden, not left showing behind the retry dialog.
        assertEquals(View.GONE, page(activity).getView().findViewById(R.id.progressView).getVisibility());
    }

    @Test
    public void playerAndSearchPagesLoadTheirUrls() {
        SecondMainActivity activity = startPlayer();
        WebView webView = webView(activity);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The query carries category, code, title and channel, with spaces encoded as +, followed
        // by flag parameters that have no values.
        assertTrue(url, url.startsWith("file:///android_asset/player/playUnified.html?lurl=Conversation"
                + "&ycode=cv1GreetIn0&ytitle=Greetings+and+Introductions&ypub=Speak+Daily&rstream&videos&backstack=true"));
        View wheel = page(activity).getView().findViewById(R.id.progress_wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Reporting the page as finished must hide the progress wheel.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, wheel.getVisibility());

        // A second activity started with searchFragment loads the search page. Only its prefix is
        // checked, because the lang value follows it.
        SecondMainActivity search = start(new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("searchFragment", true));
        String searchUrl = shadowOf(webView(search)).getLastLoadedUrl();
        assertTrue(searchUrl, searchUrl.startsWith("file:///android_asset/player/searchUniversal.html?lang="));
    }

    @Test
    public void shareLinksShareTextAndShortLink() throws Exception {
        SecondMainActivity activity = startPlayer();
        // An ordinary https link is left to the web view (false), while share links in the app's
        // scheme are consumed (true).
        assertFalse(open(activity, "https://example.org/page"));
        // share/whatsapp targets the com.whatsapp package, with the decoded rest of the path as
        // its text.
        assertTrue(open(activity, "nailartrstream://app/share/whatsapp/Present%20Simple%20vs%20Past"));
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Present Simple vs Past", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // The target URL is encoded as a single path segment, so its own slashes and query cannot
        // split the link.
        open(activity, "http://cookbook.example/generateshortlink/"
                + URLEncoder.encode("https://www.youtube.com/watch?v=cv1GreetIn0", "UTF-8"));
        // Creating the short link ends by calling shortLinkCreated() in the page.
        assertEquals("javascript:shortLinkCreated()", shadowOf(webView(activity)).getLastEvaluatedJavascript());

        // Registers a fake text/plain ACTION_SEND target, so that sharing text resolves to at
        // least one app.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        // newshare carries URL-encoded JSON whose text field is the message to share.
        open(activity, "http://cookbook.example/newshare/" + URLEncoder.encode("{\"text\":\"Watch this\"}", "UTF-8"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the JSON's text, then a newline, then a non-empty https link.
        assertTrue(text, text.startsWith("Watch this\nhttps://") && text.length() > "Watch this\nhttps://".length());
    }

    @Test
    public void speakLinksDriveTextToSpeech() {
        SecondMainActivity activity = startPlayer();
        // Completes the speech engine's initialisation as successful before any speak link is
        // sent.
        shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A text that does not decode is not spoken, and the page is told that speech finished.
        open(activity, "http://cookbook.example/speakwithcallback/50%off");
        assertEquals(null, shadowOf(activity.textToSpeech).getLastSpokenText());
        assertEquals("javascript:speechComplete()", shadowOf(webView(activity)).getLastEvaluatedJavascript());

        open(activity, "http://cookbook.example/speakwithcallback/Good%20morning");
        assertEquals("Good morning", shadowOf(activity.textToSpeech).getLastSpokenText());

        // Ending the utterance with id article_speak makes the page receive speechComplete()
        // again, this time after real speech.
        shadowOf(activity.textToSpeech).getUtteranceProgressListener().onDone("article_speak");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:speechComplete()", shadowOf(webView(activity)).getLastEvaluatedJavascript());

        // stopspeak must stop the speech engine.
        open(activity, "http://cookbook.example/stopspeak");
        assertTrue(shadowOf(activity.textToSpeech).isStopped());
    }

    @Test
    public void navigationLinksOpenTheirPages() throws InterruptedException {
        SecondMainActivity activity = startPlayer();
        WebView player = webView(activity);
        // A category link navigates inside this activity to videoSlidingFragment, with the code
        // decoded from the segment after category.
        open(activity, player, "nailartrstream://app/category/Everyday%20Basics/Everyday%20Basics");
        assertEquals(R.id.videoSlidingFragment, activity.navigator.getCurrentDestination().getId());
        assertEquals("Everyday Basics", activity.navigator.getCurrentBackStackEntry().getArguments().getString("code"));
        RecyclerView list = page(activity).getView().findViewById(R.id.recyclerView);
        // Waits for the server's video list for Everyday Basics to arrive.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("Everyday Phrases You Need", ((TextView) list.getChildAt(0).findViewById(R.id.videoTitle)).getText().toString());
        // The server has no suggestion for this category: only its video stays listed.
        for (int i = 0; i < 20; i++) {
            // About a second of both fake and real time, so a late suggestion response would have
            // arrived. The count must still be 1 afterwards.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, list.getAdapter().getItemCount());

        // An article link also navigates in place, taking the segment 102 as its id.
        open(activity, player, "nailartrstream://app/article/102/read");
        assertEquals(R.id.articleSlidingFragment, activity.navigator.getCurrentDestination().getId());
        assertEquals("102", activity.navigator.getCurrentBackStackEntry().getArguments().getString("id"));

        // Both openurl forms open the rest of the path, with its query kept, in the in-app web
        // view page. The loaded URL gains further parameters after an &.
        for (String form : new String[] {"openurl", "openurl2"}) {
            open(activity, player, "nailartrstream://app/" + form + "/https://example.org/guide?p=" + form);
            assertEquals(R.id.webviewSecondMainactivityFragment, activity.navigator.getCurrentDestination().getId());
            assertTrue(page(activity) instanceof CookbookWebViewFragment);
            String loaded = shadowOf(webView(activity)).getLastLoadedUrl();
            assertTrue(loaded, loaded.startsWith("https://example.org/guide?p=" + form + "&"));
        }
    }

    @Test
    public void externalLinksLeaveThePage() {
        SecondMainActivity activity = startPlayer();
        // openurlexternally hands the rest of the path to ACTION_VIEW outside the app.
        open(activity, "nailartrstream://app/openurlexternally/https://example.org/page");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/page", view.getDataString());

        // review opens the store listing for this app's own package.
        open(activity, "nailartrstream://app/review");
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // feedback returns to MainActivity with feedback set to true inside an args bundle.
        open(activity, "nailartrstream://app/feedback");
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getBundleExtra("args").getBoolean("feedback"));

        // premium opens the onboarding screen.
        open(activity, "nailartrstream://app/premium");
        assertEquals(OnBoardingMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushedArticleShowsHalfPriceOfferFromStorePrice() {
        // Clearing both cached price fields means the offer has to take its amounts from the store
        // query, which shows $4.99 here.
        MainActivity.interstitialPending = true;
        AppSettings.price = null;
        AppSettings.priceMicros = null;
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("articlefragment", true).putExtra("id", "101").putExtra("push", true);
        // A pushed article shows the offer with a one in three chance.
        SecondMainActivity activity = null;
        // Starts the pushed article up to 60 times until a dialog appears. With a one in three
        // chance on each start, all 60 miss only with probability (2/3)^60, about 3e-11. activity
        // ends up as the instance whose dialog is showing.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() == null; i++)
            activity = start(pushed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("$4.99", ((TextView) dialog.findViewById(R.id.textPrice)).getText().toString());
        // The comparison price is twice the price: 4.99 × 2 = 9.98, which gives the 50% OFF label.
        assertEquals("$9.98", ((TextView) dialog.findViewById(R.id.textPriceOFF)).getText().toString());
        assertEquals("50% OFF", ((TextView) dialog.findViewById(R.id.textPriceOFFpercentage)).getText().toString());

        // Tapping the premium card dismisses the dialog and starts onboarding from the activity
        // that showed it.
        dialog.findViewById(R.id.premiumcardview).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(OnBoardingMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
