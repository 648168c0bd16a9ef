package com.cysanex.getajob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BaseActivity;
import unnamed.BaseApplication;
import unnamed.DataLoader;
import unnamed.DetailsTask;
import unnamed.FilterTask;
import unnamed.JobEntry;
import unnamed.JobLoadTask;
import unnamed.Jobs;
import unnamed.MapTask;
import unnamed.SearchResults;
import unnamed.SearchTask;
import unnamed.SecondaryBaseActivity;
import unnamed.SortTask;
import unnamed.TaskHost;

public class GetAJobApplication extends BaseApplication {
 
    // Application-wide reference to the list data
    public ArrayList jobList; 
    
    public HashMap imageCache;
    
    public DataLoader dataLoader;
    
    
    // Miscellaneous colors
    public static final int OVERLAY_LIGHT = Color.argb(220, 240, 235, 235);
    public static final int OVERLAY_OLIVE = Color.argb(140, 170, 165, 145);
    public static final int OVERLAY_TAN = Color.argb(200, 180, 170, 160);
    public static final int OVERLAY_BROWN = Color.argb(200, 100, 90, 80);
    public static final int PALE_PINK = Color.rgb(247,  239, 239);
    public static final int GRAY_BLUE = Color.rgb(189, 189, 181);
    public static final int ORANGE = Color.rgb(255, 110, 30);
    public static final int NAVY = Color.rgb(50, 80, 150);
    public static final int PRIMARY_COLOR = NAVY;
    public static final int GRAY_GREEN = Color.rgb(190, 190, 178);
    
    public GetAJobApplication() {
        super();
        imageCache = new HashMap();
        dataLoader = new DataLoader(this);
        
    }
    
    public void loadJobs(Context context, SearchResults si) {
        // Build each entry's overlay before starting the load task
        for (JobEntry j : si.jobs) {
           j.overlay = JobLoadTask.buildOverlay(j.imageSource, 
                         j.label, j.caption, j.altImageSource, j.style);
         
        }

        startTask(4, new JobLoadTask(context, si.jobs, imageCache));
    }

    /**
     * Starts the search task for the given host.
     * @param host
     */
    public void showSearch(TaskHost host) {
        startTask(1, new SearchTask(host));
    }
    /**
     * Starts the filter task for the given host.
     * @param host
     * @param jl, the Jobs instance in use
     * @param selIndex, Index of current selection 
     */
    public void showFilter(TaskHost host, Jobs jl, int selIndex) {
        startTask(2, new FilterTask(host, jl, selIndex));
    }
    /**
     * Starts the sort task for the given host.
     * @param host
     * @param jl, the Jobs instance in use
     * @param selIndex
     */
    public void showSort(TaskHost host, Jobs jl, int selIndex) {
        startTask(3, new SortTask(host, jl, selIndex));
    }
    /**
     * Starts the job details task.
     * @param host
     * @param jl, Jobs instance
     * @param count
     */
    public void showDetails(TaskHost host, Jobs jl, int count) {
        startTask(5, new DetailsTask(host, jl, count));
    }
    /**
     * Starts the map task.
     * @param host
     * @param jl
     * @param count
     */
    public void showMap(TaskHost host, Jobs jl, int count) {
        startTask(6, new MapTask(host, jl, count));
    }

    public final static boolean handleMenuItem(BaseActivity activity, MenuItem item) {
        switch(item.getItemId()) {
        case 2: // About
            activity.startChild(new Intent(activity, ActivityAbout.class),
                    "file:///android_asset/about.html",
                    null);
            break;
        
        case 3: // Favorites
            activity.startChild(new Intent(activity, ActivityFavorites.class), 
                    null, null);
            break;
        
        }
        return true;
    }
    
    public final static boolean handleMenuItem(SecondaryBaseActivity activity, MenuItem item) {
        switch(item.getItemId()) {
        case 2: // About
            activity.startChild(new Intent(activity, ActivityAbout.class),
                    "file:///android_asset/about.html",
                    null);
            break;
        
        case 3: // Favorites
            activity.startChild(new Intent(activity, ActivityFavorites.class), 
                    null, null);
            break;
        
        }
        return true;
    }
    
}
