/*
 * Adapts an array of image and text pairs for a spinner. The closed spinner shows only the image,
 * while each drop-down row shows the image with its text. Each view method inflates its own layout
 * and caches its child views on the tag for reuse.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.common.data.ImageStringHolder;
import com.cysanex.getajob.R;

public class ImageTextSpinnerAdapter extends ArrayAdapter<ImageStringHolder> {
    // Layout inflater
    private LayoutInflater layoutInflater;

    /**
     * Creates new ArrayAdapter.
     * 
     * @param context Application context
     * @param values list of values are used to create drop down menu
     */
    public ImageTextSpinnerAdapter(Context context, ImageStringHolder[] values) {
        // The base class never inflates the resource id -1 here, because both view methods are
        // overridden and inflate their own layouts.
        super(context, -1, values);

        // Do not notify changes
        setNotifyOnChange(false);

        // Creates layout inflater
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ImageStringHolder value = getItem(position);

        DropDownHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_text_list_item, null);

            holder = new DropDownHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.image_text_list_item_image);
            holder.textView = (TextView) convertView.findViewById(R.id.image_text_list_item_text);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so only its image and
            // text are rebound.
            holder = (DropDownHolder) convertView.getTag();
        }

        holder.imageView.setImageResource(value.imageResourceId);
        holder.textView.setText(value.value);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, @SuppressWarnings("unused") ViewGroup parent) {
        ImageStringHolder value = getItem(position);

        ImageView imageView;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.spinner_image_view, null);
            
            imageView = (ImageView) convertView.findViewById(R.id.spinner_image_view);

            // The closed view's tag holds the ImageView itself, because there is only one child to
            // rebind.
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }

        imageView.setImageResource(value.imageResourceId);

        return convertView;
    }
}
