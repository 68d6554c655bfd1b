// Not outside code: the registry the sign-in stand-ins (GoogleAuthUtil, MSAL) record the access
// tokens they hand out in, so that a server stand-in in the same JVM can accept exactly those.
package com.cyberia.standin

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

object IssuedTokens {
    private class Grant(val provider: String, val account: String)

    private val grants = ConcurrentHashMap<String, Grant>()
    private val random = SecureRandom()

    /** Makes a new random token for [account] at [provider] ("google", "outlook") and records it. */
    @JvmStatic
    fun issue(provider: String, account: String): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        val token = provider + "." + bytes.joinToString("") { "%02x".format(it) }
        grants[token] = Grant(provider, account)
        return token
    }

    /** Whether [token] was issued and not revoked since. */
    @JvmStatic
    fun isValid(token: String?): Boolean = token != null && grants.containsKey(token)

    /** The account [token] was issued for, or null when it is not valid. */
    @JvmStatic
    fun accountOf(token: String?): String? = token?.let { grants[it]?.account }

    /** The provider [token] was issued by, or null when it is not valid. */
    @JvmStatic
    fun providerOf(token: String?): String? = token?.let { grants[it]?.provider }

    /** Makes [token] invalid. */
    @JvmStatic
    fun revoke(token: String?) {
        if (token != null) grants.remove(token)
    }
}
