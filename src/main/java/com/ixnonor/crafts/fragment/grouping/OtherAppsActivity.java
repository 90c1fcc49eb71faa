/*
 * Shows a page bundled in the app's assets in a WebView. The URL gets the settings' query
 * parameters, the appName extra from the starting intent and, in night mode, a dark flag. onCreate
 * opens the preferences and settings, finds the WebView and calls checkAndLoad. checkAndLoad loads
 * the page only when a network connection is reported and otherwise shows a retry dialog. The
 * dialog's retry button repeats the check, and its cancel button finishes the activity.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import id.AppSettings;

import groupings.OtherAppsWebViewClient;

import learn.english.speaking.today.R;

public class OtherAppsActivity extends AppCompatActivity {

    WebView webView;

    /**
     * loadWebPage appends to this field in place. It runs at most once per activity, either from
     * checkAndLoad or from a successful retry.
     */
    String url = "file:///android_asset/onboarding/newhome.html";

    SharedPreferences prefs = null;

    AppSettings appSettings;

    /**
     * The dialog cannot be cancelled, so the user must choose a button. Returns null if building
     * throws.
     */
    private AlertDialog createRetryDialog(final Context context) {

        AlertDialog alertDialog = null;

        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {

                                // If still offline on retry, another dialog is built and shown, so
                                // the user loops here until connected or until they cancel.
                                if (isNetworkAvailable(context)) {
                                    loadWebPage();
                                } else {


                                    createRetryDialog(context).show();

                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The context here is always this activity, because onCreate calls
                            // checkAndLoad with this.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })
                    .create();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return alertDialog;

    }

    /**
     * Returns true only with a connected active network. If the lookup throws, it returns true, so
     * the page loads anyway.
     */
    public boolean isNetworkAvailable(Context context) {

        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;

        }

    }

    public void checkAndLoad(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebPage();
            } else {

                createRetryDialog(context).show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadWebPage() {

        try {

            // This is null when the intent has no appName extra, and string concatenation then
            // appends the text null.
            String appname = getIntent().getStringExtra("appName");

            OtherAppsWebViewClient webViewClient = new OtherAppsWebViewClient(OtherAppsActivity.this, this, prefs, appname);

            url += appSettings.getQueryParams(this);

            // For example, with appName Crafts and night mode on, the URL ends in
            // &appname=Crafts&dark.
            url += "&appname=" + appname;


            try {

                // Masking uiMode keeps only the night bits. An undefined value matches neither
                // case and adds nothing.
                int currentModeType = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentModeType) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        // Night mode is active, we're using dark theme
                        url += "&dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        // Night mode is not active, we're using the light theme
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Log.d("fafewa", url);

            WebSettings webSettings = webView.getSettings();

            // DOM storage and JavaScript are enabled for the page's scripts.
            // LOAD_CACHE_ELSE_NETWORK serves cached resources when present, even expired ones, and
            // goes to the network only otherwise.
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);

            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            webSettings.setAllowContentAccess(true);


            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_apps);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        try {
            appSettings = new AppSettings(this, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        webView = findViewById(R.id.newHome_webView);

        // Must come after prefs, appSettings and webView are set, since loadWebPage uses all
        // three.
        checkAndLoad(this);

    }
}
