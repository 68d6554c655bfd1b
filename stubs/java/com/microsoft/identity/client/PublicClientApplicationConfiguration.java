// Stand-in for MSAL's PublicClientApplicationConfiguration: the app's auth_config as read at
// creation; only configuration.defaultAuthority.authorityURL, which the app reads.
package com.microsoft.identity.client;

import java.net.URL;

public final class PublicClientApplicationConfiguration {
    private final Authority defaultAuthority;

    PublicClientApplicationConfiguration(URL authorityUrl) {
        this.defaultAuthority = new Authority(authorityUrl);
    }

    public Authority getDefaultAuthority() {
        return defaultAuthority;
    }

    /** The authority (sign-in endpoint) tokens are requested from. */
    public static final class Authority {
        private final URL authorityUrl;

        Authority(URL authorityUrl) {
            this.authorityUrl = authorityUrl;
        }

        public URL getAuthorityURL() {
            return authorityUrl;
        }
    }
}
