package belsario.color;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravera.belsario.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Разновидность ArrayAdapter для отображения ColorEntry
 * <p>
 * Каждый элемент - ИзображениеКнопка с надписью
 */
public abstract class FillColorListAdapter extends ArrayAdapter {

    /**
     * Tag used for the debug log of clicks on the number.
     */
    private static String TAG = "LOG_FillNumColorListAdapter";

    /**
     * The full set of entries. The filter picks the visible rows from this list.
     */
    private List allItems; // исходный список всех элементов

    private List shownItems; // список отображаемых элементов

    /**
     * The filter keeps only entries that are not null and not complete. Finished colors disappear
     * after the next filter pass.
     */
    private FillColorFilter filter; // filter is used to shown only color entries that not complete

    /**
     * обработчик клика на цвет при заливке
     *
     * @param colorEntry цвет, по которому производится клик
     */
    public abstract void onColorClick(ColorEntry colorEntry);

    /**
     * Construct instance object
     *
     * @param context context
     * @param list    initial list of elements
     */
    public FillColorListAdapter(Context context, List list) {
        // The base class gets the list, but counting and item lookup go through shownItems.
        super(context, R.layout.num_color_item, list);
        // A copy, so changes to the caller's list do not affect this adapter.
        this.allItems = Collections.synchronizedList(new ArrayList<>(list));
        this.shownItems = new ArrayList<>();
    }

    /**
     * The entry goes only into allItems and becomes visible after re-filtering.
     */
    @Override
    public void add(Object o) {
        addItem((ColorEntry) o);
    }

    @Override
    public void clear() {
        // Clears the source list only. The shown rows stay until the next filter pass.
        if (allItems != null) allItems.clear();
        notifyDataSetChanged();
    }

    public void addItem(ColorEntry object) {
        allItems.add(object);
        notifyDataSetChanged();
    }

    @Override
    public ColorEntry getItem(int position) {
        // The position refers to the filtered list, not the full one.
        return (ColorEntry) shownItems.get(position);
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new FillColorFilter();
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.num_color_item, null);

        // Returns the view unbound when there are no visible entries.
        if (this.getCount() == 0) return convertView; // empty list

        ColorEntry item = (ColorEntry) shownItems.get(position);
        // номер цветовой записи массива раскраски
        String text;
        // The number is shown only when both color and number are set, otherwise the text is
        // empty.
        if (item.hasColorAndNum()) text = item.getNum().toString(); else text = "";

        // Unboxes the Integer color, so every shown entry needs a color.
        int color = item.getColor();

        // установить номер записи массива сокрашки и слушатель клика на нем
        TextView tvColorNum = convertView.findViewById(R.id.tvColorNum);
        tvColorNum.setText(text);
        tvColorNum.setContentDescription(text);
        // The tag is refreshed each bind, so recycled views report the current entry.
        tvColorNum.setTag(item);
        tvColorNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click " + v.getTag());
                onColorClick( (ColorEntry) v.getTag() );
            }
        });

        // установить тег, описание и обработчик клика на кнопку с цветом
        ImageButton ibtnColor = convertView.findViewById(R.id.imageButtonColor);
        // The button and the number both call onColorClick, so tapping either one works the same.
        ibtnColor.setTag(item);
        ibtnColor.setContentDescription("color " + text);
        ibtnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ibr " + v.getTag());
                onColorClick((ColorEntry) v.getTag());
            }
        });

        ProgressBar pBar = convertView.findViewById(R.id.pBarFill);
        pBar.setTag(item);
        // The max is set before the progress, so the bar is scaled to this entry's target.
        // Example: target 8, progress 2 fills a quarter.
        pBar.setMax(item.getTarget());
        pBar.setProgress(item.getProgress());

        ImageView ivLayer = convertView.findViewById(R.id.ivColorSelect);
        // A selected entry gets a colored layer with white text and icon. Otherwise the text and
        // icon are drawn in the color.
        if (item.isSelected()) {
            ivLayer.setBackgroundColor(color);
            ivLayer.setVisibility(View.VISIBLE);
            tvColorNum.setTextColor(Color.WHITE);
            ibtnColor.setColorFilter(Color.WHITE);
        } else {
            ivLayer.setVisibility(View.GONE);
            tvColorNum.setTextColor(color);
            ibtnColor.setColorFilter(color);
        }

        return convertView;
    }

    private class FillColorFilter extends Filter {

        /**
         * Ignores the constraint and runs off the main thread, on a copy of allItems taken at once
         * under the list's lock. Entries whose progress reached the target are dropped.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List incompleteValues = new ArrayList();
            ColorEntry colorEntry;
            List items = new ArrayList(allItems);
            for (int i = 0; i < items.size(); i++) {
                colorEntry = (ColorEntry) items.get(i);
                if (colorEntry != null && !colorEntry.isComplete()) {
                    incompleteValues.add(colorEntry);
                }
            }
            results.values = incompleteValues;
            results.count = incompleteValues.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new visible list. A null result becomes an empty list.
            shownItems = (List) results.values;
            if (shownItems == null) {
                shownItems = new ArrayList();
            }
            notifyDataSetChanged();
        }
    }
}
