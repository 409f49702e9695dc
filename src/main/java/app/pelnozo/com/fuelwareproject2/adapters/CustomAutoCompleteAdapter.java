/*
 * A generic BaseAdapter for an AutoCompleteTextView that hands both row binding and matching to a
 * SearchAdapterListener. items starts as the caller's source list. A filter pass calls
 * onPerformFiltering with the lower-cased text, and publishResults swaps items for the returned
 * list, while refresh points items back at source. Rows reuse an MCustomHolder kept in the view's
 * tag.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

/**
 * Suggestion adapter for an AutoCompleteTextView. It shows the source list until a filter runs;
 * the listener then picks the matching items for the lower-cased text and fills each row.
 * refresh() shows the whole source list again, e.g. after it has been refilled.
 */
public class CustomAutoCompleteAdapter<T> extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<T> source;
    /**
     * Either the same list as source or the latest filter result. getCount, getItem and getView
     * all read it.
     */
    private List<T> items;
    private final SearchAdapterListener<T> listener;

    public CustomAutoCompleteAdapter(Context context, List<T> source, SearchAdapterListener<T> listener) {
        this.context = context;
        // Kept by reference, not copied, so refilling the caller's list and then calling refresh
        // shows the new contents.
        this.source = source;
        this.items = source;
        this.listener = listener;
    }

    public void refresh() {
        items = source;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MCustomHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            holder = new MCustomHolder(view);
            view.setTag(holder);
        } else {
            holder = (MCustomHolder) view.getTag();
        }
        // The listener sets the row's text. The holder only exposes the TextView of the built-in
        // layout.
        listener.getView(position, holder, items.get(position));
        return view;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint, as when the text is cleared, becomes "". The listener always gets
            // lower-case text, so it should compare against lower-cased item text.
            String text = constraint == null ? "" : constraint.toString().toLowerCase();
            // Filter runs performFiltering on a worker thread, so the listener must not touch
            // views here. It must return a list, never null, or found.size() throws.
            List<T> found = listener.onPerformFiltering(text);
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the main thread, so swapping items and notifying is done
            // there.
            items = (List<T>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    public interface SearchAdapterListener<T> {
        void getView(int position, MCustomHolder holder, T item);

        /**
         * Declared with a raw List. The cast in publishResults assumes it holds T.
         */
        List onPerformFiltering(String constraint);
    }

    public static class MCustomHolder {
        public TextView itemName;

        MCustomHolder(View view) {
            // text1 is the TextView id inside android.R.layout.simple_dropdown_item_1line.
            itemName = view.findViewById(android.R.id.text1);
        }
    }
}
