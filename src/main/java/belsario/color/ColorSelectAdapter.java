/*
 * Shows color entries as tinted buttons and passes clicks and long clicks to the abstract
 * handlers. Two lists are kept: allItems, the synchronized source that add, addAt, addItem, clear
 * and setItems change, and shownItems, which getCount, getItem and getView read. shownItems starts
 * empty and is replaced only when the filter from getFilter runs and publishes a copy of allItems.
 * Changed items therefore appear only after the filter runs again.
 */
package belsario.color;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dravera.belsario.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Разновидность ArrayAdapter для отображения ColorEntry
 * <p>
 * Каждый элемент - кнопка с цветом
 */
public abstract class ColorSelectAdapter extends ArrayAdapter {

    private List allItems; // исходный список всех элементов

    /**
     * Replaced as a whole by publishResults and never edited in place.
     */
    private List shownItems; // список отображаемых элементов

    private ColorSelectFilter filter; // filter passes all color entries

    /**
     * обработчик клика на цвет
     *
     * @param colorEntry цвет, по которому производится клик
     */
    public abstract void onColorClick(ColorEntry colorEntry);

    /**
     * обработчик долгого клика на цвет
     *
     * @param colorItem цвет, по которому производится клик
     */
    public abstract void onColorLongClick(ColorEntry colorItem);

    /**
     * Construct instance object
     *
     * @param context context
     * @param list    initial list of elements
     */
    public ColorSelectAdapter(Context context, List list) {
        // The list given to the superclass is not read by the overridden getCount, getItem and
        // getView; they use shownItems.
        super(context, R.layout.num_color_item, list);
        this.allItems = Collections.synchronizedList(new ArrayList<>(list));
        // Empty until the first filter run, so a new adapter reports zero items.
        this.shownItems = new ArrayList<>();
    }

    @Override
    public void add(Object o) {
        addItem((ColorEntry) o);
    }

    @Override
    public void clear() {
        if (allItems != null) allItems.clear();
        // This redraws from shownItems, which still holds the old entries until the filter runs
        // again.
        notifyDataSetChanged();
    }

    /**
     * position must be within 0..size of allItems, or List.add throws IndexOutOfBoundsException.
     */
    public void addAt(int position, ColorEntry o) {
        allItems.add(position, o);
        notifyDataSetChanged();
    }

    public void addItem(ColorEntry object) {
        allItems.add(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new ColorSelectFilter();
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.color_item, null);

        // With no shown items the inflated view is returned without binding.
        if (this.getCount() == 0) return convertView; // empty list

        final ColorEntry item = (ColorEntry) shownItems.get(position);
        int color = item.getColor();

        ImageButton ibColor = convertView.findViewById(R.id.imageButtonColor);
        // Listeners read the entry from the tag, which is reset on every bind, so a recycled view
        // dispatches to the entry it now shows.
        ibColor.setTag(item);
        // The number is the position in the shown list, not in allItems.
        ibColor.setContentDescription("color " + position);
        ibColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorClick((ColorEntry) v.getTag());
            }
        });
        ibColor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onColorLongClick((ColorEntry) v.getTag());
                return true;
            }
        });

        ImageView ivLayer = convertView.findViewById(R.id.ivColorSelect);
        // A selected entry gets an overlay filled with its color and a white-tinted button, so a
        // selected red entry shows a red layer under a white button. Otherwise the overlay is
        // hidden and the button is tinted with the entry's color.
        if (item.isSelected()) {
            ivLayer.setBackgroundColor(color);
            ivLayer.setVisibility(View.VISIBLE);
            ibColor.setColorFilter(Color.WHITE);
        } else {
            ivLayer.setVisibility(View.GONE);
            ibColor.setColorFilter(color);
        }

        return convertView;
    }

    @Override
    public ColorEntry getItem(int position) {
        return (ColorEntry) shownItems.get(position);
    }

    public void setItems(List data) {
        // Because the data is copied, later changes to the caller's list do not reach the adapter.
        // The new list is read on the filter's next run.
        this.allItems = Collections.synchronizedList(new ArrayList<>(data));
        notifyDataSetChanged();
    }

    // фильтр пропускает все записи
    private class ColorSelectFilter extends Filter {

        /**
         * Ignores the constraint and passes every entry. This runs off the main thread and reads
         * a copy of allItems, taken at once under the list's lock.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List allValues = new ArrayList();
            List items = new ArrayList(allItems);
            for (int i = 0; i < items.size(); i++) {
                allValues.add((ColorEntry) items.get(i));
            }
            results.values = allValues;
            results.count = allValues.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering, so swapping the list here does not
            // race with getView.
            shownItems = (List) results.values;
            if (shownItems == null) {
                shownItems = new ArrayList();
            }
            notifyDataSetChanged();
        }
    }
}
