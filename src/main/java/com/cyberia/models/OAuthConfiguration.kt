/*
 * Immutable data class holding OAuth client settings: a client id, a list of scopes, the
 * authorization and token endpoints, and a redirect URI.
 */
package com.cyberia.models

data class OAuthConfiguration(
    val clientId: String,
    val scopes: List<String>,
    val authorizationEndpoint: String,
    val tokenEndpoint: String,
    val redirectUri: String
)
