/*
 * Robolectric tests for the article reader that SecondMainActivity shows when it is started with
 * the "articlefragment" extra. They cover the feed's page order and paragraph styling,
 * text-to-speech playback with the skip controls, the visible page resetting once speech runs out,
 * and the failure path when the article request cannot be sent. All tests share one content
 * server, started before the first test and stopped after the last. openReader waits on that
 * server by turning the main looper and sleeping in turns, so replies delivered from network
 * threads can reach the pager.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import id.AppSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

@RunWith(RobolectricTestRunner.class)
public class ArticleSlidingFragmentTest {

    /**
     * The three sentences the speech test expects article 102 to be read as, in order; they must
     * match the server's copy word for word because the spoken text is compared exactly.
     */
    static final String S0 = "Speaking every day matters more than speaking for long.";
    static final String S1 = "Describe what you see around you out loud for two minutes.";
    static final String S2 = "Record yourself, listen back and repeat the sentences that felt hard.";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServerProcess.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ContentServerProcess.stop();
    }

    /** Opens the reader as SecondMainActivity's articlefragment and waits for its pages. */
    static ArticleSlidingFragment openReader(String id, int pages) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("articlefragment", true);
        // Without an id the reader loads the whole feed, and with one it loads only that article,
        // which is why callers pass 3 or 1 as the page count.
        if (id != null) intent.putExtra("id", id);
        SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        ArticleSlidingFragment reader = null;
        // Each of up to 300 rounds gives 50 ms of looper time plus a 20 ms real sleep: the sleep
        // lets the HTTP worker finish, and the idle delivers its posted result to the views. The
        // reader counts as ready only when the adapter holds the expected page count and the pager
        // has created at least one page view, since the count alone can be right before any page
        // exists.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
            reader = (ArticleSlidingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
            if (reader != null && reader.viewPager.getAdapter().getCount() == pages && reader.viewPager.getChildCount() > 0) return reader;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // Reached after all 300 rounds, roughly six seconds of real time, without the expected
        // pages.
        throw new AssertionError("no pages");
    }

    @Test
    public void feedShowsServerArticlesNewestLast() {
        ArticleSlidingFragment reader = openReader(null, 3);
        // The server lists 101, 102, 103; the reader shows them reversed.
        ViewGroup first = (ViewGroup) reader.viewPager.getChildAt(0);
        assertEquals("Sounding Natural on the Phone", ((TextView) first.findViewById(R.id.main_title)).getText().toString());
        ViewGroup paragraphs = first.findViewById(R.id.recyclerView);
        assertEquals(2, paragraphs.getChildCount());
        CharSequence opening = ((TextView) paragraphs.getChildAt(0).findViewById(R.id.main_title1)).getText();
        assertTrue(opening.toString().startsWith("Phone calls feel harder"));
        // getSpans(0, 1, ...) collects the size spans that touch the first character; exactly one
        // is expected, so the opening paragraph starts with one resized letter.
        assertEquals(1, ((Spanned) opening).getSpans(0, 1, RelativeSizeSpan.class).length);
    }

    @Test
    public void listenAndSkipMoveThroughTheSentences() {
        ArticleSlidingFragment reader = openReader("102", 1);
        View page = reader.viewPager.getChildAt(0);
        assertEquals("How to Practise Speaking Alone", ((TextView) page.findViewById(R.id.main_title)).getText().toString());
        // The shadow records every speak call in order and holds the listener the fragment
        // registered, so the test stands in for the engine by calling onDone with the fragment's
        // utterance id.
        ShadowTextToSpeech tts = shadowOf(reader.tts);

        page.findViewById(R.id.listen_button).performClick();          // S0, cursor 1
        assertEquals(S0, tts.getLastSpokenText());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        tts.getUtteranceProgressListener().onDone("article_speak");    // S1, cursor 2
        page.findViewById(R.id.skipPrevious).performClick();           // cursor 2 -> 0: S0
        page.findViewById(R.id.skipPrevious).performClick();           // cursor 1 -> 0: S0 again
        page.findViewById(R.id.skipNext).performClick();               // S1
        page.findViewById(R.id.skipNext).performClick();               // S2, cursor 3
        page.findViewById(R.id.skipNext).performClick();               // past the end: nothing
        page.findViewById(R.id.skipPrevious).performClick();           // cursor 3 -> 1: S1
        tts.getUtteranceProgressListener().onDone("article_speak");    // S2
        tts.getUtteranceProgressListener().onDone("article_speak");    // end of the article
        // The ten actions above produce eight spoken entries: skipping past the end and the final
        // onDone speak nothing, and this exact list checks both.
        assertEquals(Arrays.asList(S0, S1, S0, S0, S1, S2, S1, S2), tts.getSpokenTextList());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        // Once the article has been read through, the sentence cursor is back at 0.
        assertEquals(0, reader.ttsSentenceIndex);
    }

    /** A speech engine that takes a second a sentence and calls back on its own thread. */
    static UtteranceProgressListener onEngineThread(UtteranceProgressListener listener) {
        // Only onDone is forwarded; onStart and onError are dropped. Each completion is posted to
        // the main looper one second later and then delivered to the wrapped listener from a fresh
        // thread, and join holds the looper task until that call returns, so its effects are in
        // place when idleFor passes that moment.
        return new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Thread engine = new Thread(() -> listener.onDone(id));
                    engine.start();
                    try { engine.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
                }, 1000);
            }

            @Override
            public void onError(String id) {
            }
        };
    }

    @Test
    public void readingToTheEndResetsTheVisiblePage() {
        ArticleSlidingFragment reader = openReader(null, 3);
        // The pager has built the next page too; the first one is on screen.
        assertEquals(2, reader.viewPager.getChildCount());
        View page = reader.viewPager.getChildAt(0);
        // The page's own speech listener, which the pager hands to the engine while it is on screen
        page.setTag(onEngineThread((UtteranceProgressListener) page.getTag()));
        // Requesting layout after swapping the tag gives the pager a pass in which it can hand the
        // wrapped listener, not the original, to the engine.
        reader.viewPager.requestLayout();
        page.findViewById(R.id.listen_button).performClick();
        // The first completion is due one second after the click, so at 1.5 s the second sentence
        // is being read and the playback controls are still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button_on).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        // Three more seconds, 4.5 s in all, passes the second completion at 2 s; with two
        // sentences spoken, the page must be back in its idle state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, shadowOf(reader.tts).getSpokenTextList().size());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.listen_button_on).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(0, reader.ttsSentenceIndex);
    }

    @Test
    public void failedLoadHidesTheProgressAndSaysSo() {
        // Requests go through a proxy that does not resolve, so the article request fails.
        AsyncHttpClient client = new AppSettings(RuntimeEnvironment.getApplication(), null, null).getHttpClient();
        client.setProxy("proxy.invalid", 8080);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                    .putExtra("articlefragment", true).putExtra("id", "102");
            SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
            // Waits up to 300 rounds for any toast and stops as soon as one has been shown.
            for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
            View reader = host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
            // The progress overlay in the reader's own view must be hidden on failure, not left
            // showing.
            assertEquals(View.GONE, reader.findViewById(R.id.progressView).getVisibility());
        } finally {
            // Removing the proxy parameter from the underlying client in finally keeps it from
            // routing later tests' requests, even when an assertion here fails.
            client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }
}
