// Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink (Firebase Dynamic Links), which
// no registry here serves. Not the real library (see DynamicLink for how the short link is made).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * The result of shortening a dynamic link.
 */
public class ShortDynamicLink {

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
