/*
 * Reads every e-mail row of the contacts provider on an IO coroutine and publishes the result
 * through LiveData, which the screen observes; each fetchMailSuggestion call runs a fresh query
 * and replaces the whole list.
 */
package com.cyberia.viewmodels

import android.content.Context
import android.provider.ContactsContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyberia.models.Person
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The compose screen's contact suggestions: the e-mail addresses of the device's contacts.
 */
@HiltViewModel
class ComposeMailViewModel @Inject constructor() : ViewModel() {
    private val _mailSuggestions = MutableLiveData<List<Person>>()
    val mailSuggestions: LiveData<List<Person>>
        get() = _mailSuggestions

    fun fetchMailSuggestion(context: Context) {
        val resolver = context.applicationContext.contentResolver
        CoroutineScope(Dispatchers.IO).launch {
            val list = ArrayList<Person>()
            resolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
                    ContactsContract.CommonDataKinds.Email.ADDRESS
                ), null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without an address are skipped; a row without a display name uses the
                    // address for both Person arguments.
                    val mail = cursor.getString(1) ?: continue
                    list.add(Person(cursor.getString(0) ?: mail, mail))
                }
            }
            // postValue because this runs off the main thread; a null cursor still posts an empty
            // list.
            _mailSuggestions.postValue(list)
        }
    }
}
