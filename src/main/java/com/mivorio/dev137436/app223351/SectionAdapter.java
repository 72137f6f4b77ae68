/*
 * Backs a list whose rows take their text from a string array resource and their left icon from a
 * parallel icons array. The constructor hands this adapter to a new IconCache as its IconProvider
 * and starts the cache's refresh thread. refresh reloads icons while holding the cache's lock and
 * release recycles them under that lock, while getIcon and setIcon lock the adapter itself, so
 * reads and writes from different threads don't interleave.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The dashboard's rows: a title from activity_000_titles and an icon from activity_000_icons,
 * loaded in the background by the IconCache's thread.
 */
public final class SectionAdapter extends BaseAdapter implements IconProvider {
    private final String[] titles;
    private final Drawable[] icons;
    private final LayoutInflater inflater;
    private final IconCache iconCache;

    public SectionAdapter(Context context) {
        super();
        this.titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // One slot per title, each null until setIcon fills it.
        this.icons = new Drawable[this.titles.length];
        this.inflater = LayoutInflater.from(context);
        this.iconCache = new IconCache(this, context);
        this.iconCache.refreshThread.start();
    }

    public void refresh(Context context) {
        synchronized (this.iconCache) {
            this.iconCache.reloadIcons(context.getResources());
        }
        // Called after the lock is dropped, so the redraw through getView picks up the reloaded
        // icons.
        notifyDataSetChanged();
    }

    public void release() {
        synchronized (this.iconCache) {
            this.iconCache.recycleIcons();
        }
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }

    @Override
    public Object getItem(int position) {
        return this.titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; the cast holds because simple_list_item_1 is a
        // TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : this.inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(this.titles[position]);
        view.setCompoundDrawablesWithIntrinsicBounds(getIcon(position), null, null, null);
        return view;
    }

    @Override
    public synchronized Drawable getIcon(int index) {
        // An index at or past the end gives null, which hasIcon reports as no icon.
        return index < this.icons.length ? this.icons[index] : null;
    }

    @Override
    public synchronized void setIcon(int index, Drawable drawable) {
        if (index < this.icons.length) {
            this.icons[index] = drawable;
        }
    }

    @Override
    public boolean hasIcon(int index) {
        return getIcon(index) != null;
    }
}
