package com.cysanex.getajob.display;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over ready-made page views: the view added at position n is the page shown at n.
 */
public class JobsPagerAdapter extends PagerAdapter {
    private final ArrayList<View> viewList = new ArrayList<View>();

    public void addView(View view) {
        viewList.add(view);
    }

    /**
     * Drops every page and sets this adapter on the given pager, which then shows no page until
     * views are added and notifyDataSetChanged is called.
     */
    public void clear(ViewPager viewPager) {
        viewList.clear();
        viewPager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
