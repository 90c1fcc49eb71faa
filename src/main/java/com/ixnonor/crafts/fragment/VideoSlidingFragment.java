/*
 * Shows a list of video banner items for a category name, a tag or the locally stored favourites.
 * onCreateView inflates its view once, reads the "sliding", "tag" and "name" arguments, then
 * either reads favourites from helper's store or builds a request URL and calls fetchVideos.
 * fetchVideos parses the JSON array reply into BannerItem objects and hands them to showVideos,
 * which picks a layout manager, builds a VideoAdapter and hides the progress view. For English
 * phone builds a second request loads sentence suggestions into that adapter. When there is no
 * network or the request fails, a retry dialog repeats the request or closes the activity.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;
import com.ixnonor.crafts.others.VideoAdapter;

import cz.msebera.android.httpclient.Header;

import learn.english.speaking.today.R;

import id.AppSettings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSlidingFragment extends Fragment {

    /**
     * Thresholds for formatCount, each mapped to its suffix; being a NavigableMap lets floorEntry
     * find the largest threshold not above a value.
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();

    static {
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "G");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "P");
        SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Shortens a count to at most one decimal plus a suffix: 1_234_567 finds 1_000_000 "M",
     * divides by 100_000 to get 12, and gives "1.2M"; 15_300 finds 1_000 "k", divides by 100 to
     * get 153 and gives "15k"; -1500 gives "-1.5k".
     */
    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Values reaching this point are at least 1000, so floorEntry always finds an entry.
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is only shown when the whole part is a single digit and the tenth is not zero,
        // so 1000 gives 10, then "1k" and not "1.0k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static int sCounter = 0;
    /**
     * Per-app heap limit read from ActivityManager in onCreateView and passed to the adapter.
     */
    int memoryClass;
    /**
     * Kept across view recreation; onCreateView only inflates and loads when this is null, so
     * coming back to the fragment reuses the view and skips a new request.
     */
    View rootView;
    LinearLayout slidingLayout;
    AppSettings helper;
    RecyclerView recyclerView;

    /**
     * Static route to createRetryDialog, used from inside the dialog's own listener to build a
     * fresh dialog.
     */
    static AlertDialog showErrorDialog(VideoSlidingFragment fragment, Context context, String url) {
        return fragment.createRetryDialog(context, url);
    }

    private View progressView;
    boolean loading = false;
    BannerItem currentVideo = null;
    boolean isTag = false;
    /**
     * Set once showVideos has run, including when it ended in the empty-list dialog; onResume uses
     * it to hide the progress view.
     */
    boolean listShown = false;
    boolean adsEnabled;
    int screenHeight, screenWidth;
    /**
     * Number of placeholder slots added to the item count in showVideos; onCreateView and
     * showVideos both reset it to 0.
     */
    int extraItems = 3;
    /**
     * Indices in the final list that showVideos fills with ad placeholder items; the same list is
     * also handed to the adapter.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();

    VideoAdapter adapter = null;
    int selectedIndex = -1;
    /**
     * True only when the "sliding" argument is the string "true"; makes showVideos use a vertical
     * linear list instead of a two-column grid.
     */
    boolean isLinearSliding = false;
    boolean paused = false;
    boolean refreshing = false;
    /**
     * categoryName comes from the "name" argument; the value "favourites" switches loading to the
     * local store, and any other value is URL-encoded onto the request URL.
     */
    String categoryName = "", searchQuery = "";
    /**
     * Rebuilt on each suggestion request and passed to the adapter once parsed.
     */
    ArrayList<models.SentenceItem> suggestions = null;

    public VideoSlidingFragment() {
    }

    /**
     * url is the base ending in "?tag=" or "?lurl="; the dialog can't be cancelled, so the user
     * must choose retry or cancel. Returns null when building fails, which makes a caller's show()
     * throw into its own catch.
     */
    private AlertDialog createRetryDialog(final Context context, final String url) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // When still offline, a new dialog is shown, so the user stays in
                                // this loop until the network is up or they cancel.
                                if (isNetworkAvailable(context)) {
                                    // Builds the same URL as loadUrl: base, encoded categoryName,
                                    // "&versionCode=" and helper's URL parameters, e.g. "cats" on
                                    // the lurl base gives "...?lurl=cats&versionCode=...".
                                    fetchVideos(url + URLEncoder.encode(categoryName, "UTF-8") +
                                            "&versionCode=" + AppSettings.versionCode + helper.getUrlParams(getActivity()));
                                } else {
                                    showErrorDialog(VideoSlidingFragment.this, context, url).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancel closes the hosting activity; the cast needs the dialog's context
                        // to be an Activity.
                        public void onClick(final DialogInterface dialog, final int id) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).create();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Without this call onCreateOptionsMenu is not invoked, and the three menu items would
            // stay visible.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.video_fragemnt_adapter, container, false);

            try {
                slidingLayout = rootView.findViewById(R.id.slidingLinear);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Shares the hosting activity's helper; a null helper or a host that isn't
                // SecondMainActivity (the cast throws) falls back to a new AppSettings.
                helper = ((SecondMainActivity) getActivity()).analyticsHelper;
                if (helper == null)
                    helper = new AppSettings(getActivity(), null, null);
            } catch (Exception e) {
                helper = new AppSettings(getActivity(), null, null);
            }
            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);

                // swallow clicks while loading
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                recyclerView = rootView.findViewById(R.id.recyclerView);
                // Horizontal layout is only the starting manager; showVideos always replaces it.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                try {
                    isLinearSliding = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Missing arguments throw here and are caught, leaving isLinearSliding false.
                String sliding = getArguments().getString("sliding");
                if (sliding != null && sliding.equals("true"))
                    isLinearSliding = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Read before the next block because it picks the "?tag=" or "?lurl=" base URL.
                isTag = getArguments().getBoolean("tag", false);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A missing "name" leaves categoryName null, so equals throws below and no load
                // starts.
                categoryName = getArguments().getString("name");
                String baseUrl = "";
                if (isTag)
                    baseUrl = getString(R.string.homeurl) + "?tag=";
                else {
                    baseUrl = getString(R.string.homeurl) + "?lurl=";
                }

                // Favourites come from the local store at once, without a network check or
                // request.
                if (categoryName.equals("favourites")) {
                    loadFavourites();
                } else
                    loadUrl(getActivity(), baseUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Passed to the adapter, which decides from it whether ads are shown.
                adsEnabled = AppSettings.isEnabled(getActivity(), true);

                extraItems = 0;
                adPositions = new ArrayList<Integer>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                // getRealMetrics counts the full display including system bars; the width and a
                // quarter of the height go to the adapter.
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
                screenHeight = displaymetrics.heightPixels;
                screenWidth = displaymetrics.widthPixels;

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                memoryClass = am.getMemoryClass();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The progress view is shown until showVideos or a failed request hides it. As it
                // takes clicks, it blocks the list underneath while loading.
                progressView.setVisibility(View.VISIBLE);
                try {
                    AppSettings.logEvent("Sliding page", "effects added", AppSettings.analyticsCategory, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppSettings.logEvent("Sliding page", "created", AppSettings.analyticsCategory, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Clears the adapter and reloads the store on every resume so favourites changed
            // elsewhere show up on return; this also runs on the first resume after creation.
            if (categoryName.equals("favourites")) {
                try {
                    recyclerView.setAdapter(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadFavourites();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For favourites, showVideos runs inside onCreateView before the progress view is made
        // visible there, so this hide is what clears it.
        try {
            if (listShown)
                progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onResume();
    }

    /**
     * Loads the font from assets on each call and returns null when loading fails; the adapter
     * receives whatever is returned.
     */
    public Typeface getBoldTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    void loadFavourites() {
        try {

            // A null result makes showVideos throw when it reads the list size, ending in the "No
            // favourites found" dialog; an empty list just gives an empty adapter.
            ArrayList<BannerItem> items = helper.store.getItems();
            showVideos(items, "favs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request goes through helper's HTTP client; success parses and shows the list, failure
     * hides the progress view and offers a retry.
     */
    void fetchVideos(String url) {
        try {

            Log.e("json", "json data from server " + url);
            helper.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(final int code, final Header[] headers, final byte[] data) {


                    try {
                        final String string = new String(data);
                        // The reply must be a top-level JSON array; any other body throws into the
                        // outer catch and showVideos is not called.
                        JSONArray array = new JSONArray(string);
                        final ArrayList<BannerItem> mItems = new ArrayList<>();
                        for (int i = 0, j = 0; i < array.length(); i++) {

                            final BannerItem bannerItem = new BannerItem();
                            // Each field is read in its own try, so a missing key leaves only that
                            // property unset and the item is still added.
                            try {
                                bannerItem.setChannelName(array.getJSONObject(j).getString("channelname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bannerItem.setThumbnail(array.getJSONObject(j).getString("high thumbnail"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bannerItem.setThumbnail(array.getJSONObject(j).getString("high thumbnail"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                // Every fetched item gets the same fixed gradient colours.
                                bannerItem.setGradientStart("#24C6DC");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bannerItem.setGradientEnd("#514A9D");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bannerItem.setTitle(array.getJSONObject(j).getString("title"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bannerItem.setId(array.getJSONObject(j).getString("id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bannerItem.setTags(array.getJSONObject(j).getJSONArray("tags"));
                            } catch (Exception e) {
                            }
                            try {
                                // The count string is parsed, shortened and uppercased, e.g.
                                // "15300" gives "15k" then "15K"; a missing or non-numeric count
                                // leaves the view count unset.
                                bannerItem.setViewCount(formatCount(Long.parseLong(array.getJSONObject(j).getString("viewcount"))).toUpperCase());
                            } catch (Exception e) {
                            }

                            try {
                                j++;
                                // Every array element becomes an item, even one whose fields all
                                // failed.
                                mItems.add(bannerItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        showVideos(mItems, "category");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Suggestions are only fetched for the "en" language, and this runs whether or
                    // not the list above parsed.
                    if (helper.language.equals("en")) {
                        try {
                            // Builds whose is_phone resource is false return here and get no
                            // suggestions.
                            if (!getResources().getBoolean(R.bool.is_phone))
                                return;
                            suggestions = new ArrayList<>();
                            // A separate client from helper's, so this request is independent of
                            // the video request.
                            AsyncHttpClient client = new AsyncHttpClient();
                            String suggUrl = "";
                            URLEncoder.encode(categoryName, "UTF-8");
                            try {
                                // For one specific package name an extra word is appended to the
                                // query before encoding.
                                if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                                    suggUrl = "https://recipes-api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + URLEncoder.encode(categoryName + " Keto", "UTF-8");

                                } else {
                                    suggUrl = "https://recipes-api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + URLEncoder.encode(categoryName, "UTF-8");
                                }
                            } catch (Exception e) {
                                // If reading the package name fails, the plain query is used.
                                suggUrl = "https://recipes-api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + URLEncoder.encode(categoryName, "UTF-8");
                                e.printStackTrace();

                            }

                            client.get(suggUrl +
                                    helper.getUrlParams(getActivity()), new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                                    try {
                                        final String string = new String(bytes);
                                        JSONArray array = new JSONArray(string);
                                        for (int i1 = 0; i1 < array.length(); i1++) {

                                            // Keys absent from an object default to empty strings,
                                            // so every array element yields a SentenceItem.
                                            JSONObject jsonObject = array.getJSONObject(i1);
                                            String heading = "";
                                            if (jsonObject.has("heading"))
                                                heading = jsonObject.getString("heading");
                                            String sentenceUrl = "";
                                            if (jsonObject.has("url"))
                                                sentenceUrl = jsonObject.getString("url");
                                            String imgUrl = "";
                                            if (jsonObject.has("img"))
                                                imgUrl = jsonObject.getString("img");
                                            String sentences = "";
                                            if (jsonObject.has("sentences"))
                                                sentences = jsonObject.getString("sentences");
                                            suggestions.add(new models.SentenceItem(heading, sentenceUrl, imgUrl, sentences));
                                        }
                                        // The adapter here is the one showVideos just built; if it
                                        // is null the call throws, is caught, and no suggestions
                                        // are shown.
                                        adapter.setSentences(suggestions);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The progress view is hidden and the retry dialog offers the request again.
                    try {
                        progressView.setVisibility(View.GONE);
                        // Rebuilds the base URL the same way onCreateView does, so a retry repeats
                        // the same request.
                        createRetryDialog(getActivity(), getString(R.string.homeurl) + (isTag ? "?tag=" : "?lurl=")).show();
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
     * Returns false when there is no active network or it is not connected, but true when the
     * check itself throws, so the caller still tries the request.
     */
    public boolean isNetworkAvailable(final Context context) {
        try {
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        } return true;
    }

    /**
     * url is the base URL ending in "?tag=" or "?lurl="; the category name and parameters are
     * appended only when online, otherwise the retry dialog gets the bare base.
     */
    public void loadUrl(Context context, final String url) {

        try {

            if (isNetworkAvailable(context)) {

                fetchVideos(url + URLEncoder.encode(categoryName, "UTF-8") +
                        "&versionCode=" + AppSettings.versionCode + helper.getUrlParams(getActivity()));

            } else {
                createRetryDialog(context, url).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same asset loading as getBoldTypeface, with a null result on failure.
     */
    public Typeface getRegularTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the final list and adapter; any exception inside leads to a dialog that leaves the
     * screen instead of an empty list.
     */
    void showVideos(final ArrayList<BannerItem> mItems, String source) {
        try {
            try {

                String layoutType = AppSettings.layoutMode;
                // AppSettings.layoutMode "t" takes precedence over the sliding argument and always
                // gives a two-column grid.
                if (layoutType != null && layoutType.equals("t")) {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                } else if (isLinearSliding) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                } else {
                    // Same two columns as the "t" branch, with vertical orientation set
                    // explicitly.
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
                }


                ArrayList<BannerItem> finalItems = new ArrayList<>();
                extraItems = 0;
                // ad placeholders are inserted at the positions listed in adPositions
                for (int i = 0, j = 0; i < mItems.size() + extraItems;
                     i++) {
                    BannerItem item = new BannerItem();

                    // Placeholder items are new objects marked by title and id "ad"; mItems
                    // entries are not consumed for these indices, so j only advances on real
                    // items.
                    if (adPositions.contains(i)) {
                        try {
                            item.setTitle("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            item.setGradientStart("#606c88");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            item.setGradientEnd("#3f4c6b");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            item.setChannelName("facebook");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            item.setId("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        item = mItems.get(j);
                        j++;
                    }
                    try {
                        finalItems.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The adapter receives the progress view and the RecyclerView itself, along with a
                // quarter of the screen height as an item height value.
                adapter = new VideoAdapter(finalItems, adPositions, getRegularTypeface(getContext()),
                        getBoldTypeface(getContext()), adsEnabled, memoryClass,
                        getResources(), getActivity().getPackageName(),
                        getActivity(), null, progressView, isLinearSliding,
                        recyclerView, screenWidth, screenHeight / 4, categoryName, isTag);

                recyclerView.setAdapter(adapter);
                // Hidden only after the adapter is attached, so the list is not clickable before
                // it has content.
                progressView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String title = "No videos found";
                    // The title follows categoryName, so favourites and fetched lists get
                    // different messages.
                    if (categoryName.contains("fav"))
                        title = "No favourites found";
                    // Cleared before the dialog so that onResume no longer sees "favourites" and
                    // does not reload and show this dialog again.
                    categoryName = "";
                    new AlertDialog.Builder(getActivity()).setCancelable(true)
                            .setTitle(title).
                                    setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Both OK and cancel send a back press, leaving the
                                                // empty screen.
                                                getActivity().onBackPressed();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(final DialogInterface dialog) {
                            try {
                                getActivity().onBackPressed();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create().show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Set even after the failure dialog, so onResume will keep hiding the progress view.
            listShown = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        try {
            // Hides three items from the shared menu on this screen; findItem returns null when an
            // item is absent, which throws and leaves the later items visible.
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.favs).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

}
