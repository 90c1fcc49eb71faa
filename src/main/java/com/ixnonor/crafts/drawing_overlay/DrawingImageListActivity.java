/*
 * Shows a vertical list of tracing categories built from a JSON array, taking it from
 * SharedPreferences first and refreshing it over HTTP at most once per calendar day. onCreate
 * renders any cached JSON, then calls fetchImageList when the stored fetch date differs from
 * today. On success, the response goes to saveResponse, which stores the body and today's date and
 * renders it only if no list is on screen yet. A blocking progress dialog appears only while the
 * cache is empty, and the gallery button opens OptionChooserActivity in gallery mode.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import learn.english.speaking.today.R;

import org.json.JSONArray;
import org.json.JSONObject;

import id.AppSettings;

import tracing.CategoryAdapter;
import tracing.CategoryItem;

public final class DrawingImageListActivity extends AppCompatActivity {

    /**
     * Built in onCreate only to supply the query string appended to the request URL.
     */
    private AppSettings appSettings;

    /**
     * Holds "tracingImagesJson" (the raw response body) and "lastFetchDate" (a yyyy-MM-dd string);
     * both are written together in saveResponse.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Stays null until parseCategories first runs; saveResponse uses that null to decide whether a
     * fresh response should be rendered.
     */
    private CategoryAdapter tracingCategoryAdapter;
    private RecyclerView categoryRecyclerView;
    private ProgressDialog progressDialog;

    /**
     * The dialog is shown only when nothing is cached, so a refresh on a later day happens
     * silently behind the already shown cached list.
     */
    private void fetchImageList(String url) {

        try {
            if (Objects.equals(sharedPreferences.getString("tracingImagesJson", ""), "")) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.downloading_images) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                String jsonResponse;

                try {
                    // Dismisses this screen's dialog if it showed one; another screen's response
                    // may have filled the cache since.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Convert byte array to string
                jsonResponse = new String(responseBody, StandardCharsets.UTF_8);
                Log.d("API_RESPONSE", jsonResponse);
                saveResponse(jsonResponse);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // Nothing is stored on failure, so lastFetchDate keeps its old value and the next
                // onCreate retries the request.
                Log.e("API_ERROR", "Request failed: " + (error != null ? error.getMessage() : null));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches are compared by day string only, so a fetch at 23:59 followed by a launch at 00:01
     * triggers another fetch.
     */
    private String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Expects an array of objects, each with string fields "category" and "name" and a string
     * array "images". A parse error ends the loop, but the items parsed before it are kept and
     * shown; with five objects where the third lacks "images", the list holds two items.
     */
    private void parseCategories(String jsonString) {

        // Made visible before parsing, so it shows even when parsing yields an empty list.
        categoryRecyclerView.setVisibility(View.VISIBLE);

        List<CategoryItem> categoryList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject categoryObj = jsonArray.getJSONObject(i);
                String categoryName = categoryObj.getString("category");
                String itemName = categoryObj.getString("name");
                JSONArray imagesArray = categoryObj.getJSONArray("images");

                List<String> images = new ArrayList<>();
                for (int j = 0; j < imagesArray.length(); j++) {
                    images.add(imagesArray.getString(j));
                }

                categoryList.add(new CategoryItem(categoryName,itemName, images));
            }
        } catch (Exception e) {
            Log.e("categoryCheck", "JSON Parsing Error: " + e.getMessage());
        }

        Log.e("categoryCheck","Category size: "+categoryList.size());

        for (CategoryItem item: categoryList){
            Log.e("categoryCheck",("Category: " + item.getCategory()+ ", image: "+ item.getImages()));
        }

        // A new adapter is created on every call, replacing any one set before.
        tracingCategoryAdapter = new CategoryAdapter(categoryList, this);
        categoryRecyclerView.setAdapter(tracingCategoryAdapter);

    }

    /**
     * Only renders when this screen shows no list yet, because otherwise onCreate already showed
     * the cached list; fresh data then appears on the next launch.
     */
    private void saveResponse(String jsonResponse) {
        if (tracingCategoryAdapter == null) {
            parseCategories(jsonResponse);
        }
        // The body is cached even when it is not rendered, so the next launch shows it.
        sharedPreferences.edit()
                .putString("tracingImagesJson", jsonResponse)
                .putString("lastFetchDate", getTodayDate()) // track last fetch date
                .apply();
        Log.d("JSON_DATA", jsonResponse);
    }

    private boolean isFetchNeeded() {
        // True when nothing was ever fetched (empty stored date) or the stored date is not today.
        return !Objects.equals(sharedPreferences.getString("lastFetchDate", ""), getTodayDate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_image_list);

        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Define API URL
        String baseUrl = "https://content.example/sparkle-drawing.php";

        appSettings = new AppSettings(this, null, null);

        // Append the URL parameters from the app settings
        String requestUrl = baseUrl + appSettings.getQueryParams(this);

        // The cache is rendered before the fetch decision, so on a same-day launch no network
        // request is made at all.
        if (!Objects.equals(sharedPreferences.getString("tracingImagesJson", ""), "")) {
            parseCategories(sharedPreferences.getString("tracingImagesJson", ""));
        }

        // When the cache was rendered above, the adapter already exists, and the response from
        // this fetch is only stored.
        if (isFetchNeeded()) {
            fetchImageList(requestUrl);
        }

        findViewById(R.id.button_gallery).setOnClickListener(v -> {
            Intent intent = new Intent(DrawingImageListActivity.this, OptionChooserActivity.class);
            intent.putExtra("fromGallery", true);
            startActivity(intent);
        });

    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
