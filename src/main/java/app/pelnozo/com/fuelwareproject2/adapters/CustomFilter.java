/*
 * Android Filter that hands the trimmed, lower-cased query to its listener and then asks the
 * adapter to redraw. The listener must itself be a RecyclerView.Adapter, because the constructor
 * casts it to one.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import java.util.List;

public class CustomFilter<T> extends Filter {
    private RecyclerView.Adapter mAdapter;
    CurstomFilterListener listener;

    public CustomFilter(CurstomFilterListener listener) {
        this.mAdapter = (RecyclerView.Adapter) listener;
        this.listener = listener;
    }

    @Override
    protected FilterResults  performFiltering(CharSequence query) {
        FilterResults results = new FilterResults();
        String prefix = query.toString().toLowerCase().trim();
        List<T> values = listener.performFiltering(prefix);
        results.values = values;
        results.count = values.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence query, FilterResults results) {
        // Runs on the main thread after filtering. The adapter redraws from its own data.
        mAdapter.notifyDataSetChanged();
    }

    interface CurstomFilterListener<T>{
        List<T> performFiltering(String prefix);
    }
}
