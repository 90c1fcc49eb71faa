/*
 * Shows a list of plans parsed from a JSON document that is fetched over HTTP and cached in the
 * app's private SharedPreferences, either under one shared key or under a key for the selected
 * course. onViewCreated prepares state, starts an interstitial ad load and calls refreshDietList,
 * which draws the cache, calls fetchDietList or shows a no-connection dialog. While a cache
 * exists, the network is asked at most once per local day. Parsed plans fill dietItems plus the
 * parallel viewTypes and itemPositions lists, and setupAdapter hands them to a list adapter on
 * phones or a two-column grid adapter otherwise.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import learn.english.speaking.today.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import diet.DietGridAdapter;
import diet.DietListAdapter;

/**
 * The view holds a progress bar and a RecyclerView, and all work starts in onViewCreated. Most
 * steps catch and print their own exceptions, so a failure leaves the screen as it stands instead
 * of ending the app.
 */
public class DietListFragment extends Fragment {
    /**
     * One entry per adapter row: the header "coursesSelect" comes first, then one "newDietData"
     * per parsed plan, so this list has one more entry than dietItems. The same list object is
     * passed to every adapter built.
     */
    ArrayList<String> viewTypes;
    /**
     * Runs parallel to viewTypes: 0 for the header, then each plan's index in the JSON "plans"
     * array. With three plans, viewTypes is [coursesSelect, newDietData, newDietData, newDietData]
     * and this list is [0, 0, 1, 2].
     */
    ArrayList<Integer> itemPositions;

    /**
     * Visible while nothing has been drawn; each draw path hides it just before calling
     * setupAdapter.
     */
    ProgressBar progressBar;
    /**
     * Emptied when the view is created; items are then only appended here, and each render passes
     * the same list object to a newly built adapter.
     */
    ArrayList<diet.DietItem> dietItems = new ArrayList<>();
    /**
     * Both getCourseNames and getCoursePackageNames assign this field, so it holds whichever list
     * was built last. Each call builds a new list, so a list returned earlier is not changed by a
     * later call.
     */
    ArrayList<String> courseNames = null;
    RecyclerView recyclerView;
    /**
     * Set only when setupAdapter runs with isPhone true. When it is non-null, a late-loading ad is
     * pushed into it by the ad callback.
     */
    DietListAdapter listAdapter;
    /**
     * The grid counterpart of listAdapter, set when setupAdapter runs with isPhone false.
     */
    DietGridAdapter gridAdapter;
    /**
     * Null until an ad loads, and null again after a failed load. Each adapter receives the value
     * this field holds at the moment setupAdapter builds it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by the ad load callbacks. While it is true, loadInterstitialAd sends no new request, so
     * this fragment instance keeps using the stored ad.
     */
    public boolean adLoaded = false;
    /**
     * Picks the list or grid layout in setupAdapter. It keeps its default of true if the resource
     * lookup fails.
     */
    boolean isPhone = true;

    public DietListFragment() {
    }

    /**
     * Supplies the HTTP client and the extra URL parameters used by fetchDietList. It is assigned
     * in onViewCreated before any fetch can run.
     */
    id.AppSettings appSettings;

    /**
     * The app's private preferences file, named after the package. It holds currentCourseId,
     * courseVisibility, courseDataSeed and the cached list JSON, stored under "dietListJson" or
     * under "dietListJson_" plus the course id. It must be set before any refresh, fetch or load
     * method runs.
     */
    SharedPreferences prefs;


    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diet_list, container, false);
    }

    /**
     * Reads the "courseVisibility" preference as a JSON array of objects and returns each object's
     * "name" in array order. It returns null when the preference is missing, empty or "[]", when
     * the text is not valid JSON, or when any entry lacks "name", so a partial list is never
     * returned.
     */
    public ArrayList<String> getCourseNames() {
        try {
            String selectedCourses = prefs.getString("courseVisibility", "");
            // An empty string and an empty JSON array both count as no saved selection.
            if (!selectedCourses.equals("") && !selectedCourses.equals("[]")) {
                JSONArray courseVisibility = new JSONArray(selectedCourses);
                courseNames = new ArrayList<>();
                for (int i = 0; i < courseVisibility.length(); i++) {
                    // On a new list, add(i, ...) appends, because i always equals the current
                    // size.
                    courseNames.add(i, courseVisibility.getJSONObject(i).getString("name"));
                }
                return courseNames;
            } else {
                return null;
            }
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * The order of steps matters: prefs, the three item lists and appSettings must all be ready
     * before refreshDietList runs. Its paths read prefs and append to viewTypes, itemPositions and
     * dietItems.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        try {
            // A boolean resource that can differ by device configuration; it decides between the
            // list and grid layouts.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        try {
            // Logs an analytics event with the saved language ("en" when unset) and the package
            // name. A failure here is only printed and does not stop the setup.
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            params.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", params);
        }catch (Exception e){
            e.printStackTrace();
        }
         // Each new view starts with only the header row. Its "coursesSelect" entry and position 0
         // are added here, before any plan rows are appended.
         viewTypes = new ArrayList<>();
        dietItems.clear();

        itemPositions = new ArrayList<>();
        viewTypes.add("coursesSelect");
        itemPositions.add(0);
        progressBar = v.findViewById(R.id.dietListProgress);
        // Both views come from fragment_diet_list. The draw paths and setupAdapter use them
        // through these fields.
        recyclerView =v.findViewById(R.id.dietListRv);

        try {
            // Reuses the activity's settings object when the host is MainActivity and has one. A
            // null value or a failed cast falls back to a new instance, so appSettings is always set
            // before fetchDietList uses it.
            appSettings = ((MainActivity) getActivity()).appSettings;
            if (appSettings == null) {
                appSettings = new id.AppSettings(getActivity(),null, null);
            }
        } catch (Exception e) {
            appSettings = new id.AppSettings(getActivity(), null, null );
        }
        // The ad loads in the background. If it finishes after setupAdapter has run, its callback
        // updates whichever adapter already exists.
        loadInterstitialAd();
        // Depending on connectivity and the cached state, this draws from the cache, fetches, or
        // shows the no-connection dialog.
        refreshDietList(getActivity());
    }
    /**
     * Parses the same way as getCourseNames but collects each entry's "package_name". It also
     * reassigns the shared courseNames field and returns null under the same conditions.
     */
    public ArrayList<String> getCoursePackageNames() {
        try {
            String selectedCourses = prefs.getString("courseVisibility", "");
            if (!selectedCourses.equals("") && !selectedCourses.equals("[]")) {
                JSONArray courseVisibility = new JSONArray(selectedCourses);
                courseNames = new ArrayList<>();
                for (int i = 0; i < courseVisibility.length(); i++) {
                    courseNames.add(i, courseVisibility.getJSONObject(i).getString("package_name"));
                }
                return courseNames;
            } else {
                return null;
            }
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Starts an asynchronous GET for the list and, without waiting for it, draws any cached copy
     * through loadDietItemsFromPrefs, so a cached screen appears at once. When the response
     * arrives it is stored under the active key. It is drawn only if there was no cached copy
     * before, so one fetch never draws its rows twice.
     */
    public void fetchDietList() {
        try {
            // appSettings supplies the remaining query parameters, which start with its own
            // separator.
            String url = "https://api.example/app-console/get-learn-series-api.php?page=home&type=home"+appSettings.getUrlParams(getActivity());

            // When a course is selected, its id is sent as the appname parameter, and the response
            // is cached under that course's own key.
            if (!prefs.getString("currentCourseId", "").equals(""))
                url = url + "&appname=" + prefs.getString("currentCourseId", "");

            // Logs the full request URL, including the parameters supplied by appSettings.
            Log.d("newbasevalues","url: "+url);

            try {
                // The handler runs later. Every prefs read inside it reflects the state when the
                // response arrives, not when the request was sent.
                appSettings.getHttpClient().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {
                            // The bytes are decoded with the platform default charset.
                            String result = new String(responseBody);

                            // A course is selected, so the response is kept under "dietListJson_"
                            // plus the course id.
                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                // An empty body or an empty JSON array leaves both the cache and
                                // the screen unchanged.
                                if (result.equals(""))
                                    return;
                                if (result.equals("[]"))
                                    return;
                                // The response is identical to the cached copy, so there is
                                // nothing to store. That copy was already drawn when the request
                                // was sent.
                                if (result.equals(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")))
                                    return;

                                try {
                                    // no saved list yet: store the response and show it, otherwise only update the saved copy

                                    Log.d("afawefaw", "before dietListJson top");
                                    Log.d("afawefaw", "before dietListJson"
                                            + " id: " + "dietListJson_" + prefs.getString("currentCourseId", ""));

                                    if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {

                                        Log.d("afawefaw", "before dietListJson_ item top: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));

                                        // apply() updates the in-memory preferences at once, so
                                        // the read a few lines below sees this response even
                                        // before it reaches disk.
                                        prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), result).apply();

                                        Log.d("afawefaw", "before dietListJson_ item bottom: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));

                                        // The document must be an object whose "home" holds a
                                        // "plans" array. A missing key throws a JSONException,
                                        // which the catch below takes, and nothing is drawn.
                                        JSONObject jsonObject = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home");
                                        JSONArray plans = jsonObject.getJSONArray("plans");
                                        for (int i = 0; i < plans.length(); i++) {
                                            // a broken plan is skipped, the rest are still shown
                                            try {
                                                ArrayList<String> daysMission;
                                                daysMission = new ArrayList<>();
                                                String courseName;
                                                String joinKey;
                                                String image;
                                                String description;
                                                String quote;
                                                String courseDetail;
                                                // Each text field falls back to an empty string when
                                                // its key is absent.
                                                if (plans.getJSONObject(i).has("name")) {
                                                    courseName = plans.getJSONObject(i).getString("name");
                                                } else {
                                                    courseName = "";
                                                }
                                                if (plans.getJSONObject(i).has("package_name")) {
                                                    joinKey = plans.getJSONObject(i).getString("package_name");
                                                } else {
                                                    joinKey = "";
                                                }
                                                if (plans.getJSONObject(i).has("coverImage")) {
                                                    image = plans.getJSONObject(i).getString("coverImage");
                                                } else {
                                                    image = "";
                                                }
                                                if (plans.getJSONObject(i).has("description")) {
                                                    description = plans.getJSONObject(i).getString("description");
                                                } else {
                                                    description = "";
                                                }
                                                // courseDetail reads the same "description" key, so
                                                // it always equals description.
                                                if (plans.getJSONObject(i).has("description")) {
                                                    courseDetail = plans.getJSONObject(i).getString("description");
                                                } else {
                                                    courseDetail = "";
                                                }
                                                if (plans.getJSONObject(i).has("quote")) {
                                                    quote = plans.getJSONObject(i).getString("quote");
                                                } else {
                                                    quote = "";
                                                }
                                                // Goals are collected in array order. A plan without
                                                // "goals" gets an empty list.
                                                if (plans.getJSONObject(i).has("goals")) {
                                                    JSONArray goals = plans.getJSONObject(i).getJSONArray("goals");
                                                    for (int j = 0; j < goals.length(); j++) {
                                                        try {
                                                            daysMission.add(j, goals.getString(j));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                String coursePrice = "";
                                                // Picks a display label at random for each plan
                                                // every time the list is parsed. nextInt(6) gives 0
                                                // to 5: cases 1 to 4 each pick one label, and both 0
                                                // and 5 fall to trending. So trending comes up with
                                                // chance 2 in 6 and each other label with chance 1
                                                // in 6.
                                                int randomNumber = new Random().nextInt(6);
                                                try {
                                                    switch (randomNumber) {
                                                        case 1:
                                                            coursePrice = getActivity().getResources().getString(R.string.featured);
                                                            break;
                                                        case 2:
                                                            coursePrice = getActivity().getResources().getString(R.string.our_favorites);
                                                            break;
                                                        case 3:
                                                            coursePrice = getActivity().getResources().getString(R.string.try_something_new);
                                                            break;
                                                        case 4:
                                                            coursePrice = getActivity().getResources().getString(R.string.newly_added);
                                                            break;
                                                        default:
                                                            coursePrice = getActivity().getResources().getString(R.string.trending);
                                                    }
                                                } catch (Exception e) {
                                                    // If getActivity() returns null or a string is
                                                    // missing, coursePrice stays empty and the plan is
                                                    // still added.
                                                    Log.d("grher", "error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }


                                                // Each kept plan adds one entry to all three lists
                                                // together, which keeps them aligned behind the
                                                // header entry.
                                                viewTypes.add("newDietData");
                                                itemPositions.add(i);

                                                // The last argument is the plan's full JSON text.
                                                dietItems.add(new diet.DietItem(
                                                        courseName,
                                                        joinKey,
                                                        image,
                                                        description,
                                                        coursePrice,
                                                        courseDetail,
                                                        quote,
                                                        daysMission,
                                                        plans.getJSONObject(i).toString()
                                                ));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // Runs once, after the whole array has been parsed. It
                                        // hides the spinner and builds a fresh adapter over
                                        // dietItems.
                                        progressBar.setVisibility(View.GONE);
                                        setupAdapter(dietItems);
                                    } else {
                                        // A cached copy already exists, so only the stored text is
                                        // replaced. The new content is drawn on a later load.
                                        if (!prefs.getString("currentCourseId", "").equals("")) {

                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), result).apply();
                                        } else {
                                            prefs.edit().putString("dietListJson", result).apply();
                                        }


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // No course is selected, so the response is kept under the shared
                                // "dietListJson" key. The same empty and unchanged checks apply.
                                if (result.equals(""))
                                    return;
                                if (result.equals("[]"))
                                    return;
                                if (result.equals(prefs.getString("dietListJson", "")))
                                    return;

                                try {
                                    // a saved list exists: only update the saved copy, otherwise store the response and show it

                                    if (!prefs.getString("dietListJson", "").equals("")) {
                                        if (!prefs.getString("currentCourseId", "").equals("")) {

                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), result).apply();
                                        } else {
                                            prefs.edit().putString("dietListJson", result).apply();
                                        }

                                    } else {
                                        if (!prefs.getString("currentCourseId", "").equals("") && !prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {

                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), result).apply();
                                        } else {
                                            prefs.edit().putString("dietListJson", result).apply();
                                        }
                                        JSONObject jsonObject;
                                        // Re-reads the stored copy, so parsing uses the text that
                                        // was just written.
                                        if (!prefs.getString("currentCourseId", "").equals("")) {
                                            jsonObject = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                        } else
                                            jsonObject = new JSONObject(prefs.getString("dietListJson", ""));
                                        jsonObject = jsonObject.getJSONObject("home");
                                        JSONArray plans = jsonObject.getJSONArray("plans");
                                        // Unlike the first parse, this loop has no per-plan catch.
                                        // A plan that throws ends the whole parse, and
                                        // setupAdapter below is not reached.
                                        for (int i = 0; i < plans.length(); i++) {
                                            ArrayList<String> daysMission;
                                            daysMission = new ArrayList<>();
                                            String courseName;
                                            String joinKey;
                                            String image;
                                            String description;
                                            String quote;
                                            String courseDetail;
                                            if (plans.getJSONObject(i).has("name")) {
                                                courseName = plans.getJSONObject(i).getString("name");
                                            } else {
                                                courseName = "";
                                            }
                                            if (plans.getJSONObject(i).has("package_name")) {
                                                joinKey = plans.getJSONObject(i).getString("package_name");
                                            } else {
                                                joinKey = "";
                                            }
                                            if (plans.getJSONObject(i).has("coverImage")) {
                                                image = plans.getJSONObject(i).getString("coverImage");
                                            } else {
                                                image = "";
                                            }
                                            if (plans.getJSONObject(i).has("description")) {
                                                description = plans.getJSONObject(i).getString("description");
                                            } else {
                                                description = "";
                                            }
                                            if (plans.getJSONObject(i).has("description")) {
                                                courseDetail = plans.getJSONObject(i).getString("description");
                                            } else {
                                                courseDetail = "";
                                            }
                                            if (plans.getJSONObject(i).has("quote")) {
                                                quote = plans.getJSONObject(i).getString("quote");
                                            } else {
                                                quote = "";
                                            }
                                            if (plans.getJSONObject(i).has("goals")) {
                                                JSONArray goals = plans.getJSONObject(i).getJSONArray("goals");
                                                for (int j = 0; j < goals.length(); j++) {
                                                    try {
                                                        daysMission.add(j, goals.getString(j));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            String coursePrice = "";
                                            // Chooses the same random label as above, but reads
                                            // the resources through getContext() instead of
                                            // getActivity().
                                            int randomNumber = new Random().nextInt(6);
                                            try {
                                                switch (randomNumber) {
                                                    case 1:
                                                        coursePrice = getContext().getResources().getString(R.string.featured);
                                                        break;
                                                    case 2:
                                                        coursePrice = getContext().getResources().getString(R.string.our_favorites);
                                                        break;
                                                    case 3:
                                                        coursePrice = getContext().getResources().getString(R.string.try_something_new);
                                                        break;
                                                    case 4:
                                                        coursePrice = getContext().getResources().getString(R.string.newly_added);
                                                        break;
                                                    default:
                                                        coursePrice = getContext().getResources().getString(R.string.trending);
                                                }
                                            } catch (Exception e) {
                                                // A failure leaves the label empty, and the plan is
                                                // still added.
                                                e.printStackTrace();
                                            }


                                            viewTypes.add( "newDietData");

                                            itemPositions.add(i);

                                            dietItems.add(new diet.DietItem(
                                                    courseName,
                                                    joinKey,
                                                    image,
                                                    description,
                                                    coursePrice,
                                                    courseDetail,
                                                    quote,
                                                    daysMission,
                                                    plans.getJSONObject(i).toString()
                                            ));

                                        }
                                        progressBar.setVisibility(View.GONE);
                                        setupAdapter(dietItems);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Any other exception in the handler is logged here. The cache and the
                            // screen stay as they were at the point of failure.
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            // Nothing drawn: the dialog offers a retry instead of an endless spinner.
                            if (dietItems.isEmpty())
                                getNoConnectionDialog(getActivity()).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // If the request cannot be started, the cached copy is still drawn by the call
                // below.
                e.printStackTrace();
            }
            loadDietItemsFromPrefs();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network reports itself connected. If the query itself
     * throws, it returns true, so the caller tries to load instead of showing the dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch(Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Requests an interstitial ad unless one has already loaded. The result arrives in a callback
     * that stores the ad for adapters built later and pushes it into any adapter already built.
     */
    public void loadInterstitialAd() {
        try {
            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                String adsID = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(getActivity(), adsID, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("learnads", loadAdError.toString());
                        // Clearing the field means adapters built afterwards get null, while
                        // adapters already built keep the ad they were given.
                        setInterstitialAd(null);
                        adLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        setInterstitialAd(interstitialAd);
                        // Adapters built before the ad arrived were given null, so they receive
                        // the ad here.
                        if (listAdapter != null) {
                            listAdapter.setInterstitialAd(interstitialAd);
                        }
                        if (gridAdapter != null) {
                            gridAdapter.setInterstitialAd(interstitialAd);
                        }
                        // No retry is scheduled after a failure. While this flag is true, later
                        // views of the same fragment instance reuse the stored ad.
                        adLoaded = true;
                        Log.i("learnads", "onAdLoaded");
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, this shows the no-connection dialog even when a cache exists. Online with no cache
     * for the active key, it fetches. Online with a cache, it fetches only when courseDataSeed
     * differs from today's date string, and otherwise just draws. Example: a cache exists and
     * courseDataSeed already holds today's string, so only loadDietItemsFromPrefs runs and no
     * request is made.
     */
    public void refreshDietList(final Context context) {
        try {
            if (isNetworkAvailable(context)) {
                // With a course selected, that course's cache decides. The date seed is one key
                // shared by all courses, so a fetch for one course marks the day as refreshed for
                // the others.
                if (!prefs.getString("currentCourseId", "").equals("")) {
                    if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals(""))
                        fetchDietList();
                    else {
                        try {
                            Date currentDate = Calendar.getInstance().getTime();
                            // The date is formatted as day-month-year text in the default locale.
                            // It changes once per local calendar day and is compared only as text.
                            DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            // Get the date today using Calendar object.
                            //Using DateFormat format method we can create a string
                            // representation of a date with the defined format.
                            String reportDate = dateFormat.format(currentDate);

                            //fetch data and set courseDataSeed to current date
                            if (!prefs.getString("courseDataSeed", "").equals(reportDate)) {
                                // The seed is saved before the request, so a failed request is not
                                // repeated by this check until the day changes. Meanwhile
                                // fetchDietList still draws the cache.
                                prefs.edit()
                                        .putString("courseDataSeed", reportDate).apply();
                                fetchDietList();
                            } else {
                                loadDietItemsFromPrefs();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // No course is selected, so the shared "dietListJson" cache decides, with the
                    // same daily check.
                    if (prefs.getString("dietListJson", "").equals(""))
                        fetchDietList();
                    else {
                        try {
                            Date currentDate = Calendar.getInstance().getTime();
                            DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            // Get the date today using Calendar object.
                            //Using DateFormat format method we can create a string
                            // representation of a date with the defined format.
                            String reportDate = dateFormat.format(currentDate);

                            //fetch data and set courseDataSeed to current date
                            if (!prefs.getString("courseDataSeed", "").equals(reportDate)) {
                                prefs.edit()
                                        .putString("courseDataSeed", reportDate).apply();
                                fetchDietList();
                            } else {
                                loadDietItemsFromPrefs();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // If the dialog could not be built, getNoConnectionDialog returns null and show()
                // throws here; the catch below takes it.
                getNoConnectionDialog(context).show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must choose retry or cancel. It
     * returns null if building fails, for example when context is null.
     */
    private AlertDialog getNoConnectionDialog(final Context context) {
        AlertDialog.Builder alert = null;
        try {
            alert = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {

                        // Retry repeats the same decision as refreshDietList, using the dialog's
                        // context. If the device is still offline, it opens a fresh copy of this
                        // dialog, because the clicked dialog closes on its own.
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    if (!prefs.getString("currentCourseId", "").equals("")) {
                                        if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals(""))
                                            fetchDietList();
                                        else {
                                            try {
                                                Date currentDate = Calendar.getInstance().getTime();
                                                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                // Get the date today using Calendar object.
                                                //Using DateFormat format method we can create a string
                                                // representation of a date with the defined format.
                                                String reportDate = dateFormat.format(currentDate);

                                                //fetch data and set courseDataSeed to current date
                                                if (!prefs.getString("courseDataSeed", "").equals(reportDate)) {
                                                    prefs.edit()
                                                            .putString("courseDataSeed", reportDate).apply();
                                                    fetchDietList();
                                                } else {
                                                    loadDietItemsFromPrefs();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (prefs.getString("dietListJson", "").equals(""))
                                            fetchDietList();
                                        else {
                                            try {
                                                Date currentDate = Calendar.getInstance().getTime();
                                                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                // Get the date today using Calendar object.
                                                //Using DateFormat format method we can create a string
                                                // representation of a date with the defined format.
                                                String reportDate = dateFormat.format(currentDate);

                                                //fetch data and set courseDataSeed to current date
                                                if (!prefs.getString("courseDataSeed", "").equals(reportDate)) {
                                                    prefs.edit()
                                                            .putString("courseDataSeed", reportDate).apply();
                                                    fetchDietList();
                                                } else {
                                                    loadDietItemsFromPrefs();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    getNoConnectionDialog(context).show();
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        // Cancel leaves this screen. It navigates the host's controller to the
                        // home destination and selects the matching bottom-navigation item so the
                        // bar matches the screen shown. Both steps cast the host to MainActivity;
                        // if that cast fails, only the dismiss takes effect.
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // The dialog is created but not shown; each caller shows it.
            return alert.create();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Draws the cached plans. With no course selected, the shared "dietListJson" copy is read; with
     * a course selected, its per-course copy is read. Nothing is drawn while that copy is empty.
     */
    public void loadDietItemsFromPrefs() {
        if (prefs.getString("currentCourseId", "").equals("") && prefs.getString("dietListJson", "").equals("")) {
            Log.d("dietitem", " empty ");
        } else {
            try {
                JSONObject jsonObject;
                if (!prefs.getString("currentCourseId", "").equals("")) {
                    if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals(""))
                        return;
                }
                if (!prefs.getString("currentCourseId", "").equals("")) {
                    jsonObject = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                } else
                    jsonObject = new JSONObject(prefs.getString("dietListJson", ""));
                // Any parse failure, such as a missing "home" or "plans" key or a plan that
                // throws, jumps to the catch below. setupAdapter is then not reached, although
                // entries already appended stay in the lists.
                jsonObject = jsonObject.getJSONObject("home");
                JSONArray plans = jsonObject.getJSONArray("plans");
                for (int i = 0; i < plans.length(); i++) {
                    ArrayList<String> daysMission;
                    daysMission = new ArrayList<>();
                    String courseName;
                    String joinKey;
                    String image;
                    String description;
                    String quote;
                    String courseDetail;
                    if (plans.getJSONObject(i).has("name")) {
                        courseName = plans.getJSONObject(i).getString("name");
                    } else {
                        courseName = "";
                    }
                    if (plans.getJSONObject(i).has("package_name")) {
                        joinKey = plans.getJSONObject(i).getString("package_name");
                    } else {
                        joinKey = "";
                    }
                    if (plans.getJSONObject(i).has("coverImage")) {
                        image = plans.getJSONObject(i).getString("coverImage");
                    } else {
                        image = "";
                    }
                    if (plans.getJSONObject(i).has("description")) {
                        description = plans.getJSONObject(i).getString("description");
                    } else {
                        description = "";
                    }
                    if (plans.getJSONObject(i).has("description")) {
                        courseDetail = plans.getJSONObject(i).getString("description");
                    } else {
                        courseDetail = "";
                    }
                    if (plans.getJSONObject(i).has("quote")) {
                        quote = plans.getJSONObject(i).getString("quote");
                    } else {
                        quote = "";
                    }
                    if (plans.getJSONObject(i).has("goals")) {
                        JSONArray goals = plans.getJSONObject(i).getJSONArray("goals");
                        for (int j = 0; j < goals.length(); j++) {
                            try {
                                daysMission.add(j, goals.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String coursePrice = "";
                    // Uses the same random label as in fetchDietList: trending for 0 and 5, and
                    // one of four other labels for 1 to 4.
                    int randomNumber = new Random().nextInt(6);
                    try {
                        switch (randomNumber) {
                            case 1:
                                coursePrice = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                coursePrice = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                coursePrice = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                coursePrice = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                coursePrice = getContext().getResources().getString(R.string.trending);
                        }
                    } catch (Resources.NotFoundException e) {
                        // Only a missing resource is caught here. Other exceptions, such as a null
                        // context, end the whole load in the outer catch.
                        e.printStackTrace();
                    }


                    viewTypes.add( "newDietData");
                    itemPositions.add(i);

                    // Inserted at index i; dietItems is emptied with viewTypes when the view is
                    // created, so this appends in plan order.
                    dietItems.add(i,new diet.DietItem(
                            courseName,
                            joinKey,
                            image,
                            description,
                            coursePrice,
                            courseDetail,
                            quote,
                            daysMission,
                            plans.getJSONObject(i).toString()
                    ));
                }

                // Reached only when every plan has parsed. It hides the spinner and binds a fresh
                // adapter.
                progressBar.setVisibility(View.GONE);
                setupAdapter(dietItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a new adapter on every call. It passes dietItems, viewTypes and itemPositions as the
     * same list objects, along with the current ad (possibly null), the course names and the
     * package names. The value of isPhone at call time decides the layout.
     */
    public void setupAdapter(ArrayList<diet.DietItem> dietItems) {
        // Keeps up to 20 off-screen rows bound, so they are not rebound when scrolled back into
        // view.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        if (isPhone) {
            // On phones the rows form a single column.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // getCourseNames runs before getCoursePackageNames, so the courseNames field ends up
            // holding the package names.
            listAdapter = new DietListAdapter(getActivity(), getActivity(), dietItems, interstitialAd, appSettings, getCourseNames(), getCoursePackageNames(), DietListFragment.this, viewTypes, itemPositions);
            recyclerView.setAdapter(listAdapter);
        } else {
            // The grid has two columns, and the header row takes both.
            int spanCount = 2;
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
            // the first row spans the whole width
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Worked example with four plans: position 0 takes 2 spans, and positions 1 to
                    // 4 take 1 each, filling two rows of two.
                    return position == 0 ? spanCount : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            gridAdapter = new DietGridAdapter(getActivity(), getActivity(), dietItems, interstitialAd, appSettings, getCourseNames(), getCoursePackageNames(), DietListFragment.this, viewTypes, itemPositions);
            recyclerView.setAdapter(gridAdapter);
        }

    }


    /**
     * Only the isPhone flag is refreshed here. The layout changes on the next setupAdapter call,
     * not immediately.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    * Store Interstitial Ad Object to pass it to Adapter
    * */
    private void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }
}
