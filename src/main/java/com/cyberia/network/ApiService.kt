/*
 * Declares Retrofit endpoints for the Microsoft Graph v1.0 mail API, relative to the base URL set
 * in AppModule. Each method is a suspend function returning Response, so a non-2xx status comes
 * back as an unsuccessful Response, while a network failure still throws. Each method takes the
 * access token as a raw Authorization header, and those with a body also take the Content-Type as
 * a parameter. The paths have no leading slash, so they resolve under the base URL's path.
 */
package com.cyberia.network

import com.cyberia.msoft.models.AttachmentModel
import com.cyberia.msoft.models.DeleteModel
import com.cyberia.msoft.models.EmailMessage
import com.cyberia.msoft.models.FolderModel
import com.cyberia.msoft.models.MarkAsReadOrUnreadRequest
import com.cyberia.msoft.models.MicrosoftMessage
import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.msoft.models.UpdateFlagStatusRequest
import com.cyberia.msoft.models.Value
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService{

    /**
     * The backslash escapes Kotlin's string template, so the literal OData names "$top" and
     * "$skip" go on the query string.
     */
    @GET("v1.0/me/mailFolders/{folderId}/messages")
    suspend fun getOutlookMessages(@Header("Authorization") token: String, @Path("folderId") folderId: String, @Query("\$top") top:Int , @Query("\$skip") skip:Int ): Response<MicrosoftMessage>

    @GET("v1.0/me/mailFolders")
    suspend fun getOutlookFolders(@Header("Authorization") token: String): Response<FolderModel>

    /**
     * An empty 204 reply leaves body() null, so a DeleteModel exists only if the server sends
     * content.
     */
    @DELETE("v1.0/me/messages/{messageId}")
    suspend fun deleteMessage(@Header("Authorization") token:String, @Path("messageId") messageId:String): Response<DeleteModel>

    /**
     * The request body names the destination folder, so the same endpoint can move a message to
     * any folder, not only the archive.
     */
    @POST("v1.0/me/messages/{messageId}/move")
    suspend fun archiveMessage(@Header("Authorization") token: String,
                               @Header("Content-Type") contentType:String,
                               @Path("messageId") messageId: String, @Body request: MoveToArchiveRequest): Response<DeleteModel>

    @GET("v1.0/me/messages/{messageId}")
    suspend fun singleMessage(@Header("Authorization") token: String, @Path("messageId") messageId: String): Response<Value>

    @GET("v1.0/me/messages/{messageId}/attachments")
    suspend fun attachmentOfMessage(@Header("Authorization") token: String, @Path("messageId") messageId: String): Response<AttachmentModel>

    /**
     * The inbox is fixed in the path, so this never filters other folders. The query must be a
     * valid $filter expression.
     */
    @GET("v1.0/me/mailFolders/inbox/messages")
    suspend fun queryMessage(@Header("Authorization") token: String, @Query("\$filter") query:String ,@Query("\$top") top:Int , @Query("\$skip") skip:Int  ): Response<MicrosoftMessage>

    /**
     * Searches the whole mailbox rather than one folder. Later pages are reached through
     * $skiptoken, not $skip.
     */
    @GET("v1.0/me/messages")
    suspend fun searchMessage(@Header("Authorization") token: String, @Query("\$search") query:String ,@Query("\$top") top:Int, @Query("\$skiptoken") skipToken:String  ): Response<MicrosoftMessage>

    /**
     * readMessage and updateFlags share this PATCH path and differ only in the body type, which
     * decides which properties change.
     */
    @PATCH("v1.0/me/messages/{messageId}")
    suspend fun readMessage(@Header("Authorization") token: String,
                               @Header("Content-Type") contentType:String,
                               @Path("messageId") messageId: String, @Body request: MarkAsReadOrUnreadRequest): Response<DeleteModel>

    @PATCH("v1.0/me/messages/{messageId}")
    suspend fun updateFlags(@Header("Authorization") token: String,
                               @Header("Content-Type") contentType:String,
                               @Path("messageId") messageId: String, @Body request: UpdateFlagStatusRequest): Response<DeleteModel>

    /**
     * Void means no body is parsed, so success is known only from isSuccessful() and the status
     * code.
     */
    @POST("v1.0/me/Sendmail")
    suspend fun sendMail(@Header("Authorization") token: String,
                          @Header("Content-Type") contentType:String,
                          @Body request: EmailMessage): Response<Void>

    /**
     * No repository method wraps this call or the two after it. They take an EmailMessage body and
     * return no content.
     */
    @POST("v1.0/me/messages/{messageId}/reply")
    suspend fun replyMail(@Header("Authorization") token: String, @Header("Content-Type") contentType:String,
                          @Path("messageId") messageId: String, @Body request: EmailMessage): Response<Void>

    @POST("v1.0/me/messages/{messageId}/replyAll")
    suspend fun replyAllMail(@Header("Authorization") token: String, @Header("Content-Type") contentType:String,
                          @Path("messageId") messageId: String, @Body request: EmailMessage): Response<Void>

    @POST("v1.0/me/messages/{messageId}/forward")
    suspend fun forwardMail(@Header("Authorization") token: String, @Header("Content-Type") contentType:String,
                          @Path("messageId") messageId: String, @Body request: EmailMessage): Response<Void>

}
