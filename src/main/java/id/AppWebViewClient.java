package id;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Web view client of CookbookWebViewFragment. It hides the progress wheel once a page has
 * finished, hands the app's deep links to SecondMainActivity.handleDeepLink and lets every other
 * link load in place.
 */
public class AppWebViewClient extends WebViewClient {

    Activity activity;
    Context context;
    String url;
    WebView webView;
    ProgressWheel progressWheel;
    boolean offlineAllowed;
    AppSettings helper;

    public AppWebViewClient(Activity activity, Context context, String url, WebView webView,
                            ProgressWheel progressWheel, boolean offlineAllowed, AppSettings helper) {
        this.activity = activity;
        this.context = context;
        this.url = url;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.offlineAllowed = offlineAllowed;
        this.helper = helper;
    }

    /**
     * The forms handleDeepLink rewrites or matches: the custom scheme, the web host and the
     * rewritten host itself.
     */
    public static boolean isDeepLink(String url) {
        // contains, not startsWith, so the marker may stand anywhere in the URL.
        return url != null && (url.contains("nailartrstream://app")
                || url.contains("http://cookbook.example/")
                || url.contains("deeplink.example"));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!isDeepLink(url)) {
            // false lets the WebView load the link itself.
            return false;
        }
        try {
            // Only SecondMainActivity can navigate to a deep link's page.
            if (activity instanceof SecondMainActivity) {
                ((SecondMainActivity) activity).handleDeepLink(url, view.getTitle(), context);
            } else {
                // Other hosts have no pages of their own to navigate to; the link leaves the app.
                SecondMainActivity.openExternalUrl(url, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when handling threw, so the WebView never loads a deep link itself.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The WebResourceRequest overload (API 24 and later) delegates here, so old and new
        // devices take the same path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // A null wheel is caught rather than breaking the page callback.
            progressWheel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
