/*
 * Supplies the drawer's rows: a logo row at adapter index 0, then seven menu rows that each show
 * an icon and a label. getItemViewType splits them into two view types, and getView inflates a
 * different layout for each. The list therefore only hands back a recycled view to a row of the
 * same type.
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

public class LeftDrawerAdapter extends ArrayAdapter<ImageStringHolder> {
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_MENU_ITEM = 1;

    /**
     * These constants count menu rows from 0, one below their adapter index, because the logo
     * occupies index 0 and Search is added at index 1. The add order in the constructor must stay
     * in step with these values.
     */
    public static final int DRAWER_SEARCH_POSITION = 0;
    public static final int DRAWER_HISTORY_POSITION = 1;
    public static final int DRAWER_ALERTS_POSITION = 2;
    public static final int DRAWER_FAVORITES_POSITION = 3;
    public static final int DRAWER_SETTINGS_POSITION = 4;
    public static final int DRAWER_PREMIUM_POSITION = 5;
    public static final int DRAWER_HELP_POSITION = 6;

    private final LayoutInflater layoutInflater;

    public LeftDrawerAdapter(Context context) {
        // The -1 layout id is never used, because getView always inflates its own layouts.
        super(context, -1);
        // With notification off, the add calls below do not trigger notifyDataSetChanged. Any
        // later change to the list needs an explicit notify.
        setNotifyOnChange(false);

        layoutInflater = LayoutInflater.from(context);

        // The logo row has a null label. getView skips setText for it, because the logo layout
        // provides no text view.
        ImageStringHolder title = new ImageStringHolder(null, R.drawable.main);
        add(title);

        ImageStringHolder search = new ImageStringHolder(context.getString(R.string.menu_search), R.drawable.ic_action_search);
        add(search);

        ImageStringHolder history = new ImageStringHolder(context.getString(R.string.menu_history), R.drawable.ic_action_history);
        add(history);

        ImageStringHolder alerts = new ImageStringHolder(context.getString(R.string.menu_alerts), R.drawable.ic_action_alert);
        add(alerts);

        ImageStringHolder favorites = new ImageStringHolder(context.getString(R.string.menu_favorites), R.drawable.ic_action_star);
        add(favorites);

        ImageStringHolder settings = new ImageStringHolder(context.getString(R.string.menu_settings), R.drawable.ic_action_settings);
        add(settings);

        ImageStringHolder premium = new ImageStringHolder(context.getString(R.string.menu_premium), R.drawable.ic_action_premium);
        add(premium);

        ImageStringHolder help = new ImageStringHolder(context.getString(R.string.menu_help), R.drawable.ic_action_help);
        add(help);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the logo; every other position is a menu row.
        return position == 0 ? VIEW_TYPE_TITLE : VIEW_TYPE_MENU_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct layouts (two), so a logo view is never recycled
        // into a menu row or the reverse.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageStringHolder item = getItem(position);

        LeftDrawerHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new LeftDrawerHolder();
            if (type == VIEW_TYPE_TITLE) {
                convertView = layoutInflater.inflate(R.layout.left_drawer_logo_item, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.left_drawer_icon);
            } else {
                convertView = layoutInflater.inflate(R.layout.left_drawer_list_item, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.left_drawer_text);
                holder.imageView = (ImageView) convertView.findViewById(R.id.left_drawer_icon);
            }
            convertView.setTag(holder);
        } else {
            // A recycled view always came from the same view type, so its holder has the fields
            // this position needs.
            holder = (LeftDrawerHolder) convertView.getTag();
        }

        // The null check matters: the logo holder's textView is never assigned, and calling
        // setText on it would throw NullPointerException.
        if (item.value != null) {
            holder.textView.setText(item.value);
        }

        // Both layouts define left_drawer_icon, so imageView is set for every row type.
        holder.imageView.setImageResource(item.imageResourceId);

        return convertView;
    }

    class LeftDrawerHolder {
        public TextView textView;
        public ImageView imageView;
    }
}
