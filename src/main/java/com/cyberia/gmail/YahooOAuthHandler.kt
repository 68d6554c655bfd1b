/*
 * Runs a Yahoo OAuth 2.0 sign-in with ScribeJava. `performOAuth` builds the service and opens the
 * authorization URL in a browser. The redirect comes back through `handleCallbackUri`, which
 * exchanges the code for a token on a background task and then builds and signs a userinfo request
 * with it. `performOAuth` has to run first, because until then the service is null and every later
 * step does nothing.
 */
package com.cyberia.gmail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import com.github.scribejava.apis.YahooApi20
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.model.OAuthRequest
import com.github.scribejava.core.model.Verb
import com.github.scribejava.core.oauth.OAuth20Service
import java.io.IOException
import java.util.Scanner

class YahooOAuthHandler(private val context: Context) {

    val clientId: String = "YOUR_YAHOO_CLIENT_ID"
    val clientSecret: String = "YOUR_YAHOO_CLIENT_SECRET"
    val redirectUri: String = "net.openid.appauthdemo:/oauth2redirect"
    /**
     * Stays null until `performOAuth` has run.
     */
    private var service: OAuth20Service? = null

    fun performOAuth() {
        service = ServiceBuilder(clientId)
            .apiSecret(clientSecret)
            .callback(redirectUri)
            .build(YahooApi20.instance())

        val scanner = Scanner(System.`in`)
        val authorizationUrl = service?.authorizationUrl
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl))
        context.startActivity(intent)
    }

    fun handleCallbackUri(uri: Uri?) {
        // Any URI that starts with `redirectUri` is accepted; nothing beyond that prefix is
        // checked.
        if (uri != null && uri.toString().startsWith(redirectUri)) {
            ExchangeTokenTask().execute(uri.getQueryParameter("code"))
        }
    }

    fun makeApiRequest(accessToken: String) {
        val request = OAuthRequest(Verb.GET, "https://api.login.yahoo.com/openid/v1/userinfo")
        // If no service has been built, the safe call skips signing altogether.
        service?.signRequest(accessToken, request)
    }

    private inner class ExchangeTokenTask : AsyncTask<String, Void, String>() {
        override fun doInBackground(vararg params: String): String {
            // On an IOException the result is an empty string. Because that is non-null,
            // `onPostExecute` still passes it on to `makeApiRequest`.
            return try {
                service?.getAccessToken(params[0])?.accessToken.toString()
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            result?.let { accessToken ->
                makeApiRequest(accessToken)
            }
        }
    }
}
