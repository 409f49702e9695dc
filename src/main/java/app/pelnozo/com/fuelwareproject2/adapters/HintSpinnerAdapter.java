/*
 * Adapts another SpinnerAdapter by shifting every position by one. Each call at position 0 is
 * answered here: hint view, null item, id -1, disabled, ignored view type. Every other call goes
 * to the wrapped adapter at position - 1. Observers are registered on the wrapped adapter, so its
 * change notices reach the spinner directly.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter and puts a hint row in front of its items: position 0 shows the hint
 * layout and holds no item (getItem(0) is null), position n shows wrapped item n - 1. The hint is
 * left out of the drop-down list.
 */
public class HintSpinnerAdapter<T> implements SpinnerAdapter, ListAdapter {
    private final SpinnerAdapter adapter;
    private final int hintLayout;
    private final LayoutInflater inflater;

    public HintSpinnerAdapter(SpinnerAdapter adapter, int hintLayout, Context context) {
        this.adapter = adapter;
        this.hintLayout = hintLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row for the hint. Three wrapped items give 4 rows, and an empty adapter still
        // gives 1.
        return adapter.getCount() + 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return position == 0 ? null : (T) adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // -1 marks the hint row, which has no wrapped item.
        return position == 0 ? -1 : adapter.getItemId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // Inflated fresh each time, ignoring convertView, since a recycled item view cannot
            // serve as the hint.
            return inflater.inflate(hintLayout, parent, false);
        }
        return adapter.getView(position - 1, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A bare View with no content keeps the hint out of the open list while the positions
            // stay aligned.
            return new View(parent.getContext());
        }
        return adapter.getDropDownView(position - 1, convertView, parent);
    }

    /**
     * The hint row gets no view type, so its views are never handed back for an item row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? Adapter.IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        // No extra type is counted for the hint, because its views use IGNORE_ITEM_VIEW_TYPE and
        // are never recycled.
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Reports empty when the wrapped adapter is empty, even though getCount is 1 for the hint.
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because position 0 is disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registering on the wrapped adapter means a notifyDataSetChanged there updates the
        // spinner with no forwarding here.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
