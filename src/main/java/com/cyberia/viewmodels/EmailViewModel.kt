/*
 * Loads a single mail message and its attachments, and updates a message's read or flag state,
 * through MSGraphRepository, publishing results as LiveData. Each public method starts a coroutine
 * on Dispatchers.IO, adds the "Bearer " prefix to the raw token, calls one repository method and
 * posts the response body. readMessage, flagUpdateMessage and flagUpdate all post into the same
 * mailReaded stream, so its value is the body of whichever of those calls finished last.
 * Exceptions are only logged, and nothing is posted for them.
 */
package com.cyberia.viewmodels

import dagger.hilt.android.lifecycle.HiltViewModel
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyberia.msoft.models.AttachmentModel
import com.cyberia.msoft.models.DeleteModel
import com.cyberia.msoft.models.MarkAsReadOrUnreadRequest
import com.cyberia.msoft.models.UpdateFlagStatusRequest
import com.cyberia.msoft.models.Value
import com.cyberia.msoft.repo.MSGraphRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

@HiltViewModel
class EmailViewModel @Inject constructor(val mRepo:MSGraphRepository): ViewModel() {

    /**
     * The backing fields are private and mutable, and the getters below expose them read-only, so
     * only this class can post values.
     */
    private val _emailData = MutableLiveData<Value?>()
    private val _attachmentData = MutableLiveData<AttachmentModel?>()
    /**
     * Shared by the read-state and flag updates, so observers cannot tell from the value alone
     * which call produced it.
     */
    private val _mailReaded = MutableLiveData<DeleteModel?>()
    val emailData: LiveData<Value?>
        get() = _emailData
    val attachmentData:LiveData<AttachmentModel?>
        get() = _attachmentData

    val mailReaded: LiveData<DeleteModel?>
        get() = _mailReaded



    fun readMessage(
        accessToken: String,
        id: String,
        markAsRead:MarkAsReadOrUnreadRequest
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Callers pass the token without the scheme, and the "Bearer " prefix is added
                // here.
                val response = mRepo.moveToRead(
                    "Bearer $accessToken",
                    id,
                    markAsRead
                )
                if (response.isSuccessful){
                    // postValue is used rather than setValue because this runs on an IO thread,
                    // and a null body is posted as null.
                    _mailReaded.postValue(response.body())
                }else{
                    Log.e("TAG", "deleteMessage: ${response.errorBody()}")
                }

            }catch (e:Exception){
                Log.e("TAG", "archiveMessage: ${e.message}")

            }
        }
    }

    fun flagUpdateMessage(
        accessToken: String,
    id: String,
        updateFlag:UpdateFlagStatusRequest
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = mRepo.moveFlagOrUnflagged(
                    "Bearer $accessToken",
                    id,
                    updateFlag
                )
                if (response.isSuccessful){
                    _mailReaded.postValue(response.body())
                }else{
                    Log.e("TAG", "deleteMessage: ${response.errorBody()}")
                }

            }catch (e:Exception){
                Log.e("TAG", "archiveMessage: ${e.message}")

            }
        }
    }
    fun flagUpdate(
        accessToken: String,
        id: String,
        uFlag:UpdateFlagStatusRequest
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Makes the same repository call, and posts to the same stream, as
                // flagUpdateMessage.
                val response = mRepo.moveFlagOrUnflagged(
                    "Bearer $accessToken",
                    id,
                    uFlag
                )
                if (response.isSuccessful){
                    _mailReaded.postValue(response.body())
                }else{
                    Log.e("TAG", "deleteMessage: ${response.errorBody()}")
                }

            }catch (e:Exception){
                Log.e("TAG", "archiveMessage: ${e.message}")

            }
        }
    }


     fun getMailData(token:String,messageId:String) {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = mRepo.getSingleMessage(
                    accessToken = "Bearer $token",
                    messageId = messageId
                )
                // When the status is an error, emailData keeps its previous message, because only
                // the log is written.
                if (response.isSuccessful){
                    _emailData.postValue(response.body())
                }else{
                    Log.e("TAG", "getMailData: ${response.errorBody()}" )
                }

            }catch (e:Exception){
                Log.e("TAG", "getMailData: ${e.message}" )
            }


        }


    }

    fun getAttachment(token:String,messageId: String){
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = mRepo.getMailAttachment(
                    accessToken = "Bearer $token",
                    messageId = messageId,
                )
               // Posted without checking isSuccessful. For an error status Retrofit's body() is
               // null, so observers get null instead of keeping the old value.
               _attachmentData.postValue(response.body())
            }catch (e:Exception){
                Log.e("TAG", "getAttachment: ${e.message}", )
            }
        }



    }

}
