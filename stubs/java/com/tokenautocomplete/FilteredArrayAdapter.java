// Stand-in for TokenAutoComplete's FilteredArrayAdapter (the served 3.0.2 needs the old support
// library): an ArrayAdapter whose filter keeps the objects for which keepObject(object, typed text)
// is true.
package com.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<T> allObjects;
    private Filter filter;

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<>(objects));
        allObjects = Collections.unmodifiableList(new ArrayList<>(objects));
    }

    /** Whether [obj] matches the typed text [mask]. */
    protected abstract boolean keepObject(T obj, String mask);

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new KeepFilter();
        return filter;
    }

    private final class KeepFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> kept = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                kept.addAll(allObjects);
            } else {
                String mask = constraint.toString();
                for (T object : allObjects) {
                    if (keepObject(object, mask)) kept.add(object);
                }
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            if (results.values != null) addAll((List<T>) results.values);
            if (getCount() > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
