/*
 * Shows the saved searches as a card list with undo support, followed by one footer card whose
 * text says whether the list is empty. onCreate takes the shared data source from the host,
 * onCreateView inflates the list and builds the footer, and onActivityCreated attaches an empty
 * adapter and restores the list position and undo bar state from the arguments bundle. onPause
 * writes that state back into the same bundle. onResume reloads the searches from the database and
 * rebuilds every card, wiring each card's callbacks to open, run, delete or restore its search.
 */
package com.cysanex.getajob;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanex.common.thread.ICallback;
import com.cysanex.commonads.BaseFragment;
import com.cysanex.getajob.data.DataSource;
import com.cysanex.getajob.data.SearchData;
import com.cysanex.getajob.display.FooterCard;
import com.cysanex.getajob.display.HistoryCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class FragmentHistory extends BaseFragment {

    /**
     * Bundle key for the list view's saved position, stored next to the entries the undo bar
     * controller writes itself.
     */
    private static final String STATE_LIST_VIEW = "state_listview_";

    /**
     * The two type values match setInnerViewTypeCount(2); the footer value also gives the footer's
     * id and, plus one, the adapter count that means only the footer is present.
     */
    private static final int VIEW_TYPE_FOOTER = 0;
    private static final int VIEW_TYPE_HISTORY = 1;

    /**
     * Filled by dbAdapter.getSearches on each resume and read to build one history card per entry.
     */
    private ArrayList<SearchData> searchDataList;
    private CardArrayAdapter cardArrayAdapter;

    private CardListView cardListView;
    private View undoBarView;

    private DataSource dataSource;
    private FooterCard footerCard;

    public static FragmentHistory newInstance() {
        FragmentHistory fragment = new FragmentHistory();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host's task manager to be a GetAJob; the data source it returns
        // backs every database read and write in this fragment.
        final GetAJob getAJob = (GetAJob) activity.applicationTaskManager;
        dataSource = getAJob.getDataSource();

        searchDataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_history_layout, container, false);
        cardListView = (CardListView) result.findViewById(R.id.history_listview);
        undoBarView = result.findViewById(R.id.history_undobar);

        // The footer is built once per view and re-added at the end of the adapter on every
        // resume; its id "0" never clashes with history card ids, which start at 1.
        footerCard = new FooterCard(activity, null);
        footerCard.setType(VIEW_TYPE_FOOTER);
        footerCard.setId(Integer.toString(VIEW_TYPE_FOOTER));

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.search_history_title);

        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        activity.drawerToggle.setDrawerIndicatorEnabled(true);

        setHasOptionsMenu(false);

        // The adapter starts empty because onResume fills it; the undo bar view is handed over so
        // undo can be shown in it.
        cardArrayAdapter = new CardArrayAdapter(activity, new ArrayList<Card>(), undoBarView);
        cardArrayAdapter.setInnerViewTypeCount(2);
        cardArrayAdapter.setEnableUndo(true);

        cardListView.setAdapter(cardArrayAdapter);

        // the fragment arguments keep the list and undo bar state across pauses
        final Bundle savedStatesBundle = getArguments();

        // Restore the cardListView position
        final Parcelable listViewState = savedStatesBundle.getParcelable(STATE_LIST_VIEW);
        // On first display the bundle from newInstance is empty, so nothing is restored.
        if (null != listViewState) cardListView.onRestoreInstanceState(listViewState);

        // Restore the undo bar state
        cardArrayAdapter.getUndoBarController().onRestoreInstanceState(savedStatesBundle);
    }

    @Override
    public void onPause() {
        // The arguments bundle is the store that onActivityCreated reads, so state written here
        // survives until the view is rebuilt.
        final Bundle bundle = getArguments();

        // Save the current undo bar state
        cardArrayAdapter.getUndoBarController().onSaveInstanceState(bundle);

        // Save the current cardListView position
        bundle.putParcelable(STATE_LIST_VIEW, cardListView.onSaveInstanceState());

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dataSource.dbAdapter.getSearches(searchDataList);
        // Clearing before re-adding keeps a repeated resume from duplicating cards.
        cardArrayAdapter.clear();
        // Ids count up from 1, so three searches get "1", "2" and "3".
        int idCount = 1;
        for (final SearchData searchData : searchDataList) {
            // create search history card
            final HistoryCard historyCard = new HistoryCard(activity, false, new ICallback<SearchData>() {

                @Override
                public void process(SearchData searchData) {
                    // Tapping a card opens FragmentSearch for this search's id on the back stack.
                    final BaseFragment fragmentSearch = FragmentSearch.newInstance(searchData.id);
                    activity.switchContentToBackStack(fragmentSearch, 1);
                }
            }, new ICallback<SearchData>() {

                @Override
                public void process(SearchData searchData) {
                    // Running a search stamps the current time, saves it to the database, then
                    // opens the job list for the same id.
                    searchData.lastRunTimestamp.setToNow();
                    dataSource.dbAdapter.updateSearchLastRunTimestamp(searchData.id, searchData.lastRunTimestamp);
                    final BaseFragment fragmentJobs = FragmentJobs.newInstance(searchData.id);
                    activity.switchContentToBackStack(fragmentJobs, -1);
                }
            }, new ICallback<SearchData>() {

                @Override
                public void process(SearchData searchData) {
                    // Deleting removes the database row, then recomputes the footer legend from
                    // the adapter count.
                    dataSource.dbAdapter.removeSearch(searchData.id);
                    setFooterContent();
                    cardArrayAdapter.notifyDataSetChanged();
                }
            }, new ICallback<SearchData>() {

                // undo
                @Override
                public void process(SearchData searchData) {
                    // Undo writes the same search back to the database, restoring the deleted row.
                    dataSource.dbAdapter.insertSearch(searchData);
                    setFooterContent();
                    cardArrayAdapter.notifyDataSetChanged();
                }
            }, null);

            // add card to the adapter
            historyCard.setSearchData(searchData);
            historyCard.setType(VIEW_TYPE_HISTORY);
            historyCard.setId(Integer.toString(idCount++));
            cardArrayAdapter.add(historyCard);
        }
        // add footer card to the adapter
        cardArrayAdapter.add(footerCard);
        setFooterContent();
        cardArrayAdapter.notifyDataSetChanged();
    }

    private void setFooterContent() {
        // A count of exactly 1 means only the footer is present; for example, zero saved searches
        // gives count 1 and the empty legend.
        if (cardArrayAdapter.getCount() == VIEW_TYPE_FOOTER + 1) {
            footerCard.setLegend(getString(R.string.search_history_footer_empty));
        } else {
            footerCard.setLegend(getString(R.string.search_history_footer));
        }
    }
}
