/*
 * Feeds an array of strings to a spinner. getView builds the collapsed selection and
 * getDropDownView builds each open-list row, each inflating its own single-TextView layout. Every
 * inflated view keeps its TextView in its tag, so recycled views skip findViewById.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysanex.getajob.R;

public class TextSpinnerAdapter extends ArrayAdapter<String> {
    private LayoutInflater layoutInflater;

    public TextSpinnerAdapter(Context context, String[] categories) {
        // ArrayAdapter wraps the array with Arrays.asList, so the list is fixed-size and add or
        // remove throw UnsupportedOperationException. The -1 layout id is unused, because both
        // view methods inflate their own layouts.
        super(context, -1, categories);
        setNotifyOnChange(false);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String category = getItem(position);

        TextView textView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.text_list_item, null);
            textView = (TextView) convertView.findViewById(R.id.text_list_item);
            convertView.setTag(textView);
        }
        else {
            // The tag holds the TextView itself rather than a holder object, and the cast relies
            // on that.
            textView = (TextView) convertView.getTag();
        }
        textView.setText(category);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String category = getItem(position);

        TextView textView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.spinner_text_view, null);
            textView = (TextView) convertView.findViewById(R.id.spinner_text_view);
            convertView.setTag(textView);
        }
        else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(category);

        return convertView;
    }
}
