/*
 * Shows a card with a header and twelve job provider check boxes. The caller first stores each
 * box's enabled and checked state with setAll. When the card library later calls
 * setupInnerViewElements, those values are copied onto the boxes. The is… getters read the live
 * box state back, including the user's own toggles. Only the LinkedIn box reports changes as they
 * happen, through the callback given to the constructor.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cysanex.common.thread.ICallback;
import com.cysanex.getajob.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public class SearchProvidersCard extends Card {
    /**
     * Receives the LinkedIn box's new checked state after each user change. It may be null, in
     * which case changes go unreported.
     */
    private final ICallback<Boolean> linkedInCallback;

    /**
     * These flags are copied onto the boxes at each bind and decide whether the user can toggle
     * each one.
     */
    private boolean isSimplyHiredEnabled;
    private boolean isIndeedEnabled;
    private boolean isAuthenticJobsEnabled;
    private boolean isCareerBuilderEnabled;
    private boolean isCareerJetEnabled;
    private boolean isGithubjobsEnabled;
    private boolean isJobServeEnabled;
    private boolean isUsaJobsEnabled;
    private boolean isLinkedInEnabled;
    private boolean isAdzunaEnabled;
    private boolean isStackOverflowEnabled;
    private boolean isElanceEnabled;

    /**
     * These flags are the state shown at each bind. They are only changed by setAll, never by the
     * user's toggles, so the getters are the way to read the current selection.
     */
    private boolean isSimplyHiredChecked;
    private boolean isIndeedChecked;
    private boolean isAuthenticJobsChecked;
    private boolean isCareerBuilderChecked;
    private boolean isCareerJetChecked;
    private boolean isGithubjobsChecked;
    private boolean isJobServeChecked;
    private boolean isUsaJobsChecked;
    private boolean isLinkedInChecked;
    private boolean isAdzunaChecked;
    private boolean isStackOverflowChecked;
    private boolean isElanceChecked;

    /**
     * This is assigned by setupInnerViewElements and stays null until the first bind. Calling any
     * getter before that throws NullPointerException.
     */
    private ViewHolder viewHolder;

    public SearchProvidersCard(Context context, ICallback<Boolean> linkedInCallback) {
        super(context, R.layout.card_search_providers_layout);

        this.linkedInCallback = linkedInCallback;

        CardHeader cardHeader = new CardHeader(context);
        cardHeader.setTitle(context.getString(R.string.search_card_providers_title));
        addCardHeader(cardHeader);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view == null) {
            return;
        }

        // The holder is cached on the view's tag, so the twelve findViewById lookups run once per
        // inflated view.
        viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            // The boxes are looked up through parent rather than through view.
            viewHolder.simplyhiredCheckBox = (CheckBox) parent.findViewById(R.id.search_simplyhired);
            viewHolder.indeedCheckBox = (CheckBox) parent.findViewById(R.id.search_indeed);
            viewHolder.authenticjobsCheckBox = (CheckBox) parent.findViewById(R.id.search_authenticjobs);
            viewHolder.careerbuilderCheckBox = (CheckBox) parent.findViewById(R.id.search_careerbuilder);
            viewHolder.careerjetCheckBox = (CheckBox) parent.findViewById(R.id.search_careerjet);
            viewHolder.githubjobsCheckBox = (CheckBox) parent.findViewById(R.id.search_githubjobs);
            viewHolder.jobServeCheckBox = (CheckBox) parent.findViewById(R.id.search_jobserve);
            viewHolder.usaJobsCheckBox = (CheckBox) parent.findViewById(R.id.search_usajobs);
            viewHolder.linkedInCheckBox = (CheckBox) parent.findViewById(R.id.search_linkedin);
            viewHolder.adzunaCheckBox = (CheckBox) parent.findViewById(R.id.search_adzuna);
            viewHolder.stackOverflowCheckBox = (CheckBox) parent.findViewById(R.id.search_stack_overflow);
            viewHolder.elanceCheckBox = (CheckBox) parent.findViewById(R.id.search_elance);
            view.setTag(viewHolder);
        }

        // The LinkedIn listener is removed first, so that restoring its stored checked state below
        // does not fire linkedInCallback as if the user had toggled the box.
        viewHolder.linkedInCheckBox.setOnCheckedChangeListener(null);

        viewHolder.simplyhiredCheckBox.setEnabled(isSimplyHiredEnabled);
        viewHolder.indeedCheckBox.setEnabled(isIndeedEnabled);
        viewHolder.authenticjobsCheckBox.setEnabled(isAuthenticJobsEnabled);
        viewHolder.careerbuilderCheckBox.setEnabled(isCareerBuilderEnabled);
        viewHolder.careerjetCheckBox.setEnabled(isCareerJetEnabled);
        viewHolder.githubjobsCheckBox.setEnabled(isGithubjobsEnabled);
        viewHolder.jobServeCheckBox.setEnabled(isJobServeEnabled);
        viewHolder.usaJobsCheckBox.setEnabled(isUsaJobsEnabled);
        viewHolder.linkedInCheckBox.setEnabled(isLinkedInEnabled);
        viewHolder.adzunaCheckBox.setEnabled(isAdzunaEnabled);
        viewHolder.stackOverflowCheckBox.setEnabled(isStackOverflowEnabled);
        viewHolder.elanceCheckBox.setEnabled(isElanceEnabled);

        // Each bind overwrites any toggles the user made since the last setAll with the stored
        // flags.
        viewHolder.simplyhiredCheckBox.setChecked(isSimplyHiredChecked);
        viewHolder.indeedCheckBox.setChecked(isIndeedChecked);
        viewHolder.authenticjobsCheckBox.setChecked(isAuthenticJobsChecked);
        viewHolder.careerbuilderCheckBox.setChecked(isCareerBuilderChecked);
        viewHolder.careerjetCheckBox.setChecked(isCareerJetChecked);
        viewHolder.githubjobsCheckBox.setChecked(isGithubjobsChecked);
        viewHolder.jobServeCheckBox.setChecked(isJobServeChecked);
        viewHolder.usaJobsCheckBox.setChecked(isUsaJobsChecked);
        viewHolder.linkedInCheckBox.setChecked(isLinkedInChecked);
        viewHolder.adzunaCheckBox.setChecked(isAdzunaChecked);
        viewHolder.stackOverflowCheckBox.setChecked(isStackOverflowChecked);
        viewHolder.elanceCheckBox.setChecked(isElanceChecked);

        // The listener is attached only after every box is set, so it reports only changes made
        // after this bind.
        viewHolder.linkedInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (linkedInCallback != null) {
                    linkedInCallback.process(isChecked);
                }
            }
        });
    }

    /**
     * The parameters come in enabled/checked pairs per provider, in the same order as the fields.
     * The method only stores the values; the boxes change when setupInnerViewElements next runs.
     */
    public void setAll(boolean isSimplyHiredEnabled, boolean isSimplyHiredChecked,
                       boolean isIndeedEnabled, boolean isIndeedChecked,
                       boolean isAuthenticJobsEnabled, boolean isAuthenticJobsChecked,
                       boolean isCareerBuilderEnabled, boolean isCareerBuilderChecked,
                       boolean isCareerJetEnabled, boolean isCareerJetChecked,
                       boolean isGithubjobsEnabled, boolean isGithubjobsChecked,
                       boolean isJobServeEnabled, boolean isJobServeChecked,
                       boolean isUsaJobsEnabled, boolean isUsaJobsChecked,
                       boolean isLinkedInEnabled, boolean isLinkedInChecked,
                       boolean isAdzunaEnabled, boolean isAdzunaChecked,
                       boolean isStackOverflowEnabled, boolean isStackOverflowChecked,
                       boolean isElanceEnabled, boolean isElanceChecked
    ) {
        this.isSimplyHiredEnabled = isSimplyHiredEnabled;
        this.isIndeedEnabled = isIndeedEnabled;
        this.isAuthenticJobsEnabled = isAuthenticJobsEnabled;
        this.isCareerBuilderEnabled = isCareerBuilderEnabled;
        this.isCareerJetEnabled = isCareerJetEnabled;
        this.isGithubjobsEnabled = isGithubjobsEnabled;
        this.isJobServeEnabled = isJobServeEnabled;
        this.isUsaJobsEnabled = isUsaJobsEnabled;
        this.isLinkedInEnabled = isLinkedInEnabled;
        this.isAdzunaEnabled = isAdzunaEnabled;
        this.isStackOverflowEnabled = isStackOverflowEnabled;
        this.isElanceEnabled = isElanceEnabled;

        this.isSimplyHiredChecked = isSimplyHiredChecked;
        this.isIndeedChecked = isIndeedChecked;
        this.isAuthenticJobsChecked = isAuthenticJobsChecked;
        this.isCareerBuilderChecked = isCareerBuilderChecked;
        this.isCareerJetChecked = isCareerJetChecked;
        this.isGithubjobsChecked = isGithubjobsChecked;
        this.isJobServeChecked = isJobServeChecked;
        this.isUsaJobsChecked = isUsaJobsChecked;
        this.isLinkedInChecked = isLinkedInChecked;
        this.isAdzunaChecked = isAdzunaChecked;
        this.isStackOverflowChecked = isStackOverflowChecked;
        this.isElanceChecked = isElanceChecked;
    }

    /**
     * Each getter reads the check box itself rather than the stored flag, so it reflects the
     * user's toggles. It needs a prior bind, since viewHolder is null until then.
     */
    public boolean isSimplyHired() {
        return viewHolder.simplyhiredCheckBox.isChecked();
    }

    public boolean isIndeed() {
        return viewHolder.indeedCheckBox.isChecked();
    }

    public boolean isAuthenticJobs() {
        return viewHolder.authenticjobsCheckBox.isChecked();
    }

    public boolean isCareerBuilder() {
        return viewHolder.careerbuilderCheckBox.isChecked();
    }

    public boolean isCareerJet() {
        return viewHolder.careerjetCheckBox.isChecked();
    }

    public boolean isGithubjobs() {
        return viewHolder.githubjobsCheckBox.isChecked();
    }

    public boolean isJobServe() {
        return viewHolder.jobServeCheckBox.isChecked();
    }

    public boolean isUsaJobs() {
        return viewHolder.usaJobsCheckBox.isChecked();
    }

    public boolean isLinkedIn() {
        return viewHolder.linkedInCheckBox.isChecked();
    }

    public boolean isAdzuna() {
        return viewHolder.adzunaCheckBox.isChecked();
    }

    public boolean isStackOverflow() {
        return viewHolder.stackOverflowCheckBox.isChecked();
    }

    public boolean isElance() {
        return viewHolder.elanceCheckBox.isChecked();
    }

    /**
     * Holds the twelve check boxes found on the first bind of a view.
     */
    private static class ViewHolder {
        private CheckBox simplyhiredCheckBox;
        private CheckBox indeedCheckBox;
        private CheckBox authenticjobsCheckBox;
        private CheckBox careerbuilderCheckBox;
        private CheckBox careerjetCheckBox;
        private CheckBox githubjobsCheckBox;
        private CheckBox jobServeCheckBox;
        private CheckBox usaJobsCheckBox;
        private CheckBox linkedInCheckBox;
        private CheckBox adzunaCheckBox;
        private CheckBox stackOverflowCheckBox;
        private CheckBox elanceCheckBox;
    }
}
