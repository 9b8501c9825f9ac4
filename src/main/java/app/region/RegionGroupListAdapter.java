/*
 * Shows RegionGroups as icon tiles with a text fallback and leaves the click reaction to a
 * subclass through onGroupClick. allGroups holds a synchronized copy of every group given, while
 * getCount and getItem read filteredGroups. filteredGroups stays empty until RegionGroupFilter
 * publishes its result, so the filter must run before any tile appears. The filter keeps only
 * visible groups and ignores its constraint text.
 */
package app.region;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravera.belsario.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.view.ViewUtils;
import app.util.StringUtils;

public abstract class RegionGroupListAdapter
    extends ArrayAdapter
{
    abstract public void onGroupClick(int position);

    private static String TAG = "RegionGroupListAdapter";

    private List allGroups;
    private List filteredGroups;

    private RegionGroupFilter filter;

    @Override
    public void add(Object item_) {
        addGroup((RegionGroup)item_);
    }

    @Override
    public void clear(){
        // Only the master list is emptied here; the shown list changes on the next filter run.
        if (allGroups != null) {
            allGroups.clear();
        }

        this.notifyDataSetChanged();
    }

    public void addGroup(RegionGroup group)
    {
        // Only allGroups grows; the new group shows after the filter runs again.
        this.allGroups.add(group);
        this.notifyDataSetChanged();
    }

    @Override
    public RegionGroup getItem(int location)
    {
        // Positions index the filtered list, not allGroups.
        return (RegionGroup)filteredGroups.get(location);
    }

    @Override
    public int getCount()
    {
        return filteredGroups.size();
    }

    public RegionGroupListAdapter(Context context, List groups)
    {
        super(context, R.layout.region_group_item, groups);
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        allGroups = Collections.synchronizedList(new ArrayList(groups));
        filteredGroups = new ArrayList();
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null)
            filter = new RegionGroupFilter();

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = (convertView != null) ?
                convertView : LayoutInflater.from(getContext()).inflate(R.layout.region_group_item, null);

        if (getCount() == 0) {
            return view;
        }

        final RegionGroup group = getItem(position);

        FrameLayout frameLayout = view.findViewById(R.id.flRegionGroupItem);
        ImageButton imageButton = view.findViewById(R.id.imageButtonRegionGroup);
        // The position tag lets the listener, which is replaced on every bind, report the row this
        // recycled cell shows now.
        imageButton.setTag(position);

        if (StringUtils.isNotBlank(group.getName())) {
            imageButton.setContentDescription(group.getName());
        } else {
            // Falls back to the id as the description when the name is blank.
            imageButton.setContentDescription(StringUtils.integerToString(group.getId()));
        }

        // Слушатель;
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ibr " + v.getTag());

                int groupPos = (Integer) v.getTag();
                onGroupClick(groupPos);
            }
        });

        TextView textView = view.findViewById(R.id.tvRegionGroupItemName);
        textView.setText(group.getName());
        // Text and image both route to onGroupClick, so a tile stays clickable whether it shows
        // the icon or the label.
        textView.setTag(position);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click " + v.getTag());

                int groupPos = (Integer) v.getTag();
                onGroupClick(groupPos);
            }
        });

        // Идентификатор ресурса.
        String resourceName = String.format("ic_group_%s_48dp", group.getName());
        // Looks up a drawable named after the group, so a group "forest" looks for
        // ic_group_forest_48dp; getIdentifier returns 0 when no such drawable exists.
        int identifier = getContext().getResources().getIdentifier(resourceName, "drawable", getContext().getPackageName());

        // Exactly one of icon and label is shown: with a drawable the label is hidden, and without
        // one the image is cleared and the name shown.
        if (identifier != 0) {
            imageButton.setImageResource(identifier);
            textView.setVisibility(ViewUtils.toVisibility(false));
        } else {
            imageButton.setImageDrawable(null);
            textView.setVisibility(ViewUtils.toVisibility(true));
        }

        // A selected tile gets the selection color behind it. An unselected one clears both the
        // color filter and the frame background, which removes a highlight left over on a recycled
        // cell.
        if (group.isSelected()) {
            frameLayout.setBackgroundColor(getContext().getResources().getColor(R.color.colorSelectContur));
        } else {
            imageButton.setColorFilter(null);
            frameLayout.setBackground(null);
        }

        imageButton.setBackground(null);

        return view;
    }

    private class RegionGroupFilter
            extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence filter) {

            FilterResults filterResults = new FilterResults();
            List resultsList = new ArrayList<>();

            List groups = new ArrayList(allGroups);
            for (int i = 0; i < groups.size(); i++) {
                RegionGroup group = (RegionGroup)groups.get(i);

                // getVisible is unboxed, so a group whose visible is null throws here; the
                // constraint argument is never read.
                if (group != null && group.getVisible())
                {
                    resultsList.add(group);
                }
            }

            filterResults.count = resultsList.size();
            filterResults.values = resultsList;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence filter, FilterResults filterResults) {
            // Runs on the UI thread; a null result becomes an empty list, so getCount keeps
            // working.
            filteredGroups = (List)filterResults.values;

            if (filteredGroups == null) {
                filteredGroups = new ArrayList();
            }

            notifyDataSetChanged();
        }
    }
}
