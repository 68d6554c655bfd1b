/*
 * Gives callers one injected entry point to the Microsoft Graph mail endpoints. Each suspend
 * method passes its arguments straight to a single ApiService call and returns the raw Retrofit
 * Response, so checking the status and reading the body is left to the caller. Methods that send a
 * JSON body add the fixed "application/json" Content-Type themselves. The class holds no state
 * besides the injected service, so calls have no required order but must run inside a coroutine.
 */
package com.cyberia.msoft.repo

import com.cyberia.msoft.models.AttachmentModel
import com.cyberia.msoft.models.DeleteModel
import com.cyberia.msoft.models.EmailMessage
import com.cyberia.msoft.models.FolderModel
import com.cyberia.msoft.models.MarkAsReadOrUnreadRequest
import com.cyberia.msoft.models.MicrosoftMessage
import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.msoft.models.UpdateFlagStatusRequest
import com.cyberia.msoft.models.Value
import com.cyberia.network.ApiService
import javax.inject.Inject
import retrofit2.Response

class MSGraphRepository @Inject constructor(private val apiService : ApiService) {

    /**
     * Hands out the same service instance, so callers can reach endpoints with no wrapper here,
     * such as replyMail, replyAllMail and forwardMail.
     */
    fun getApiService(): ApiService {
        return apiService
    }

    /**
     * The token is sent verbatim as the Authorization header, so any "Bearer " prefix must already
     * be on it. For example, top=25 and skip=50 ask for the third page of 25 messages.
     */
    suspend fun getMessages(accessToken:String,folderId:String,top:Int,skip:Int):Response<MicrosoftMessage>{
        return apiService.getOutlookMessages(accessToken,folderId,top,skip)
    }

    suspend fun getFolder(accessToken:String):Response<FolderModel>{
        return apiService.getOutlookFolders(accessToken)
    }

    suspend fun deleteOutlookMessage(accessToken: String, messageId: String): Response<DeleteModel> {
        return apiService.deleteMessage(accessToken,messageId)
    }

    suspend fun moveToArchive(accessToken: String,messageId: String,moveRequest: MoveToArchiveRequest): Response<DeleteModel> {
        return apiService.archiveMessage(accessToken,"application/json",messageId,moveRequest)
    }

    suspend fun getSingleMessage(accessToken: String,messageId: String): Response<Value> {
        return apiService.singleMessage(accessToken,messageId)
    }

    suspend fun getMailAttachment(accessToken: String,messageId: String): Response<AttachmentModel> {
        return apiService.attachmentOfMessage(accessToken,messageId)
    }

    /**
     * The query is sent as an OData $filter on the inbox only, paged by a numeric offset like
     * getMessages.
     */
    suspend fun getQueryMessage(accessToken:String,query:String,top:Int,skip:Int):Response<MicrosoftMessage>{
        return apiService.queryMessage(accessToken,query,top,skip)
    }

    /**
     * Search pages with an opaque skipToken string instead of a numeric offset.
     */
    suspend fun getSearchMessage(accessToken:String,query:String,top:Int,skipToken:String):Response<MicrosoftMessage>{
        return apiService.searchMessage(accessToken,query,top,skipToken)
    }

    /**
     * Despite the name, this sends a PATCH that updates the message in place rather than moving
     * it.
     */
    suspend fun moveToRead(accessToken: String,id: String,markAsRead: MarkAsReadOrUnreadRequest): Response<DeleteModel> {
        return apiService.readMessage(accessToken,"application/json",id,markAsRead)
    }

    suspend fun moveFlagOrUnflagged(accessToken: String,id: String,updateFlag: UpdateFlagStatusRequest): Response<DeleteModel> {
        return apiService.updateFlags(accessToken,"application/json",id,updateFlag)
    }

    suspend fun sendMail(accessToken: String,body: EmailMessage): Response<Void> {
        return apiService.sendMail(accessToken,"application/json",body)
    }


}
