/*
 * Shows the privacy policy or the terms of use in a full-screen WebView, chosen by which string
 * extra the launching intent carries. onCreate builds both URLs from a fixed host, query
 * parameters from AppSettings and the app title, then passes the chosen one to
 * loadUrlOrShowDialog. That method loads the page when a network is connected. Otherwise it shows
 * a non-cancelable dialog whose retry button checks again and whose cancel button finishes the
 * activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import learn.english.speaking.today.R;
import id.AppSettings;

public class PrivacyAndTerms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_and_terms);

        WebView webView = findViewById(R.id.privacyandtermsWebview);

        Intent intent = getIntent();

        webView.getSettings().setJavaScriptEnabled(true);

        String privacyURL;

        String termsURL;

        try {
            AppSettings appSettings = new AppSettings(this,null,null);

            // When AppSettings or its query parameters fail, the catch builds the same URLs with
            // only the apptitle parameter.
            termsURL = "https://app-host.example/wellness/terms.php" +
                    appSettings.getQueryParams(this) +
                    "&apptitle=" + getResources().getString(R.string.app_name2);

            privacyURL = "https://app-host.example/wellness/privacy.php" +
                    appSettings.getQueryParams(this)
                    + "&apptitle=" + getResources().getString(R.string.app_name2);

        } catch (Exception e) {
            termsURL = "https://app-host.example/wellness/terms.php?apptitle=" + getResources().getString(R.string.app_name2);
            privacyURL = "https://app-host.example/wellness/privacy.php?apptitle=" + getResources().getString(R.string.app_name2);
            e.printStackTrace();
        }

        // If both extras are present, the terms page loads second and replaces the privacy page;
        // with neither, the WebView stays empty.
        if (intent.getStringExtra("privacy") != null) {
            loadUrlOrShowDialog(webView, privacyURL, this);
        }

        if (intent.getStringExtra("termsofuse") != null) {
            loadUrlOrShowDialog(webView,termsURL,this);
        }
    }

    public void loadUrlOrShowDialog(WebView webView, String url, Context context) {
        try {
            Log.d("theur", url);
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url);
            } else {
                buildNoConnectionDialog(context, url, webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry either loads the page or builds and shows a fresh dialog, repeating until a connection
     * appears or cancel finishes the hosting Activity. If building fails, null is returned and the
     * caller's show() throws into its own catch.
     */
    private AlertDialog buildNoConnectionDialog(Context context, String url, WebView webView) {
       AlertDialog dialog = null;

        try {
            // Because setCancelable is false, back presses and outside taps do not close the
            // dialog, so only retry or cancel leaves it.
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    webView.loadUrl(url);
                                } else {
                                    buildNoConnectionDialog(context, url, webView).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Reports connected only when an active network exists and says it is connected; with
            // no active network, as in airplane mode, it returns false.
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the check threw; it then reports connected, so the page load is
        // attempted instead of showing the dialog.
        return true;
    }
}
