/*
 * Supplies the dropdown rows for a token autocomplete field over Person entries. getView fills an
 * item_contact row with the name, the mail, a one-letter badge and a tinted icon, and keepObject
 * decides which people pass the typed filter.
 */
package com.cyberia.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyberia.R
import com.cyberia.models.Person
import com.cyberia.utils.Util
import com.tokenautocomplete.FilteredArrayAdapter

import java.util.Locale

class FilterAdapter(context: Context, resource: Int, objects: List<Person>) :
    FilteredArrayAdapter<Person>(context, resource, objects) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Inflates item_contact only when no recycled row is handed in, and does not attach it,
        // because the list attaches rows itself.
        if (convertView == null) {
            val l = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = l.inflate(R.layout.item_contact, parent, false)
        }


        val label: Person? = getItem(position)

        (convertView?.findViewById<View>(R.id.name) as TextView).text = label?.userName
        (convertView!!.findViewById<View>(R.id.email) as TextView).text = label?.userMail

        (convertView.findViewById<View>(R.id.txtFromPreview) as TextView).text =
            label!!.userMail.substring(0, 1).uppercase(Locale.ENGLISH)

        val icon = convertView.findViewById<View>(R.id.icon) as ConstraintLayout
        (icon.background as? GradientDrawable)?.apply {
            setColor(
                Util().getColorForLetter(
                    label.userName!!.substring(0, 1).uppercase(Locale.ENGLISH).first()
                )
            )

        }
        return convertView
    }

    override fun keepObject(person: Person, mask: String): Boolean {
        // Case-insensitive prefix match on either the name or the mail: mask "Al" becomes "al" and
        // keeps a userName "Alice".
        val mask = mask.lowercase(Locale.getDefault())
        return (person.userName.lowercase(Locale.getDefault()).startsWith(mask) || person.userMail.lowercase(Locale.getDefault())
            .startsWith(mask))
    }
}
