/*
 * A fragment that shows a grid of banner categories, first from a cached JSON list and then from a
 * downloaded one. onCreateView builds the screen only once, keeping rootView, and then calls
 * loadRemoteData. When a response differs from cachedJson, onSuccess rebuilds the list through
 * buildBannerList and rewrites the cache. buildBannerList turns JSON entries into BannerItem
 * objects and can insert ad placeholders at adPositions. It picks the grid shape, attaches a
 * BannerAdapter or a no-connection dialog, fills MainActivity.pendingUrls and merges favorites
 * into appSettings.store. The callbacks share progressView, categoriesLoaded, cachedJson and the
 * static remoteLoaded, which stays set for every instance in the process once one instance has
 * applied a download.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;
import com.ixnonor.crafts.others.BannerAdapter;

import cz.msebera.android.httpclient.Header;

import id.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import learn.english.speaking.today.R;

import org.json.JSONArray;

public class HomeBannerFragment extends Fragment   {

    LinearLayout slidingLayout;
    /**
     * Set true when the layout is first inflated; nothing in this class resets it.
     */
    public static boolean viewCreated = false;

    BannerItem selectedBanner = null;
    AppSettings appSettings;
    public FloatingActionButton voiceFab;

    RecyclerView recyclerView;
    /**
     * Read in onCreateView; buildBannerList uses screenWidth for item sizes and passes
     * memoryClass, in megabytes, to the adapter.
     */
    int screenWidth,screenHeight,memoryClass;
    private boolean dialogShown = false;

    /**
     * Kept after the first inflation, so a later onCreateView skips all setup and returns the same
     * view.
     */
    View rootView =null;
    private View progressView;
    /**
     * categoriesLoaded becomes true at the end of buildBannerList; onFailure and onResume check it
     * to decide whether the progress overlay may still need hiding.
     */
    boolean categoriesLoaded = false,isOnline;
    /**
     * headerCount is the number of extra slots added to the combined list in buildBannerList, and
     * adPositions holds their indices. For every non-ad slot to map to one placed item,
     * headerCount must equal the number of adPositions entries that fall inside the list.
     * onCreateView resets these to 0 and an empty list, so no placeholders are inserted.
     */
    int headerCount = 3;
    ArrayList<Integer> adPositions= new  ArrayList<Integer>();
    BannerAdapter bannerAdapter = null;

    // set once the downloaded list replaced a differing cached one
    static  boolean remoteLoaded= false;


    /**
     * Each setup step sits in its own try block, so a failure in one step (for example a missing
     * view) still lets the rest run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try{
            // Needed so that onCreateOptionsMenu is called, where the activity's menu items are
            // hidden.
            setHasOptionsMenu(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Defines the xml file for the fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container, false);
            viewCreated = true;

            try{
                slidingLayout = rootView.findViewById(R.id.slidingLinear);

            }catch (Exception e){
                e.printStackTrace();
            }

            try{

                Bundle params = new Bundle();
                // The analytics event carries the stored "languageset" preference, defaulting to
                // "en".
                SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                params.putString("language", pref.getString("languageset", "en"));

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                firebaseAnalytics.logEvent("homePageLoaded", params);
            }catch(Exception e)
            {e.printStackTrace();}
            JSONArray jsonArray = null;
            try {

                // The host's settings are reused when it is a MainActivity. Otherwise the cast
                // throws and a new AppSettings is built in the catch; a null field also leads to a
                // new one.
                appSettings =    ((MainActivity)getActivity()).appSettings;
                if(appSettings==null)
                    appSettings = new AppSettings(getActivity(), null, null);

            }catch (Exception e){
                appSettings = new AppSettings(getActivity(), null, null);
            }


            try{
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //to avoid clicking the items when loading the first time
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }


            try{
                voiceFab  = rootView.findViewById(R.id.main_fab_voice);
                // Builds whose package name contains "kids" hide the voice button; all others show
                // it.
                if(getActivity().getPackageName().contains("kids") )
                    voiceFab.hide();
                else

                    voiceFab.show();
                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The voice button opens SecondMainActivity with the extra
                            // "searchFragment" set to true.
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("searchFragment", true);
                            getActivity().startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }catch(Exception e)
            {
                e.printStackTrace();
            }


            // Creates a new gridview with 2 columns
            try{
                recyclerView = rootView.findViewById(R.id.recyclerView);

                GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 2);

                // Two columns, where positions 0, 3, 6 and so on span both. For example, position
                // 0 is full width, positions 1 and 2 share a row, and position 3 is full width
                // again.
                lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        int spanSize = 1;
                        try{
                            if (position % 3 == 0) {
                                spanSize= 2;


                            }else
                                spanSize= 1;

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        return spanSize;
                    }
                });

                recyclerView.setLayoutManager(lLayout);
            }catch (Exception e){
                e.printStackTrace();
            }


            try{

                // Without arguments, or without "effectObject", the exception is ignored and
                // effectBanner stays null.
                effectBanner =(BannerItem) getArguments().getSerializable("effectObject");

            }catch (Exception e){

            }

            try{
                // Passed to BannerAdapter when the list is built.
                isOnline =  AppSettings.isNetworkAvailable(getActivity(),true);
                // With zero headers and no ad positions, the adapter list equals the parsed list.
                headerCount = 0;
                adPositions = new ArrayList<Integer>();


            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                // Now 'metrics.heightPixels' will actually give you the height of the screen.
                screenHeight = metrics.heightPixels;
                // getRealMetrics reports the full display size, so these widths drive the item and
                // padding sizes computed in buildBannerList.
                screenWidth = metrics.widthPixels;
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                memoryClass = activityManager.getMemoryClass();
            }catch (Exception e){
                e.printStackTrace();
            }


            try{
                // Shown before any data is loaded; buildBannerList or a failed download hides it
                // again.
                progressView.setVisibility(View.VISIBLE);


                String urlText =  getString(R.string.homeurl);

                try{
                    // The cache is read first so the list appears at once. If reading or parsing
                    // fails, jsonArray stays null, and only the download can build the list.
                    // cachedJson keeps its initial "" only when readJson itself throws.
                    cachedJson = appSettings.store.readJson();
                    jsonArray = new JSONArray(cachedJson);
                }catch (Exception e){
                    e.printStackTrace();
                }


                if(jsonArray!=null)
                    buildBannerList(jsonArray, "category");


                // The URL is homeurl + "?versionCode=" + versionCode + the extra parameters from
                // getUrlParams. forceReload is false, so the response replaces the list only under
                // the conditions checked in onSuccess.
                loadRemoteData(urlText+"?versionCode="+AppSettings.versionCode+ appSettings.getUrlParams(getActivity()) ,false);

                try{

                    AppSettings.logEvent("Home page","Loaded",AppSettings.analyticsCategory,true);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }


            try{
                AppSettings.logEvent("Sliding page","created",AppSettings.analyticsCategory,true);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onDestroyView() {
        // Runs when the view goes away: it hides the overlay and dismisses the host's splash
        // dialog if it is still showing.
        try{
            progressView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }


        try{
            if(((MainActivity)getActivity()).splashDialog!=null &&((MainActivity)getActivity()).splashDialog.isShowing()  ) {
                ((MainActivity) getActivity()).splashDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();

        }

        super.onDestroyView();
    }


    /**
     * The dialog cannot be dismissed by back or outside taps. Retry checks the network again and
     * either attaches the adapter or shows a freshly built dialog, so it repeats until there is a
     * connection. Cancel finishes the host activity. If building the dialog throws, null is
     * returned, and the caller's show() then throws inside its own catch.
     */
    private AlertDialog buildDialogFor(final Context context, final RecyclerView recyclerView, final BannerAdapter bannerAdapter) {
        AlertDialog    dialog = null;
        try{
            //build the alert dialog and return it to showAdapterOrDialog
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                //check if internet is enabled. If its enabled assign the adapter
                                //otherwise build the dialog again
                                if (isNetworkAvailable(context)) {

                                    recyclerView.setAdapter(bannerAdapter);
                                } else {
                                    buildDialogFor(context, recyclerView, bannerAdapter).show();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                ((Activity)context).finish();
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    })
                    .create();

        }catch(Exception e){
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public void onResume() {

        try{
            // Hides an overlay still visible from an earlier load once the categories have been
            // built.
            if(categoriesLoaded)
                progressView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onResume();
    }



    /**
     * Returns null if the font asset cannot be loaded; the null value is passed on to the adapter
     * as is.
     */
    public Typeface createRobotoBlack(Context context) {
        Typeface tf = null;
        try {
            tf= Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return tf;
    }






    /**
     * Reads the "favslist" preference and parses it with Gson as a list of BannerItem. Gson
     * returns null when the key is absent, and any exception also leads to null, so callers must
     * check for null.
     */
    public ArrayList<BannerItem> loadFavorites(){
        try{

            SharedPreferences appSharedPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = appSharedPrefs.getString("favslist", null);
            return gson.fromJson(json, new TypeToken<ArrayList<BannerItem>>(){}.getType());

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * forceReload true always rebuilds the list and rewrites the cache. False applies the response
     * only when no cache exists, or when it differs from the cache and no download has yet been
     * applied in this process.
     */
    void loadRemoteData(String urlText,final Boolean forceReload){
        try{
            appSettings.getHttpClient().get(getContext(), urlText, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                    // Without a list from the cache, the progress is hidden and the user is told.
                    try{
                        // A failure after the cached list was built changes nothing. The message
                        // appears only when there is nothing on screen yet.
                        if(!categoriesLoaded){
                            progressView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    JSONArray jsonArray =null;

                    try{
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        // Decoded with the platform default charset, and compared as a string with
                        // cachedJson below.
                        String responseJson = new String(responseBody);
                        jsonArray = new JSONArray(responseJson);
                        //save random category
                        try{
                            Random rand = new Random();
                            // Stores the category of one random entry under "randomCategory". An
                            // entry without "category" falls back to entry 0. With an empty array,
                            // nextInt throws, and so does getJSONObject(0) in the catch, so the
                            // outer catch ends the callback and nothing is built or cached.
                            int index = rand.nextInt(jsonArray.length());


                            prefs.edit().putString("randomCategory", jsonArray.getJSONObject(index).getString("category")).apply();
                        }catch (Exception e){
                            prefs.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }


                        if(!forceReload) {
                            // Example: the cache holds "[A]", the response is "[A,B]" and
                            // remoteLoaded is false, so the list is rebuilt, the cache rewritten
                            // and the flag set. A later fragment instance with yet another
                            // differing response skips the rebuild because the flag is static. An
                            // identical response never triggers a rebuild.
                            if (cachedJson == null || cachedJson.isEmpty() || (!responseJson.equals(cachedJson) && !remoteLoaded)) {
                                remoteLoaded = true;
                                buildBannerList(jsonArray,"category");
                                appSettings.store.writeJson(responseJson, "main");
                                // The cache is read back so that cachedJson matches what the store
                                // returns for later comparisons.
                                cachedJson = appSettings.store.readJson();
                            }

                        } else {
                            buildBannerList(jsonArray, "category");
                            appSettings.store.writeJson(responseJson, "main");
                            cachedJson = appSettings.store.readJson();
                            Log.d("json new","loadfailed");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }




                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }



    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        try{
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onCreateOptionsMenu(menu, inflater);
    }


    /////////////////////////////Network Connection Test//////////////////////////////
    public boolean isNetworkAvailable(Context cx) {
        // Starts as true, so the method also reports true when the check itself throws. It returns
        // false only when there is no active network or it is not connected.
        Boolean isOnline= true;
        try{
            ConnectivityManager cm =
                    (ConnectivityManager)cx. getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if(activeNetworkInfo == null || !activeNetworkInfo.isConnected()){
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOnline;
    }



    /**
     * Attaches the adapter when online; otherwise it shows the retry dialog from buildDialogFor,
     * which attaches the same adapter once the connection returns.
     */
    public void showAdapterOrDialog(Context context,RecyclerView recyclerView,BannerAdapter bannerAdapter) {
        try {
            //check if internet is enabled. If its enabled assign the adapter
            //otherwise show the no connection dialog
            if (isNetworkAvailable(context)) {

                recyclerView.setAdapter(bannerAdapter);
            } else {
                buildDialogFor(context, recyclerView, bannerAdapter).show();
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public Typeface createRobotoRegular(Context context) {
        Typeface tf= null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        }catch (Exception e){
            e.printStackTrace();
        }
        return tf;
    }

    /**
     * Serialises the list with Gson into the "favslist" preference that loadFavorites reads;
     * apply() writes it asynchronously.
     */
    public void saveFavorites(ArrayList<BannerItem> items){
        try{
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(items);
            editor.putString("favslist", json);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    int lastPosition = -1;
    BannerItem effectBanner = null;
    /**
     * Compared with each downloaded response in onSuccess; an empty value counts as no cache, so
     * the first successful download is always applied.
     */
    String cachedJson ="";

    /**
     * Both onCreateView (from the cache) and onSuccess (from the download) call this. Each call
     * replaces the adapter, layout manager and scroll listener, and rebuilds pendingUrls from
     * scratch. The filter argument is not read here.
     */
    void buildBannerList(JSONArray jsonArray ,String filter){

        try{
            ((MainActivity)getActivity()).pendingUrls = new ArrayList<String>();
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            BannerItem bannerItemData;
            ArrayList<BannerItem> placedItems = new  ArrayList<BannerItem>();
            int bannerCounter =0;
            // bannerCounter is incremented once per pass, so it always equals i and both point at
            // the same JSON entry.
            for (int i = 0; i < jsonArray.length(); i++) {
                bannerItemData = new BannerItem();
                try{
                    bannerItemData.setCategory(jsonArray.getJSONObject(bannerCounter).getString("category"));
                    bannerItemData.setTitle(jsonArray.getJSONObject(bannerCounter).getString("category"));

                    // the first category is not queued
                    if(i>0){
                        try{
                            if(!jsonArray.getJSONObject(bannerCounter).getString("category").trim().isEmpty()&&!jsonArray.getJSONObject(bannerCounter).getString("category").trim().equals("premium")){
                                ((MainActivity)getActivity()).pendingUrls.add(jsonArray.getJSONObject(bannerCounter).getString("category"));

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    bannerItemData.setImageUrl(jsonArray.getJSONObject(bannerCounter).getString("imgurl"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    bannerItemData.setImageUrl(jsonArray.getJSONObject(bannerCounter).getString("imgurl"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // Every category banner gets the same fixed gradient colours.
                    bannerItemData.setGradientStart("#24C6DC");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    bannerItemData.setGradientEnd("#514A9D");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    bannerItemData.setLink(jsonArray.getJSONObject(bannerCounter).getString("deeplinkurl"));
                } catch (Exception e){
                    // An entry without "deeplinkurl" gets an empty link instead of failing.
                    bannerItemData.setLink("");
                }
                try{
                    bannerCounter++;
                    placedItems.add(bannerItemData);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Layout mode "t" always uses the two-column grid with every third item full width.
            // Otherwise more than 15 items use that grid and 15 or fewer use a single column; for
            // example, 16 items give the grid and 15 give one column.
            if(AppSettings.layoutMode!=null&&AppSettings.layoutMode.equals("t")){

                GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 2);

                lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        int spanSize = 1;
                        try{
                            if (position % 3 == 0) {
                                spanSize= 2;


                            }else
                                spanSize= 1;

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        return spanSize;
                    }
                });
                recyclerView.setLayoutManager(lLayout);

            }else{
               if(placedItems.size()>15){

                    GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 2);

                    lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                        @Override
                        public int getSpanSize(int position) {
                            int spanSize = 1;
                            try{
                                if (position % 3 == 0) {
                                    spanSize= 2;


                                }else
                                    spanSize= 1;

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return spanSize;
                        }
                    });

                   recyclerView.setLayoutManager(lLayout);

               }
               else
                  recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            }
            // Items are half the screen width with 4% padding; on a 1080 px wide screen, itemWidth
            // is 540 and both paddings are 43 (1080 × 0.04 = 43.2, truncated).
            int itemWidth = (int) (screenWidth*.5);
            int paddingLeftRight =(int) (screenWidth*.04F);
            int paddingTopBottom =(int) (screenWidth*.04F);
            ArrayList<BannerItem> adapterItems = new  ArrayList<BannerItem>();
            BannerItem bannerTempItem;
            int itemIndex =0;
            // ad placeholders go at the positions listed in adPositions
            for (int m =0 ; m < placedItems.size()+headerCount ;m++) {
                bannerTempItem = new BannerItem();
                if(!adPositions.contains(m) ){
                    bannerTempItem =  placedItems.get(itemIndex);
                    itemIndex++;

                }else{

                    try{
                        bannerTempItem.setCategory("ad");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        bannerTempItem.setGradientStart("#606c88");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        bannerTempItem.setGradientEnd("#3f4c6b");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // Ad placeholders are marked by the category and title "ad" and the link
                        // "facebook", with their own gradient colours.
                        bannerTempItem.setLink("facebook");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        bannerTempItem.setTitle("ad");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }


                try{
                    adapterItems.add(bannerTempItem);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            try{
                // The adapter receives the combined list with the same adPositions, so it can tell
                // the placeholders apart. It also gets the progressView and the recyclerView.
                bannerAdapter = new  BannerAdapter(adapterItems,itemWidth,screenWidth,paddingTopBottom, paddingLeftRight,adPositions,createRobotoRegular(getContext()),createRobotoBlack(getContext()),isOnline,memoryClass,getResources(),getActivity().getPackageName(),getActivity(),null,progressView,true,recyclerView);
                showAdapterOrDialog(getContext(), recyclerView, bannerAdapter);

                // a rebuild replaces the listener of the previous build
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        try {

                            // Scrolling down hides the voice button, and scrolling up shows it
                            // again; dy of 0 leaves it as is.
                            if (dy > 0) {

                                try{
                                    voiceFab.hide();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            } else if (dy < 0) {

                                try{
                                    voiceFab.show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                });
                // The overlay is hidden only after the adapter or the dialog has been set up.
                progressView.setVisibility(View.GONE);
                // For three package names, a comma-separated keyword string is split and sorted,
                // then appended after the sorted category names. For example, categories [b, a]
                // and keywords "d,c" give [a, b, c, d].
                if(getActivity().getPackageName().equals("com.ixnonor.hairstyles")
                        ||getActivity().getPackageName().equals("com.ixnonor.crafts")
                        ||getActivity().getPackageName().equals("com.ixnonor.beautyvideos")
                ){
                    String result = null;

                    if(getActivity().getPackageName().equals("com.ixnonor.hairstyles"))
                        result = getString(R.string.keywords_hairstyles);
                    else if(getActivity().getPackageName().contains("com.ixnonor.crafts"))
                        result = getString(R.string.keywords_crafts);
                    else if(getActivity().getPackageName().contains("com.ixnonor.beautyvideos"))
                        result = getString(R.string.keywords_beauty);




                    if(result!=null){
                        String[] keywordsResult = result.split(",");

                        ArrayList<String> initialKeywords = new ArrayList<String>(Arrays.asList(keywordsResult));
                        Collections.sort(((MainActivity)getActivity()).pendingUrls);
                        Collections.sort(initialKeywords);
                        ((MainActivity)getActivity()).pendingUrls.addAll(initialKeywords);
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }


        // Set even when building failed in the block above, so onResume and onFailure then treat
        // the list as loaded.
        categoriesLoaded=true;
        try{
            ArrayList<BannerItem> storedItems =appSettings.store.getItems();
            ArrayList<BannerItem> savedFavorites = loadFavorites();
            if(savedFavorites!=null&&savedFavorites.size()>0){
                try{
                    // Favorites that the store's items already contain are removed by index during
                    // the scan.
                    for (int i=0;i<savedFavorites.size();i++){
                        if(storedItems.contains(savedFavorites.get(i))){
                            savedFavorites.remove(i);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                //save to cache location
                try{
                    for (BannerItem favorite :
                            savedFavorites) {

                        // Remaining favorites are added under their upper-cased key, only when
                        // that key is absent, so existing store entries keep their values.
                        if(!appSettings.store.containsKey(favorite.getKey().toUpperCase()))
                            appSettings.store.put(favorite.getKey().toUpperCase(),favorite);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            Log.d("thelistis", appSettings.store.getItems()!=null?"top "+appSettings.store.getItems():"null value ");



            // The store's full item list is written back as "favslist", so the next loadFavorites
            // returns the merged set.
            saveFavorites(appSettings.store.getItems());
            Log.d("thelistis","bottom ");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
