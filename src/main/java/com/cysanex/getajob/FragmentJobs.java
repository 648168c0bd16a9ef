/*
 * Shows the jobs found by one stored search: one swipeable page of date-sectioned cards for each
 * allowed provider, or a clustered map of the selected page's jobs. onCreate builds one
 * ResultSetData per allowed provider. onActivityCreated builds a page for each, then either starts
 * a background fetch or replays the stored results. Fetch results come back through onTaskDone and
 * are posted to the UI thread, where populateAdapter appends cards and populateMap redraws the
 * map. Page views, adapters, date titles, timestamps and geocoding flags are parallel lists
 * indexed by navigation position, which equals each ResultSetData's index; action bar navigation
 * and the pager keep each other in step.
 */
package com.cysanex.getajob;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.cysanex.common.data.S11Exception;
import com.cysanex.common.geocoding.PerformGeoCodingCallable;
import com.cysanex.common.thread.ICallback;
import com.cysanex.common.thread.ICallbackWithCaller;
import com.cysanex.commonads.BaseFragment;
import com.cysanex.getajob.callable.FetchJobsCallable;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultData;
import com.cysanex.getajob.data.ResultSetData;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.ErrorCard;
import com.cysanex.getajob.display.FooterCard;
import com.cysanex.getajob.display.JobCard;
import com.cysanex.getajob.display.JobMoreCard;
import com.cysanex.getajob.display.JobsPagerAdapter;
import com.cysanex.getajob.display.NavigationResultAdapter;
import com.cysanex.getajob.display.ViewTypeAdapter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.prototypes.CardSection;
import it.gmariotti.cardslib.library.prototypes.SectionedCardAdapter;
import it.gmariotti.cardslib.library.view.CardListView;
import it.gmariotti.cardslib.library.view.listener.SwipeOnScrollListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FragmentJobs extends BaseFragment {

    /**
     * Argument key for the id of the stored search to show; getSearchId reads it back.
     */
    private static final String ARGUMENTS_SEARCH_ID = "job_search_id";

    /**
     * Argument key under which onPause stores the selected navigation position, for
     * onActivityCreated to restore.
     */
    private static final String STATE_NAVIGATION_SPINNER_INDEX = "state_navigation";

    /**
     * Prefix of the argument keys that hold each page list's saved scroll state. The page position
     * is appended, so page 2 uses "state_listview_2".
     */
    private static final String STATE_LIST_VIEW_PREFIX = "state_listview_";

    /**
     * Texts shared by every instance and loaded once, in onCreate, by the first instance of the
     * process; getPublishedDate uses them for section titles.
     */
    private static String publishedToday, publishedYesterday, publishedDateFormat;

    /**
     * Marker Time meaning "no publishing date". populateAdapter compares against it by identity,
     * so a run of undated jobs opens a single section.
     */
    private static Time nullPublishedDate;

    /**
     * Read once per process together with the strings above. They decide whether the map views,
     * the map spinner entry and geocoding are set up.
     */
    private static boolean isGeoCoderAvailable, isMapAvailable;

    /**
     * Card types 0 to 3. The page adapters declare four inner view types to match, and
     * populateAdapter and showViewType pick out job cards by VIEW_TYPE_JOB.
     */
    private static final int VIEW_TYPE_FOOTER = 0;

    private static final int VIEW_TYPE_JOB = VIEW_TYPE_FOOTER + 1;

    private static final int VIEW_TYPE_MORE = VIEW_TYPE_JOB + 1;

    private static final int VIEW_TYPE_ERROR = VIEW_TYPE_MORE + 1;

    private ViewTypeAdapter viewTypeAdapter;

    private LayoutInflater inflater;

    private DataSource dataSource;

    /**
     * Padding in pixels kept around the job bounds when panMap moves the camera; onCreate converts
     * it from dp.
     */
    private int panMapPx;

    /**
     * This list and the three below are filled in onActivityCreated in navigation order. Element i
     * belongs to the page at navigation position i and to the ResultSetData whose index is i.
     */
    private ArrayList<TextView> publishingDateTextViewList;

    private ArrayList<CardArrayAdapter> cardArrayAdapterList;

    private ArrayList<SectionedCardAdapter> sectionedCardAdapterList;

    private ArrayList<CardListView> cardListViewList;

    /**
     * Title of the first date of each page, stored when populateAdapter runs without a leading
     * section. The scroll listener shows it while no section header lies above the first visible
     * row.
     */
    private ArrayList<String> firstPublishedDateList;

    /**
     * For each page, the time in milliseconds after which a published job is flagged new.
     * Long.MAX_VALUE means no job on that page is ever flagged.
     */
    private ArrayList<Long> latestJobOfferTimestampList;

    private NavigationResultAdapter navigationResultAdapter;

    private SearchData searchData;

    private JobsPagerAdapter jobsPagerAdapter;

    private ViewPager viewPager;

    private FrameLayout mapLayout;

    private ImageView noLocationIcon;

    /**
     * Groups located jobs into clusters on the map. It is created once in onResume and refilled by
     * populateMap and by geocoding results.
     */
    private ClusterManager<ResultData> clusterManager;

    private GoogleMap map;

    private SupportMapFragment supportMapFragment;

    /**
     * Collects the positions placed on the map. populateMap starts a new one, and geocoding
     * results extend it before the camera pans to its bounds.
     */
    private LatLngBounds.Builder latLngBoundsBuilder;

    /**
     * The marker dialog last opened by onMarker; it is dismissed before a job's detail is opened
     * from one of its cards.
     */
    private AlertDialog alert;

    /**
     * Bundle and intent reused for every share. updateShareIntent rewrites the text and replaces
     * the intent's extras before each chooser is shown.
     */
    private Bundle shareBundle;

    private Intent shareIntent;

    /**
     * For each page, whether geocoding was already started for it. Refresh resets it so that the
     * results of a new fetch can be geocoded again.
     */
    private boolean[] isGeoCodingDone;

    /**
     * Stores the search id in the arguments. onPause later adds the saved navigation and list
     * state to the same bundle.
     */
    public static FragmentJobs newInstance(long searchId) {
        FragmentJobs result = new FragmentJobs();
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENTS_SEARCH_ID, searchId);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Returns -1 when there are no arguments or no stored id.
     */
    public long getSearchId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getLong(ARGUMENTS_SEARCH_ID, -1L);
        } else {
            return -1L;
        }
    }

    /**
     * Loads the search and creates one ResultSetData per allowed provider, numbered in provider
     * order without gaps. Example: of three providers, if only the first and third are allowed
     * they get indexes 0 and 1, both parallel lists get two null entries, and isGeoCodingDone has
     * length 2.
     */
    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check makes only the first instance in the process load the shared statics.
        if (publishedToday == null) {
            publishedToday = getString(R.string.jobs_published_date_today);
            publishedYesterday = getString(R.string.jobs_published_date_yesterday);
            publishedDateFormat = getString(R.string.jobs_published_date_format);
            isMapAvailable = GetAJob.isMapAvailable(activity);
            isGeoCoderAvailable = GetAJob.isGeoCoderAvailable();
            nullPublishedDate = new Time();
        }
        panMapPx = (int) GetAJob.pxFromDp(activity, GetAJob.PAN_MAP_DPI);
        dataSource = ((GetAJob) activity.applicationTaskManager).getDataSource();
        searchData = dataSource.dbAdapter.getSearchData(getSearchId());
        // Without a stored search the hosting activity is closed, and this fragment builds
        // nothing.
        if (searchData == null) {
            activity.finish();
            return;
        }
        cardArrayAdapterList = new ArrayList<CardArrayAdapter>(JobProviderEnum.COUNT);
        sectionedCardAdapterList = new ArrayList<SectionedCardAdapter>(JobProviderEnum.COUNT);
        cardListViewList = new ArrayList<CardListView>(JobProviderEnum.COUNT);
        publishingDateTextViewList = new ArrayList<TextView>(JobProviderEnum.COUNT);
        firstPublishedDateList = new ArrayList<String>(JobProviderEnum.COUNT);
        latestJobOfferTimestampList = new ArrayList<Long>(JobProviderEnum.COUNT);
        shareBundle = new Bundle();
        // The share intent is prepared once with a plain text type; sharePostings later swaps in
        // the text of the chosen jobs.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareBundle.putString(Intent.EXTRA_TEXT, "GetAJob");
        shareIntent.putExtras(shareBundle);
        shareIntent.setType("text/plain");
        navigationResultAdapter = new NavigationResultAdapter(activity.applicationTaskManager);
        int index = 0;
        for (int jobProviderEnumIndex = 0; jobProviderEnumIndex < JobProviderEnum.COUNT; jobProviderEnumIndex++) {
            if (searchData.isProviderAllowed[jobProviderEnumIndex]) {
                ResultSetData resultSetData = new ResultSetData(JobProviderEnum.values()[jobProviderEnumIndex]);
                resultSetData.index = index++;
                navigationResultAdapter.add(resultSetData);
                // Placeholders, so that onActivityCreated and populateAdapter can later set values
                // by position.
                firstPublishedDateList.add(null);
                latestJobOfferTimestampList.add(null);
            }
        }
        isGeoCodingDone = new boolean[index];
        jobsPagerAdapter = new JobsPagerAdapter();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Kept for onActivityCreated, which inflates the pages, and for onMarker, which inflates
        // the dialog.
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.fragment_jobs_layout, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.job_pager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(
                    int position) {
                // Swiping to a page moves the action bar list selection, and that list's listener
                // in turn sets the pager to the same item.
                activity.actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(
                    int state) {
                // Ignore
            }

            @Override
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels) {
                // Ignore
            }
        });
        // When maps are unavailable, mapLayout and noLocationIcon stay null.
        if (isMapAvailable) {
            mapLayout = (FrameLayout) view.findViewById(R.id.jobs_map_layout);
            noLocationIcon = (ImageView) view.findViewById(R.id.jobs_map_no_location);
        }
        return view;
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreate finished the activity without building anything when the search was missing, so
        // nothing below may run.
        if (searchData == null) {
            return;
        }

        setTitle(null);
        // The navigation list shows the allowed providers. Choosing one turns the pager and, in
        // map mode, redraws the map for the newly selected page.
        activity.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        activity.actionBar.setListNavigationCallbacks(navigationResultAdapter, new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(
                    int itemPosition,
                    long itemId) {
                viewPager.setCurrentItem(itemPosition);
                if (searchData.viewType == SearchData.SEARCH_VIEW_TYPE_MAP) {
                    populateMap(activity.actionBar.getSelectedNavigationIndex());
                }
                return false;
            }
        });
        // With the drawer indicator off, the home item acts as back; see onOptionsItemSelected.
        activity.drawerToggle.setDrawerIndicatorEnabled(false);
        setHasOptionsMenu(true);
        FragmentManager fm = getChildFragmentManager();
        if (isMapAvailable) {
            // The map fragment is looked up first, so a fragment kept by the child manager across
            // view re-creation is reused rather than a second one being added.
            supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.jobs_map_placeholder);
            if (supportMapFragment == null) {
                supportMapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.jobs_map_placeholder, supportMapFragment).commit();
            }
            // Opens straight into map mode when the search was last shown that way.
            if (searchData.viewType == SearchData.SEARCH_VIEW_TYPE_MAP) {
                viewPager.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);
            }
        }
        int navigationIndex = 0;
        // The page lists are emptied because this runs again each time the view is rebuilt, and
        // the pages are recreated from scratch below.
        publishingDateTextViewList.clear();
        cardArrayAdapterList.clear();
        sectionedCardAdapterList.clear();
        cardListViewList.clear();
        jobsPagerAdapter.clear(viewPager);

        for (int jobProviderEnumIndex = 0; jobProviderEnumIndex < JobProviderEnum.COUNT; jobProviderEnumIndex++) {
            if (searchData.isProviderAllowed[jobProviderEnumIndex]) {
                // One page per allowed provider, in the same order as in onCreate, so
                // navigationIndex here matches each ResultSetData's index.
                View contentView = inflater.inflate(R.layout.fragment_jobs_page_layout, null, false);

                final TextView publishingDateTextView = (TextView) contentView.findViewById(R.id.job_publishing_date);
                publishingDateTextViewList.add(publishingDateTextView);

                final CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(activity, new ArrayList<Card>());
                // Four inner view types: footer, job, more and error cards.
                cardArrayAdapter.setInnerViewTypeCount(4);
                cardArrayAdapterList.add(cardArrayAdapter);

                final SectionedCardAdapter sectionedCardAdapter = new SectionedCardAdapter(activity, cardArrayAdapter);
                sectionedCardAdapterList.add(sectionedCardAdapter);

                CardListView cardListView = (CardListView) contentView.findViewById(R.id.job_listview);

                cardListViewList.add(cardListView);
                // The list shows the sectioned adapter, which wraps the card adapter and inserts
                // the date headers.
                cardListView.setExternalAdapter(sectionedCardAdapter, cardArrayAdapter);
                // Copied into a final variable for the listener below, which needs its page's
                // first date.
                final int index = navigationIndex;
                cardListView.setOnScrollListener(new SwipeOnScrollListener() {

                    @Override
                    public void onScrollStateChanged(
                            AbsListView view,
                            int scrollState) {
                        super.onScrollStateChanged(view, scrollState);
                    }

                    // Walks the sections from last to first and takes the title of the last one
                    // whose sectioned position is above the first visible row. Example: with
                    // headers at positions 5 and 12, first visible row 8 shows the title at 5,
                    // while first visible row 3 finds none and shows the page's stored first date.
                    // Fewer than two cards, such as a lone footer or error card, clear the text.
                    @Override
                    public void onScroll(
                            AbsListView view,
                            int firstVisibleItem,
                            int visibleItemCount,
                            int totalItemCount) {

                        // Show the date of the last section above the first visible item
                        if (cardArrayAdapter.getCount() >= 2) {
                            SparseArray<CardSection> sections = sectionedCardAdapter.getCardSections();
                            int size = sections.size();
                            int i = size - 1;
                            for (; i >= 0; i--) {
                                CardSection cardSection = sections.valueAt(i);
                                if (cardSection.getSectionedPosition() < firstVisibleItem) {
                                    publishingDateTextView.setText(cardSection.getTitle());
                                    break;
                                }
                            }
                            if (i < 0) {
                                publishingDateTextView.setText(firstPublishedDateList.get(index));
                            }
                        } else {
                            publishingDateTextView.setText(null);
                        }
                    }
                });
                jobsPagerAdapter.addView(contentView);
                ResultSetData resultSetData = navigationResultAdapter.getItem(navigationIndex);
                // A set never fetched gets its new-job threshold and a fetch thread. The thread's
                // category is the fetch base plus the page index, which onTaskDone maps back to
                // this page.
                if (resultSetData.wasNeverFetched()) {
                    if (jobProviderEnumIndex == JobProviderEnum.CAREERJET.ordinal()) {
                        // CAREERJET pages use Long.MAX_VALUE, so no job there is ever flagged new.
                        // Other providers use the search's alert timestamp for that provider.
                        latestJobOfferTimestampList.set(navigationIndex, Long.MAX_VALUE);
                    } else {
                        latestJobOfferTimestampList.set(navigationIndex, searchData.alertTimestamps[jobProviderEnumIndex]);
                    }
                    startNewThread(GetAJob.THREAD_FETCH_JOBS + resultSetData.index, new FetchJobsCallable(dataSource, resultSetData, searchData, true));
                } else {
                    // A set fetched earlier is rebuilt from its stored results without a new
                    // request, all of them from the first, as the new adapter holds none.
                    resultSetData.newItemIndex = 0;
                    populateAdapter(resultSetData, cardArrayAdapterList.get(resultSetData.index), sectionedCardAdapterList.get(resultSetData.index),
                            false);
                }
                navigationIndex++;
            }
        }
        // The pager is told once, after all pages are added, so that it shows them.
        jobsPagerAdapter.notifyDataSetChanged();
        Bundle arguments = getArguments();
        // Restores the page selected before the last onPause; -1 means none was saved.
        int navigationSelectionPosition = arguments.getInt(STATE_NAVIGATION_SPINNER_INDEX, -1);
        if (navigationSelectionPosition >= 0) {
            activity.actionBar.setSelectedNavigationItem(navigationSelectionPosition);
        }

        // Each page list gets back the scroll state saved under its position.
        int i = 0;
        for (CardListView cardListview : cardListViewList) {
            Parcelable parcelable = arguments.getParcelable(STATE_LIST_VIEW_PREFIX + i++);
            if (parcelable != null) {
                cardListview.onRestoreInstanceState(parcelable);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater) {
        // Clearing first replaces any items already in the menu.
        menu.clear();
        inflater.inflate(R.menu.fragment_jobs_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_view_type);

        Spinner viewTypeSpinner = (Spinner) MenuItemCompat.getActionView(menuItem);
        // The spinner adapter is built once. The third entry, the map, is offered only when maps
        // are available.
        if (viewTypeAdapter == null) {
            if (isMapAvailable) {
                viewTypeAdapter = new ViewTypeAdapter(activity.applicationTaskManager, new Integer[]{R.drawable.ic_action_view_as_list_header,
                        R.drawable.ic_action_view_as_list, R.drawable.ic_action_map});
            } else {
                viewTypeAdapter = new ViewTypeAdapter(activity.applicationTaskManager, new Integer[]{R.drawable.ic_action_view_as_list_header, R.drawable
                        .ic_action_view_as_list});
            }
        }
        viewTypeSpinner.setAdapter(viewTypeAdapter);
        // Shows the stored view type without animation.
        viewTypeSpinner.setSelection(searchData.viewType, false);
        viewTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Ignores a selection that matches the current view type, such as one reporting
                // the value already stored.
                if (searchData.viewType != position) {
                    showViewType(position);
                }
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> parent) {
                // Ignore
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Appends the jobs of a result set, from newItemIndex on, to a card adapter, or replaces its
     * cards with an error card. A date section opens whenever the published day changes. When
     * showFirstDate is false, the first date is not a section but is stored for the page's date
     * bar. A more card follows when more jobs can be fetched, and a footer ends the job list. Used
     * for page fetches, for replaying stored results, and by the marker dialog, which has no date
     * bar and asks for the first section.
     */
    private synchronized void populateAdapter(
            ResultSetData resultSetData,
            CardArrayAdapter cardArrayAdapter,
            SectionedCardAdapter sectionedCardAdapter,
            boolean showFirstDate) {
        // Size before the footer and more card are removed; used later to keep the list scrolled
        // to where the previous page ended.
        int adapterSize = cardArrayAdapter.getCount();
        Time currentTimestamp = null;
        int idCount = 1;
        FooterCard footerCard = null;
        JobMoreCard jobMoreCard = null;

        // More than one card means a previous page is being continued. The code relies on the last
        // card being the footer and the one before it the more card, as an earlier call left them.
        // Example: after a first page of 10 jobs the cards are 10 jobs, the more card with id "11"
        // and the footer, so idCount resumes at 11.
        if (adapterSize > 1) {
            // Remove footer and "more" cards, find the date of the last job card
            int index = adapterSize - 1;
            footerCard = (FooterCard) cardArrayAdapter.getItem(index--);
            cardArrayAdapter.remove(footerCard);
            jobMoreCard = (JobMoreCard) cardArrayAdapter.getItem(index--);
            cardArrayAdapter.remove(jobMoreCard);
            idCount = Integer.parseInt(jobMoreCard.getId());
            Card card;
            // Finds the date of the last dated job card, so that a new page whose first job shares
            // that day opens no new section. Undated cards are skipped.
            for (; index >= 0; index--) {
                card = cardArrayAdapter.getItem(index);
                if (card.getType() == VIEW_TYPE_JOB) {
                    currentTimestamp = ((JobCard) card).getResultData().datePublished;
                    if (currentTimestamp != null) {
                        break;
                    }
                }
            }
        } else {
            // Clear all
            cardArrayAdapter.clear();
            // Sections are cleared with the cards, since section positions refer to card
            // positions.
            sectionedCardAdapter.getCardSections().clear();
        }

        switch (resultSetData.totalFoundCount) {

        case ResultSetData.TOTAL_NOT_FETCHED:
            Log.e(getClass().getName(), "Not fetched.. should not happen!");
            break;
        // An error replaces whatever the page showed with a single error card and clears the date
        // bar.
        case ResultSetData.TOTAL_ERROR:
            cardArrayAdapter.clear();
            sectionedCardAdapter.getCardSections().clear();
            TextView publishingDateTextView = publishingDateTextViewList.get(resultSetData.index);
            publishingDateTextView.setText(null);
            ErrorCard errorCard;
            // The message is the first result's errorDescription. It falls back to the
            // invalid-search text when there are no results or no description.
            if (resultSetData.resultDataList.size() == 0) {
                errorCard = new ErrorCard(activity, getString(R.string.jobs_error_invalid_search));
            } else {
                String errorDescription = resultSetData.resultDataList.get(0).errorDescription;
                if (errorDescription == null) {
                    errorCard = new ErrorCard(activity, getString(R.string.jobs_error_invalid_search));
                } else {
                    errorCard = new ErrorCard(activity, errorDescription);
                }
            }
            errorCard.setType(VIEW_TYPE_ERROR);
            errorCard.setId("0");
            cardArrayAdapter.add(errorCard);
            break;
        default:
            int sizeResults = resultSetData.resultDataList.size();
            // With no results only the footer is added, reusing the one removed above. Its empty
            // legend is set only when the adapter had no cards before this call.
            if (sizeResults == 0) {
                publishingDateTextViewList.get(resultSetData.index).setText(null);
                if (footerCard == null) {
                    footerCard = new FooterCard(activity, null);
                    footerCard.setType(VIEW_TYPE_FOOTER);
                    footerCard.setId("0");
                }
                if (adapterSize == 0) {
                    footerCard.setLegend(getString(R.string.jobs_footer_empty));
                }
                cardArrayAdapter.add(footerCard);
            } else {
                // Handles a job card's popup menu: share, open externally, toggle the description,
                // or toggle the favorite state, each acting on a one-element list holding that
                // job.
                ICallbackWithCaller<JobCard, MenuItem> onClickPopupMenu = new ICallbackWithCaller<JobCard, MenuItem>() {

                    @Override
                    public void process(
                            JobCard callBackData,
                            MenuItem callerData) {
                        ArrayList<ResultData> result = new ArrayList<ResultData>(0);
                        ResultData resultData = callBackData.getResultData();
                        result.add(resultData);
                        switch (callerData.getItemId()) {
                        case R.id.menu_job_card_share:
                            sharePostings(result);
                            break;
                        case R.id.menu_job_card_external:
                            GetAJob.showJobPosting(FragmentJobs.this, result);
                            break;
                        case R.id.menu_job_card_description:
                            callBackData.setShowDescription(!callBackData.isShowDescription());
                            sectionedCardAdapter.notifyDataSetChanged();
                            break;
                        case R.id.menu_job_card_favorite:
                            // The in-memory favorite flag is flipped together with the stored
                            // change, so the card redraws in its new state at once.
                            if (resultData.isFavorite) {
                                GetAJob.removeFromFavorites(FragmentJobs.this, dataSource, result);
                                resultData.isFavorite = false;
                            } else {
                                GetAJob.addToFavorites(FragmentJobs.this, dataSource, result);
                                resultData.isFavorite = true;
                            }
                            sectionedCardAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                };

                // Results of GITHUB_JOBS, USA_JOBS and AUTHENTIC_JOBS get cards without the
                // description toggle.
                boolean enableShowDescription =
                        (resultSetData.jobProviderEnum != JobProviderEnum.GITHUB_JOBS) && (resultSetData.jobProviderEnum != JobProviderEnum.USA_JOBS) &&
                                (resultSetData.jobProviderEnum != JobProviderEnum.AUTHENTIC_JOBS);
                // Today's year and day of year are taken once and decide the "today" and
                // "yesterday" titles for every section built in this call.
                Time today = new Time();
                today.setToNow();
                int currentYear = today.year;
                int currentYearDay = today.yearDay;
                // Starts at newItemIndex, so only results added since the previous call become
                // cards.
                for (int i = resultSetData.newItemIndex; i < sizeResults; i++) {
                    ResultData resultData = resultSetData.resultDataList.get(i);
                    if (resultData.datePublished != null) {
                        if (currentTimestamp == null) {
                            currentTimestamp = resultData.datePublished;
                            if (showFirstDate) {
                                CardSection cardSection = new CardSection(cardArrayAdapter.getCount(), getPublishedDate(currentTimestamp, currentYear,
                                        currentYearDay));
                                sectionedCardAdapter.addCardSection(cardSection);
                            } else {
                                firstPublishedDateList.set(resultSetData.index, getPublishedDate(currentTimestamp, currentYear, currentYearDay));
                            }
                        } else {
                            // A new section opens when the year or the day of year differs from
                            // the current one. Example: jobs dated day 40, 40 and 39 get a header
                            // before the third, and one before the first only when showFirstDate
                            // is set.
                            if ((currentTimestamp.year != resultData.datePublished.year) || (currentTimestamp.yearDay != resultData.datePublished.yearDay)) {
                                currentTimestamp = resultData.datePublished;
                                CardSection cardSection = new CardSection(cardArrayAdapter.getCount(), getPublishedDate(currentTimestamp, currentYear,
                                        currentYearDay));
                                sectionedCardAdapter.addCardSection(cardSection);
                            }
                        }
                    } else {
                        // Undated jobs share the nullPublishedDate marker. The first of a run
                        // opens one "no date" section, and later undated jobs add none until a
                        // dated job comes between.
                        if (currentTimestamp == null) {
                            currentTimestamp = nullPublishedDate;
                            if (showFirstDate) {
                                CardSection cardSection = new CardSection(cardArrayAdapter.getCount(), getString(R.string.jobs_published_date_none));
                                sectionedCardAdapter.addCardSection(cardSection);
                            } else {
                                firstPublishedDateList.set(resultSetData.index, getString(R.string.jobs_published_date_none));
                            }
                        } else {
                            if (currentTimestamp != nullPublishedDate) {
                                currentTimestamp = nullPublishedDate;
                                CardSection cardSection = new CardSection(cardArrayAdapter.getCount(), getString(R.string.jobs_published_date_none));
                                sectionedCardAdapter.addCardSection(cardSection);
                            }
                        }
                    }
                    // Tapping the card closes any open marker dialog and puts the job's detail
                    // fragment on the back stack.
                    JobCard card =
                            new JobCard(activity, true, enableShowDescription, new ICallback<ResultData>() {

                                @Override
                                public void process(
                                        ResultData callBackData) {
                                    if (alert != null) {
                                        alert.dismiss();
                                        alert = null;
                                    }
                                    BaseFragment fragment = FragmentShowJob.newInstance(callBackData);
                                    activity.switchContentToBackStack(fragment, -1);
                                }
                            }, null, null, onClickPopupMenu);
                    card.setType(VIEW_TYPE_JOB);
                    // Card ids continue the numbering resumed from the more card, so they stay
                    // unique across pages.
                    card.setId(Integer.toString(idCount++));
                    // A job is new only when it has a date later than its page's threshold;
                    // undated jobs never are. Example: with threshold T, a job published one hour
                    // after T is marked new and one published at exactly T is not.
                    if ((resultData.datePublished != null) && (resultData.datePublished.toMillis(false) > latestJobOfferTimestampList.get(resultSetData.index))) {
                        resultData.isNew = true;
                    } else {
                        resultData.isNew = false;
                    }
                    // The favorite flag is reloaded from the database for every card built.
                    resultData.isFavorite = dataSource.dbAdapter.isFavorite(resultData);
                    card.setResultData(resultData);
                    // Descriptions start open only in the view type that shows descriptions.
                    if (searchData.viewType == SearchData.SEARCH_VIEW_TYPE_BIG) {
                        card.setShowDescription(true);
                    } else {
                        card.setShowDescription(false);
                    }
                    cardArrayAdapter.add(card);
                }
                // For GITHUB_JOBS, more is offered only while the result count equals pageNumber
                // times 50: 100 results on page 2 get a more card, 73 do not. Other providers
                // decide by hasMoreJobsToFetch.
                if ((resultSetData.jobProviderEnum == JobProviderEnum.GITHUB_JOBS) ? (resultSetData.resultDataList.size() == resultSetData.pageNumber * 50)
                        : (resultSetData.hasMoreJobsToFetch())) {
                    // A more card removed above is reused along with its result set; only its id
                    // is renewed below.
                    if (jobMoreCard == null) {
                        jobMoreCard = new JobMoreCard(activity, new ICallback<ResultSetData>() {

                            @Override
                            public void process(
                                    ResultSetData callBackData) {
                                // Fetches the next page under the base fetch category, which still
                                // falls in the range onTaskDone handles.
                                startNewThread(GetAJob.THREAD_FETCH_JOBS, new FetchJobsCallable(dataSource, callBackData, searchData, true));
                            }
                        });
                        jobMoreCard.setType(VIEW_TYPE_MORE);
                        jobMoreCard.setResultSetData(resultSetData);
                    }
                    // Gets the id after the last job card, which is where idCount resumes on the
                    // next page.
                    jobMoreCard.setId(Integer.toString(idCount++));
                    cardArrayAdapter.add(jobMoreCard);
                }
                // The footer removed above is reused; otherwise a new one gets the footer legend.
                if (footerCard == null) {
                    footerCard = new FooterCard(activity, getString(R.string.jobs_footer));
                }
                cardArrayAdapter.add(footerCard);
            }
            // From the second page on, the list selects position adapterSize - 1, counted before
            // the footer and more card were removed. Example: 10 jobs plus the more card and the
            // footer gave 12, so position 11 is selected.
            if (resultSetData.pageNumber > 1) {
                cardListViewList.get(resultSetData.index).setSelection(adapterSize - 1);
            }
            break;
        }
        // The sectioned adapter is refreshed last, since it wraps the card adapter and holds the
        // sections.
        sectionedCardAdapter.notifyDataSetChanged();
    }

    /**
     * Returns today's or yesterday's text when the date is in the current year and on the current
     * or the previous day of year; otherwise formats the date with the shared pattern. Example:
     * with today at day 100, day 99 of this year gives yesterday, while on day 0 a date on the
     * last day of the previous year fails the year test and is formatted.
     */
    private String getPublishedDate(
            Time publishedDate,
            int currentYear,
            int currentYearDay) {
        if (publishedDate.year == currentYear) {
            if (publishedDate.yearDay == currentYearDay) {
                return publishedToday;
            } else if (publishedDate.yearDay == currentYearDay - 1) {
                return publishedYesterday;
            }
        }
        return publishedDate.format(publishedDateFormat);
    }

    private void panMap(
            final LatLngBounds bounds) {
        // Moving to bounds needs a laid-out map, and Google Maps throws IllegalStateException
        // before that. In that case the same move is repeated once the map reports it has loaded.
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, panMapPx));
        } catch (IllegalStateException e) {
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, panMapPx));
                }
            });
        }
    }

    /**
     * Saves the navigation position and each page list's scroll state into the arguments, where
     * onActivityCreated reads them when the view is rebuilt.
     */
    @Override
    public void onPause() {
        // No pages exist when the search was missing, so there is nothing to save.
        if (searchData == null) {
            super.onPause();
            return;
        }

        Bundle arguments = getArguments();

        arguments.putInt(STATE_NAVIGATION_SPINNER_INDEX, activity.actionBar.getSelectedNavigationIndex());
        int i = 0;
        for (CardListView cardListview : cardListViewList) {
            arguments.putParcelable(STATE_LIST_VIEW_PREFIX + i++, cardListview.onSaveInstanceState());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMapAvailable && searchData != null) {
            // The map and the cluster manager are set up once and kept across resumes.
            if (map == null) {
                map = supportMapFragment.getMap();
            }
            if (clusterManager == null) {
                clusterManager = new ClusterManager<ResultData>(activity, map);
                // The cluster manager receives camera and marker events, so it reclusters on
                // camera changes and passes marker clicks to the two listeners below.
                map.setOnCameraChangeListener(clusterManager);
                map.setOnMarkerClickListener(clusterManager);
                clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ResultData>() {

                    @Override
                    public boolean onClusterClick(
                            Cluster<ResultData> cluster) {
                        // A cluster opens the dialog with all its jobs; returning true consumes
                        // the click.
                        return onMarker(cluster.getItems());
                    }
                });
                clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ResultData>() {

                    @Override
                    public boolean onClusterItemClick(
                            final ResultData item) {
                        ArrayList<ResultData> resultDataList = new ArrayList<ResultData>(1);
                        resultDataList.add(item);
                        return onMarker(resultDataList);
                    }
                });
            }
        }
    }

    /**
     * Fetch results refill their page's cards and, when that page is the one shown in map mode,
     * the map. Geocoding results add the newly located jobs to the map. Both are posted to run on
     * the UI thread.
     */
    @Override
    public void onTaskDone(
            int category,
            Object result) {
        // Fetch categories are the fetch base plus a page index, so one range check catches every
        // page.
        if (category >= GetAJob.THREAD_FETCH_JOBS && category < GetAJob.THREAD_PERFORM_GEOCODING) {
            final ResultSetData resultSetData = (ResultSetData) result;
            activity.uiHandler.post(new Runnable() {

                // NOTE: Runs on UI Thread
                @Override
                public void run() {
                    populateAdapter(resultSetData, cardArrayAdapterList.get(resultSetData.index), sectionedCardAdapterList.get(resultSetData.index), false);
                    // The check runs when the posted code runs, so the map is skipped if the user
                    // has switched page or view since the fetch began.
                    int currentJobProviderIndex = activity.actionBar.getSelectedNavigationIndex();
                    if ((resultSetData.index == currentJobProviderIndex) && (searchData.viewType == SearchData.SEARCH_VIEW_TYPE_MAP)) {
                        populateMap(currentJobProviderIndex);
                    }
                    navigationResultAdapter.notifyDataSetChanged();
                }
            });
        } else if (category == GetAJob.THREAD_PERFORM_GEOCODING) {
            final PerformGeoCodingCallable.GeoContainer geoContainer = (PerformGeoCodingCallable.GeoContainer) result;
            // The tag is the navigation index that populateMap stored.
            final Integer jobProviderIndex = (Integer) geoContainer.tag;
            activity.uiHandler.post(new Runnable() {

                // NOTE: Runs on UI Thread
                @Override
                public void run() {
                    int currentJobProviderIndex = activity.actionBar.getSelectedNavigationIndex();
                    // Results for a page that is no longer shown on the map are not applied, and
                    // that page's geocoding flag remains set.
                    if ((jobProviderIndex.intValue() == currentJobProviderIndex) && (searchData.viewType == SearchData.SEARCH_VIEW_TYPE_MAP)) {
                        final ArrayList<ResultData> resultDataNotGeolocalizedList = new ArrayList<ResultData>();
                        // Jobs the geocoder located join the clusters and bounds built by
                        // populateMap. The rest are counted on the no-location icon, which opens
                        // them in a dialog.
                        for (ResultData item : (ArrayList<ResultData>) (ArrayList) geoContainer.geoItemList) {
                            if (item.isLocalized()) {
                                clusterManager.addItem(item);
                                latLngBoundsBuilder.include(item.getPosition());
                            } else {
                                resultDataNotGeolocalizedList.add(item);
                            }
                        }
                        // Panning to bounds
                        if (clusterManager.hasItems()) {
                            clusterManager.cluster();
                            panMap(latLngBoundsBuilder.build());
                        }
                        int notGeolocalizedSize = resultDataNotGeolocalizedList.size();
                        if (notGeolocalizedSize > 0) {
                            // The icon shows how many jobs are still without a location, drawn by
                            // the cluster renderer.
                            noLocationIcon.setImageBitmap(clusterManager.getClusterRenderer().getClusterBitmap(Integer.toString(notGeolocalizedSize)));
                            noLocationIcon.setVisibility(View.VISIBLE);
                            noLocationIcon.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(
                                        View view) {
                                    onMarker(resultDataNotGeolocalizedList);
                                }
                            });
                        } else {
                            noLocationIcon.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        super.onTaskDone(category, result);
    }

    /**
     * Fetch and geocoding failures are both shown to the user on the UI thread, and the navigation
     * list is redrawn.
     */
    @Override
    public void onTaskException(
            int category,
            final S11Exception e) {
        if (category >= GetAJob.THREAD_FETCH_JOBS && category < GetAJob.THREAD_PERFORM_GEOCODING) {
            activity.uiHandler.post(new Runnable() {

                // NOTE: Runs on UI Thread
                @Override
                public void run() {
                    activity.applicationTaskManager.alertUser(activity, e);
                    navigationResultAdapter.notifyDataSetChanged();
                }
            });
        } else if (category >= GetAJob.THREAD_PERFORM_GEOCODING) {
            activity.uiHandler.post(new Runnable() {

                // NOTE: Runs on UI Thread
                @Override
                public void run() {
                    activity.applicationTaskManager.alertUser(activity, e);
                    navigationResultAdapter.notifyDataSetChanged();
                }
            });
        }
        super.onTaskException(category, e);
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            activity.onBackPressed();
            result = true;
            break;
        case R.id.menu_refresh:
            // Refresh empties the selected page and clears its result set. It resets the page's
            // new-job threshold and geocoding flag the same way as for the first fetch, then
            // fetches again.
            int navigationIndex = activity.actionBar.getSelectedNavigationIndex();
            CardArrayAdapter cardArrayAdapter = cardArrayAdapterList.get(navigationIndex);
            cardArrayAdapter.clear();
            SectionedCardAdapter sectionedCardAdapter = sectionedCardAdapterList.get(navigationIndex);
            sectionedCardAdapter.getCardSections().clear();
            sectionedCardAdapter.notifyDataSetChanged();
            publishingDateTextViewList.get(navigationIndex).setText(null);
            ResultSetData resultSetData = navigationResultAdapter.getItem(navigationIndex);
            resultSetData.clear();
            navigationResultAdapter.notifyDataSetChanged();
            if (resultSetData.jobProviderEnum == JobProviderEnum.CAREERJET) {
                latestJobOfferTimestampList.set(navigationIndex, Long.MAX_VALUE);
            } else {
                latestJobOfferTimestampList.set(navigationIndex, searchData.alertTimestamps[resultSetData.jobProviderEnum.ordinal()]);
            }
            isGeoCodingDone[navigationIndex] = false;
            startNewThread(GetAJob.THREAD_FETCH_JOBS + resultSetData.index, new FetchJobsCallable(dataSource, resultSetData, searchData, true));
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Stores a changed view type for the search. It then shows the descriptions on every job card
     * of every page, hides them all, or switches to the map for the selected page.
     */
    private void showViewType(
            int viewType) {
        // Only a real change is written to the database.
        if (searchData.viewType != viewType) {
            searchData.viewType = viewType;
            dataSource.dbAdapter.updateSearchViewType(searchData.id, viewType);
        }
        // 0 is the list, 1 the list with descriptions, 2 the map. The spinner offers 2 only when
        // maps are available.
        switch (viewType) {
        case SearchData.SEARCH_VIEW_TYPE_SMALL:
            int index = 0;
            int size;
            Card card;
            // Card adapters and sectioned adapters share positions, so index walks the sectioned
            // list alongside.
            for (CardArrayAdapter cardArrayAdapter : cardArrayAdapterList) {
                size = cardArrayAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    card = cardArrayAdapter.getItem(i);
                    if (card.getType() == VIEW_TYPE_JOB) {
                        ((JobCard) card).setShowDescription(false);
                    }
                }
                sectionedCardAdapterList.get(index++).notifyDataSetChanged();
            }
            if (isMapAvailable) {
                mapLayout.setVisibility(View.GONE);
            }
            viewPager.setVisibility(View.VISIBLE);
            break;
        case SearchData.SEARCH_VIEW_TYPE_BIG:
            index = 0;
            for (CardArrayAdapter cardArrayAdapter : cardArrayAdapterList) {
                size = cardArrayAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    card = cardArrayAdapter.getItem(i);
                    if (card.getType() == VIEW_TYPE_JOB) {
                        ((JobCard) card).setShowDescription(true);
                    }
                }
                sectionedCardAdapterList.get(index++).notifyDataSetChanged();
            }
            if (isMapAvailable) {
                mapLayout.setVisibility(View.GONE);
            }
            viewPager.setVisibility(View.VISIBLE);
            break;
        case SearchData.SEARCH_VIEW_TYPE_MAP:
            viewPager.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            populateMap(activity.actionBar.getSelectedNavigationIndex());
            break;
        }
    }

    /**
     * Clears the clusters and rebuilds them from the job results of the given page. A job already
     * located, or with a latitude and longitude other than -1, is placed. The rest are counted on
     * the no-location icon and, once per page, sent to geocoding when no fetch for that page is
     * running. The camera pans to fit every placed job.
     */
    private synchronized void populateMap(
            int navigationIndex) {
        ResultSetData resultSetData = navigationResultAdapter.getItem(navigationIndex);
        int size = resultSetData.resultDataList.size();
        // Clustering the emptied manager redraws the map without the previous markers.
        clusterManager.clearItems();
        clusterManager.cluster();
        latLngBoundsBuilder = new LatLngBounds.Builder();
        noLocationIcon.setVisibility(View.GONE);
        if (size > 0) {
            ResultData resultData;
            final ArrayList<ResultData> resultDataToGeolocalizeList = new ArrayList<ResultData>();
            for (int i = 0; i < size; i++) {
                resultData = resultSetData.resultDataList.get(i);
                // Only results of the job type are drawn.
                if (resultData.type != ResultData.TYPE_JOB) {
                    continue;
                }
                if (resultData.isLocalized()) {
                    clusterManager.addItem(resultData);
                    latLngBoundsBuilder.include(resultData.getPosition());
                } else if ((resultData.longitude != -1) && (resultData.latitude != -1)) {
                    resultData.latLng = new LatLng(resultData.latitude, resultData.longitude);
                    clusterManager.addItem(resultData);
                    latLngBoundsBuilder.include(resultData.getPosition());
                } else {
                    resultDataToGeolocalizeList.add(resultData);
                }
            }
            // Panning to bounds
            if (clusterManager.hasItems()) {
                clusterManager.cluster();
                panMap(latLngBoundsBuilder.build());
            }
            int toGeolocalizeSize = resultDataToGeolocalizeList.size();
            if (toGeolocalizeSize > 0) {
                noLocationIcon.setImageBitmap(clusterManager.getClusterRenderer().getClusterBitmap(Integer.toString(toGeolocalizeSize)));
                noLocationIcon.setVisibility(View.VISIBLE);
                noLocationIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(
                            View view) {
                        onMarker(resultDataToGeolocalizeList);
                    }
                });
                // Geocoding starts once per page, with category 300, once the page's fetch has
                // ended: its result draws the map again. Its results arrive in onTaskDone.
                if (isGeoCoderAvailable && !isGeoCodingDone[navigationIndex]
                        && !activity.applicationTaskManager.hasOneThreadRunning(taskOwnerId, GetAJob.THREAD_FETCH_JOBS + resultSetData.index)) {
                    // Set before starting, so later redraws of this page, such as after a page
                    // switch, do not start a second geocoding.
                    isGeoCodingDone[navigationIndex] = true;
                    PerformGeoCodingCallable.GeoContainer geoContainer = new PerformGeoCodingCallable.GeoContainer();
                    // The tag carries the page, so that onTaskDone can tell whether the page is
                    // still shown.
                    geoContainer.tag = navigationIndex;
                    geoContainer.geoItemList = resultDataToGeolocalizeList;
                    startNewUniqueThread(GetAJob.THREAD_PERFORM_GEOCODING,
                            new PerformGeoCodingCallable(activity.applicationTaskManager, geoContainer, ((GetAJob) activity.applicationTaskManager).geoCoderCache));
                }
            } else {
                noLocationIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a dialog listing the given jobs in their natural sort order. It is built with
     * populateAdapter and a leading date section, since the dialog has no date bar. Needs at least
     * one job, because the provider is taken from the first; callers pass a cluster's items, a
     * single item, or a non-empty list of unlocated jobs. Returns true so that map clicks count as
     * handled.
     */
    private boolean onMarker(
            Collection<ResultData> resultDataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = inflater.inflate(R.layout.fragment_jobs_dialog_layout, null);
        builder.setView(layout);
        alert = builder.create();
        CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(alert.getContext(), new ArrayList<Card>(), layout.findViewById(R.id.list_card_undobar));
        cardArrayAdapter.setInnerViewTypeCount(2);
        SectionedCardAdapter sectionedCardAdapter = new SectionedCardAdapter(alert.getContext(), cardArrayAdapter);
        CardListView cardListView = (CardListView) layout.findViewById(R.id.jobs_listview);
        cardListView.setExternalAdapter(sectionedCardAdapter, cardArrayAdapter);
        // Copied so that sorting leaves the caller's collection unchanged.
        ArrayList<ResultData> resultDataSortedList = new ArrayList<ResultData>(resultDataList);
        Collections.sort(resultDataSortedList);
        ResultSetData resultSetData = new ResultSetData(resultDataSortedList.get(0).jobProviderEnum, resultDataSortedList);
        populateAdapter(resultSetData, cardArrayAdapter, sectionedCardAdapter, true);
        alert.show();
        return true;
    }

    /**
     * An empty list sets the share text to null. Otherwise GetAJob.shareJobs writes the jobs' text
     * into the bundle, and replaceExtras swaps the intent's extras for it.
     */
    private void updateShareIntent(
            ArrayList<ResultData> checkedItemList) {
        if (checkedItemList.size() == 0) {
            shareBundle.putString(Intent.EXTRA_TEXT, null);
        } else {
            GetAJob.shareJobs(activity.applicationTaskManager, checkedItemList, shareBundle);
        }
        shareIntent.replaceExtras(shareBundle);
    }

    /**
     * Shares the given jobs through the system chooser. An empty list does nothing, and a missing
     * target activity is only logged.
     */
    private void sharePostings(
            ArrayList<ResultData> checkedItemList) {
        int size = checkedItemList.size();
        if (size > 0) {
            updateShareIntent(checkedItemList);
            if (checkedItemList.size() > 0) {
                try {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.jobs_share_with)));
                } catch (ActivityNotFoundException ex) {
                    Log.e(getClass().getName(), "Activity not found!" + ex.toString());
                }
            }
        }
    }
}
