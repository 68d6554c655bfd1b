/*
 * Holds the inbox message list for the UI, with no repository of its own, so callers push each
 * complete list through updateMailData.
 */
package com.cyberia.viewmodels

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyberia.database.Message
import java.util.ArrayList
import javax.inject.Inject

@HiltViewModel
class InboxViewModel @Inject constructor(): ViewModel() {

    private val _mailData = MutableLiveData<ArrayList<Message>>()

    val mailData: LiveData<ArrayList<Message>>
        get() = _mailData


    fun updateMailData(newData: ArrayList<Message>){
        // Replaces the whole list and is safe to call from any thread.
        _mailData.postValue(newData)

    }

}
