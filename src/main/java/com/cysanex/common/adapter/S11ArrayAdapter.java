/*
 * ArrayAdapter base that makes every subclass implement onConfigurationChanged, which receives the
 * new Configuration when a caller relays it.
 */
package com.cysanex.common.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.ArrayAdapter;

public abstract class S11ArrayAdapter<T> extends ArrayAdapter<T> {

    public S11ArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public abstract void onConfigurationChanged(Configuration newConfig);

}
