/*
 * Fetches mail folders and message pages, runs queries and searches, and sends, deletes or moves
 * messages through MSGraphRepository, publishing each result to its own LiveData for the UI to
 * observe. Every public method launches one coroutine on Dispatchers.IO, adds the "Bearer " prefix
 * to the raw access token and calls one repository method. It posts the response body when the
 * call succeeds, and it logs when the call fails or throws. The list methods that take a folderId,
 * and getFolderList, also set isTokenExpired when a response is not successful. Calls do not
 * depend on each other, so they can be made in any order and several can run at once.
 */
package com.cyberia.msoft.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cyberia.msoft.models.DeleteModel
import com.cyberia.msoft.models.EmailMessage
import com.cyberia.msoft.models.FolderModel
import com.cyberia.msoft.models.MicrosoftMessage
import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.msoft.repo.MSGraphRepository

import java.net.HttpURLConnection
import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hilt builds this view model and supplies the MSGraphRepository to the constructor, so callers
 * get it through a Hilt view model factory rather than constructing it themselves.
 */
@HiltViewModel
class MSViewModel @Inject constructor(
    private val msRepo: MSGraphRepository,
) : ViewModel() {


    /**
     * The folder-list methods and getFolderList set this to true on any unsuccessful response, and
     * no method in this class assigns false back. Query, search, send, delete and move failures
     * leave it untouched.
     */
    private var isTokenExpired = false
    /**
     * Each private MutableLiveData is written only by this class through postValue, and its
     * read-only LiveData twin is what observers see. The public name for this one is message,
     * singular.
     */
    private val _messages = MutableLiveData<MicrosoftMessage>()
    val message: LiveData<MicrosoftMessage> = _messages
    private val _folders = MutableLiveData<FolderModel>()
    val folders: LiveData<FolderModel> = _folders
    private val _deleteResponse = MutableLiveData<DeleteModel>()
    val deleteResponse: LiveData<DeleteModel> = _deleteResponse
    private val _unreadResponse = MutableLiveData<MicrosoftMessage>()
    val unreadResponse: LiveData<MicrosoftMessage> = _unreadResponse
    private val _flaggedResponse = MutableLiveData<MicrosoftMessage>()
    val flaggedResponse: LiveData<MicrosoftMessage> = _flaggedResponse
    private val _searchResponse = MutableLiveData<MicrosoftMessage>()
    val searchResponse: LiveData<MicrosoftMessage> = _searchResponse
    private val _draftMessages = MutableLiveData<MicrosoftMessage>()
    val draftMessages: LiveData<MicrosoftMessage> = _draftMessages
    private val _sentMessages = MutableLiveData<MicrosoftMessage>()
    val sentMessages: LiveData<MicrosoftMessage> = _sentMessages
    private val _trashMessages = MutableLiveData<MicrosoftMessage>()
    val trashMessage: LiveData<MicrosoftMessage> = _trashMessages
    private val _spamMessages = MutableLiveData<MicrosoftMessage>()
    val spamMessages: LiveData<MicrosoftMessage> = _spamMessages
    /**
     * archiveMessage and spamMessage both post here, so an observer cannot tell from the value
     * alone which of the two calls produced it.
     */
    private val _archiveMessages = MutableLiveData<DeleteModel>()
    val archiveMessages: LiveData<DeleteModel> = _archiveMessages
    /**
     * Because the type is Void, the only value that can be posted is null, so observers should
     * treat each emission as a signal that the mail was sent, not as data.
     */
    private val _sendMailResponse = MutableLiveData<Void>()
    val sendMailResponse: LiveData<Void> = _sendMailResponse


    /**
     * On failure this only logs, and sendMailResponse does not emit, so a caller waiting on it
     * gets no signal that the send failed.
     */
    fun sendOutlookMail(accessToken: String, body: EmailMessage) {
        // launch returns at once, and the result arrives later on the LiveData, not as a return
        // value.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = msRepo.sendMail("Bearer $accessToken", body = body)
                if (response.isSuccessful) {
                    // postValue is used because this runs off the main thread. If several posts
                    // happen before the main thread runs, observers receive only the last one.
                    _sendMailResponse.postValue(response.body())
                } else {
                    Log.e("TAG", "deleteMessage: ${response.errorBody()}")
                }


            }catch (e:Exception) {
                Log.e("TAG", "sendOutlookMail: ${e.message}", )
            }
        }


    }


    /**
     * This is the same getMessages call as the other folder lists. Only the LiveData that receives
     * the page differs, and folderId, top and skip are passed through unchanged.
     */
    fun getSpamList(accessToken: String, folderId: String, top: Int, skip: Int) {
        CoroutineScope(Dispatchers.IO).launch {
          try {
              val response =
                  msRepo.getMessages("Bearer $accessToken", folderId, top, skip)
              if (response.isSuccessful) {
                  if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                      // Token is expired
                      isTokenExpired = true
                  } else {
                      _spamMessages.postValue(response.body())
                  }
              } else {
                  // Any non-2xx status sets the flag, not just 401. For example, a 404 from a bad
                  // folderId also marks the token as expired, and spamMessages keeps its previous
                  // value.
                  isTokenExpired = true
              }
          }catch (e:Exception) {
              // Network or conversion errors are only logged, and neither spamMessages nor
              // isTokenExpired changes.
              Log.e("TAG", "getOutlookList: ${e.message}", )
          }
        }
    }


    /**
     * This follows the same flow as getSpamList, except that a successful page goes to
     * trashMessage.
     */
    fun getTrashList(accessToken: String, folderId: String, top: Int, skip: Int) {
        CoroutineScope(Dispatchers.IO).launch {
           try {
               val response =
                   msRepo.getMessages("Bearer $accessToken", folderId, top, skip)
               if (response.isSuccessful) {
                   if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                       // Token is expired
                       isTokenExpired = true
                   } else {
                       _trashMessages.postValue(response.body())
                   }
               } else {
                   isTokenExpired = true
               }

           } catch (e:Exception) {
               Log.e("TAG", "getOutlookList: ${e.message}", )
           }
        }
    }


    /**
     * This follows the same flow as getSpamList, except that a successful page goes to
     * sentMessages.
     */
    fun getSentList(accessToken: String, folderId: String, top: Int, skip: Int) {
        CoroutineScope(Dispatchers.IO).launch {
           try {
               val response =
                   msRepo.getMessages("Bearer $accessToken", folderId, top, skip)
               if (response.isSuccessful) {
                   if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                       // Token is expired
                       isTokenExpired = true
                   } else {
                       _sentMessages.postValue(response.body())
                   }
               } else {
                   isTokenExpired = true
               }

           }catch (e:Exception) {
               Log.e("TAG", "getOutlookList: ${e.message}", )
           }
        }
    }

    /**
     * This follows the same flow as getSpamList, except that a successful page goes to
     * draftMessages.
     */
    fun getDraftsList(accessToken: String, folderId: String, top: Int, skip: Int) {
        CoroutineScope(Dispatchers.IO).launch {
           try {
               val response =
                   msRepo.getMessages("Bearer $accessToken", folderId, top, skip)
               if (response.isSuccessful) {
                   if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                       // Token is expired
                       isTokenExpired = true
                   } else {
                       _draftMessages.postValue(response.body())
                   }
               } else {
                   isTokenExpired = true
               }

           }catch (e:Exception) {
               Log.e("TAG", "getOutlookList: ${e.message}", )
           }
        }
    }

    /**
     * Query results are posted to unreadResponse. getFlaggedList makes the same call but posts to
     * flaggedResponse, so the query string alone decides what each list contains.
     */
    fun getQueryList(accessToken: String, query: String, top: Int, skip: Int) {
        CoroutineScope(Dispatchers.IO).launch {
          try {
            val response = msRepo.getQueryMessage("Bearer $accessToken", query, top, skip)
            // Unlike the folder lists, an unsuccessful response here only logs the error body and
            // does not touch isTokenExpired.
            if (response.isSuccessful) {
                _unreadResponse.postValue(response.body())
            } else {
                Log.e("TAG", "deleteMessage: ${response.errorBody()}")
            }
          } catch (e:Exception) {
              Log.e("TAG", "getQueryList: ${e.message}", )
          }
        }
    }

    /**
     * The repository call is identical to getQueryList, so swapping the two query strings between
     * callers would swap what unreadResponse and flaggedResponse show.
     */
    fun getFlaggedList(accessToken: String, query: String, top: Int, skip: Int) {
        CoroutineScope(Dispatchers.IO).launch {
          try {
            val response = msRepo.getQueryMessage("Bearer $accessToken", query, top, skip)
            if (response.isSuccessful) {
                _flaggedResponse.postValue(response.body())
            } else {
                Log.e("TAG", "deleteMessage: ${response.errorBody()}")
            }
          } catch (e:Exception) {
              Log.e("TAG", "getFlaggedList: ${e.message}", )
          }
        }
    }

    /**
     * Paging here takes a String skipToken instead of a numeric skip, and the token is passed to
     * getSearchMessage unchanged.
     */
    fun getSearchList(accessToken: String, query: String, top: Int, skipToken: String) {
        CoroutineScope(Dispatchers.IO).launch {
          try {
            val response = msRepo.getSearchMessage("Bearer $accessToken", query, top, skipToken)
            if (response.isSuccessful) {
                _searchResponse.postValue(response.body())
            } else {
                Log.e("TAG", "deleteMessage: ${response.errorBody()}")
            }
          } catch (e:Exception) {
              Log.e("TAG", "getSearchList: ${e.message}", )
          }
        }
    }

    /**
     * This page is the one posted to message, and failures set isTokenExpired in the same way as
     * the other folder lists.
     */
    fun getOutlookList(accessToken: String, folderId: String, top: Int, skip: Int) {
        CoroutineScope(Dispatchers.IO).launch {
           try {
               val response =
                   msRepo.getMessages("Bearer $accessToken", folderId, top, skip)
               if (response.isSuccessful) {
                   if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                       // Token is expired
                       isTokenExpired = true
                   } else {
                       _messages.postValue(response.body())
                   }
               } else {
                   isTokenExpired = true
               }
           } catch (ex:Exception) {
               Log.e("TAG", "getOutlookList: ${ex.message}", )
           }



        }
    }

    /**
     * This takes no paging arguments and fetches the folder list in a single call. On an
     * unsuccessful response it both sets isTokenExpired and logs the error body.
     */
    fun getFolderList(accessToken: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = msRepo.getFolder("Bearer $accessToken")
                if (response.isSuccessful) {
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // Token is expired
                        isTokenExpired = true
                    } else {
                        _folders.postValue(response.body())
                    }
                } else {
                    isTokenExpired = true
                    Log.e("TAG", "getFolderList: ${response.errorBody()}",)

                }


            }catch (e:Exception) {
                Log.e("TAG", "getFolderList: ${e.message}", )
            }
        }
    }
    /**
     * The id is handed to deleteOutlookMessage as is. A successful body is posted to
     * deleteResponse, and a failure only logs.
     */
    fun deleteMessage(accessToken: String, id: String) {
        CoroutineScope(Dispatchers.IO).launch {
          try {
            val response = msRepo.deleteOutlookMessage("Bearer $accessToken", id)
            if (response.isSuccessful) {
                _deleteResponse.postValue(response.body())
            } else {
                Log.e("TAG", "deleteMessage: ${response.errorBody()}")
            }
          } catch (e:Exception) {
              Log.e("TAG", "deleteMessage: ${e.message}", )
          }
        }
    }


    /**
     * The destination is whatever moveRequest carries, and the id selects the message to move.
     */
    fun archiveMessage(
        accessToken: String,
        id: String,
        moveRequest: MoveToArchiveRequest
    ) {
       CoroutineScope(Dispatchers.IO).launch {
           try {
               val response = msRepo.moveToArchive(
                   "Bearer $accessToken",
                   messageId = id,
                   moveRequest = moveRequest
               )
               if (response.isSuccessful) {
                   _archiveMessages.postValue(response.body())
               } else {
                   Log.e("TAG", "deleteMessage: ${response.errorBody()}")
               }
           } catch (e:Exception) {
               Log.e("TAG", "archiveMessage: ${e.message}", )
           }
       }
    }

    /**
     * This makes the same moveToArchive call as archiveMessage, so only the moveRequest the caller
     * builds decides which folder the message lands in. The result also goes to archiveMessages.
     */
    fun spamMessage(
        accessToken: String,
        id: String,
        moveRequest: MoveToArchiveRequest
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = msRepo.moveToArchive(
                    "Bearer $accessToken",
                    messageId = id,
                    moveRequest = moveRequest
                )
                // A successful move posts here just as archiveMessage does, so observers of
                // archiveMessages react to both kinds of move.
                if (response.isSuccessful) {
                    _archiveMessages.postValue(response.body())
                } else {
                    Log.e("TAG", "deleteMessage: ${response.errorBody()}")
                }
            } catch (e:Exception) {
                Log.e("TAG", "archiveMessage: ${e.message}", )
            }
        }
    }


}
