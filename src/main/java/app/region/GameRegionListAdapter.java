/*
 * Feeds a grid or list of GameRegion tiles and leaves the click reaction to a subclass through
 * onItemClick. Items live in two lists: allItems holds every region handed in, while getCount and
 * getItem read only filteredItems, which starts empty and is filled by GameRegionFilter's
 * publishResults, so rows appear only after getFilter().filter(...) runs. getView binds one region
 * per cell (icon, completion percent, a "new" badge, payment, ad and lock markers) and then hides
 * every marker when the icon ends up hidden. setWidth and setHeight should be called before
 * binding, because newly inflated cells take their size from them.
 */
package app.region;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravera.belsario.LoadTask;
import com.dravera.belsario.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.region.RegionBlocking;
import app.view.ColorUtils;
import app.view.ViewUtils;
import app.files.BitmapDownloader;
import app.util.StringUtils;

public abstract class GameRegionListAdapter extends ArrayAdapter
{
    abstract public void onItemClick(int position);

    /**
     * Master list, wrapped with Collections.synchronizedList because the filter copies it on a
     * background thread while the UI thread may still add to it.
     */
    private List allItems;
    /**
     * What the adapter actually shows; publishResults replaces it as a whole rather than editing
     * it in place.
     */
    private List filteredItems;
    private GameRegionFilter filter;
    /**
     * Counts getView calls since the last setItems, which resets it to 1.
     */
    private int viewCount = 1;
    /**
     * Cell size in pixels used for the layout params of newly inflated cells; it stays 0 until
     * setWidth or setHeight is called.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    public void add(Object item_) {
        // Any item that is not a GameRegion throws ClassCastException here.
        GameRegion item = (GameRegion)item_;
        addItem(item);
    }

    /**
     * Empties the master list and the shown list together, so a cleared adapter shows nothing even
     * before the filter runs again.
     */
    @Override
    public void clear(){

        if (allItems != null) {
            allItems.clear();
        }

        if (filteredItems != null) {
            filteredItems.clear();
        }

        this.notifyDataSetChanged();
    }

    public void addItem(GameRegion item)
    {
        // Only the master list grows; the new region is not shown until the filter runs again and
        // copies allItems into filteredItems.
        this.allItems.add(item);
        this.notifyDataSetChanged();
    }

    @Override
    public GameRegion getItem(int location)
    {
        // Positions index the filtered list, not allItems, so positions reported by clicks refer
        // to what is currently on screen.
        return (GameRegion)filteredItems.get(location);
    }

    public int getWidth(){
        return this.itemWidth;
    }

    @Override
    public int getCount()
    {
        return filteredItems.size();
    }

    public GameRegionListAdapter(Context context, List items)
    {
        // The layout id and list go to ArrayAdapter, but because getCount and getItem are
        // overridden, the superclass's copy of the items is not what gets displayed.
        super(context, R.layout.list_game_region_item, items);

        setItems(items);
    }

    @Override
    public Filter getFilter()
    {
        // Created lazily and then reused, so repeated filter calls share one Filter instance.
        if (filter == null)
            filter = new GameRegionFilter();

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the recycled cell when one is given; otherwise it inflates a fresh one without a
        // parent, so its size has to be set explicitly below.
        final View view = (convertView != null) ?
                convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_game_region_item, null);

        // With nothing filtered in there is no region to bind, so the cell is returned untouched.
        if (getCount() == 0) {
            return view;
        }

        final GameRegion region = getItem(position);

        ImageButton ib = view.findViewById(R.id.ibIconContur);
        ib.setVisibility(ViewUtils.toVisibility(true));
        ib.setClipToOutline(true);
        // The tag carries the current position, so the click listener, which is replaced on every
        // bind, reports the row this cell shows now.
        ib.setTag(position);

        if (StringUtils.isNotBlank(region.getName())) {
            ib.setContentDescription(region.getName());
        } else {
            ib.setContentDescription(StringUtils.integerToString(ib.getId()));
        }

        // A freshly inflated icon has no listener yet, so this branch sizes only new cells; a
        // recycled cell already got its size on its first bind.
        if (ib.hasOnClickListeners() == false) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(this.itemWidth, this.itemHeight);
            view.setLayoutParams(layoutParams);
        }

        // Слушатель;
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPos = (Integer)v.getTag();
                onItemClick(itemPos);
            }
        });

        LoadTask loadTask = region.getIconTask();

        if (loadTask != null) {
            // A null bitmap hides the icon, and that in turn makes the final block strip every
            // marker from the cell.
            Bitmap bitmap = BitmapDownloader
                    .loadBitmap(getContext(), loadTask, true);

            if (bitmap != null) {
                ib.setImageBitmap(bitmap);
                ib.setVisibility(ViewUtils.toVisibility(true));
            } else {
                Log.d("GameRegionListAdapter", "bitmapSource == null");
                ib.setVisibility(ViewUtils.toVisibility(false));
            }
        }

        TextView tvPassed = view.findViewById(R.id.tvPassed);
        ImageButton ibtnPassedBackground = view.findViewById(R.id.ibtnPassedBackground);

        // A completed region shows a green 100% whatever getPercent holds. Otherwise a non-null
        // percent shows in red (40 gives "40%"), and a null percent hides both the label and its
        // background.
        if (region.isCompleted()) {
            tvPassed.setVisibility(ViewUtils.toVisibility(true));
            tvPassed.setTextColor(ColorUtils.COLOR_GREEN);
            tvPassed.setText("100%");
            ibtnPassedBackground.setVisibility(ViewUtils.toVisibility(true));
        } else {
            if (region.getPercent() != null) {
                tvPassed.setVisibility(ViewUtils.toVisibility(true));
                tvPassed.setText(region.getPercent().toString() + "%");
                tvPassed.setTextColor(Color.RED);
                ibtnPassedBackground.setVisibility(ViewUtils.toVisibility(true));
            } else {
                tvPassed.setVisibility(ViewUtils.toVisibility(false));
                ibtnPassedBackground.setVisibility(ViewUtils.toVisibility(false));
            }
        }

        view.setBackgroundResource(R.color.colorBackgroundMain);

        // Ава Новое.
        ImageButton ibtnNew = view.findViewById(R.id.ibtnNew);
        ibtnNew.setContentDescription("new " + StringUtils.integerToString(ib.getId()));
        // The "new" badge appears only when the region belongs to a group named exactly "new"; a
        // region with no group list never shows it.
        RegionGroupList groupList = region.getGroupList();

        if (groupList != null) {
            ibtnNew.setTag(position);

            if (groupList.findByName("new") != null) {
                ibtnNew.setVisibility(View.VISIBLE);
            } else {
                ibtnNew.setVisibility(View.GONE);
            }
        } else {
            ibtnNew.setVisibility(View.GONE);
        }

        // getBlocking is dereferenced without a check, so every region bound here must have a
        // non-null RegionBlocking.
        RegionBlocking blocking = region.getBlocking();

        TextView tvPaymentCount = view.findViewById(R.id.tvPaymentCount);

        if (blocking.getCost() != null) {
            tvPaymentCount.setText(blocking.getCost().toString());
        }

        ImageButton ibtnPaymentBackground = view.findViewById(R.id.ibtnPaymentBackground);
        ImageButton ibtnPayment = view.findViewById(R.id.ibtnPayment);
        ibtnPayment.setTag(position);
        ibtnPayment.setContentDescription("payment " + StringUtils.integerToString(ib.getId()));

        // The payment count, its background and its button share one switch on isPaymentLock.
        if (blocking.isPaymentLock()) {
            tvPaymentCount.setVisibility(View.VISIBLE);
            ibtnPaymentBackground.setVisibility(View.VISIBLE);
            ibtnPayment.setVisibility(View.VISIBLE);
        } else {
            tvPaymentCount.setVisibility(View.GONE);
            ibtnPaymentBackground.setVisibility(View.GONE);
            ibtnPayment.setVisibility(View.GONE);
        }

        // Ава на рекламу.
        ImageButton ibtnAb = view.findViewById(R.id.ibtnAb);
        ibtnAb.setTag(position);
        ibtnAb.setContentDescription("ad " + StringUtils.integerToString(ib.getId()));

        // The ad marker and the lock marker follow separate flags, isEnabled and isLockOnly, so
        // both can show at once.
        if (blocking.isEnabled()) {
            ibtnAb.setVisibility(View.VISIBLE);
        } else {
            ibtnAb.setVisibility(View.GONE);
        }

        ImageButton ibtnLock = view.findViewById(R.id.ibtnLock);
        ibtnLock.setTag(position);
        ibtnLock.setContentDescription("lock " + StringUtils.integerToString(ib.getId()));

        if (blocking.isLockOnly()) {
            ibtnLock.setVisibility(View.VISIBLE);
        } else {
            ibtnLock.setVisibility(View.GONE);
        }

        // Ссылка на скачивание.
        ImageView ivDownload = view.findViewById(R.id.ivDownload);
        // prepare is invoked on every bind, so it runs again each time the cell scrolls back into
        // view.
        region.prepare();

        ivDownload.setVisibility(ViewUtils.toVisibility(false));

        // Скрываем индикаторы, если иконка не видна.
        if (ViewUtils.isZero(ib.getVisibility()) == false) {
            // This runs last, so it overrides every marker choice above. View.VISIBLE is 0, so any
            // other icon visibility leaves the cell with no markers at all.
            tvPassed.setVisibility(View.GONE);
            ibtnPassedBackground.setVisibility(View.GONE);

            ibtnNew.setVisibility(View.GONE);

            ibtnPaymentBackground.setVisibility(View.GONE);
            tvPaymentCount.setVisibility(View.GONE);
            ibtnPayment.setVisibility(View.GONE);

            ibtnAb.setVisibility(View.GONE);
            ibtnLock.setVisibility(View.GONE);
        }

        viewCount++;

        return view;
    }

    /**
     * Replaces the master list with a synchronized copy, so later changes to the caller's list do
     * not reach the adapter. It also empties the shown list, and since it sends no
     * notifyDataSetChanged, nothing is visible again until the filter runs.
     */
    public void setItems(List all)
    {
        this.viewCount = 1;
        allItems = Collections.synchronizedList(new ArrayList(all));
        filteredItems = new ArrayList();
    }

    public void setWidth(int width){
        this.itemWidth = width;
    }

    public void setHeight(int height){
        this.itemHeight = height;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Narrows allItems to the regions whose groups cover every comma-separated name in the
     * constraint; a blank or null constraint passes everything through.
     */
    private class GameRegionFilter
            extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence filter) {

            FilterResults filterResults = new FilterResults();
            List resultsList = new ArrayList<>();
            List groupList = null;

            if (filter != null && StringUtils.isBlank(filter.toString()) == false) {
                String[] groups = StringUtils.split(filter.toString(), ',');

                // Works on a snapshot copy, so the loop is not disturbed by additions to allItems
                // while Filter runs it on its worker thread.
                List items = new ArrayList(allItems);
                for (int i = 0; i < items.size(); i++) {
                    GameRegion region = (GameRegion)items.get(i);

                    // A region is eligible only when it is visible and its icon task reports
                    // isLoadOk, so regions whose icon did not load are dropped from every
                    // non-blank filter.
                    if (region != null
                            && region.getGroupList() != null
                            && region.isVisible()
                            && region.getIconTask() != null
                            && region.getIconTask().isLoadOk())
                    {
                        groupList = region
                                .getGroupList()
                                .findByNames(filter.toString(), ',');

                        // A match needs one found group per requested name. For example,
                        // "new,forest" splits into 2 names: a region in groups new, forest and sea
                        // yields 2 matches and is kept, while a region only in new yields 1 and is
                        // dropped.
                        if (groupList != null && groupList.size() == groups.length) {
                            resultsList.add(region);
                        }
                    }
                }

                filterResults.count = resultsList.size();
                filterResults.values = resultsList;
            } else {
                // The blank-constraint path skips the visibility and icon checks and copies every
                // item, hidden ones included.
                List all = new ArrayList<>(allItems);
                filterResults.values = all;
                filterResults.count = all.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence filter, FilterResults filterResults) {
            // Runs on the UI thread after filtering; a null result becomes an empty list, so
            // getCount never sees null.
            filteredItems = (List)filterResults.values;

            if (filteredItems == null) {
                filteredItems = new ArrayList();
            }

            notifyDataSetChanged();
        }
    }
}
