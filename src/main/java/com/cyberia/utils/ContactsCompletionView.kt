/*
 * Provides a recipient input field built on TokenCompleteTextView, where each chosen Person is
 * shown as a token view. The library calls getViewForObject to draw a token, and getViewForObject
 * inflates a small layout. It tints the icon background with Util.getColorForLetter and shows the
 * address's first letter next to the full address. When typed text has to become a token on its
 * own, defaultObject turns it into a Person by splitting it at the '@'.
 */
package com.cyberia.utils

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyberia.R
import com.cyberia.models.Person
import com.tokenautocomplete.TokenCompleteTextView
import java.util.Locale

class ContactsCompletionView : TokenCompleteTextView<Person> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getViewForObject(contact: Person): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing the parent with attachToRoot false lets the layout params resolve without adding
        // the token view to the hierarchy here.
        val tokenView = inflater.inflate(R.layout.item_autocomplete_contact, parent as ViewGroup, false)

        val address = tokenView.findViewById<View>(R.id.token_text) as TokenTextView
        val name = tokenView.findViewById<View>(R.id.txtFromPreview) as TextView
        val icon = tokenView.findViewById<View>(R.id.icon) as ConstraintLayout

        val drawable = icon.background as? GradientDrawable
        drawable?.let {
            val firstLetter = contact.userMail.substring(0, 1).uppercase(Locale.ENGLISH).first()
            it.setColor(Util().getColorForLetter(firstLetter))
        }

        name.text = contact.userMail.substring(0, 1).uppercase(Locale.ENGLISH)
        address.text = contact.userMail
        // Return the views to be displayed in the completions
        return tokenView
    }

    override fun defaultObject(completionText: String): Person {
        // Input without '@' is taken as a name and an address is built from it
        val index = completionText.indexOf('@')
        return if (index == -1) {
            Person(completionText, completionText.replace(" ", "") + "@example.com")
        } else {
            Person(completionText.substring(0, index), completionText)
        }
    }
}
