package id;

import java.util.regex.Pattern;

/**
 * The markers SecondMainActivity and MainActivity split deep links at. A link has been
 * normalised first ("http://cookbook.example/" and "nailartrstream://app" both become
 * "deeplink.example"), so split(url)[1] is the part after the marker.
 */
public class DeepLinkPatterns {

    /**
     * split(url) gives a one-element array when the marker is absent or ends the URL, so
     * split(url)[1] then throws. The link must match first. The escaped dots match a literal dot
     * only.
     */
    public static final Pattern referralPattern = Pattern.compile("deeplink\\.example/referralurl/");
    public static final Pattern sharePattern = Pattern.compile("deeplink\\.example/share/");
    public static final Pattern speakWithCallbackPattern = Pattern.compile("deeplink\\.examplespeakwithcallback/");
    public static final Pattern newSharePattern = Pattern.compile("deeplink\\.examplenewshare/");
    public static final Pattern categoryPattern = Pattern.compile("deeplink\\.example/category/");
    public static final Pattern articlePattern = Pattern.compile("deeplink\\.example/article/");
    public static final Pattern openUrlPattern = Pattern.compile("deeplink\\.example/openurl/");
    public static final Pattern openUrl2Pattern = Pattern.compile("deeplink\\.example/openurl2/");
    // Matches both "deeplink.example/openurlexternally/" and "deeplink.exampleopenurlexternally/".
    public static final Pattern openUrlExternallyPattern = Pattern.compile("deeplink\\.example/?openurlexternally/");
}
