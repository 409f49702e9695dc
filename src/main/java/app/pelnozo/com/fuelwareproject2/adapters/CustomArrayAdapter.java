/*
 * Feeds an AdapterView a hint row at position 0, followed by the list's items, each shifted down
 * one place by PIVOT. Item rows are inflated from resource, recycled through a tagged Holder, and
 * filled by the caller's SearchAdapterListener.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomArrayAdapter<T> extends BaseAdapter {
    protected static final int PIVOT = 1;
    private List<T> list;
    private Activity context;
    private int resource;
    private SearchAdapterListener listener;
    private final int hintLayout;

    public CustomArrayAdapter(@NonNull Activity context, int resource, int hintLayout,
                              List<T> objects, SearchAdapterListener listener) {
        this.list = objects;
        this.context = context;
        this.resource = resource;
        this.listener = listener;
        this.hintLayout = hintLayout;
    }

    public int getCount() {
        // An empty list gives zero rows, so the hint isn't shown either. Three items give four
        // rows.
        return (list.isEmpty()) ? 0 : list.size() + PIVOT;
    }

    // Hint on first position, i - 1 for data to load properly
    public T getItem(int i) {
        // Row 0 and any row past the end give null. Row 1 returns the first item.
        return (i == 0 || i > list.size()) ?
                null :
                list.get(i - PIVOT);
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView,
                 @NonNull ViewGroup parent) {
        if (position == 0) return getHintView(parent);

        Holder mHolder;
        View view = convertView;
        // A recycled hint view carries no tag, so it is never reused as an item row; a fresh row
        // is inflated instead.
        if (view != null && view.getTag() != null) {
            mHolder = (Holder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(resource, parent, false);
            mHolder = new Holder(view);
            view.setTag(mHolder);
        }

        listener.getView(position, mHolder, list.get(position - PIVOT));

        return view;
    }

    protected View getHintView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(hintLayout, parent, false);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class Holder{
        public TextView textView;
        public Holder(View view){
            // The item layout must contain android.R.id.text1 for textView to be found.
            textView = (TextView) view.findViewById(android.R.id.text1);
        }
    }

    public interface SearchAdapterListener<T>{
        void getView(int position, Holder mHolder, T t);
    }
}
