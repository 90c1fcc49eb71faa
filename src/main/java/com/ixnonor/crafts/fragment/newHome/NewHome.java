/*
 * Builds a home screen that loads a bundled HTML page into a WebView, with a floating assistant
 * image and a voice/search button whose behaviour depends on the app's package name. onViewCreated
 * picks and wires the assistant view and the button, then calls initHomeView, which checks
 * connectivity. When online it calls setupWebView; when offline it shows a non-cancelable retry
 * dialog that repeats until the network returns or the user cancels. setupWebView builds the page
 * URL from settings, night mode and stored preferences, loads it, and calls fetchRandomCategory to
 * store one category picked at random from a remote JSON list. A shared preferences store named
 * after the package holds the flags read here and receives that category, so prefs must be opened
 * in onViewCreated before any later step reads it. Almost every step is wrapped so that an
 * exception is printed and skipped rather than passed to the caller.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import id.AppSettings;

import java.util.Random;

import learn.english.speaking.today.R;

import org.json.JSONArray;

import webclient.HomeWebViewClient;

/**
 * A fragment whose layout is fixed, but whose assistant view, assistant target and button
 * visibility all vary with the running package name.
 */
public class NewHome extends Fragment {

    /**
     * Holds whichever package-specific assistant view onViewCreated picked, and the scroll
     * listener hides and re-shows this same instance.
     */
    ImageView assistantImage;
    WebView webView;
    HomeWebViewClient webViewClient;
    /**
     * Stays null until setupWebView assigns it, and fetchRandomCategory dereferences it, so that
     * request must only start after the assignment.
     */
    AppSettings appSettings;
    /**
     * setupWebView rebuilds this URL from scratch on each call, so flags from an earlier call are
     * never carried over into a retry.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    /**
     * Null until onViewCreated opens the store named after the package, and the click handlers and
     * scroll listener read their flags from it.
     */
    SharedPreferences prefs = null;
    public FloatingActionButton voiceFab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_new_home, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        assistantImage = view.findViewById(R.id.assistantImageView);

        // At most one of these three package checks can match, so every other package keeps the
        // default assistant view.
        if (getActivity().getPackageName().equals("com.ixnonor.hairstyles"))
            assistantImage = view.findViewById(R.id.assistantImageViewHair);

        if (getActivity().getPackageName().equals("beauty.skin.care.app"))
            assistantImage = view.findViewById(R.id.assistantImageViewBeauty);

        if (getActivity().getPackageName().equals("learn.all.anime.drawing"))
            assistantImage = view.findViewById(R.id.assistantImageViewAnime);

        try {
            // The assistant is always shown for the two packages named here, and for any other
            // package only when showAssistant is true, which defaults to false.
            if (prefs.getBoolean("showAssistant", false) ||
                    getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                    getActivity().getPackageName().equals("beauty.skin.care.app")) {
                assistantImage.setVisibility(View.VISIBLE);
            } else {
                assistantImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The anime package opens the generator screen, the two packages shown above open
        // NewAIActivity with openAIPage set to true, and any other package goes through
        // openOnboardingIfOnline. Each branch logs its analytics event in a separate try, so a
        // logging failure still lets the screen open.
        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                    try {
                        Bundle bundle = new Bundle();
                        // The language falls back to en when languageset has never been stored.
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireActivity()).logEvent("AnimeGeneratorAssistantOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent assistantIntent = new Intent(getActivity(), AnimeGeneratorActivity.class);
                        getActivity().startActivity(assistantIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                        getActivity().getPackageName().equals("beauty.skin.care.app")) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", prefs.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(requireActivity()).logEvent("SparkleAssistantOpened", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent assistantIntent = new Intent(requireActivity(), NewAIActivity.class);
                        assistantIntent.putExtra("openAIPage", true);
                        startActivity(assistantIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        openOnboardingIfOnline(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try {
            voiceFab = view.findViewById(R.id.main_fab_voice);
            // voiceFab.hide() and show() are called in opposite cases here and in the scroll handler,
            // one when scrolling down and one when scrolling up.
            if (getActivity().getPackageName().contains("kids")) voiceFab.hide();
            else voiceFab.show();

            // Logs searchButtonClickHome with the language and package name, then opens
            // SecondMainActivity with searchFragment set to true. The two steps sit in separate
            // tries, so navigation does not depend on logging.
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        bundle.putString("app_id", getContext().getPackageName());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs last, because the scroll listener set up there uses both assistantImage and
        // voiceFab, which are assigned above.
        initHomeView(getContext(), view);
    }

    /**
     * Requests a JSON array of objects asynchronously and stores the category field of one
     * randomly chosen element under randomCategory. Nothing is returned to the caller, and the
     * page load does not wait for this value.
     */
    void fetchRandomCategory(String requestUrl) {
        try {
            appSettings.getHttpClient().get(getContext(), requestUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String string = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(string);
                        try {
                            int jsonArrayLength = jsonArray.length();
                            Random random = new Random();
                            // nextInt(n) returns 0 to n-1, so an array of 5 objects gives an index
                            // from 0 to 4. An empty array makes nextInt throw, which sends control
                            // to the fallback below.
                            int randomIndex = random.nextInt(jsonArrayLength);

                            String category = jsonArray.getJSONObject(randomIndex).getString("category");
                            prefs.edit().putString("randomCategory", category).apply();
                        } catch (Exception e) {
                            // The fallback uses the first element. For an empty array this throws
                            // as well, and the outer catch leaves any earlier randomCategory
                            // unchanged.
                            String category = jsonArray.getJSONObject(0).getString("category");
                            prefs.edit().putString("randomCategory", category).apply();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request also leaves the previously stored randomCategory in place.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. If the lookup
     * itself throws it returns true, so a failed check is treated as online.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * When online, opens OnBoardingMainActivity with fromCardView set to fromRemyAssistant. When
     * offline, shows a dialog whose Retry button repeats the same check.
     */
    public void openOnboardingIfOnline(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent onBoardingMainActivityIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    onBoardingMainActivityIntent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(onBoardingMainActivityIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                createOnboardingDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a dialog that back presses and outside taps cannot close, so only Retry or Cancel
     * end it. If building fails it returns null, and the caller's show() then throws into the
     * caller's catch.
     */
    private AlertDialog createOnboardingDialog(Context context) {

        AlertDialog noConnectionAlertDialog = null;

        try {
            noConnectionAlertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks the network again. While still offline it builds
                                // and shows a fresh copy of this dialog, so the loop lasts until a
                                // connection appears or Cancel is pressed.
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent onBoardingMainActivityIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        onBoardingMainActivityIntent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(onBoardingMainActivityIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    createOnboardingDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return noConnectionAlertDialog;
    }

    /**
     * Loads the page only when online. Otherwise the reload dialog takes over, and its Retry can
     * call setupWebView later with this same view.
     */
    public void initHomeView(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                setupWebView(view);
            } else {
                createReloadDialog(context, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the same retry loop as createOnboardingDialog, but Retry loads the page through
     * setupWebView instead of opening onboarding.
     */
    private AlertDialog createReloadDialog(Context context, View view) {

        AlertDialog noConnectionAlertDialog = null;

        try {
            noConnectionAlertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setupWebView(view);
                                } else {
                                    createReloadDialog(context, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                try {
                                    // Cancel moves the host to newTrackHomeFragment and selects
                                    // the matching bottom-navigation item so the highlighted tab
                                    // matches the screen. If the host is not MainActivity, the
                                    // cast throws and only the dismiss has taken effect.
                                    MainActivity activity = (MainActivity) getActivity();
                                    activity.navController.navigate(R.id.newTrackHomeFragment, null);
                                    BottomNavigationView navView = activity.findViewById(R.id.nav_view_keto);
                                    navView.setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return noConnectionAlertDialog;
    }


    /**
     * Wires the scroll behaviour, resolves appSettings, builds the page URL, applies the WebView
     * settings and cache mode, loads the page, and then starts the category request. The settings
     * steps run before loadUrl so the first load already uses them.
     */
    private void setupWebView(View view) {
        try {

            webView = view.findViewById(R.id.newHome_webView);

            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // A rising scrollY means the user scrolled down. The button hides, and a
                        // visible assistant plays push_down_out and is then set GONE, so it no
                        // longer takes up layout space.
                        if (scrollY > oldScrollY) {
                            try {
                                if (voiceFab != null) voiceFab.hide();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (assistantImage.getVisibility() == View.VISIBLE) {
                                    Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                    assistantImage.startAnimation(exitAnimation);
                                    try {
                                        assistantImage.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (scrollY < oldScrollY) {
                            try {
                                if (voiceFab != null) voiceFab.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Scrolling up re-shows the assistant only under the same rule
                                // used in onViewCreated, so packages that rule hid stay hidden.
                                if (prefs.getBoolean("showAssistant", false) ||
                                        getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                                        getActivity().getPackageName().equals("beauty.skin.care.app")) {
                                    assistantImage.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reuses the host activity's settings when it has them, and otherwise builds a
                // local instance, also when the check itself throws, so appSettings is never left
                // null here.
                if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).appSettings != null) {
                    appSettings = ((MainActivity) getActivity()).appSettings;
                } else {
                    appSettings = new AppSettings(getActivity(), null, null);
                }
            } catch (Exception e) {
                appSettings = new AppSettings(getActivity(), null, null);
            }

            // Reset to the bare asset path before appending, because the field may still hold
            // parameters from an earlier call.
            homeUrl = "file:///android_asset/onboarding/newhome.html";
            // getQueryParams is expected to start the query string, since the flags below are only
            // appended with '&'.
            homeUrl += appSettings.getQueryParams(getActivity());

            try {
                // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits. Only NIGHT_YES
                // adds the dark flag, while NIGHT_NO and NIGHT_UNDEFINED leave it off.
                int currentMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentMode == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl += "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The client gets the activity in both context positions, plus the same preferences
            // store this fragment reads.
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);

            WebSettings webSettings = webView.getSettings();

            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                // Cache-first is the default, and the ready check below may replace it for this
                // load.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The activity's flag requests one load that bypasses the cache
            try {
                // Clearing ready after one use means later setups go back to cache-first. Any
                // failure here, including a host that is not MainActivity, also falls back to
                // cache-first.
                if (((MainActivity) getActivity()).ready) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).ready = false;
                } else {

                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }


            // showHomeCardAnimation defaults to false, so the animation flag is added only after
            // something has stored true.
            if (prefs.getBoolean("showHomeCardAnimation", false)) {
                homeUrl += "&showanimation";
            }

            Log.d("newhomeopens", "url: " + homeUrl);

            // Only a non-blank prefsPlan is appended, and it is appended as stored, without
            // trimming or encoding. With every option on, the URL reads: the asset path, the
            // settings query, &dark, &showanimation, then &prefs= followed by the plan.
            if (!prefs.getString("prefsPlan", "").trim().equals(""))
                homeUrl += "&prefs=" + prefs.getString("prefsPlan", "");

            Log.d("prefsplan", "url: " + prefs.getString("prefsPlan", ""));

            Log.d("newhomeopens", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);

            // The category request goes to the homeurl resource, carrying the build's versionCode
            // and the settings' URL parameters. Its result only reaches preferences, not the page
            // being loaded.
            String baseUrl = getString(R.string.homeurl) + "?versionCode=" + AppSettings.versionCode + appSettings.getUrlParams(getActivity());
            fetchRandomCategory(baseUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This event is logged outside the setup try, so newHomeopened is still sent when page
            // setup failed partway.
            Bundle bundle = new Bundle();
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No extra state is created here. All view and preference setup waits for onViewCreated,
        // when the layout exists.
        super.onCreate(savedInstanceState);
    }
}
