/*
 * Shows the results of one saved job search: a list tab for each job source the query enables, a
 * map tab that pins located jobs, and an edit form that can take the tabs' place. onCreate loads
 * the query through QueryStore using the inherited queryId, then builds the form, one list layout
 * with a footer and paging arrows per enabled source, and the map with its pin overlay. It then
 * either shows the form or runs the search step of each enabled source. Results arrive in
 * onTaskResult under a numeric code; each is kept in a volatile field and handed to an updater
 * posted on the handler, then used to regroup pins into clusters and to recompute the map's center
 * and span. Views for a source exist only if its use flag was set at creation, so the code that
 * touches them checks the same flags.
 */
package com.cysanex.getajob;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.AppException;
import unnamed.AuthenticJobsItemClickListener;
import unnamed.AuthenticJobsNextListener;
import unnamed.AuthenticJobsPreviousListener;
import unnamed.AuthenticJobsResultsUpdater;
import unnamed.AuthenticJobsScrollListener;
import unnamed.BaseActivity;
import unnamed.CareerBuilderItemClickListener;
import unnamed.CareerBuilderNextListener;
import unnamed.CareerBuilderPreviousListener;
import unnamed.CareerBuilderResultsUpdater;
import unnamed.CareerBuilderScrollListener;
import unnamed.Choice;
import unnamed.ChoiceAdapter;
import unnamed.ClusterUpdater;
import unnamed.EditClickListener;
import unnamed.ErrorNotifier;
import unnamed.FooterHolder;
import unnamed.FormBuilder;
import unnamed.IndeedItemClickListener;
import unnamed.IndeedNextListener;
import unnamed.IndeedPreviousListener;
import unnamed.IndeedResultsUpdater;
import unnamed.IndeedScrollListener;
import unnamed.Job;
import unnamed.JobCluster;
import unnamed.JobListAdapter;
import unnamed.JobOverlay;
import unnamed.JobResults;
import unnamed.ListTheme;
import unnamed.MapBoundsUpdater;
import unnamed.MapZoomListener;
import unnamed.ProcessClickListener;
import unnamed.QueryStore;
import unnamed.ResultTabListener;
import unnamed.ScreenUtils;
import unnamed.SearchQuery;
import unnamed.SimplyHiredItemClickListener;
import unnamed.SimplyHiredNextListener;
import unnamed.SimplyHiredPreviousListener;
import unnamed.SimplyHiredResultsUpdater;
import unnamed.SimplyHiredScrollListener;
import unnamed.SubmitClickListener;
import unnamed.TabItem;
import unnamed.TabbedView;

/**
 * Builds on BaseActivity and uses its application, handler, bitmapCache, contentLayout and queryId
 * fields and its title, progress and task-callback methods. Fields come in sets of four, one per
 * source. A source's fields stay null, or zero for the page, when the query does not use that
 * source.
 */
public class ActivityResult extends BaseActivity {
   /**
    * Page number requested from each source. onCreate starts every enabled source at 1, and the
    * search methods pass the current value to the application. Volatile, so a write made on one
    * thread is seen by reads on another.
    */
   private volatile int  simplyHiredPage;
   private volatile int  indeedPage;
   private volatile int  authenticJobsPage;
   private volatile int  careerBuilderPage;
   
   /**
    * Latest results per source, set only by onTaskResult. updateMapBounds and updateClusters copy
    * them into locals first, so each pass works with one array per source even if a newer result
    * is stored meanwhile.
    */
   private volatile JobResults    simplyHiredResults;
   private volatile JobResults    indeedResults;
   private volatile JobResults    authenticJobsResults;
   private volatile JobResults    careerBuilderResults;
   /**
    * Tab container for the source lists and the map. It sits beside formLayout in contentLayout,
    * and every place here that shows one of the two hides the other.
    */
   private TabbedView    sourceTabs;
   private ListView      simplyHiredList;
   private ListView      indeedList;
   private ListView      authenticJobsList;
   private ListView      careerBuilderList;
   /**
    * Row adapters, each built with its source's ListTheme. onConfigurationChanged hands them the
    * new configuration and attaches them again, so their list rebuilds its rows.
    */
   private JobListAdapter            simplyHiredAdapter;
   private JobListAdapter            indeedAdapter;
   private JobListAdapter            authenticJobsAdapter;
   private JobListAdapter            careerBuilderAdapter;
   /**
    * Footer holders filled in by each source's ListTheme. Their view spans the bottom of the
    * source's layout, under the arrows.
    */
   private FooterHolder            simplyHiredFooter;
   private FooterHolder            indeedFooter;
   private FooterHolder            authenticJobsFooter;
   private FooterHolder            careerBuilderFooter;
   /**
    * Paging arrows in the bottom-left and bottom-right corners of each source's layout. They start
    * invisible, each search call hides its pair again, and no method in this class sets them
    * visible.
    */
   private ImageView     simplyHiredPrev;
   private ImageView     simplyHiredNext;
   private ImageView     indeedPrev;
   private ImageView     indeedNext;
   private ImageView     authenticJobsPrev;
   private ImageView     authenticJobsNext;
   private ImageView     careerBuilderPrev;
   private ImageView     careerBuilderNext;
   /**
    * Per-source tab content: the list fills the layout, and the footer and arrows are placed on
    * top of it.
    */
   private RelativeLayout  simplyHiredLayout;
   private RelativeLayout  indeedLayout;
   private RelativeLayout  authenticJobsLayout;
   private RelativeLayout  careerBuilderLayout;
   /**
    * Map tab view and its controller. updateClusters reads the map's current span and pixel size
    * to size its grid cells.
    */
   private MapView         mapView;
   private MapController   mapController;
   /**
    * Title-bar buttons swapped by setTitleButton: editButton while results show, processButton
    * while the form shows. The search methods make editButton unclickable.
    */
   private ImageView       editButton;
   private ImageView       processButton;
   private ImageView       titleIcon;
   /**
    * Loads the query by id in onCreate and stores form edits in saveQueryFromForm.
    */
   private QueryStore        queryStore;
   /**
    * The query being shown. Its use flags decide which sources get views, tabs and searches, and
    * the form's values are copied into it in place.
    */
   private SearchQuery             query;
   /**
    * Edit form: a scrolling column of labelled inputs above a submit bar. The spinner positions
    * are stored directly as query.matchType and query.radius.
    */
   private RelativeLayout  formLayout;
   private EditText        keywordsInput;
   private EditText        withoutWordsInput;
   private EditText        jobTitleInput;
   private EditText        companyInput;
   private EditText        locationInput;
   private Spinner         matchTypeSpinner;
   private Spinner         radiusSpinner;
   /**
    * Overlay drawing the pin bitmap; it is added to the map's overlay list in onCreate.
    */
   private JobOverlay    mapOverlay;
   /**
    * Written by updateMapBounds before it posts MapBoundsUpdater: the mean position of the located
    * jobs and the spread of their coordinates, both in microdegrees as GeoPoint uses.
    */
   private volatile GeoPoint       center;
   private volatile int            latitudeSpanE6;
   private volatile int            longitudeSpanE6;
   /**
    * Number of jobs with a usable location across all four stored results, as counted by
    * countValidPoints.
    */
   private volatile int            pointCount;
   /**
    * Pixel size of a cluster cell, set once in onCreate from the pin bitmap width.
    */
   private volatile double         clusterRadius;
   
   /**
    * Gives each form input the same look: 16 scaled-pixel bold sans-serif text, one line, plain
    * text input, a hint from the given string resource, and the query's current value as its text.
    * The text is set last, so the field opens showing the saved value, and the hint only appears
    * while that value is empty.
    */
   public static final void configureEditText(final EditText et, final int hint, final String query) {
      et.setTextSize(16.0f);
      et.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      et.setSingleLine(true);
      et.setHint(hint);
      et.setHintTextColor(0xffcccccc);
      et.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
      et.setText(query);
   }
   
   /**
    * Counts jobs whose location is set and is not exactly 0,0 in microdegrees, the same test
    * updateMapBounds and updateClusters apply. A null results object, or a null or empty jobs
    * array, gives 0. Example: jobs at (0, 0), at (0, 5000000) and with no location count as 1.
    */
   private int countValidPoints(final JobResults results) {
      int localPointCount = 0;
      
      if (results != null) {
         if (results.jobs != null && results.jobs.length > 0) {
            for (Job job : results.jobs) {
               if (job.location != null && (job.location.getLatitudeE6() != 0 || job.location.getLongitudeE6() != 0)) {
                  localPointCount++;
               }
            }
         }
      }
      
      return localPointCount;
   }
   
   /**
    * Opens ActivityJobViewer for a tapped job, choosing by job.source. Sources 0, 1 and 3 are
    * opened by URL and are skipped when the URL is null or empty. Source 2 always opens, with its
    * description as the content. Any other source value opens nothing.
    */
   private void openJobDetail(Job job) {
      Intent          i;
      
      // The source values follow the tab ids: Simply Hired, Indeed, Authentic Jobs, CareerBuilder
      switch (job.source) {
         case 0:
            if (job.url != null && job.url.length() > 0) {
               i = new Intent(this, ActivityJobViewer.class);            
               // The parameter is appended to job.url itself, so the job keeps the longer URL; the
               // "uck=" check stops a later tap from adding it twice. A URL with a '?' after its
               // first character gains "&uck=y"; a URL without a '?' gains "?uck=y".
               if (job.url.indexOf('?') > 0) {
                  if (job.url.indexOf("uck=") < 0) {
                     job.url += "&uck=y";
                  }
               }
               else {
                  job.url += "?uck=y";
               }
               // openViewer receives the prepared intent together with the final URL and the job
               // title.
               openViewer(i, job.url, job.title);
            }
            break;
         case 1:
            if (job.url != null && job.url.length() > 0) {
               i = new Intent(this, ActivityJobViewer.class);
               // Same scheme with the job key. A URL without a '?' gains "?jsa=" plus the key and
               // "&inchal=apiresults". A URL with one gains the same after '&', unless "jsa=" is
               // already present.
               if (job.url.indexOf('?') > 0) {
                  if (job.url.indexOf("jsa=") < 0) {
                     job.url += "&jsa=" + job.jobKey + "&inchal=apiresults";
                  }
               }
               else {
                  job.url += "?jsa=" + job.jobKey + "&inchal=apiresults";
               }
               openViewer(i, job.url, job.title);
            }
            break;
         case 2:
            // These results are shown from their own text rather than from a URL
            i = new Intent(this, ActivityJobViewer.class);
            // The content is marked as not a URL, and the company, its URL, the perks and the
            // how-to-apply text travel as extras for the viewer.
            i.putExtra("com.cysanex.isUrl", false);
            i.putExtra("com.cysanex.company", job.company);
            i.putExtra("com.cysanex.companyUrl", job.companyUrl);
            i.putExtra("com.cysanex.perks", job.perks);
            i.putExtra("com.cysanex.howtoApply", job.howToApply);
            openViewer(i, job.description, job.title);
            break;
         case 3:
            // This source's URL is passed on unchanged, with no parameter appended.
            if (job.url != null && job.url.length() > 0) {
               i = new Intent(this, ActivityJobViewer.class);
               openViewer(i, job.url, job.title);
            }
            break;
      }
   }

   /**
    * Starts a round for source 0. It shows progress with the progress icon, passes the query
    * store, query and current page to the application, hides this source's arrows and makes
    * editButton unclickable. The other three search methods do the same for their own page and
    * arrows, each through a different application method.
    */
   private void searchSimplyHired() {
      showProgress();
      
      // The icon comes from bitmapCache, so repeated searches reuse the loaded bitmap rather than
      // decoding it each time.
      setProgressIcon(bitmapCache.getBitmap(getResources(), R.drawable.progress));
      
      ((GetAJobApplication)application).showFilter(queryStore, query, simplyHiredPage);
      
      simplyHiredPrev.setVisibility(View.INVISIBLE);
      simplyHiredNext.setVisibility(View.INVISIBLE);
      
      // Editing is disabled for the round; none of the search methods enables it again.
      editButton.setClickable(false);
   }
   
   /**
    * Same steps for source 1, with indeedPage and its pair of arrows.
    */
   private void searchIndeed() {
      showProgress();
      
      setProgressIcon(bitmapCache.getBitmap(getResources(), R.drawable.progress));
      
      ((GetAJobApplication)application).showSort(queryStore, query, indeedPage);
      
      indeedPrev.setVisibility(ImageView.INVISIBLE);
      indeedNext.setVisibility(ImageView.INVISIBLE);
      
      editButton.setClickable(false);
   }
   
   /**
    * Same steps for source 2, with authenticJobsPage and its pair of arrows.
    */
   private void searchAuthenticJobs() {
      showProgress();
      
      setProgressIcon(bitmapCache.getBitmap(getResources(), R.drawable.progress));
      
      ((GetAJobApplication)application).showDetails(queryStore, query, authenticJobsPage);
      
      authenticJobsPrev.setVisibility(View.INVISIBLE);
      authenticJobsNext.setVisibility(View.INVISIBLE);
      
      editButton.setClickable(false);
   }
   
   /**
    * Same steps for source 3, with careerBuilderPage and its pair of arrows.
    */
   private void searchCareerBuilder() {
      showProgress();
      
      setProgressIcon(bitmapCache.getBitmap(getResources(), R.drawable.progress));
      
      ((GetAJobApplication)application).showMap(queryStore, query, careerBuilderPage);

      careerBuilderPrev.setVisibility(View.INVISIBLE);
      careerBuilderNext.setVisibility(View.INVISIBLE);
      
      editButton.setClickable(false);
   }
   
   /**
    * Recomputes the center and span that frame every located job. It is synchronized, so two calls
    * cannot interleave their writes to pointCount, center and the spans. Unlike updateClusters, it
    * uses every stored result, whether or not the query enables that source.
    */
   private synchronized void updateMapBounds() {
      // Snapshot of the volatile results. The count below and the loops must see the same arrays,
      // or pointCount could differ from the number of points summed.
      final JobResults    simplyHired = simplyHiredResults;
      final JobResults    indeed = indeedResults;
      final JobResults    authenticJobs = authenticJobsResults;
      final JobResults    careerBuilder = careerBuilderResults;
      // Start at the opposite extremes, so the first located job sets all four bounds.
      int               minlat = Integer.MAX_VALUE;
      int               minlng = Integer.MAX_VALUE;
      int               maxlat = Integer.MIN_VALUE;
      int               maxlng = Integer.MIN_VALUE;
      int               centerlat = 0;
      int               centerlng = 0;
      
      // Counted before the loops because it is the divisor for the center. When it is 0, no job
      // passes the location test, so the loops never divide by it.
      pointCount = countValidPoints(simplyHired) + countValidPoints(indeed) + countValidPoints(authenticJobs) + countValidPoints(careerBuilder);

      if (simplyHired != null) {
         if (simplyHired.jobs != null && simplyHired.jobs.length > 0) {
            for (Job p : simplyHired.jobs) {
               if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                  final int lat = p.location.getLatitudeE6();
                  final int lng = p.location.getLongitudeE6();
                  
                  // Each point adds its share of the mean, so the running total stays near the
                  // final center rather than growing to a sum of all coordinates. Example:
                  // latitudes 40000000 and 42000000 with pointCount 2 add 20000000 and 21000000,
                  // for a center latitude of 41000000.
                  centerlat += lat / pointCount;
                  centerlng += lng / pointCount;
                  
                  minlat = Math.min(minlat, lat);
                  maxlat = Math.max(maxlat, lat);
                  minlng = Math.min(minlng, lng);
                  maxlng = Math.max(maxlng, lng);
               }
            }
         }
      }
      
      // The same test and accumulation repeat for each remaining source, all dividing by the
      // shared pointCount.
      if (indeed != null) {
         if (indeed.jobs != null && indeed.jobs.length > 0) {
            for (Job p : indeed.jobs) {
               if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                  final int lat = p.location.getLatitudeE6();
                  final int lng = p.location.getLongitudeE6();
                  
                  centerlat += lat / pointCount;
                  centerlng += lng / pointCount;
                  
                  minlat = Math.min(minlat, lat);
                  maxlat = Math.max(maxlat, lat);
                  minlng = Math.min(minlng, lng);
                  maxlng = Math.max(maxlng, lng);
               }
            }
         }
      }
      
      if (authenticJobs != null) {
         if (authenticJobs.jobs != null && authenticJobs.jobs.length > 0) {
            for (Job p : authenticJobs.jobs) {
               if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                  final int lat = p.location.getLatitudeE6();
                  final int lng = p.location.getLongitudeE6();
                  
                  centerlat += lat / pointCount;
                  centerlng += lng / pointCount;
                  
                  minlat = Math.min(minlat, lat);
                  maxlat = Math.max(maxlat, lat);
                  minlng = Math.min(minlng, lng);
                  maxlng = Math.max(maxlng, lng);
               }
            }
         }
      }
      
      if (careerBuilder != null) {
         if (careerBuilder.jobs != null && careerBuilder.jobs.length > 0) {
            for (Job p : careerBuilder.jobs) {
               if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                  final int lat = p.location.getLatitudeE6();
                  final int lng = p.location.getLongitudeE6();
                  
                  centerlat += lat / pointCount;
                  centerlng += lng / pointCount;
                  
                  minlat = Math.min(minlat, lat);
                  maxlat = Math.max(maxlat, lat);
                  minlng = Math.min(minlng, lng);
                  maxlng = Math.max(maxlng, lng);
               }
            }
         }
      }
      
      // No located job changed the bounds, so spans fall back to 100000000 microdegrees, that is
      // 100 degrees, around a center of 0, 0.
      if (minlat == Integer.MAX_VALUE) {
         latitudeSpanE6 = 100000000;
         longitudeSpanE6 = 100000000;
      }
      else {
         // Otherwise the span is the full spread. Example: latitudes 40000000 and 42000000 give a
         // latitude span of 2000000.
         latitudeSpanE6 = Math.abs(maxlat - minlat);
         longitudeSpanE6 = Math.abs(maxlng - minlng);
      }
      
      center = new GeoPoint(centerlat, centerlng);
      
      // The fields are set before posting, so the posted MapBoundsUpdater runs after they hold
      // this pass's values.
      handler.post(new MapBoundsUpdater(this));
   }
   
   // Groups nearby jobs into grid cells sized from the pin width, averaging each cell's position
   private void updateClusters() {
      // The cell size is the pin-based pixel radius turned into map units. Example: a span of
      // 1000000 E6, a 500 px map height and a radius of 36 px give mlat = 72000. It is at least 1,
      // as a map not laid out yet has no span or size.
      final int           mlat = Math.max(1, (int)(mapView.getLatitudeSpan() * (clusterRadius / (double)mapView.getHeight())));
      // Same conversion across the width, for longitude. It is also at least 1, which keeps the
      // divisions below from dividing by zero.
      final int           mlng = Math.max(1, (int)(mapView.getLongitudeSpan() * (clusterRadius / (double)mapView.getWidth())));
      // Cells are keyed by a string built from the cell's rounded latitude and longitude, so jobs
      // from every source that fall in one cell share one cluster.
      final HashMap<String, JobCluster> clusters = new HashMap<String, JobCluster>();
      final JobResults     simplyHired = simplyHiredResults;
      final JobResults     indeed = indeedResults;
      final JobResults     authenticJobs = authenticJobsResults;
      final JobResults     careerBuilder = careerBuilderResults;
      
      // Only the sources the query enables are clustered, while updateMapBounds frames all stored
      // results.
      if (query.useSimplyHired) {
         if (simplyHired != null) {
            if (simplyHired.jobs != null && simplyHired.jobs.length > 0) {
               for (Job p : simplyHired.jobs) {
                  if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                     final int lat = p.location.getLatitudeE6();
                     final int lng = p.location.getLongitudeE6();
                     // Integer division picks the cell index; the half-cell shift and the
                     // multiplication then turn it back into a coordinate. Example: mlat 72000 and
                     // latitude 40000000 give index 555 and latid (555 - 0.5) * 72000 = 39924000.
                     // Any latitude from 39960000 to 40031999 lands on the same value.
                     final int latid = (int)(((lat / mlat) - 0.5) * (double)mlat);
                     // Longitude shifts by +0.5 instead. Example: mlng 100000 and longitude
                     // 2350000 give index 23 and lngid 23.5 * 100000 = 2350000.
                     final int lngid = (int)(((lng / mlng) + 0.5)* (double)mlng);
                     // Example: latid 39924000 and lngid 2350000 give the key "399240002350000".
                     final String id = Integer.toString(latid) + Integer.toString(lngid);
                     JobCluster c = clusters.get(id);
                     
                     // The first job in a cell creates its cluster; later jobs in the same cell
                     // find it in the map.
                     if (c == null) {
                        c = new JobCluster(this);
                        
                        clusters.put(id, c);
                     }
                     
                     // Sums are kept in degrees and divided by the job count once every source has
                     // been added.
                     c.latitude = c.latitude + (double)lat / 1000000.0;
                     c.longitude = c.longitude + (double)lng / 1000000.0;
                     c.jobs.add(p);
                  }
               }
            }
         }
      }
      
      // Source 1 goes through the same cell assignment, into the same map, so its jobs join
      // clusters already started by source 0.
      if (query.useIndeed) {
         if (indeed != null) {
            if (indeed.jobs != null && indeed.jobs.length > 0) {
               for (Job p : indeed.jobs) {
                  if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                     final int lat = p.location.getLatitudeE6();
                     final int lng = p.location.getLongitudeE6();
                     final int latid = (int)(((lat / mlat) - 0.5) * (double)mlat);
                     final int lngid = (int)(((lng / mlng) + 0.5)* (double)mlng);
                     final String id = Integer.toString(latid) + Integer.toString(lngid);
                     JobCluster c = clusters.get(id);
                     
                     if (c == null) {
                        c = new JobCluster(this);
                        
                        clusters.put(id, c);
                     }
                     
                     c.latitude = c.latitude + (double)lat / 1000000.0;
                     c.longitude = c.longitude + (double)lng / 1000000.0;
                     c.jobs.add(p);
                  }
               }
            }
         }
      }
      
      if (query.useAuthenticJobs) {
         if (authenticJobs != null) {
            if (authenticJobs.jobs != null && authenticJobs.jobs.length > 0) {
               for (Job p : authenticJobs.jobs) {
                  if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                     final int lat = p.location.getLatitudeE6();
                     final int lng = p.location.getLongitudeE6();
                     final int latid = (int)(((lat / mlat) - 0.5) * (double)mlat);
                     final int lngid = (int)(((lng / mlng) + 0.5)* (double)mlng);
                     final String id = Integer.toString(latid) + Integer.toString(lngid);
                     JobCluster c = clusters.get(id);
                     
                     if (c == null) {
                        c = new JobCluster(this);
                        
                        clusters.put(id, c);
                     }
                     
                     c.latitude = c.latitude + (double)lat / 1000000.0;
                     c.longitude = c.longitude + (double)lng / 1000000.0;
                     c.jobs.add(p);
                  }
               }
            }
         }
      }
      
      if (query.useCareerBuilder) {
         if (careerBuilder != null) {
            if (careerBuilder.jobs != null && careerBuilder.jobs.length > 0) {
               for (Job p : careerBuilder.jobs) {
                  if (p.location != null && (p.location.getLatitudeE6() != 0 || p.location.getLongitudeE6() != 0)) {
                     final int lat = p.location.getLatitudeE6();
                     final int lng = p.location.getLongitudeE6();
                     final int latid = (int)(((lat / mlat) - 0.5) * (double)mlat);
                     final int lngid = (int)(((lng / mlng) + 0.5)* (double)mlng);
                     final String id = Integer.toString(latid) + Integer.toString(lngid);
                     JobCluster c = clusters.get(id);
                     
                     if (c == null) {
                        c = new JobCluster(this);
                        
                        clusters.put(id, c);
                     }
                     
                     c.latitude = c.latitude + (double)lat / 1000000.0;
                     c.longitude = c.longitude + (double)lng / 1000000.0;
                     c.jobs.add(p);
                  }
               }
            }
         }
      }

      // Turns each sum into the mean position in microdegrees. Example: two jobs at latitudes
      // 40000000 and 40100000 add 40.0 and 40.1 degrees, and 80.1 / 2 * 1000000 gives 40050000. A
      // cluster gets a job as soon as it is created, so the size is never 0.
      for (JobCluster c : clusters.values()) {
         c.latitude = (c.latitude / (double)c.jobs.size()) * 1000000.0;
         c.longitude = (c.longitude / (double)c.jobs.size()) * 1000000.0;
      }
      
      // The map's clusters change only through the posted ClusterUpdater, which gets this pass's
      // clusters.
      handler.post(new ClusterUpdater(this, clusters.values()));
   }   
   
   /**
    * Hides the form, shows the tabs and puts editButton in the title bar; showSearchForm does the
    * reverse.
    */
   private void showResults() {
      formLayout.setVisibility(View.GONE);
      sourceTabs.setVisibility(View.VISIBLE);
      
      setTitleButton(editButton);
   }
   
   private void showSearchForm() {
      sourceTabs.setVisibility(View.GONE);
      formLayout.setVisibility(View.VISIBLE);
      
      // The map's zoom buttons are hidden as well when the form takes over.
      mapView.getZoomButtonsController().setVisible(false);
      
      setTitleButton(processButton);
   }
   
   /**
    * Copies each form value into query and notes whether any of them differed from what the query
    * held. The query is written back only when one did. Returns that flag, even when the write
    * fails and is only logged. A null text field in the query counts as changed, since the form's
    * text is never null and equals(null) is false.
    */
   private boolean saveQueryFromForm() {
      boolean finalChange = false;
      
      if (!keywordsInput.getText().toString().equals(query.keywords)) {
         finalChange = true;
      }
      
      query.keywords = keywordsInput.getText().toString();
      
      // Spinner positions are compared directly, because the choices built in onCreate use ids
      // equal to their positions: 0 to 2 for match type and 0 to 5 for radius.
      if (query.matchType != matchTypeSpinner.getSelectedItemPosition()) {
         finalChange = true;
      }
      
      query.matchType = matchTypeSpinner.getSelectedItemPosition();
      
      if (!withoutWordsInput.getText().toString().equals(query.withoutWords)) {
         finalChange = true;
      }
      
      query.withoutWords = withoutWordsInput.getText().toString();
      
      if (!jobTitleInput.getText().toString().equals(query.jobTitle)) {
         finalChange = true;
      }
      
      query.jobTitle = jobTitleInput.getText().toString();
      
      if (!companyInput.getText().toString().equals(query.company)) {
         finalChange = true;
      }
      
      query.company = companyInput.getText().toString();
      
      if (!locationInput.getText().toString().equals(query.location)) {
         finalChange = true;
      }
      
      query.location = locationInput.getText().toString();
      
      if (query.radius != radiusSpinner.getSelectedItemPosition()) {
         finalChange = true;
      }
      
      query.radius = radiusSpinner.getSelectedItemPosition();
      
      if (finalChange) {
         try {
            queryStore.update(query, query.id, false);
         }
         catch (AppException se) {
            // A failed update is only logged; the in-memory query keeps the new values.
            Log.e(getClass().getName(), "Update problem: " + se.toString());
         }
      }
      
      return finalChange;
   }

   /**
    * Receives task results by code. Codes 2, 3, 5 and 6 store the results for sources 0, 1, 2 and
    * 3, post the matching updater and refresh clusters and bounds; code 4 only refreshes them. A
    * null result for a source code is logged and returns before the base class sees it. Any other
    * code goes straight to super.
    */
   @Override
   public void onTaskResult(final int what, final Object result) {
      if (what == 2) {
         if (result != null) {
            // Stored before updateClusters and updateMapBounds run, so both include it. Unlike the
            // other three sources, this one keeps the order in which it arrived.
            simplyHiredResults = (JobResults)result;
            
            // The updater gets the same object that was just stored in the field.
            handler.post(new SimplyHiredResultsUpdater(this, (JobResults)result));
            
            updateClusters();
            updateMapBounds();
         }
         else {
            Log.d(getClass().getName(), "Result null for category " + what);
            return;
         }
      }
      else if (what == 3) {
         if (result != null) {
            indeedResults = (JobResults)result;
            
            // Sorted in place before the updater is posted, so the list and later reads see the
            // sorted order. Job's own ordering decides that order.
            Arrays.sort(((JobResults)result).jobs);
            
            handler.post(new IndeedResultsUpdater(this, (JobResults)result));
            
            updateClusters();
            updateMapBounds();
         }
         else {
            Log.d(getClass().getName(), "Result null for category " + what);
            return;
         }
      }
      else if (what == 5) {
         if (result != null) {
            authenticJobsResults = (JobResults)result;
            
            Arrays.sort(((JobResults)result).jobs);
            
            handler.post(new AuthenticJobsResultsUpdater(this, (JobResults)result));
            
            updateClusters();
            updateMapBounds();
         }
         else {
            Log.d(getClass().getName(), "Result null for category " + what);
            return;
         }
      }
      else if (what == 6) {
         if (result != null) {
            careerBuilderResults = (JobResults)result;
            
            Arrays.sort(((JobResults)result).jobs);
            
            handler.post(new CareerBuilderResultsUpdater(this, (JobResults)result));

            updateClusters();
            updateMapBounds();
         }
         else {
            Log.d(getClass().getName(), "Result null for category " + what);
            return;
         }
      }
      else if (what == 4) {
         // Code 4 carries no result to store. Clusters and bounds are rebuilt from the results
         // already held, with cell sizes taken from the map's current span.
         updateClusters();
         updateMapBounds();
      }
      
      super.onTaskResult(what, result);
   }
   
   /**
    * Errors of any code are shown through an ErrorNotifier posted on the handler, before the base
    * class handles them.
    */
   @Override
   public void onTaskError(final int what, final AppException se) {
      handler.post(new ErrorNotifier(this, se));
      
      super.onTaskError(what, se);
   }

   @Override
   protected void onPause() {
      // Form edits are saved whenever the activity pauses, whether or not the form is showing. The
      // changed flag is not needed here.
      saveQueryFromForm();
      
      super.onPause();
   }

   /**
    * Rebuilds each enabled source's list for the new configuration. The adapter receives the
    * configuration and is attached again, and the list's background switches between the portrait
    * and landscape images. Disabled sources are skipped because their views were never built.
    */
   @Override
   public void onConfigurationChanged(final Configuration newConfig) {
      Resources         res = getResources();

      if (query.useSimplyHired) {
         simplyHiredAdapter.setConfiguration(newConfig);
         
         // Setting the adapter again makes the list rebuild its rows with the configuration the
         // adapter now holds.
         simplyHiredList.setAdapter(simplyHiredAdapter);
         
         if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            simplyHiredList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_simply_hired)));
         }
         else {
            simplyHiredList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_simply_hired)));
         }
      }
      
      if (query.useIndeed) {
         indeedAdapter.setConfiguration(newConfig);
         
         indeedList.setAdapter(indeedAdapter);
         
         if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            indeedList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_indeed)));
         }
         else {
            indeedList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_indeed)));
         }
      }
      
      if (query.useAuthenticJobs) {
         authenticJobsAdapter.setConfiguration(newConfig);
         
         authenticJobsList.setAdapter(authenticJobsAdapter);
         
         if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            authenticJobsList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_authentic_jobs)));
         }
         else {
            authenticJobsList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_authentic_jobs)));
         }
      }
      
      if (query.useCareerBuilder) {
         careerBuilderAdapter.setConfiguration(newConfig);
         
         careerBuilderList.setAdapter(careerBuilderAdapter);
         
         if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            careerBuilderList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_career_builder)));
         }
         else {
            careerBuilderList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_career_builder)));
         }
      }
      
      // The base class is called only after the lists are rebuilt.
      super.onConfigurationChanged(newConfig);
   }

   /**
    * Builds the whole screen from the stored query. The title buttons and the query store exist
    * before super.onCreate runs. The query is loaded after it, and the views are built only once
    * the query is known, because its use flags decide which views exist.
    */
   @Override
   public void onCreate(final Bundle icicle) {
      Resources         res = getResources();
      DisplayMetrics    dm = res.getDisplayMetrics();
      
      // Paddings in dip are converted to pixels and truncated. Example: at density 1.5, 4 dip is 6
      // px, and 5 dip is 7.5, cut to 7.
      final int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                            4,
                                                            dm);
      final int submitPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                            5,
                                                            dm);
      
      // Both title buttons are built up front. setupTitle starts with editButton, and
      // setTitleButton later swaps it for processButton when the form shows.
      editButton = new ImageView(this);
      editButton.setPadding(padding, padding, padding, padding);
      editButton.setImageResource(R.drawable.edit_selector);
      editButton.setBackgroundDrawable(null);
      editButton.setClickable(true);
      editButton.setFocusable(true);
      
      processButton = new ImageView(this);
      processButton.setPadding(padding, padding, padding, padding);
      processButton.setImageResource(R.drawable.process_selector);
      processButton.setBackgroundDrawable(null);
      processButton.setClickable(true);
      processButton.setFocusable(true);
      
      titleIcon = new ImageView(this);
      
      // titleIcon is handed over now, before it has an image; it gets its bitmap once the query,
      // and so its category, is loaded.
      setupTitle(11, getString(R.string.result_activity_name), null, titleIcon, editButton, bitmapCache.getBitmap(res, R.drawable.progress), true);
      
      titleIcon.setBackgroundDrawable(null);
      
      final int leftpad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                               5,
                                                               dm);
      final int rightpad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                               2,
                                                               dm);
      titleIcon.setPadding(leftpad, 0, rightpad, 0);
      
      // Created before super.onCreate, and used to load the query a few lines below.
      queryStore = new QueryStore(application, ((GetAJobApplication)application).dataLoader);
      
      super.onCreate(icicle);
      
      // queryId is an inherited field, read only after super.onCreate has run.
      if (queryId == null) {
         finish();
      }
      
      // A failed load is logged and leaves query null. The next check then finishes the activity
      // and returns before any view is built.
      try {
         query = queryStore.load(queryId);
      }
      catch (AppException se) {
         Log.d(getClass().getName(), "Error fetching query!" + se.toString());
      }
      
      if (query == null) {
         finish();
         return;
      }
      
      // The title icon reflects the query's category.
      titleIcon.setImageBitmap(bitmapCache.getBitmap(res, query.category.getIconId()));
      
      bindQuery(queryId, null, null);
      
      TextView keywordsLabel = new TextView(application);
      ActivityFavorites.styleTextView(keywordsLabel, getString(R.string.result_keywords), Color.WHITE, GetAJobApplication.PRIMARY_COLOR, false);
      keywordsInput = new EditText(application);
      configureEditText(keywordsInput, R.string.result_keywords_hint, query.keywords);
      
      // The match-type choices use ids 0, 1 and 2 in the same order as their spinner positions, so
      // setSelection(query.matchType) and the saved position round-trip.
      matchTypeSpinner = new Spinner(this);
      final Choice   res1 = new Choice(0, getString(R.string.result_with_all_words_type));
      final Choice   res2 = new Choice(1, getString(R.string.result_with_at_least_one_word_type));
      final Choice   res3 = new Choice(2, getString(R.string.result_exact_phrase_type));
      final ChoiceAdapter  matchTypeAdapter = new ChoiceAdapter(application, new Choice[] { res1, res2, res3 });
      matchTypeSpinner.setAdapter(matchTypeAdapter);
      matchTypeSpinner.setSelection(query.matchType);
      
      TextView withoutWordsLabel = new TextView(application);
      ActivityFavorites.styleTextView(withoutWordsLabel, getString(R.string.result_without_words), Color.WHITE, GetAJobApplication.PRIMARY_COLOR, false);
      withoutWordsInput = new EditText(application);
      configureEditText(withoutWordsInput, R.string.result_without_words_hint, query.withoutWords);
      
      TextView jobTitleLabel = new TextView(application);
      ActivityFavorites.styleTextView(jobTitleLabel, getString(R.string.result_job_title), Color.WHITE, GetAJobApplication.PRIMARY_COLOR, false);
      jobTitleInput = new EditText(application);
      configureEditText(jobTitleInput, R.string.result_job_title_hint, query.jobTitle);
      
      TextView companyLabel = new TextView(application);
      ActivityFavorites.styleTextView(companyLabel, getString(R.string.result_company), Color.WHITE, GetAJobApplication.PRIMARY_COLOR, false);
      companyInput = new EditText(application);
      configureEditText(companyInput, R.string.result_company_hint, query.company);
      
      TextView locationLabel = new TextView(application);
      ActivityFavorites.styleTextView(locationLabel, getString(R.string.result_location), Color.WHITE, GetAJobApplication.PRIMARY_COLOR, false);
      locationInput = new EditText(application);
      configureEditText(locationInput, R.string.result_location_hint, query.location);
      
      // The radius choices carry ids 0 to 5 that match their positions, which is the value
      // query.radius stores.
      radiusSpinner= new Spinner(this);
      final Choice   rres1 = new Choice(0, getString(R.string.result_location_radius_0_miles));
      final Choice   rres2 = new Choice(1, getString(R.string.result_location_radius_10_miles));
      final Choice   rres3 = new Choice(2, getString(R.string.result_location_radius_25_miles));
      final Choice   rres4 = new Choice(3, getString(R.string.result_location_radius_50_miles));
      final Choice   rres5 = new Choice(4, getString(R.string.result_location_radius_75_miles));
      final Choice   rres6 = new Choice(5, getString(R.string.result_location_radius_100_miles));
      final ChoiceAdapter  radiusAdapter = new ChoiceAdapter(application, new Choice[] { rres1, rres2, rres3, rres4, rres5, rres6 });
      radiusSpinner.setAdapter(radiusAdapter);
      radiusSpinner.setSelection(query.radius);
      
      Button submitButton = new Button(application);
      submitButton.setText(R.string.result_submit_button);
      
      LinearLayout submitLayout = new LinearLayout(application);
      // Given an id so the scroll view can be placed above it with RelativeLayout.ABOVE.
      submitLayout.setId(1);
      submitLayout.setBackgroundColor(Color.DKGRAY);
      submitLayout.setOrientation(LinearLayout.HORIZONTAL);
      submitLayout.setPadding(0, submitPadding, 0, 0);
      // The submit button spans the bar's full width.
      submitLayout.addView(submitButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                       LinearLayout.LayoutParams.WRAP_CONTENT));

      ScrollView inputScrollView = new ScrollView(application);
      // Fill viewport stretches the form to the scroll view's height when the inputs are shorter
      // than the visible area.
      inputScrollView.setFillViewport(true);
      inputScrollView.setBackgroundColor(Color.LTGRAY);
      inputScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      inputScrollView.addView(FormBuilder.build(application,
                                        keywordsLabel,
                                        matchTypeSpinner,
                                        keywordsInput,
                                        withoutWordsLabel,
                                        withoutWordsInput,
                                        jobTitleLabel,
                                        jobTitleInput,
                                        companyLabel,
                                        companyInput,
                                        locationLabel,
                                        radiusSpinner,
                                        locationInput),
                               new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                                            FrameLayout.LayoutParams.FILL_PARENT));
      
      // The layout rules are added after addView through getLayoutParams, which returns the same
      // params objects just added. The bar sticks to the bottom, and the scroll view takes the
      // space above it.
      formLayout = new RelativeLayout(application);
      formLayout.addView(submitLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                        RelativeLayout.LayoutParams.WRAP_CONTENT));
      formLayout.addView(inputScrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                           RelativeLayout.LayoutParams.FILL_PARENT));
      
      ((RelativeLayout.LayoutParams)submitLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      ((RelativeLayout.LayoutParams)inputScrollView.getLayoutParams()).addRule(RelativeLayout.ABOVE, submitLayout.getId());
      
      // Source 0's tab content. The other three blocks repeat these steps with their own fields,
      // listeners and background images.
      if (query.useSimplyHired) {
         final ListTheme    ssliThemes = new ListTheme(application,
                                                         GetAJobApplication.OVERLAY_TAN,
                                                         GetAJobApplication.OVERLAY_BROWN);
         
         simplyHiredAdapter = new JobListAdapter(application, ssliThemes);
         simplyHiredList = new ListView(application);
         simplyHiredList.setVerticalScrollBarEnabled(false);
         // A cache color hint of 0 is transparent, so the background image stays visible while the
         // list scrolls.
         simplyHiredList.setCacheColorHint(0);
         // Both gradient colors are the same, so each divider is a plain one-pixel line.
         simplyHiredList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                                                         new int[] {GetAJobApplication.GRAY_GREEN, GetAJobApplication.GRAY_GREEN}));
         simplyHiredList.setDividerHeight(1);
         simplyHiredList.setAdapter(simplyHiredAdapter);
         // The background is picked by the orientation at creation; onConfigurationChanged swaps
         // it later.
         if (ScreenUtils.isPortrait(application)) {
            simplyHiredList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_simply_hired)));
         }
         else {
            simplyHiredList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_simply_hired)));
         }

         simplyHiredFooter = new FooterHolder();
         // The footer starts with empty text, placed at the bottom.
         ssliThemes.setupFooter(simplyHiredFooter, "", Gravity.BOTTOM);
         simplyHiredList.setOnScrollListener(new SimplyHiredScrollListener(this));
         simplyHiredList.setOnItemClickListener(new SimplyHiredItemClickListener(this));
         
         // Paging starts at page 1 each time the screen is created.
         simplyHiredPage = 1;
         
         simplyHiredPrev = new ImageView(application);
         simplyHiredPrev.setImageResource(R.drawable.previous_selector);
         simplyHiredPrev.setBackgroundDrawable(null);
         // The arrows start hidden.
         simplyHiredPrev.setVisibility(View.INVISIBLE);
         simplyHiredPrev.setOnClickListener(new SimplyHiredPreviousListener(this));
         
         simplyHiredNext = new ImageView(application);
         simplyHiredNext.setImageResource(R.drawable.next_selector);
         simplyHiredNext.setBackgroundDrawable(null);
         simplyHiredNext.setVisibility(View.INVISIBLE);
         simplyHiredNext.setOnClickListener(new SimplyHiredNextListener(this));
         
         // The list fills the layout. The footer runs across the full width, and the arrows sit in
         // the bottom corners: left for previous, right for next.
         simplyHiredLayout = new RelativeLayout(application);         
         simplyHiredLayout.addView(simplyHiredList,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                          RelativeLayout.LayoutParams.FILL_PARENT));
         RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         simplyHiredLayout.addView(simplyHiredFooter.view, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         simplyHiredLayout.addView(simplyHiredPrev, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         simplyHiredLayout.addView(simplyHiredNext, rlp);
      }
      
      // Source 1's tab content, built like source 0's.
      if (query.useIndeed) {
         final ListTheme    indeedThemes = new ListTheme(application,
                                                                 GetAJobApplication.OVERLAY_TAN,
                                                                 GetAJobApplication.OVERLAY_BROWN);
         
         indeedAdapter = new JobListAdapter(application, indeedThemes);
         indeedList = new ListView(application);
         indeedList.setVerticalScrollBarEnabled(false);
         indeedList.setCacheColorHint(0);
         indeedList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                                                    new int[] {GetAJobApplication.GRAY_GREEN, GetAJobApplication.GRAY_GREEN}));
         indeedList.setDividerHeight(1);
         indeedList.setAdapter(indeedAdapter);
         if (ScreenUtils.isPortrait(application)) {
            indeedList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_indeed)));
         }
         else {
            indeedList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_indeed)));
         }

         indeedFooter = new FooterHolder();
         indeedThemes.setupFooter(indeedFooter, "", Gravity.BOTTOM);
         indeedList.setOnScrollListener(new IndeedScrollListener(this));
         indeedList.setOnItemClickListener(new IndeedItemClickListener(this));
         
         indeedPage = 1;
         
         indeedPrev = new ImageView(application);
         indeedPrev.setImageResource(R.drawable.previous_selector);
         indeedPrev.setBackgroundDrawable(null);
         indeedPrev.setVisibility(View.INVISIBLE);
         indeedPrev.setOnClickListener(new IndeedPreviousListener(this));
         
         indeedNext = new ImageView(application);
         indeedNext.setImageResource(R.drawable.next_selector);
         indeedNext.setBackgroundDrawable(null);
         indeedNext.setVisibility(View.INVISIBLE);
         indeedNext.setOnClickListener(new IndeedNextListener(this));
         
         indeedLayout = new RelativeLayout(application);         
         indeedLayout.addView(indeedList,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                          RelativeLayout.LayoutParams.FILL_PARENT));
         RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         indeedLayout.addView(indeedFooter.view, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         indeedLayout.addView(indeedPrev, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         indeedLayout.addView(indeedNext, rlp);
      }
      
      // Source 2's tab content, built like source 0's.
      if (query.useAuthenticJobs) {
         final ListTheme    ajsliThemes = new ListTheme(application,
                                                    GetAJobApplication.OVERLAY_TAN,
                                                    GetAJobApplication.OVERLAY_BROWN);
         
         authenticJobsAdapter = new JobListAdapter(application, ajsliThemes);
         authenticJobsList = new ListView(application);
         authenticJobsList.setVerticalScrollBarEnabled(false);
         authenticJobsList.setCacheColorHint(0);
         authenticJobsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                                                           new int[] {GetAJobApplication.GRAY_GREEN, GetAJobApplication.GRAY_GREEN}));
         authenticJobsList.setDividerHeight(1);
         authenticJobsList.setAdapter(authenticJobsAdapter);
         if (ScreenUtils.isPortrait(application)) {
            authenticJobsList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_authentic_jobs)));
         }
         else {
            authenticJobsList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_authentic_jobs)));
         }

         authenticJobsFooter = new FooterHolder();
         ajsliThemes.setupFooter(authenticJobsFooter, "", Gravity.BOTTOM);
         authenticJobsList.setOnScrollListener(new AuthenticJobsScrollListener(this));
         authenticJobsList.setOnItemClickListener(new AuthenticJobsItemClickListener(this));
         
         authenticJobsPage = 1;
         
         authenticJobsPrev = new ImageView(application);
         authenticJobsPrev.setImageResource(R.drawable.previous_selector);
         authenticJobsPrev.setBackgroundDrawable(null);
         authenticJobsPrev.setVisibility(View.INVISIBLE);
         authenticJobsPrev.setOnClickListener(new AuthenticJobsPreviousListener(this));
         
         authenticJobsNext = new ImageView(application);
         authenticJobsNext.setImageResource(R.drawable.next_selector);
         authenticJobsNext.setBackgroundDrawable(null);
         authenticJobsNext.setVisibility(View.INVISIBLE);
         authenticJobsNext.setOnClickListener(new AuthenticJobsNextListener(this));
         
         authenticJobsLayout = new RelativeLayout(application);         
         authenticJobsLayout.addView(authenticJobsList,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                          RelativeLayout.LayoutParams.FILL_PARENT));
         RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         authenticJobsLayout.addView(authenticJobsFooter.view, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         authenticJobsLayout.addView(authenticJobsPrev, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         authenticJobsLayout.addView(authenticJobsNext, rlp);
      }
      
      // Source 3's tab content, built like source 0's.
      if (query.useCareerBuilder) {
         final ListTheme    cbliThemes = new ListTheme(application,
                                                    GetAJobApplication.OVERLAY_TAN,
                                                    GetAJobApplication.OVERLAY_BROWN);
         
         careerBuilderAdapter = new JobListAdapter(application, cbliThemes);
         careerBuilderList = new ListView(application);
         careerBuilderList.setVerticalScrollBarEnabled(false);
         careerBuilderList.setCacheColorHint(0);
         careerBuilderList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                                                           new int[] {GetAJobApplication.GRAY_GREEN, GetAJobApplication.GRAY_GREEN}));
         careerBuilderList.setDividerHeight(1);
         careerBuilderList.setAdapter(careerBuilderAdapter);
         if (ScreenUtils.isPortrait(application)) {
            careerBuilderList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_portrait_career_builder)));
         }
         else {
            careerBuilderList.setBackgroundDrawable(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.background_landscape_career_builder)));
         }

         careerBuilderFooter = new FooterHolder();
         cbliThemes.setupFooter(careerBuilderFooter, "", Gravity.BOTTOM);
         careerBuilderList.setOnScrollListener(new CareerBuilderScrollListener(this));
         careerBuilderList.setOnItemClickListener(new CareerBuilderItemClickListener(this));
         
         careerBuilderPage = 1;
         
         careerBuilderPrev = new ImageView(application);
         careerBuilderPrev.setImageResource(R.drawable.previous_selector);
         careerBuilderPrev.setBackgroundDrawable(null);
         careerBuilderPrev.setVisibility(View.INVISIBLE);
         careerBuilderPrev.setOnClickListener(new CareerBuilderPreviousListener(this));
         
         careerBuilderNext = new ImageView(application);
         careerBuilderNext.setImageResource(R.drawable.next_selector);
         careerBuilderNext.setBackgroundDrawable(null);
         careerBuilderNext.setVisibility(View.INVISIBLE);
         careerBuilderNext.setOnClickListener(new CareerBuilderNextListener(this));
         
         careerBuilderLayout = new RelativeLayout(application);         
         careerBuilderLayout.addView(careerBuilderList,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                          RelativeLayout.LayoutParams.FILL_PARENT));
         RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         careerBuilderLayout.addView(careerBuilderFooter.view, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         careerBuilderLayout.addView(careerBuilderPrev, rlp);
         rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         careerBuilderLayout.addView(careerBuilderNext, rlp);
      }
      
      mapView = new MapView(this, "YOUR_MAPS_API_KEY");
      // A plain street map rather than satellite imagery.
      mapView.setSatellite(false);
      mapView.setBuiltInZoomControls(true);
      mapView.setEnabled(true);
      mapView.setClickable(true);
      // MapZoomListener is attached to the built-in zoom buttons' controller.
      mapView.getZoomButtonsController().setOnZoomListener(new MapZoomListener(this));
      
      // The controller is kept for moving and zooming the map.
      mapController = mapView.getController();

      // One pin bitmap serves both the overlay and the cluster size.
      final BitmapDrawable pins = new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.pin_spot));

      // Cells are 1.2 pin widths across, so pins that would overlap on screen tend to share a
      // cell. Example: a 30 px pin gives 36 px.
      clusterRadius = 1.2 * ((double)pins.getBitmap().getWidth());
      
      mapOverlay = new JobOverlay(this, pins);
      // The overlay is added once here; later cluster changes go through ClusterUpdater.
      mapView.getOverlays().add(mapOverlay);
      
      ResultTabListener    tabEventListener = new ResultTabListener(this);
      // 3 is only the starting capacity; up to five tabs, four sources and the map, can be added.
      ArrayList<TabItem> tabs = new ArrayList<TabItem>(3);
      
      if (query.useSimplyHired) {
         tabs.add(new TabItem(0, getString(R.string.result_simplyhired), "", tabEventListener, null, simplyHiredLayout));
      }
      
      if (query.useIndeed) {
         tabs.add(new TabItem(1, getString(R.string.result_indeed), "", tabEventListener, null, indeedLayout));
      }
      
      if (query.useAuthenticJobs) {
         tabs.add(new TabItem(2, getString(R.string.result_authenticjobs), "", tabEventListener, null, authenticJobsLayout));
      }
      
      if (query.useCareerBuilder) {
         tabs.add(new TabItem(3, getString(R.string.result_careerbuilder), "", tabEventListener, null, careerBuilderLayout));
      }
      
      // The map tab is always added, after the source tabs, with id 4 and no tab listener.
      tabs.add(new TabItem(4, getString(R.string.result_location), "", null, null, mapView, 4, true));
      
      sourceTabs = new TabbedView(application,
                                    bitmapCache,
                                    tabs,
                                    false,
                                    false);
      
      // The title buttons and the submit button get their listeners, each given this activity.
      editButton.setOnClickListener(new EditClickListener(this));
      submitButton.setOnClickListener(new SubmitClickListener(this));
      processButton.setOnClickListener(new ProcessClickListener(this));
      
      // The form and the tabs both fill contentLayout; the visibility set below decides which one
      // shows.
      contentLayout.addView(formLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                            RelativeLayout.LayoutParams.FILL_PARENT));
      contentLayout.addView(sourceTabs, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                            RelativeLayout.LayoutParams.FILL_PARENT));
      
      // Start searching right away unless editing is forced or there is nothing to search for
      if (getIntent().getBooleanExtra("com.cysanex.getajob.forceedit", false) ||
          ((query.keywords == null || query.keywords.length() == 0) && (query.location == null || query.location.length() == 0))) {
         // Shows the form with processButton in the title; no search runs.
         formLayout.setVisibility(View.VISIBLE);
         sourceTabs.setVisibility(View.GONE);
         
         setTitleButton(processButton);
      }
      else {
         // Shows the tabs and searches each enabled source at page 1, then puts editButton in the
         // title.
         formLayout.setVisibility(View.GONE);
         sourceTabs.setVisibility(View.VISIBLE);
         
         if (query.useSimplyHired) {
            searchSimplyHired();
         }
         
         if (query.useIndeed) {
            searchIndeed();
         }
         
         if (query.useAuthenticJobs) {
            searchAuthenticJobs();
         }
         
         if (query.useCareerBuilder) {
            searchCareerBuilder();
         }
         
         setTitleButton(editButton);
      }
   }
   
   /**
    * Adds two menu items: id 3 for favorites in first place and id 2 for about in second, each
    * with an icon from the bitmap cache.
    */
   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      Resources         res = getResources();
      
      menu.add(0,
               3,
               0,
               getString(R.string.favorites_menu_title)).setIcon(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.menu_favorites)));
      menu.add(0,
               2,
               1,
               getString(R.string.about_menu_title)).setIcon(new BitmapDrawable(res, bitmapCache.getBitmap(res, R.drawable.menu_about)));      
      
      // Returning true lets the menu be shown.
      return true;
   }
   
   /**
    * Selection is handled by GetAJobApplication.handleMenuItem, whose return value is passed back.
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      return GetAJobApplication.handleMenuItem(this, item);
   }
}
