// Stand-in for MSAL's PublicClientApplication (not served by any registry the build uses): only the
// members the app calls. Creation reads the app's auth_config (client_id required, account_mode
// MULTIPLE if given, first authorities[].authority_url else the common endpoint). acquireToken signs in
// the account named by the system property standin.outlook.account (unset: the user cancels), issues a
// random token recorded in IssuedTokens, and remembers the account (in the app's SharedPreferences)
// for getAccounts and silent requests. Callbacks run on the main thread.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cyberia.standin.IssuedTokens;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {
    static final String ACCOUNT_PROPERTY = "standin.outlook.account";
    private static final String DEFAULT_AUTHORITY = "https://login.microsoftonline.com/common";
    private static final String PREFS = "com.microsoft.identity.client.standin";
    private static final String PREFS_ACCOUNTS = "accounts";
    /** Last token handed out per account id, reused by silent requests while still valid. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private final Context context;
    private final PublicClientApplicationConfiguration configuration;

    private PublicClientApplication(Context context, PublicClientApplicationConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IMultipleAccountApplicationCreatedListener listener) {
        if (context == null || listener == null) {
            throw new IllegalArgumentException("context and listener must not be null");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PublicClientApplicationConfiguration configuration;
        try {
            configuration = readConfiguration(appContext, configFileResourceId);
        } catch (MsalException e) {
            onMain(() -> listener.onError(e));
            return;
        }
        PublicClientApplication application = new PublicClientApplication(appContext, configuration);
        onMain(() -> listener.onCreated(application));
    }

    @Override
    public PublicClientApplicationConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        // Unlike MSAL, which signs the user in through an interactive browser or broker flow, this
        // stub ignores activity and scopes and shows no screen.
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (email == null || email.trim().isEmpty()) {
            onMain(callback::onCancel);
            return;
        }
        IAccount account = remember(email.trim());
        IAuthenticationResult result = newResult(account);
        onMain(() -> callback.onSuccess(result));
    }

    @Override
    public void getAccounts(LoadAccountsCallback callback) {
        List<IAccount> accounts = storedAccounts();
        onMain(() -> callback.onTaskCompleted(accounts));
    }

    @Override
    public List<IAccount> getAccounts() throws MsalException {
        checkNotMainThread("getAccounts");
        return storedAccounts();
    }

    @Override
    public IAccount getAccount(String identifier) throws MsalException {
        checkNotMainThread("getAccount");
        for (IAccount account : storedAccounts()) {
            if (account.getId().equals(identifier) || account.getUsername().equalsIgnoreCase(identifier)) {
                return account;
            }
        }
        return null;
    }

    @Override
    public IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority)
            throws MsalException {
        // scopes and authority are ignored here: every silent request returns the account's one
        // token, where MSAL would fetch a token for the requested scopes and authority.
        checkNotMainThread("acquireTokenSilent");
        return silentResult(account);
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, String authority,
            SilentAuthenticationCallback callback) {
        try {
            IAuthenticationResult result = silentResult(account);
            onMain(() -> callback.onSuccess(result));
        } catch (MsalException e) {
            onMain(() -> callback.onError(e));
        }
    }

    private IAuthenticationResult silentResult(IAccount account) throws MsalException {
        IAccount known = null;
        if (account != null) {
            for (IAccount stored : storedAccounts()) {
                if (stored.getId().equals(account.getId())) known = stored;
            }
        }
        if (known == null) {
            throw new MsalUiRequiredException("no_account_found", "The account is not signed in.");
        }
        String token = TOKENS.get(known.getId());
        if (IssuedTokens.isValid(token)) return new Result(token, known);
        return newResult(known);
    }

    private IAuthenticationResult newResult(IAccount account) {
        String token = IssuedTokens.issue("outlook", account.getUsername());
        TOKENS.put(account.getId(), token);
        return new Result(token, account);
    }

    // Signed-in accounts are kept as a JSON array of user names in the app's SharedPreferences.
    private synchronized IAccount remember(String email) {
        List<String> names = storedNames();
        boolean present = false;
        for (String name : names) present |= name.equalsIgnoreCase(email);
        if (!present) {
            names.add(email);
            preferences().edit().putString(PREFS_ACCOUNTS, new JSONArray(names).toString()).apply();
        }
        return newAccount(email);
    }

    private synchronized List<IAccount> storedAccounts() {
        List<IAccount> accounts = new ArrayList<>();
        for (String name : storedNames()) accounts.add(newAccount(name));
        return accounts;
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences().getString(PREFS_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) names.add(array.getString(i));
        } catch (JSONException ignored) {
            // A damaged list counts as no accounts.
        }
        return names;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private IAccount newAccount(String email) {
        // The id is a name-based UUID of the lowercased address, so one address always maps to the
        // same id; MSAL takes account ids from the identity provider's response instead.
        String id = UUID.nameUUIDFromBytes(("outlook:" + email.toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8)).toString();
        return new Account(id, email, configuration.getDefaultAuthority().getAuthorityURL().toString());
    }

    private static PublicClientApplicationConfiguration readConfiguration(Context context, int resourceId)
            throws MsalClientException {
        JSONObject json;
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            json = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
        } catch (RuntimeException | IOException | JSONException e) {
            throw new MsalClientException("invalid_configuration",
                    "Cannot read the configuration resource " + resourceId + ": " + e.getMessage());
        }
        if (json.optString("client_id", "").isEmpty()) {
            throw new MsalClientException("invalid_configuration", "The configuration has no client_id.");
        }
        String mode = json.optString("account_mode", "MULTIPLE");
        if (!"MULTIPLE".equalsIgnoreCase(mode)) {
            throw new MsalClientException("invalid_configuration",
                    "account_mode is " + mode + ", a multiple-account application needs MULTIPLE.");
        }
        String authority = DEFAULT_AUTHORITY;
        JSONArray authorities = json.optJSONArray("authorities");
        // Only the first authorities entry and its authority_url are read; MSAL can also build the
        // authority from an entry's type and audience.
        if (authorities != null && authorities.optJSONObject(0) != null) {
            authority = authorities.optJSONObject(0).optString("authority_url", DEFAULT_AUTHORITY);
        }
        try {
            return new PublicClientApplicationConfiguration(new URL(authority));
        } catch (MalformedURLException e) {
            throw new MsalClientException("invalid_configuration", "Bad authority_url: " + authority);
        }
    }

    private static void checkNotMainThread(String call) throws MsalClientException {
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new MsalClientException("calling_on_main_thread", call + " must not be called on the main thread.");
        }
    }

    private static void onMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static final class Account implements IAccount {
        private final String id;
        private final String username;
        private final String authority;
        private final Map<String, ?> claims;

        Account(String id, String username, String authority) {
            this.id = id;
            this.username = username;
            this.authority = authority;
            // These claims are made up from the address and id; MSAL reads an account's claims
            // from its ID token.
            Map<String, Object> map = new HashMap<>();
            map.put("email", username);
            map.put("preferred_username", username);
            map.put("oid", id);
            this.claims = Collections.unmodifiableMap(map);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getAuthority() {
            return authority;
        }

        @Override
        public Map<String, ?> getClaims() {
            return claims;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Account && ((Account) other).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    private static final class Result implements IAuthenticationResult {
        private final String accessToken;
        private final IAccount account;

        Result(String accessToken, IAccount account) {
            this.accessToken = accessToken;
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
