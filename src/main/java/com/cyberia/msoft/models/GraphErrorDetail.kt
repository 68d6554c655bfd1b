package com.cyberia.msoft.models

/**
 * The error object of a Graph error response ({"error": {"code": ..., "message": ...}}).
 */
data class GraphErrorDetail(
    val code: String,
    val message: String
)
