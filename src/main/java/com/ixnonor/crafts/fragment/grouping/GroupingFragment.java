/*
 * Shows groups of apps in a vertical RecyclerView. The data is a JSON document cached in shared
 * preferences under groupingDatas and refreshed from a remote endpoint. onViewCreated resolves the
 * settings, builds the adapter around two lists this class keeps filling, parses any cached JSON,
 * then starts a fetch. The fetch always stores the new response but parses it only when nothing
 * was cached. So on later visits the screen shows the previous response, and the newer one appears
 * at the next view creation.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import id.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import groupings.AppItem;
import groupings.GroupingAdapter;
import groupings.GroupingItem;

import learn.english.speaking.today.R;

public class GroupingFragment extends Fragment {

    RecyclerView groupingRecyclerView;

    GroupingAdapter groupingAdapter;

    AppSettings appSettings;

    /**
     * Shared by reference with the adapter, which receives them in its constructor and again
     * through setData. parseGroupings appends one entry to each list per group.
     */
    ArrayList<String> groupingNames;
    ArrayList<Integer> groupingPositions;

    /**
     * Preferences file named after the package, opened in private mode. It is set in
     * onViewCreated, and the fetch callback relies on that having run.
     */
    SharedPreferences prefs = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_grouping, container, false);


        return rootView;
    }

    /**
     * Expects an object whose home member holds a groups array. An empty string, or a missing home
     * or groups key, leaves the adapter untouched. Any exception, such as malformed JSON or an
     * array entry that is not an object, is swallowed before setData runs. Name and position
     * entries already appended stay in the shared lists.
     */
    public void parseGroupings(String json) {

        try {


            if (!json.equals("")) {

                JSONObject mainAppObject = new JSONObject(json);

                if (mainAppObject.has("home")) {
                    mainAppObject = mainAppObject.getJSONObject("home");

                    if (mainAppObject.has("groups")) {

                        JSONArray groupingsArray = mainAppObject.getJSONArray("groups");

                        ArrayList<GroupingItem> groups = new ArrayList<>();

                        // declared outside the loop; each group sets its own list below
                        ArrayList<AppItem> apps = null;

                        // For each group, the name list gets the fixed label groupings and the
                        // position list gets the group's index. For example, three groups add
                        // [groupings, groupings, groupings] and [0, 1, 2].
                        for (int i = 0; i < groupingsArray.length(); i++) {

                            groupingNames.add("groupings");
                            groupingPositions.add(i);

                            // A missing key leaves its field as an empty string. The same holds
                            // for every group and app field read below.
                            String id = "";

                            if (groupingsArray.getJSONObject(i).has("id")) {
                                id = groupingsArray.getJSONObject(i).getString("id");
                            }
                            String name = "";
                            if (groupingsArray.getJSONObject(i).has("name")) {
                                name = groupingsArray.getJSONObject(i).getString("name");
                            }
                            String shortDescription = "";
                            if (groupingsArray.getJSONObject(i).has("shortDescription")) {
                                shortDescription = groupingsArray.getJSONObject(i).getString("shortDescription");
                            }
                            String imageUrl = "";
                            if (groupingsArray.getJSONObject(i).has("imageUrl")) {
                                imageUrl = groupingsArray.getJSONObject(i).getString("imageUrl");
                            }

                            // A group without "apps" gets an empty list.
                            if (groupingsArray.getJSONObject(i).has("apps")) {

                                apps = new ArrayList<>();

                                JSONArray appsArray = groupingsArray.getJSONObject(i).getJSONArray("apps");

                                // Each entry of apps becomes an AppItem, and its color key fills
                                // the background colour argument.
                                for (int j = 0; j < appsArray.length(); j++) {
                                    String appId = "";

                                    if (appsArray.getJSONObject(j).has("id")) {
                                        appId = appsArray.getJSONObject(j).getString("id");
                                    }
                                    String appName = "";
                                    if (appsArray.getJSONObject(j).has("name")) {
                                        appName = appsArray.getJSONObject(j).getString("name");
                                    }
                                    String appPackageName = "";
                                    if (appsArray.getJSONObject(j).has("packageName")) {
                                        appPackageName = appsArray.getJSONObject(j).getString("packageName");
                                    }

                                    String frontImageUrl = "";
                                    if (appsArray.getJSONObject(j).has("frontImageUrl")) {
                                        frontImageUrl = appsArray.getJSONObject(j).getString("frontImageUrl");
                                    }

                                    String backImageUrl = "";
                                    if (appsArray.getJSONObject(j).has("backImageUrl")) {
                                        backImageUrl = appsArray.getJSONObject(j).getString("backImageUrl");
                                    }

                                    String backgroundColor = "";
                                    if (appsArray.getJSONObject(j).has("color")) {
                                        backgroundColor = appsArray.getJSONObject(j).getString("color");
                                    }

                                    // Inserting at j is the same as appending, since j runs in
                                    // order from 0 on a list that starts empty.
                                    apps.add(j, new AppItem(appId, appName, appPackageName, frontImageUrl, backImageUrl, backgroundColor));
                                }

                            } else {
                                apps = new ArrayList<>();
                            }

                            // Likewise, i equals the current size of groups, so this appends.
                            groups.add(i, new GroupingItem(id, name, shortDescription, imageUrl, apps));

                        }

                        // Runs once, after all groups are parsed, and passes the full list and the
                        // two shared lists to the adapter.
                        groupingAdapter.setData(groups, groupingNames, groupingPositions);
                    }

                }


            }
        } catch (Exception ex) {
        }


    }

    /**
     * Sends an asynchronous GET to a fixed endpoint with the settings' query parameters added.
     * Results arrive in the handler, not as a return value.
     */
    public void fetchGroupings() {

        try {

            String apiLink = "https://forking.appmaker.example/apps-grouping-console/get-apps-api.php" + appSettings.getQueryParams(getActivity());

            appSettings.getHttpClient().get(apiLink, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {

                        // Decodes the body with the platform's default charset.
                        String response = new String(responseBody);

                        // Parses only when nothing is cached, because otherwise onViewCreated has
                        // already shown the cached copy. This also keeps the shared name and
                        // position lists from being filled twice in one view.
                        if (prefs.getString("groupingDatas", "").equals("")) {
                            parseGroupings(response);
                        }
                        // Stored whether or not it was parsed, so the next view creation shows
                        // this response.
                        prefs.edit().putString("groupingDatas", response).apply();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Failures are ignored, and whatever was parsed from the cache stays on screen.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try {

            // The cast throws if the host is not a MainActivity. That case and a null field both
            // fall back to a new settings object.
            appSettings = ((MainActivity) getActivity()).appSettings;

            if (appSettings == null) {

                appSettings = new AppSettings(getActivity(), null, null);
            }

        } catch (Exception ex) {

            appSettings = new AppSettings(getActivity(), null, null);
        }

        // The same preferences file that OtherAppsActivity opens, keyed by the package name.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        // The full display size in pixels is read once here and passed to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // Created before the adapter, so the adapter and parseGroupings share these same
        // instances.
        groupingNames = new ArrayList<>();
        groupingPositions = new ArrayList<>();

        try {

            groupingRecyclerView = view.findViewById(R.id.groupingRecyclerView);

            // Keeps up to 20 off-screen rows for reuse and caches their drawing at high quality.
            groupingRecyclerView.setItemViewCacheSize(20);
            groupingRecyclerView.setDrawingCacheEnabled(true);
            groupingRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

            groupingRecyclerView.setLayoutManager(linearLayoutManager);

            groupingAdapter = new GroupingAdapter(getActivity(), getActivity(), appSettings, groupingNames, groupingPositions, screenWidth, screenHeight);

            groupingRecyclerView.setAdapter(groupingAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {


            // Cached JSON is parsed first so the list fills without waiting for the network. The
            // fetch still runs every time.
            if (!prefs.getString("groupingDatas", "").equals("")) {
                parseGroupings(prefs.getString("groupingDatas", ""));
            }

            fetchGroupings();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
