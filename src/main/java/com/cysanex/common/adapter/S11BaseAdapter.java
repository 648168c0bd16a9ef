/*
 * BaseAdapter base whose subclasses must implement a configuration-change handler.
 */
package com.cysanex.common.adapter;

import android.content.res.Configuration;
import android.widget.BaseAdapter;

public abstract class S11BaseAdapter extends BaseAdapter {

    public abstract void onConfigurationChanged(Configuration newConfig);

}
