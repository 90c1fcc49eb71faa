/*
 * Splits normalised deep links with each pattern in DeepLinkPatterns and checks the text after the
 * marker. Some inputs have a slash between the host and the marker and some do not.
 * openUrlExternallyPattern is tested in both forms.
 */
package id;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Pattern;

/**
 * Each pattern splits a normalised deep link at its marker.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkPatternsTest {

    /**
     * Exactly two parts means the marker matched once with text after it; parts[1] is that text.
     * The URL is used as the message of a failing assertion.
     */
    private static void assertAfterMarker(Pattern pattern, String url, String expected) {
        String[] parts = pattern.split(url);
        assertEquals(url, 2, parts.length);
        assertEquals(url, expected, parts[1]);
    }

    @Test
    public void eachSplitYieldsThePartAfterItsMarker() {
        assertAfterMarker(DeepLinkPatterns.referralPattern, "deeplink.example/referralurl/https://a.example/x#noparams", "https://a.example/x#noparams");
        assertAfterMarker(DeepLinkPatterns.sharePattern, "deeplink.example/share/twitter/Hello", "twitter/Hello");
        // Here the marker follows the host directly, with no slash in between.
        assertAfterMarker(DeepLinkPatterns.speakWithCallbackPattern, "deeplink.examplespeakwithcallback/Good%20day", "Good%20day");
        assertAfterMarker(DeepLinkPatterns.newSharePattern, "deeplink.examplenewshare/Look", "Look");
        assertAfterMarker(DeepLinkPatterns.categoryPattern, "deeplink.example/category/origami/Origami", "origami/Origami");
        assertAfterMarker(DeepLinkPatterns.articlePattern, "deeplink.example/article/42/Title", "42/Title");
        assertAfterMarker(DeepLinkPatterns.openUrlPattern, "deeplink.example/openurl/https://b.example/p", "https://b.example/p");
        assertAfterMarker(DeepLinkPatterns.openUrl2Pattern, "deeplink.example/openurl2/https://b.example/q", "https://b.example/q");
        assertAfterMarker(DeepLinkPatterns.openUrlExternallyPattern, "deeplink.example/openurlexternally/https://c.example", "https://c.example");
        // The same pattern must also match when the slash is missing.
        assertAfterMarker(DeepLinkPatterns.openUrlExternallyPattern, "deeplink.exampleopenurlexternally/https://c.example", "https://c.example");
    }
}
