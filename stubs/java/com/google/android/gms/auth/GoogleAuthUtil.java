// Stand-in for Google Play services' GoogleAuthUtil (not served by any registry the build uses):
// the two calls google-api-client-android's GoogleAccountCredential makes. getToken hands out a token
// only for a Google account present in the device's AccountManager and records it in IssuedTokens.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.cyberia.standin.IssuedTokens;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** Last token handed out per account and scope, reused until cleared or revoked. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        // Unlike the real GoogleAuthUtil, whose getToken throws IllegalStateException on the main
        // thread, this stub hands out tokens on any thread.
        Account account = findAccount(context, accountName);
        if (account == null) {
            throw new GoogleAuthException("BadUsername");
        }
        String key = account.name.toLowerCase(Locale.ROOT) + "\n" + scope;
        synchronized (TOKENS) {
            String token = TOKENS.get(key);
            if (!IssuedTokens.isValid(token)) {
                token = IssuedTokens.issue("google", account.name);
                TOKENS.put(key, token);
            }
            return token;
        }
    }

    /** Makes [token] invalid, so the next getToken hands out a new one. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        IssuedTokens.revoke(token);
        TOKENS.values().remove(token);
    }

    private static Account findAccount(Context context, String accountName) {
        if (accountName == null || accountName.isEmpty()) return null;
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equalsIgnoreCase(accountName)) return account;
        }
        return null;
    }
}
