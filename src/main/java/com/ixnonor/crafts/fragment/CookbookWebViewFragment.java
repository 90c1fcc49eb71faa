/*
 * Shows a web page in a WebView, taking its address and options from the fragment arguments, and
 * drives the page's text-to-speech and sharing from the host activity. onViewCreated builds the
 * final URL before any load: it appends app parameters, tags some pages with an appname value,
 * updates a daily video streak in shared preferences, reads flags from substrings of the URL, and
 * then either loads the page or shows a retry dialog when offline. A back callback registered in
 * onCreate first lets the WebView step back through its own history (only when the URL carried
 * backstack=true) and otherwise pops the navigation stack or finishes the activity. Speech is
 * stopped both in the activity and in the page on pause and before the WebView is destroyed.
 */
package com.ixnonor.crafts.fragment;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import id.AppSettings;
import id.AppWebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import learn.english.speaking.today.R;

/**
 * Most fields are filled once in onViewCreated from the arguments or the URL; the flag fields
 * start false and are only ever switched on.
 */
public class CookbookWebViewFragment extends Fragment {

    /**
     * Set to false at the start of every back press.
     */
    public boolean backPressHandled = true;
    private SharedPreferences prefs;
    WebView webView;
    String url;
    AppSettings helper;
    ProgressWheel progressWheel;
    /**
     * Turned on only when the URL contains backstack=true; canGoBackInWebView reads it to decide
     * whether the WebView may take a back press.
     */
    public boolean backStackEnabled = false;
    public boolean cookingMode = false;
    String title;

    boolean saveInstance = false;
    boolean hideToolbar = false;
    boolean offlineAllowed = false;
    Boolean video = false;
    Boolean tabbed = false;
    boolean bannerAd = false;

    /**
     * Runs for every back press while the fragment's callback is active. If the WebView went back
     * in its own history, nothing else happens; otherwise speech stops and navigation moves back
     * one screen or closes the activity.
     */
    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");
            backPressHandled = false;
            if(canGoBackInWebView()) {
                Log.e("webviewbackpress", "backpress 1");
                try {
                    // The navigation host's child back stack tells whether a screen remains to
                    // return to.
                    NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
                    try {
                        ((SecondMainActivity) getActivity()).textToSpeech.stop();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // With at least one entry the activity's navigator pops it; with zero entries
                    // there is nowhere to go back to, so the activity is closed.
                    if(navHostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        ((SecondMainActivity) getActivity()).navigator.popBackStack();
                    } else {
                        getActivity().finish();
                    }
                } catch(Exception e) {
                    // If the host lookup or the cast fails, the fallback is to close the activity.
                    try {
                        e.printStackTrace();
                        getActivity().finish();
                    } catch(Exception e1) {
                        Log.e("webviewbackpress", "error is : " + e1.getMessage());
                        e1.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {
            Log.e("webviewbackpress", "error is : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Lets pages keep DOM storage, read file and content URIs, and use the normal HTTP cache
     * rules.
     */
    private void configureWebView(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        } catch(Exception e) {
        }
    }

    /**
     * Compares the day of the year and the year; a stored value of 0 means January 1 1970 and
     * counts as a different day.
     */
    private boolean isSameDay(long lastViewedTimeInMillis) {
        // The current day and year are read before the same Calendar is moved to the stored time,
        // so this order must stay.
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(lastViewedTimeInMillis);
        int lastViewedDay = calendar.get(Calendar.DAY_OF_YEAR);
        return currentDay == lastViewedDay && currentYear == calendar.get(Calendar.YEAR);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose between retry
     * and cancel.
     */
    private AlertDialog buildErrorDialog(String messageString) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(messageString)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Retry checks the network again; if it is still down and offline use
                            // is not allowed, a fresh dialog of the same kind appears, so the user
                            // keeps getting the choice until the network returns or they cancel.
                            boolean networkAccess = AppSettings.isNetworkAvailable(getActivity(), true);
                            if(!networkAccess && !offlineAllowed) {
                                buildErrorDialog(getString(R.string.no_internet)).show();
                            } else {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The activity's back press goes through the dispatcher to the
                            // callback from onCreate, which leaves this screen.
                            getActivity().onBackPressed();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * The drawing cache has to be enabled and built before it is read; the bitmap is created from
     * it before the cache is switched off again.
     */
    private Bitmap captureWebView(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);
        return bitmap;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    /**
     * Speech is stopped before the WebView is destroyed, because stopSpeech runs its script in
     * the WebView, which must still exist.
     */
    @Override
    public void onDestroy() {
        // Speech is stopped in both the activity and the page.
        try {
            ((SecondMainActivity) getActivity()).stopSpeaking();
            stopSpeech();
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // Clearing the field afterwards makes stopSpeech skip any later call.
            webView.destroy();
            webView = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops the activity's speech engine and the page's own playback whenever the fragment
        // leaves the foreground.
        try {
            ((SecondMainActivity) getActivity()).stopSpeaking();
            stopSpeech();
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Resumes the WebView and puts this page's title back on the activity each time the
            // fragment returns.
            webView.onResume();
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            getActivity().setTitle(title);
        } catch(Exception e) {
            e.printStackTrace();
        }

        super.onResume();
        try {
            Log.e("onResume", "webviewfragment");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Speech is prepared before the page loads, so the page can ask for it as soon as it runs.
        try {
            ((SecondMainActivity) getActivity()).initTextToSpeech();
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // Uses the activity's shared helper when the host is a SecondMainActivity, and a new
            // AppSettings otherwise.
            helper = getActivity() instanceof SecondMainActivity ? ((SecondMainActivity) getActivity()).analyticsHelper : new AppSettings(getActivity(), null, null);
        } catch(Exception e) {
            helper = new AppSettings(getActivity(), null, null);
        }
        try {
            url = getArguments().getString("url");
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            cookingMode = getArguments().getBoolean("cookingmode");
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // With params true, app parameters are appended, unless the package name contains
            // thaiRecipesNew. getUrlParams is used when the URL already has a '?', and
            // getQueryParams when it does not.
            final boolean setParamsSetting = getArguments().getBoolean("params");
            try {
                if(!getContext().getPackageName().contains("thaiRecipesNew")) {
                    if(setParamsSetting) {
                        if(url.contains("?")) {
                            url = url + helper.getUrlParams(getActivity());
                        } else {
                            url = url + helper.getQueryParams(getActivity());
                        }
                    }
                }
                try {
                    // Marker substrings in the URL decide the appname value. Two markers add fixed
                    // names, and fromVideoPlan adds the stored currentAppName. fromLessonModule
                    // adds currentCourseId, but only when one is stored.
                    if(url.contains("&aerobicdanceforlearn")) {
                        String passedAppName = "aerobics.workout.weightloss";
                        url = url + "&appname=" + passedAppName;
                    }
                    if(url.contains("&babyLedRecipeVideo")) {
                        String passedAppName = "baby.led.weaning.cookbook_ingredients";
                        url = url + "&appname=" + passedAppName;
                    }
                    if(url.contains("fromVideoPlan")) {
                        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE);
                        String passedAppName = preferences.getString("currentAppName", "");
                        url = url + "&appname=" + passedAppName;
                    }
                    if(url.contains("fromLessonModule")) {
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE);
                        if(!prefs.getString("currentCourseId", "").equals("")) {
                            String passedCourseId = prefs.getString("currentCourseId", "");
                            url = url + "&appname=" + passedCourseId;
                        }
                    }
                    // Each open of one of these three player pages updates the streak. For
                    // example, a stored count of 4 with a last click yesterday becomes 5 and sets
                    // streakIncreased. A second open on the same day keeps 4. On the very first
                    // open the stored time is 0, so the count goes from 0 to 1.
                    if(url.contains("playVertical.html") || url.contains("playUnified.html") || url.contains("playRstream.html")) {
                        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE);
                        int videoCount = sp.getInt("VideoStreakCount", 0);
                        long lastViewedTimeInMillis = sp.getLong("StreakLastClickTime", 0L);
                        if(!isSameDay(lastViewedTimeInMillis)) {
                            videoCount++;
                            sp.edit().putBoolean("streakIncreased", true).apply();
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("VideoStreakCount", videoCount);
                        // The last-click time is refreshed on every open, including same-day ones,
                        // so later opens that day never add again.
                        editor.putLong("StreakLastClickTime", System.currentTimeMillis());
                        editor.apply();
                    }
                    if(url.contains("playVertical.html")) {
                        // For example, a URL ending in playVertical.html?id=1 with package p
                        // becomes playVertical.html?id=1&appname=p_shorts.
                        String passedAppName = getActivity().getPackageName() + "_shorts";
                        url = url + "&appname=" + passedAppName;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                Log.d("afewfawaw", "url_passed: "+ url);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        webView = view.findViewById(R.id.webView_main);
        try {
            // Between 19:00 and 05:59 the page gets the night background. For example, hour 22 and
            // hour 3 qualify, but hour 6 does not.
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if(currentHour >= 19 || currentHour < 6) {
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        progressWheel = view.findViewById(R.id.progress_wheel);
        try {
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), MODE_PRIVATE);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // This client is replaced by the second setWebChromeClient call further down.
            // Returning true from onConsoleMessage keeps page console output out of the log.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }
            });
            configureWebView(webView);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // Falls back to the app name when no title argument is given; onResume later uses this
            // title for the activity.
            title = getArguments().containsKey("title") ? getArguments().getString("title") : getString(R.string.app_name);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            if(getArguments().containsKey("video")) {
                video = getArguments().getBoolean("video");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            if(getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // Each flag is switched on by a plain substring match anywhere in the URL, so a
                // parameter name that merely contains one of these texts would also switch it on.
                if(url.contains("saveinstance=true")) {
                    saveInstance = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            try {
                if(url.contains("hidetoolbar=true")) {
                    hideToolbar = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            try {
                if(url.contains("backstack=true")) {
                    backStackEnabled = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            try {
                if(url.contains("bannerad=true")) {
                    bannerAd = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // The client receives the URL as it is at this point, before the nameinapp parameter
            // is added below.
            webView.setWebViewClient(new AppWebViewClient(getActivity(), getActivity(), url, webView, progressWheel, offlineAllowed, helper));
            try {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        return true;
                    }
                });
                // Lets page media start without a tap, so speech and video can begin as soon as
                // the page loads.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            } catch(Exception e) {
                e.printStackTrace();
            }
            try {
                // The title is appended only when the URL already contains an '&'. For example,
                // page.html?a=1 gains no title, but page.html?a=1&b=2 does.
                String appendToUrl = "&nameinapp=" + URLEncoder.encode(title);
                if(url.contains("&")) {
                    url = url + appendToUrl;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // When offline and offline use is not allowed, a tabbed page returns early without
            // showing a dialog. Any other page hides the spinner and shows the retry dialog.
            boolean networkAccess = AppSettings.isNetworkAvailable(getActivity(), true);
            if(!networkAccess && !offlineAllowed) {
                if(tabbed) {
                    return;
                }
                progressWheel.setVisibility(View.INVISIBLE);
                buildErrorDialog(getString(R.string.no_internet)).show();
            } else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        } catch(Exception e) {
            // Any failure while setting up or loading leaves the screen through a back press.
            try {
                getActivity().onBackPressed();
            } catch(Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Writes the visible page to a fixed file name, Image_123.png, in the external cache, so each
     * share overwrites the previous image. It then offers the image through a FileProvider URI.
     */
    @SuppressLint("SetWorldReadable")
    public void shareImage() {
        // The page is captured twice: once for this check, and again for the image that is
        // written.
        if(captureWebView(webView) != null) {
            try {
                final Bitmap finalBitmap = captureWebView(webView);

                File mediaStorage = new File(getContext().getExternalCacheDir(), "my_images/");
                mediaStorage.mkdirs();
                File tempFile = new File(mediaStorage, "Image_123" + ".png");
                try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                    if(finalBitmap!=null)
                    {
                        // PNG is lossless, so the quality value 90 has no effect here.
                        finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                    }
                    fileOutputStream.flush();
                }
                tempFile.setReadable(true, false);

                // The authority must match a provider declared for this package, or getUriForFile
                // throws and the share is only logged.
                Uri uri = FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName() + ".my.package.name.provider",
                        tempFile);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Gives the chosen receiving app read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch(Exception e) {
                Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the page that a short link was made; the Uri itself is not passed to the page.
     */
    public void notifyShortLinkCreated(final Uri link) {
        try {
            // evaluateJavascript must run on the WebView's thread, so the call is posted to the
            // view. That lets this method be called from any thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);
                    } catch(Exception e) {
                        Log.d("fewafew", "webview error:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's speechComplete function on the WebView's thread when the speech engine
     * finishes.
     */
    public void notifySpeechComplete() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the page's stop script at once (it is called on the main thread, from onPause and
     * before onDestroy destroys the WebView); skipped once the WebView has been cleared.
     */
    public void stopSpeech() {
        try {
            if(webView != null) {
                webView.evaluateJavascript("javascript:stop()", null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Returns false when the WebView consumed the back press by navigating back itself.
    public boolean canGoBackInWebView() {
        try {
            // Only a WebView that is currently shown takes the back press, so a hidden page, such
            // as one left behind the offline dialog, does not keep it.
            if(backStackEnabled && webView != null && webView.isShown() && webView.canGoBack()) {
                webView.goBack();
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The callback is created enabled, so while it is active it takes every back press and
            // the activity's default back handling does not run.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                // Registering with this fragment as lifecycle owner makes the callback active only
                // while the fragment is started. It is removed when the fragment is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
