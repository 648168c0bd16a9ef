/*
 * Joins several adapters into one list of sections, where each section is a header row followed by
 * that section's own rows. Sections live in an insertion-ordered map from header to adapter. The
 * same headers are appended to a separate header adapter, so the n-th map key matches the n-th
 * header row. Every positional method walks the sections in order and subtracts each section's
 * size, which is its row count plus one, until the position falls inside a section. Header rows
 * use view type 0, and each section's types come after the types of the sections before it.
 */
package com.cysanex.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter<T> extends BaseAdapter {

    private Map<T, Adapter> sections = new LinkedHashMap<T, Adapter>();
    private ArrayAdapter<T> headerAdapter;
    private static final int TYPE_SECTION_HEADER = 0;

    private int lastScrollPosition = 0;

    public SeparatedListAdapter(Context context, ArrayAdapter<T> headerAdapter) {
        this.headerAdapter = headerAdapter;
    }

    /**
     * If the header is already a key, its adapter is replaced in the same map slot, but a second
     * copy of the header is still appended to the header adapter.
     */
    public void addSection(T header, Adapter adapter) {
        this.headerAdapter.add(header);
        this.sections.put(header, adapter);
    }

    public void clear() {
        this.headerAdapter.clear();
        this.sections.clear();
        lastScrollPosition = 0;
    }

    /**
     * Example with section A of 2 rows and section B of 1 row: position 0 returns A, position 2
     * returns A's row 1, position 3 returns B, position 4 returns B's row 0, and position 5 or
     * higher returns null.
     */
    public Object getItem(int position) {
        for (T section : this.sections.keySet()) {
            Adapter a = this.sections.get(section);
            int size = a.getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                return section;
            }
            if (position < size) {
                return a.getItem(position - 1);
            }

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        // A null adapter adds only its header row to the total.
        for (Adapter adapter : this.sections.values()) {
            if (adapter == null) {
                total++;
            } else {
                total += adapter.getCount() + 1;
            }
        }

        return total;
    }

    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values()) {
            if (adapter != null) {
                total += adapter.getViewTypeCount();
            }
        }
        return total;
    }

    public int getItemViewType(int position) {
        // Type 0 is reserved for headers, so the first section's types start at 1. If that section
        // has two view types, the next section's types start at 3.
        int type = 1;
        for (T section : this.sections.keySet()) {
            // check if position inside this section
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }

            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    /**
     * Unlike getItem, a position inside a section's rows also returns that section's header, so
     * this gives the header that sits above any row.
     */
    public T getHeader(int position) {
        lastScrollPosition = position;

        for (T section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position < size) {
                return section;
            }

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEmpty() {
        return this.sections.isEmpty();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (T section : this.sections.keySet()) {
            // check if position inside this section
            if (position == 0) {
                // The header row is rendered by the header adapter at the section's index, which
                // depends on the map and the header adapter keeping the same order.
                return this.headerAdapter.getView(sectionnum, convertView, parent);
            }

            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
