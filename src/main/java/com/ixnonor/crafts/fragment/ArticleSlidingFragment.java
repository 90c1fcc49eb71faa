/*
 * Shows fetched articles as swipeable pages and reads them aloud one description entry at a time
 * with the platform TextToSpeech engine. onCreateView builds the pager and its page-change
 * listener once per fragment instance. loadArticles then requests a JSON array, fills the shared
 * articles list in reverse order and starts PostLoadTask, which hides the progress view and
 * notifies ArticlePagerAdapter so it builds pages from that list. All pages' playback buttons and
 * utterance listeners share the one tts instance, ttsSentenceIndex and currentArticleIndex. Short
 * share links are requested per article as pages are selected.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.Article;

import cz.msebera.android.httpclient.Header;

import id.AppSettings;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import learn.english.speaking.today.R;

import org.json.JSONArray;

/**
 * Hosts the pager and owns the single TextToSpeech instance. Nearly every step sits in its own
 * try/catch, so one failed view lookup or call only skips that step and the rest of setup still
 * runs.
 */
public class ArticleSlidingFragment extends Fragment {
    ArticlePagerAdapter pagerAdapter;
    /**
     * Backing list for the adapter. Pages index into it by position, and loadArticles appends to
     * it before PostLoadTask notifies the adapter, so its size is the page count.
     */
    private ArrayList<Article> articles;
    public static boolean articleScreenActive = false;
    public CustomViewPager viewPager;
    View rootView;
    AppSettings apiHelper;
    /**
     * Lives on the fragment rather than on a page, so the bottom-of-article snackbar appears at
     * most once per fragment instance, whichever page reaches its end first.
     */
    boolean snackbarShown = false;
    boolean loadingFlag = false;
    boolean pendingLoad = false;
    private View progressView;
    View tutorialOverlay;
    /**
     * Read from preferences in onCreateView and set once the user reaches page index 2.
     * PostLoadTask reads it to choose between hiding the overlay and the occasional swipe-hint
     * toast.
     */
    boolean scrolled = false;
    /**
     * Stays "" unless the arguments carry an "id". loadArticles asks for that single article when
     * it is non-empty and for the general feed otherwise.
     */
    String articleId = "";
    /**
     * Created in onCreateView, stopped in onPause and shut down in onDestroy. Every use checks for
     * null, which covers the case where creating it threw.
     */
    public TextToSpeech tts=null;
    /**
     * Index of the next entry to speak, not the one playing: each speak call passes
     * get(ttsSentenceIndex++), so while entry 2 plays the value is 3. One counter serves every
     * page, and it is reset to 0 on any pager scroll and when an article finishes.
     */
    int ttsSentenceIndex=0;
    /**
     * Article that onDone continues reading from. It is set on page selection and again when a
     * page's listen button is pressed, while the other page buttons use their own captured
     * position.
     */
    int currentArticleIndex=0;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            // Needed for this fragment to receive menu clicks in onOptionsItemSelected.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        articleScreenActive=true;
        // Inflation and wiring happen once per fragment instance. When the view is requested
        // again, the cached rootView is returned as it is, so listeners are not added twice and
        // articles are not fetched again.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.onboarding_viewpager, container, false);
            try {
                // Reuses the hosting activity's helper when the host is a SecondMainActivity with
                // a non-null helper. A failed cast and a null helper both fall back to a new
                // AppSettings built from the activity.
                apiHelper = ((SecondMainActivity) getActivity()).analyticsHelper;
                if (apiHelper == null) {
                    apiHelper = new AppSettings(getActivity(), null, null);
                }
            } catch (Exception e) {
                apiHelper = new AppSettings(getActivity(), null, null);
            }
            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.VISIBLE);
                // The empty listener makes the progress view clickable, so taps on it are consumed
                // while loading instead of reaching the views underneath.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // TextToSpeech initialises asynchronously and reports through onInit. tts can
                // therefore exist, and be passed text, before its language has been chosen.
                initTextToSpeech();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                Bundle params = new Bundle();
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                params.putString("language", prefs.getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                mFirebaseAnalytics.logEvent("articlePageLoaded", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // With no arguments, getArguments() returns null and the exception is caught.
                // articleId then stays "", which selects the general feed.
                articleId=getArguments().getString("id");
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                articles = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The adapter reads the articles list when asked, so it is built after the list
                // exists. It reports a count of 0 until loading finishes and PostLoadTask notifies
                // it.
                pagerAdapter = new ArticlePagerAdapter(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppSettings.logEvent("Articles page",
                        "Loaded", AppSettings.analyticsCategory, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE);
                scrolled = prefs.getBoolean("scrolled", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewPager = rootView.findViewById(R.id.viewpager);
            try {
                tutorialOverlay = rootView.findViewById(R.id.tutorialOverlay);
                tutorialOverlay.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is attached while the list is still empty. Pages appear only after
            // loadArticles succeeds and notifyDataSetChanged runs.
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try {
                        // onPageScrolled fires repeatedly during any drag or settle, even a drag
                        // that snaps back to the same page. Any swipe attempt therefore rewinds
                        // reading to entry 0 and cuts off current speech.
                        ttsSentenceIndex = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (tts != null && tts.isSpeaking()) {
                            tts.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onPageScrollStateChanged(int state) {

                }

                // Called with the newly shown page
                @Override
                public void onPageSelected(final int position) {
                    try {
                        // Points onDone at the newly shown article, so chained reading follows the
                        // page the user is on.
                        currentArticleIndex=position;
                    }catch (Exception e){
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    try {
                        try {
                            // prefetch share links for this page and the next one
                            if (articles.get(position).getShortLink() == null || articles.get(position).getShortLink().isEmpty()) {
                                fetchShortLink(position, getActivity());
                            }
                            // On the last page, get(position + 1) throws
                            // IndexOutOfBoundsException. The catch below swallows it after the
                            // current page's request has already been sent.
                            if (articles.get(position + 1).getShortLink() == null || articles.get(position + 1).getShortLink().isEmpty()) {
                                fetchShortLink((position + 1), getActivity());
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // Positions 0 and 1 do not count. Reaching index 2 or beyond marks the
                        // user as having swiped and saves that under "scrolled", so later loads
                        // start with it true.
                        if (position > 1) {
                            scrolled = true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().
                                    putBoolean("scrolled", true).apply();
                            try {
                                Bundle params = new Bundle();
                                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                params.putString("language", prefs.getString("languageset", "en"));
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                mFirebaseAnalytics.logEvent("articlePageSwipedforNext", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (position > 0) {
                            try {
                                // Any page past the first hides the tutorial overlay.
                                tutorialOverlay.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });

            // Articles are requested only when this check passes. Otherwise the progress view
            // stays visible and the pager stays empty, because nothing else in this fragment calls
            // loadArticles.
            if (AppSettings.isNetworkAvailable(getContext(), true)) {
                loadArticles();
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // Stops speech when the fragment leaves the foreground. ttsSentenceIndex is kept, so a
        // later listen or resume picks up from the stored index.
        try {
            if(tts != null) {
                tts.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Static bridge the anonymous listeners use to reach the private speakText on an explicit
     * fragment instance.
     */
    static void speak(ArticleSlidingFragment articleSlidingFragment, String description) {
        articleSlidingFragment.speakText(description);
    }
    private void speakText(String text) {
        try {
            Log.e("tts callback text", text);
            // QUEUE_FLUSH drops anything still queued, so each call plays exactly one entry and
            // the next comes only from onDone. Null or empty text queues nothing, so no onDone
            // follows and the chain stops there. Every entry is spoken under the same utterance
            // id.
            if(tts != null && text != null && !text.isEmpty()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null,"article_speak");
            }else{
                Log.e("tts","tts is null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // stop ends the current utterance and shutdown releases the engine. After this the
            // field still points at the instance, but it cannot speak again.
            if(tts!=null){
                tts.stop();
                tts.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds one complete page per article from the articles list. Each page stores two listeners
     * in view tags, which setPrimaryItem and destroyItem fetch later.
     */
    private class ArticlePagerAdapter extends PagerAdapter {

        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns the live list size. ViewPager expects notifyDataSetChanged after this number
            // changes, which is why PostLoadTask notifies once loading is done.
            return articles.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int position) {
            try {
                AppSettings.logEvent("Article loaded",
                        articles.get(position).getId(), AppSettings.analyticsCategory, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppSettings.logEvent("Article loaded name",
                        articles.get(position).getTitle(), AppSettings.analyticsCategory, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Page 0 counts as the landing page, so only pages built at later positions also log a
            // swipe event.
            if (position > 0) {
                try {
                    AppSettings.logEvent("Article swiped",
                            articles.get(position).getId(), AppSettings.analyticsCategory, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ViewGroup layout = null;
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated without attaching and added explicitly below. If inflation throws, null
                // is returned as the page object and no view is added.
                layout = (ViewGroup) inflater.inflate(
                        R.layout.article_layout_new, collection, false);

            }catch (Exception e){
                e.printStackTrace();
                return layout;
            }
            try {
                // The page is added to the pager before its views are filled. The early returns
                // further down still return this attached layout, so isViewFromObject and
                // destroyItem can match it.
                collection.addView(layout);
                TextView mainTitle, authorText;
                authorText = layout.findViewById(R.id.authorText);
                TextView dateText = layout.findViewById(R.id.dateText);
                mainTitle = layout.findViewById(R.id.main_title);
                ImageView mainImage = layout.findViewById(R.id.main_image);
                LinearLayout listenButton=layout.findViewById(R.id.listen_button);
                LinearLayout listenButtonOn=layout.findViewById(R.id.listen_button_on);
                CardView ttsControlView=layout.findViewById(R.id.ttsControlView);
                View skipPreviousButton=layout.findViewById(R.id.skipPrevious);
                ImageView playPauseButton=layout.findViewById(R.id.playAndPause);
                View stopTtsButton=layout.findViewById(R.id.stopTtsBtn);
                View skipNextButton=layout.findViewById(R.id.skipNext);
                try{
                    // A single tts has only one progress listener. Each page keeps its own in its
                    // tag, and setPrimaryItem hands the visible page's listener to tts, so the
                    // buttons shown or hidden at the end of an article are the visible page's.
                    layout.setTag(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {

                            }

                            @Override
                            public void onDone(String s) {
                              try {
                               // Progress callbacks arrive on the speech engine's thread; the views
                               // and the sentence cursor are only touched on the main thread.
                               getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                 try {
                                     if (tts != null) {
                                         // Reads from currentArticleIndex and then advances the
                                         // index. Example: with 5 entries and the index at 5 after
                                         // the last one finishes, the else branch runs the
                                         // end-of-article steps and resets the index to 0.
                                         if (ttsSentenceIndex < articles.get(currentArticleIndex).getDescription().size()) {
                                             speak(ArticleSlidingFragment.this, articles.get(currentArticleIndex).getDescription().get(ttsSentenceIndex++));
                                         }else{
                                             //code to handle at the end of article
                                             try {
                                                 if(tts != null && tts.isSpeaking()){
                                                     tts.stop();
                                                 }
                                                 // These are the views of the page that owned this
                                                 // listener, captured when the page was built.
                                                 // setPrimaryItem makes that the visible page.
                                                 listenButton.setVisibility(View.VISIBLE);
                                                 listenButtonOn.setVisibility(View.INVISIBLE);
                                                 final Animation slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                 listenButton.startAnimation(slide_in_left);
                                                 Log.d("articleTtsPos","1 bottom: ");
                                             }catch (Exception e){
                                                 Log.d("articleTtsPos","error one: "+e.getMessage());
                                                 e.printStackTrace();
                                             }

                                             try {
                                                 // Slides the control card down and hides it straight
                                                 // away. Unlike listenButtonOn, there is no delay
                                                 // before setting GONE.
                                                 final Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                                 ttsControlView.startAnimation(slideDown);
                                                 ttsControlView.setVisibility(View.GONE);
                                             }catch (Exception e){
                                                 e.printStackTrace();
                                             }
                                             //end code for at the end of article
                                             ttsSentenceIndex=0;
                                         }
                                     }
                                 }catch (Exception e){
                                     Log.d("articleTtsPos","main error: "+e.getMessage());
                                     e.printStackTrace();
                                 }
                                Log.d("articleTtsPos","tts ended");
                                }
                               });
                              }catch (Exception e){
                                  e.printStackTrace();
                              }
                            }

                            @Override
                            public void onError(String s) {

                            }
                        });
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    Glide.with(context)
                            .load(articles.get(position)
                                    .getMainImage())
                            .placeholder(ResourcesCompat
                                    .getDrawable(getResources(), R.drawable.tile_default_diet, null))
                            .into(mainImage);

                    skipPreviousButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Because the index points past the playing entry, going back one
                                // entry means subtracting 2. While entry 3 plays the index is 4:
                                // it becomes 2, entry 2 is spoken, and the index ends at 3.
                                if (ttsSentenceIndex > 1) {
                                    ttsSentenceIndex = ttsSentenceIndex - 2;
                                    if (tts != null) {
                                        if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                            speak(ArticleSlidingFragment.this, articles.get(position).getDescription().get(ttsSentenceIndex++));
                                            // Switches the play/pause control to the pause icon,
                                            // since speech is now running. Glide loads the same
                                            // drawable as both image and placeholder.
                                            Glide.with(context)
                                                    .load(ResourcesCompat
                                                            .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                    .placeholder(ResourcesCompat
                                                            .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playPauseButton);

                                        }
                                    }
                                } else if (ttsSentenceIndex == 1) {
                                    // Index 1 means entry 0 is playing, so entry 0 is restarted.
                                    // At index 0 nothing has started yet and the press does
                                    // nothing.
                                    ttsSentenceIndex=0;
                                    if (tts != null) {
                                        if (articles.get(position).getDescription().size()>0) {
                                            speak(ArticleSlidingFragment.this, articles.get(position).getDescription().get(ttsSentenceIndex++));
                                            Glide.with(context)
                                                    .load(ResourcesCompat
                                                            .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                    .placeholder(ResourcesCompat
                                                            .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playPauseButton);

                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Stops reading and hides the control card at once, with no slide animation.
                    // ttsSentenceIndex is kept, so the next listen press continues at the entry
                    // after the one that was cut off.
                    stopTtsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(tts != null && tts.isSpeaking()){
                                    tts.stop();
                                }
                                listenButton.setVisibility(View.VISIBLE);
                                listenButtonOn.setVisibility(View.INVISIBLE);
                                final Animation slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listenButton.startAnimation(slide_in_left);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                ttsControlView.setVisibility(View.GONE);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    skipNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null) {
                                    // Speaks the entry at the index, which is the one after the
                                    // playing entry, so the rest of the current entry is skipped.
                                    // When the index equals the size, the press does nothing and
                                    // no end-of-article steps run.
                                    if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        speak(ArticleSlidingFragment.this, articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        Glide.with(context)
                                                .load(ResourcesCompat
                                                        .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat
                                                        .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playPauseButton);

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    return layout;
                }
                try{
                    // isSpeaking decides the toggle. If speech is running, it stops and the play
                    // icon is shown; otherwise the pause icon is shown and reading resumes.
                    playPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        Glide.with(context)
                                        .load(ResourcesCompat
                                                .getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null))
                                        .placeholder(ResourcesCompat
                                                .getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null)).into(playPauseButton);
                                    } else {
                                        // resume from the sentence that was being read
                                        Glide.with(context)
                                                .load(ResourcesCompat
                                                        .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat
                                                        .getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null)).into(playPauseButton);
                                        // Stepping back by one replays the entry that was cut off.
                                        // If pause came while entry 3 played, the index is 4: it
                                        // becomes 3, entry 3 restarts, and the index is 4 again.
                                        // At index 0, reading starts from entry 0.
                                        if (ttsSentenceIndex > 0) {
                                            ttsSentenceIndex = ttsSentenceIndex - 1;
                                            if (tts != null) {
                                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speak(ArticleSlidingFragment.this, articles.get(position).getDescription().get(ttsSentenceIndex++));
                                                }
                                            }
                                        } else if (ttsSentenceIndex == 0) {
                                            if (tts != null) {
                                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speak(ArticleSlidingFragment.this, articles.get(position).getDescription().get(ttsSentenceIndex++));
                                                }
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // Switches from the active listen button back to the idle one and stops
                    // speech. The index is left unchanged, so listening again continues from it.
                    listenButtonOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             try {
                                 if(tts != null && tts.isSpeaking()){
                                     tts.stop();
                                 }
                                 listenButton.setVisibility(View.VISIBLE);
                                 listenButtonOn.setVisibility(View.INVISIBLE);
                                 final Animation slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                 listenButton.startAnimation(slide_in_left);
                             }catch (Exception e){
                                 e.printStackTrace();
                             }
                            try{
                                final Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                ttsControlView.startAnimation(slideDown);
                                // The card is hidden 470 ms later, so the push-down animation
                                // plays while the card is still visible.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);
                                    }
                                }, 470);
                            }catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    listenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                             try {
                                 if (tts != null) {
                                     // Reading starts at ttsSentenceIndex, not at 0. After a stop
                                     // it continues with the entry following the cut-off one, and
                                     // after any pager scroll it starts at 0. The button swap
                                     // waits 470 ms so the slide-out animation plays first.
                                     if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                         speak(ArticleSlidingFragment.this, articles.get(position).getDescription().get(ttsSentenceIndex++));
                                         Animation slideOutR = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                         listenButton.startAnimation(slideOutR);
                                         final Handler handler = new Handler();
                                         handler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 listenButton.setVisibility(View.INVISIBLE);
                                                 listenButtonOn.setVisibility(View.VISIBLE);
                                             }
                                         }, 470);
                                     }
                                 }
                                 try {
                                     // Ties onDone to this page's article, so the chained entries
                                     // after the first come from the same article the button
                                     // started.
                                     currentArticleIndex = position;
                                 }catch (Exception e){
                                     e.printStackTrace();
                                 }
                             }catch (Exception e){
                                 e.printStackTrace();
                             }

                            try{
                                // The control card is shown and slid up even when tts is null or
                                // nothing was spoken.
                                ttsControlView.setVisibility(View.VISIBLE);
                                final Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                                ttsControlView.startAnimation(slideUp);
                            }catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

                authorText.setText(articles.get(position).getAuthor());
                mainTitle.setText(articles.get(position).getTitle());
                mainTitle.setLineSpacing(0.1f, 1.0f);
                authorText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "Roboto-Light.ttf"));
                dateText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "Roboto-Regular.ttf"));
                // Author text is filled and then hidden. dateText only gets a typeface here.
                authorText.setVisibility(View.GONE);

                LinearLayout paragraphContainer;
                paragraphContainer = layout.findViewById(R.id.recyclerView);


                // Each description entry becomes one paragraph view, and the reader speaks the
                // same entries. Entry index i and paragraph i therefore refer to the same text.
                for (int i = 0; i < articles.get(position).getDescription().size(); i++) {
                    LinearLayout singleParaView = null;

                    singleParaView = (LinearLayout) View.inflate(getContext(),
                            R.layout.para_article_layout, null);
                    try {
                        TextView paragraphText = singleParaView.findViewById(R.id.main_title1);
                        paragraphText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                                "Roboto-Regular.ttf"));
                        if (i != 0) {
                            paragraphText.setText(
                                    articles.get(position).getDescription().get(i));
                        } else {
                            // enlarge the capitalised first letter of the first paragraph
                            String paragraph = articles.get(position).getDescription().get(i);
                            // For "hello", the text becomes "Hello" and the span enlarges only
                            // character 0 to 2.5 times normal size. An empty first entry makes
                            // substring(0, 1) throw, and the catch leaves that text view empty.
                            String firstLetter = paragraph.substring(0, 1);
                            String remainingText = paragraph.substring(1);
                            String capitalisedParagraph = firstLetter.toUpperCase() + remainingText;

                            SpannableString spannableString = new SpannableString(capitalisedParagraph);
                            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(2.5f);
                            spannableString.setSpan(relativeSizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            paragraphText.setText(spannableString, TextView.BufferType.SPANNABLE);
                        }
                        Log.d("articledata", articles.get(position).getDescription().get(i));
                    }catch (Exception e){
                        try{
                            e.printStackTrace();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    try{
                        // Paragraph i gets images.get(i) only when that index exists. Example: a
                        // JSON "img" array of 4 gives the main image plus 3 entries here, so
                        // paragraphs 0 to 2 get pictures and paragraph 3 onward gets none.
                        if (articles.get(position).getImages().size() > i) {
                            Glide.with(context)
                                    .load(articles.get(position)
                                            .getImages().get(i))
                                    .placeholder(ResourcesCompat
                                            .getDrawable(getResources(), R.drawable.tile_default_diet, null))
                                    .into((ImageView) singleParaView
                                            .findViewById(R.id.main_image1));
                        }
                    }catch (Exception e){
                        try{
                            e.printStackTrace();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    try {
                        // If adding a paragraph fails, the page is returned with the paragraphs
                        // added so far and without the scroll listener below.
                        paragraphContainer.addView(singleParaView);
                    }catch (Exception e){
                        e.printStackTrace();
                        return layout;
                    }
                }

                final ScrollView scrollView = layout.findViewById(R.id.mainscroll);
                final BottomNavigationView bottomNavigation = layout.findViewById(R.id.BottomNavigation);

                // Kept in the scroll view's tag so destroyItem can remove it from the window's
                // observer when the page goes.
                scrollView.setTag(new ViewTreeObserver.OnScrollChangedListener() {

                            @Override
                            public void onScrollChanged() {
                                try {

                                    if (scrollView != null) {
                                        // At the bottom when the content's bottom edge is within
                                        // the visible window. Example: content bottom 3000, view
                                        // height 1000, scrollY 2000 gives 3000 <= 3000, so the
                                        // snackbar shows if it has not already.
                                        if (scrollView.getChildAt(0).getBottom()
                                                <= (scrollView.getHeight() + scrollView.getScrollY())) {
                                            // scroll view is at bottom

                                            if (snackbarShown == false) {
                                                Snackbar snackbar = Snackbar.make(bottomNavigation,
                                                        "Swipe to read more articles",
                                                        Snackbar.LENGTH_SHORT);
                                                snackbar.show();
                                                snackbarShown = true;
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The listener is registered by reading it back from the tag, so destroyItem
                // removes the very same object.
                scrollView.getViewTreeObserver()
                        .addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) scrollView.getTag());

            }catch (Exception e){
                try{
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as stale on
            // notifyDataSetChanged, destroying and rebuilding it from the current list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the inflated layout itself, or null when inflation failed.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for its current page, so the engine's single progress listener
            // follows the visible page. A null page object makes the cast or getTag throw, and the
            // previous listener stays in place.
            try {
                if (tts != null)
                    tts.setOnUtteranceProgressListener((UtteranceProgressListener) ((View) object).getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            try {
                // Removes the scroll listener saved in the tag before detaching the page, so a
                // destroyed page stops receiving scroll callbacks.
                View scrollView = ((View) object).findViewById(R.id.mainscroll);
                scrollView.getViewTreeObserver().removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) scrollView.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            collection.removeView((View) object);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the twitter item as handled without any action, so default handling does not run
        // for it.
        if (item.getItemId() == R.id.twitter) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    void fetchShortLink(final int position, Activity activity) {
        // First builds a long dynamic link that carries the article id and a minimum Android app
        // version of 13. It then passes that as the link of a second builder and requests a short
        // link, which arrives asynchronously. position must be in range, or get throws to the
        // caller.
        Uri dynamicLinkUri = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://content.example/article/"+articles.get(position).getId()))
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(13).build())
                .buildDynamicLink()
                .getUri();
        // The activity-scoped listener is removed when the activity stops, so a result that
        // arrives after that is not stored.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(dynamicLinkUri)
                .setDynamicLinkDomain("links.example").buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try {
                            if (task.isSuccessful()) {
                                // Concatenating with "" turns the returned Uri into a String. The
                                // value is stored only when the task succeeds, so failed pages are
                                // retried on their next selection.
                                String shortLink = task.getResult().getShortLink() + "";
                                articles.get(position).setShortLink(shortLink);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Builds the feed URL from articleId, the package name and the saved language, then issues one
     * GET request. On success, the response is parsed into articles and PostLoadTask refreshes the
     * pager. On failure, the progress view is hidden and a toast is shown.
     */
    public void loadArticles() {
        try {
            String url;
                String id=articleId;
                // Three branches build the URL. A non-empty id asks for that single article and
                // uses getUrlParams; null or empty asks for the general feed. The two listed
                // package names also get "&appname=com.ixnonor.crafts".
                if(id != null){
                    if(!id.isEmpty()){
                        try{
                            if (!getActivity().getPackageName().equals("com.ixnonor.kidscrafts")&&!getActivity().getPackageName().equals("rstream.diy.papercrafts"))
                                url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiHelper.getUrlParams(getActivity());
                            else
                                url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiHelper.getUrlParams(getActivity()) + "&appname=com.ixnonor.crafts";

                        }catch (Exception e){
                            url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + apiHelper.getUrlParams(getActivity());

                            e.printStackTrace();
                        }
                    }else{
                        try{
                            if (!getActivity().getPackageName().equals("com.ixnonor.kidscrafts")&&!getActivity().getPackageName().equals("rstream.diy.papercrafts"))
                                url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiHelper.getQueryParams(getActivity());
                            else
                                url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiHelper.getQueryParams(getActivity())+ "&appname=com.ixnonor.crafts";

                        }catch (Exception e){
                            url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiHelper.getQueryParams(getActivity());
                            e.printStackTrace();
                        }
                    }
                }else {
                    try{
                        if (!getActivity().getPackageName().equals("com.ixnonor.kidscrafts")&&!getActivity().getPackageName().equals("rstream.diy.papercrafts"))
                            url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiHelper.getQueryParams(getActivity());
                        else
                            url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiHelper.getQueryParams(getActivity())+ "&appname=com.ixnonor.crafts";

                    }catch (Exception e){
                        url = "https://content.example/otherapps/videoFeeds/article_json.php" + apiHelper.getQueryParams(getActivity());
                        e.printStackTrace();
                    }
                }

            // Language-specific appname values are appended for two listed packages only. For the
            // first, the languages ar, ru, fr, es and pl each add a suffixed appname. For the
            // second, the inner if/else-if chain binds to that package check, so only ar, fr and
            // th add one. Any other language adds nothing.
            if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ar";
                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ru";

                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_fr";

                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_es";

                } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_pl";

                }
            } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                url = url + "&appname=learn.all.anime.drawing_ar";
            } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                url = url + "&appname=learn.all.anime.drawing_fr";

            } else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {
                url = url + "&appname=learn.all.anime.drawing_th";

            }


            // The response handler's callbacks receive the whole body as bytes. Parsing and list
            // updates happen inside onSuccess.
            apiHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes with the platform default charset, which is UTF-8 on Android.
                        String strResponse = new String(responseBody);
                        JSONArray json = new JSONArray(strResponse);

                        for (int i = 0; i < json.length(); i++) {
                            Article article = new Article();
                            // "Title", "Author", "id", the first "img" entry and "hastags" are
                            // required. An exception on any of them jumps to the outer catch,
                            // which ends parsing for all remaining entries and also skips the
                            // reverse and PostLoadTask.
                            article.setTitle(json.getJSONObject(i).getString("Title"));
                            article.setAuthor(json.getJSONObject(i).getString("Author"));
                            article.setId(json.getJSONObject(i).getString("id"));
                            article.setMainImage(json.getJSONObject(i)
                                    .getJSONArray("img").getString(0));
                            // Hashtags are kept as the JSON array's text, not split into separate
                            // values.
                            article.setHashtags(json.getJSONObject(i).getJSONArray("hastags").toString());

                            ArrayList<String> description = null;
                            try {
                                // The "decsription" key is optional here: if it is missing or
                                // malformed, description stays null and the article is still
                                // added.
                                JSONArray articleDataArray = json.getJSONObject(i).getJSONArray("decsription");
                                description = new ArrayList<String>();
                                for (int j = 0; j < articleDataArray.length(); j++) {
                                    description.add(articleDataArray.getString(j));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // the first image is the main image, the rest belong to the paragraphs
                            ArrayList<String> images = null;
                            try {
                                JSONArray articleImageArray = json.getJSONObject(i).getJSONArray("img");
                                images = new ArrayList<String>();
                                // Starts at 1 because entry 0 is already the main image.
                                for (int k = 1; k < articleImageArray.length(); k++) {
                                    images.add(articleImageArray.getString(k));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            article.setDescription(description);
                            article.setImages(images);
                            articles.add(article);
                        }
                        // Reverses the whole list, so the last JSON entry becomes page 0. For [A,
                        // B, C] the pages are C, B, A. Entries already in the list before this
                        // load are reversed too.
                        Collections.reverse(articles);
                        PostLoadTask postLoadTask = new PostLoadTask();
                        // The background step does nothing. The task is used for onPostExecute,
                        // which runs on the main thread where views and the adapter can be
                        // touched.
                        postLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    try {
                        // On a failed request, the progress view is hidden so it no longer blocks
                        // the screen, and a no-internet toast is shown. The pager stays empty.
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the engine with an init callback that picks the language from the saved
     * "languageset" preference and logs the outcome. Nothing else waits on this callback.
     */
    public void initTextToSpeech(){
        try {
            tts = new TextToSpeech(this.getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    String strResult = "";
                    if (status == TextToSpeech.SUCCESS) {
                        // result starts at 0, which is neither LANG_MISSING_DATA nor
                        // LANG_NOT_SUPPORTED (both negative). If reading preferences or
                        // setLanguage throws, the log therefore still reports success.
                        int result = 0;
                        try {
                            // "en" uses the device's default locale. Any other saved code is
                            // lowercased and used as the locale's language, so "FR" becomes "fr".
                            if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                result = tts.setLanguage(Locale.getDefault());
                            } else {
                                result = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                            }
                        }catch (Exception e){
                            try{
                                e.printStackTrace();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        try {
                            // The result is only logged. Speaking is not blocked when the language
                            // is missing or unsupported.
                            if (result == TextToSpeech.LANG_MISSING_DATA ||
                                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                strResult = "This Language is not supported";
                            } else {
                                strResult = "Initilization Success!";
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            strResult = "Initilization Failed!";
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    try {
                        Log.e("TTS", strResult);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            try{
                e.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Moves the post-load UI refresh onto the main thread after a no-op background step. It is
     * started once per successful load.
     */
    public class PostLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Hides the loading cover now that the list is filled, which also ends its tap
                // blocking.
                progressView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // Makes the pager re-read getCount and, through POSITION_NONE, rebuild every page
                // from the filled list.
                pagerAdapter.notifyDataSetChanged();
                // onFinish runs once after 1.5 seconds. The one-second tick interval has no
                // effect, because onTick is empty.
                new CountDownTimer(1500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            Random rand = new Random();
                            // nextInt(5) returns 0 to 4, so a user who has already swiped sees the
                            // swipe-hint toast on about one load in five, when n is 1. Users who
                            // have not swiped get the overlay hidden instead.
                            int n = rand.nextInt(5);
                            if (scrolled == false) {
                                tutorialOverlay.setVisibility(View.GONE);

                            } else if (n == 1) {
                                Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                try {

                    // The first page's link is requested here, because page 0 appears after
                    // loading without a page-selection callback that would request it.
                    fetchShortLink(0, getActivity());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
