package com.cyberia.msoft.models

/**
 * The response body of Graph's DELETE, move and PATCH calls; nothing reads its fields.
 */
class DeleteModel
