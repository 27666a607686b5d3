/*
 * Backs a list or auto-complete view with items from a caller's List and filters them by what the
 * user typed. The constructor keeps the caller's list itself as both the full set and the shown
 * set. A filter pass builds a new shown list from a copy of the full set, and publishResults swaps
 * it in. From then on add() writes to both lists, so a new item appears whether or not a filter is
 * active. getCount, getItem and getItemId all read the shown list.
 */
package com.mivavan.clockwiget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List that the caller keeps. The filter shows the items whose text, or a
 * word of it, starts with what the user typed; a null item (the current location row) stays while
 * any item matches.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * The caller's list, never replaced; every filter pass starts from it.
     */
    private List<T> mOriginalValues;
    /**
     * What the view sees: the same list as mOriginalValues until a filter publishes, then the
     * filtered copy.
     */
    private List<T> mObjects;
    private Filter mFilter;

    public ArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mOriginalValues = objects;
        mObjects = objects;
    }

    public void add(T object) {
        mOriginalValues.add(object);
        // Once a filter has run the two lists differ, so the item goes into both; while they are
        // one shared list, a second add would show it twice.
        if (mObjects != mOriginalValues) {
            mObjects.add(object);
        }
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Made once and reused, so later filter calls go through the same Filter.
        if (mFilter == null) {
            mFilter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults results = new FilterResults();
                    ArrayList<T> values;
                    synchronized (ArrayAdapter.this) {
                        // performFiltering runs off the main thread, so it works on a snapshot
                        // taken under the adapter's lock rather than on the live list.
                        values = new ArrayList<T>(mOriginalValues);
                    }
                    // A null or empty prefix keeps the whole snapshot.
                    if (prefix != null && prefix.length() > 0) {
                        String prefixString = prefix.toString().toLowerCase();
                        ArrayList<T> newValues = new ArrayList<T>();
                        boolean matched = false;
                        for (T value : values) {
                            if (value == null || matches(value.toString().toLowerCase(), prefixString)) {
                                newValues.add(value);
                                matched |= value != null;
                            }
                        }
                        // with no item matching, the list is empty and its empty view shows
                        values = matched ? newValues : new ArrayList<T>();
                    }
                    results.values = values;
                    results.count = values.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mObjects = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    /**
     * Example: "paris, france" with prefix "fr" fails the whole-text test, then splits on runs of
     * spaces and commas into "paris" and "france" and matches the second.
     */
    private static boolean matches(String text, String prefix) {
        if (text.startsWith(prefix)) {
            return true;
        }
        for (String word : text.split("[ ,]+")) {
            if (word.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
