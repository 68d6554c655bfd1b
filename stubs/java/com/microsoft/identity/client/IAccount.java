// Stand-in for MSAL's IAccount: a signed-in account; only the members the app reads.
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount {
    String getId();

    String getUsername();

    String getAuthority();

    /** The account's ID token claims ("email", "preferred_username", ...), or null. */
    Map<String, ?> getClaims();
}
