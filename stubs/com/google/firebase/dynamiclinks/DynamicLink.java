// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links), which no
// registry here serves; the real short-link service was shut down in August 2025.
// Not the real library. The long link has the documented form
// <domain prefix>/?link=<encoded deep link>&apn=<package>&amv=<minimum version>; the short link is
// <domain prefix>/<short hash of the long link>, made locally instead of by the service.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A long dynamic link.
 */
public class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Collects the parameters of a dynamic link. */
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() { }

        /** The deep link the dynamic link opens. */
        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /** The URL prefix, e.g. "https://example.page.link". */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /** The bare domain (deprecated form of setDomainUriPrefix), e.g. "example.page.link". */
        public Builder setDynamicLinkDomain(String domain) {
            this.domainUriPrefix = "https://" + domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** The long link; throws IllegalArgumentException without a link or a domain. */
        public DynamicLink buildDynamicLink() {
            if (link == null || domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                throw new IllegalArgumentException("A link and a domain URI prefix are required.");
            }
            String longLink = domainUriPrefix.replaceAll("/+$", "") + "/?link=" + Uri.encode(link.toString());
            if (androidParameters != null) {
                if (androidParameters.packageName != null) {
                    longLink += "&apn=" + Uri.encode(androidParameters.packageName);
                }
                if (androidParameters.minimumVersion > 0) {
                    longLink += "&amv=" + androidParameters.minimumVersion;
                }
            }
            return new DynamicLink(Uri.parse(longLink));
        }

        /** A completed task with the short link, or failed when the long link cannot be built. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                String longLink = buildDynamicLink().getUri().toString();
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                // The suffix is made locally, not by a service: the first 6 bytes of the long
                // link's SHA-256 give 8 URL-safe Base64 characters, so equal long links get equal
                // short links.
                String hash = Base64.encodeToString(digest, 0, 6, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                return Tasks.forResult(new ShortDynamicLink(Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/" + hash)));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** The Android app that opens the link. */
    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        /** Builds parameters for this app (its package name comes from the default FirebaseApp). */
        public static class Builder {
            private int minimumVersion;

            public Builder() { }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                String packageName = null;
                try {
                    packageName = FirebaseApp.getInstance().getApplicationContext().getPackageName();
                } catch (IllegalStateException e) {
                    // No default app: the link names no package.
                }
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
