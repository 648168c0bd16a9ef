/*
 * Feeds drawable resource ids to a spinner and shows each one as an icon, both in the collapsed
 * selection from getView and in the drop-down rows from getDropDownView. Each method inflates its
 * own layout and keeps the ImageView in the view's tag, so recycled views skip findViewById.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cysanex.getajob.R;

public class ViewTypeAdapter extends ArrayAdapter<Integer> {
    private LayoutInflater layoutInflater;

    public ViewTypeAdapter(Context context, Integer[] resourceIds) {
        // The array is wrapped by Arrays.asList into a fixed-size list, so add or remove throw
        // UnsupportedOperationException. The -1 layout id is unused.
        super(context, -1, resourceIds);
        setNotifyOnChange(false);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The item is auto-unboxed to int, so a null entry in the array throws
        // NullPointerException here.
        int resourceId = getItem(position);

        ImageView imageView;
        if (convertView == null) {
            // Passing parent with false applies the parent's layout parameters without attaching
            // the view, which the list does itself.
            convertView = layoutInflater.inflate(R.layout.jobs_view_type_list_item, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.jobs_view_type_item_icon);
            convertView.setTag(imageView);
        }
        else {
            imageView = (ImageView) convertView.getTag();
        }
        imageView.setImageResource(resourceId);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int resourceId = getItem(position);

        ImageView imageView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.jobs_view_type_item, parent, false);
            imageView = (ImageView) convertView.findViewById(R.id.jobs_view_type_item_icon);
            convertView.setTag(imageView);
        }
        else {
            imageView = (ImageView) convertView.getTag();
        }
        imageView.setImageResource(resourceId);

        return convertView;
    }
}
