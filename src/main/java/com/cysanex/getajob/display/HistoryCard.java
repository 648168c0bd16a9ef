/*
 * Binds one saved job search to a card in a list, filling rows for keywords, excluded words,
 * company and job title, location with radius, last run date and providers, and optionally an
 * editable name and an alert switch. The constructor records which gestures the card supports,
 * setSearchData supplies the data, and setupInnerViewElements, called by the card library when the
 * view is bound, builds or reuses a ViewHolder kept on the view's tag and renders the data.
 * Labels, the date format and unit settings are static, loaded by the first card constructed and
 * shared by every later one. Name edits flow back into the SearchData through an EditTextWatcher
 * stored on the data itself.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanex.common.thread.ICallback;
import com.cysanex.common.thread.ICallbackWithCallerTwoParams;
import com.cysanex.common.unit.DistanceKilometersUnit;
import com.cysanex.common.unit.UnitSettings;
import com.cysanex.common.unit.UtilsConversion;
import com.cysanex.getajob.R;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.SearchData;

import it.gmariotti.cardslib.library.internal.Card;

public class HistoryCard extends Card {
    /**
     * Shared label text and unit settings for all cards, filled from resources by the first
     * constructor call; dateFormat serves as the marker that loading has already happened.
     */
    private static String never;
    private static String without;
    private static String withAll;
    private static String withExact;
    private static String dateFormat;
    private static UnitSettings unitSettings;

    /**
     * Scratch buffer reused for several rows; each row resets it with setLength(0) first so text
     * from a previous row never carries over.
     */
    private StringBuilder sb;
    private boolean showAlertLayout;
    private SearchData searchData;
    private ICallbackWithCallerTwoParams<SwitchCompat, SearchData, Boolean> onSwitchClickCallback;
    private ICallback<SearchData> onClickCallback;
    private ICallback<SearchData> onLongClickCallback;
    private ICallback<SearchData> onSwipeCallback;
    private ICallback<SearchData> onUndoCallback;

    /**
     * @param showAlertLayout    use this card for search alert settings activity
     * @param onClickCallback    callback to run on card click
     * @param onSwipeCallback    callback to run on card swipe
     */
    public HistoryCard(Context context, boolean showAlertLayout,
            ICallback<SearchData> onClickCallback, ICallback<SearchData> onLongClickCallback,
            ICallback<SearchData> onSwipeCallback, ICallback<SearchData> onUndoCallback,
            ICallbackWithCallerTwoParams<SwitchCompat, SearchData, Boolean> onSwitchClickCallback) {

        super(context, R.layout.history_card_main_layout);

        // Only the first card reads resources, and later cards keep the strings loaded then, even
        // if they get another Context. The three prefix labels get a trailing space so keywords
        // can be appended to them directly.
        if (dateFormat == null) {
            never = context.getString(R.string.search_history_last_run_never);
            without = context.getString(R.string.search_history_without) + ' ';
            withAll = context.getString(R.string.search_history_with_all) + ' ';
            withExact = context.getString(R.string.search_history_with_exact) + ' ';
            dateFormat = context.getString(R.string.search_history_last_run_date_format);
            unitSettings = new UnitSettings(context);
        }

        this.showAlertLayout = showAlertLayout;
        this.onSwitchClickCallback = onSwitchClickCallback;

        sb = new StringBuilder();

        // A gesture is enabled only when its callback is given, so a null callback leaves the card
        // inert to it; the undo callback is stored only together with a swipe callback.
        if (onClickCallback != null) {
            this.onClickCallback = onClickCallback;
            setClickable(true);
        }

        if (onLongClickCallback != null) {
            this.onLongClickCallback = onLongClickCallback;
            setLongClickable(true);
        }

        if (onSwipeCallback != null) {
            this.onSwipeCallback = onSwipeCallback;
            this.onUndoCallback = onUndoCallback;
            setSwipeable(true);
        }
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        // The card library can call this without a view, and nothing can be bound then.
        if (view == null) {
            return;
        }

        // The holder is cached on the view's tag, so child views are looked up once per view; a
        // recycled view that already has a holder skips this block.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();

            viewHolder.searchNameLayout = (RelativeLayout) view.findViewById(R.id.search_name_layout);
            viewHolder.searchNameEditText = (EditText) view.findViewById(R.id.search_name);

            viewHolder.alertSwitch = (SwitchCompat) view.findViewById(R.id.search_alert_switch);

            viewHolder.whatTextView =
                    (TextView) view.findViewById(R.id.search_history_list_item_what);
            viewHolder.withoutTextView =
                    (TextView) view.findViewById(R.id.search_history_list_item_without);
            viewHolder.companyJobTitleTextView =
                    (TextView) view.findViewById(R.id.search_history_list_item_company_job_title);
            viewHolder.locationTextView =
                    (TextView) view.findViewById(R.id.search_history_list_item_location);
            viewHolder.lastRunDateTextView =
                    (TextView) view.findViewById(R.id.search_history_list_item_last_run_date);
            viewHolder.providersTextView = (TextView) view
                    .findViewById(R.id.search_history_list_item_providers);
            viewHolder.flagImageView =
                    (ImageView) view.findViewById(R.id.search_history_list_item_flag);

            // These listeners are built once per view and reused by any card later bound to that
            // view. They read searchData from the card argument rather than from the card that
            // built them, so a gesture reports the data of the card it happened on.
            if (onClickCallback != null) {
                viewHolder.onCardClickListener = new OnCardClickListener() {
                    @Override
                    public void onClick(Card card, View view) {
                        onClickCallback.process(((HistoryCard) card).searchData);
                    }
                };
            }

            if (onLongClickCallback != null) {
                viewHolder.onLongCardClickListener = new Card.OnLongCardClickListener() {
                    @Override
                    public boolean onLongClick(Card card, View view) {
                        onLongClickCallback.process(((HistoryCard) card).searchData);
                        return true;
                    }
                };
            }

            if (onSwipeCallback != null) {
                viewHolder.onSwipeListener = new OnSwipeListener() {
                    @Override
                    public void onSwipe(Card card) {
                        onSwipeCallback.process(((HistoryCard) card).searchData);
                    }
                };

                viewHolder.onUndoSwipeListListener = new OnUndoSwipeListListener() {
                    @Override
                    public void onUndoSwipe(Card card) {
                        onUndoCallback.process(((HistoryCard) card).searchData);
                    }
                };
            }

            view.setTag(viewHolder);
        }

        // nothing to show until search data is set
        if (searchData == null) {
            return;
        }

        // The card is handed its listeners only after it has data to pass to them.
        if (viewHolder.onCardClickListener != null) {
            setOnClickListener(viewHolder.onCardClickListener);
        }

        if (viewHolder.onLongCardClickListener != null) {
            setOnLongClickListener(viewHolder.onLongCardClickListener);
        }

        if (viewHolder.onSwipeListener != null) {
            setOnSwipeListener(viewHolder.onSwipeListener);
            setOnUndoSwipeListListener(viewHolder.onUndoSwipeListListener);
        }

        if (showAlertLayout) {
            // The watcher from the previous bind is detached before setText. Otherwise the
            // programmatic text would trigger it, writing this card's name into that bind's
            // searchData and marking it as changed.
            if (viewHolder.editTextWatcher != null) {
                viewHolder.searchNameEditText.removeTextChangedListener(viewHolder.editTextWatcher);
            }

            viewHolder.searchNameEditText
                    .setText(searchData.getDisplaySearchName(without, withExact, withAll));

            // The watcher lives on the SearchData, so each data item keeps one watcher across
            // rebinds. It is attached only after setText, so filling the field does not set
            // isNameChanged.
            if (searchData.editTextWatcher == null) {
                searchData.editTextWatcher = new EditTextWatcher(searchData);
            }

            viewHolder.editTextWatcher = searchData.editTextWatcher;

            viewHolder.searchNameEditText.addTextChangedListener(viewHolder.editTextWatcher);

            // The previous bind's listener is removed first, so setting this card's state does
            // not report it against that bind's searchData.
            viewHolder.alertSwitch.setOnCheckedChangeListener(null);
            viewHolder.alertSwitch.setChecked(searchData.isAlertEnabled);

            // The listener reads this card's searchData field when the switch changes and passes
            // the switch itself, so the callback can act on the control.
            viewHolder.alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onSwitchClickCallback.process((SwitchCompat) buttonView, searchData, isChecked);
                }
            });
            viewHolder.alertSwitch.setVisibility(View.VISIBLE);

            viewHolder.searchNameLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.alertSwitch.setVisibility(View.GONE);
            viewHolder.searchNameLayout.setVisibility(View.GONE);
        }

        // "what" string
        if (searchData.withWords != null && searchData.withWords.length() > 0) {
            viewHolder.whatTextView.setVisibility(View.VISIBLE);
            // The match mode picks a prefix: exact phrase uses withExact, all the words uses
            // withAll, and any other mode shows the words without a prefix.
            if (searchData.keywordsUseIndex == SearchData.SEARCH_TYPE_EXACT_PHRASE) {
                viewHolder.whatTextView.setText(withExact + searchData.withWords);
            } else if (searchData.keywordsUseIndex == SearchData.SEARCH_TYPE_ALL_THE_WORDS) {
                viewHolder.whatTextView.setText(withAll + searchData.withWords);
            } else {
                viewHolder.whatTextView.setText(searchData.withWords);
            }
        } else {
            viewHolder.whatTextView.setVisibility(View.GONE);
        }

        // "without" string
        if (searchData.withoutWords != null && searchData.withoutWords.length() > 0) {
            sb.setLength(0);
            sb.append(without).append(searchData.withoutWords);
            viewHolder.withoutTextView.setText(sb.toString());
            viewHolder.withoutTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.withoutTextView.setVisibility(View.GONE);
        }

        // "company and/or job title" string
        boolean hasCompany =
                (searchData.companyName != null && searchData.companyName.length() > 0);
        boolean hasJobTitle = (searchData.jobTitle != null && searchData.jobTitle.length() > 0);

        // With both present the row reads "jobTitle - companyName", for example "Developer" and
        // "Shop" give "Developer - Shop"; with only one, it is shown alone.
        if (!hasCompany && !hasJobTitle) {
            viewHolder.companyJobTitleTextView.setVisibility(View.GONE);
        } else {
            if (hasCompany) {
                if (hasJobTitle) {
                    sb.setLength(0);
                    sb.append(searchData.jobTitle).append(" - ").append(searchData.companyName);
                    viewHolder.companyJobTitleTextView.setText(sb.toString());
                } else {
                    viewHolder.companyJobTitleTextView.setText(searchData.companyName);
                }
            } else {
                viewHolder.companyJobTitleTextView.setText(searchData.jobTitle);
            }
            viewHolder.companyJobTitleTextView.setVisibility(View.VISIBLE);
        }

        // flag
        viewHolder.flagImageView.setImageResource(searchData.countryEnum.getImageId());

        // "location and distance" string
        sb.setLength(0);
        // With no location the row is set to an empty string but stays visible. Otherwise the
        // radius, stored in miles, is converted to the user's distance unit, rounded and followed
        // by the unit legend, giving "location, distance legend".
        if (searchData.location != null && searchData.location.length() > 0) {
            sb.append(searchData.location).append(", ").append(UtilsConversion.getRoundedValue(
                    DistanceKilometersUnit.convertMilesTo(searchData.radiusInMiles,
                            unitSettings.getDistanceKmUnitEnum())))
                    .append(' ').append(unitSettings.getDistanceKmUnitLegend());
        }
        viewHolder.locationTextView.setText(sb.toString());

        // "last run date" string
        if (searchData.lastRunTimestamp.toMillis(false) == 0) {
            viewHolder.lastRunDateTextView.setText(never);
        } else {
            viewHolder.lastRunDateTextView.setText(searchData.lastRunTimestamp.format(dateFormat));
        }

        // providers
        sb.setLength(0);
        // Provider flags are indexed in the same order as JobProviderEnum.values(), so
        // isProviderAllowed needs at least COUNT entries. Each allowed name is followed by ", ".
        for (int i = 0; i < JobProviderEnum.COUNT; i++) {
            if (searchData.isProviderAllowed[i]) {
                sb.append(JobProviderEnum.values()[i].getName()).append(", ");
            }
        }

        if (sb.length() > 0) {
            // Drops the trailing ", " after the last name: allowed providers A and B build "A, B,
            // " and display "A, B". With none allowed, the row is hidden.
            sb.setLength(sb.length() - 2);
            viewHolder.providersTextView.setText(sb.toString());
            viewHolder.providersTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.providersTextView.setVisibility(View.GONE);
        }
    }

    /**
     * @return the data
     */
    public SearchData getSearchData() {
        return searchData;
    }

    /**
     * @param data the data to set
     */
    public void setSearchData(SearchData data) {
        // Only stores the data; the view changes when the card library next calls
        // setupInnerViewElements.
        this.searchData = data;
    }

    /**
     * Copies every edit of the name field into its SearchData and flags the name as changed. Only
     * afterTextChanged does any work.
     */
    public static class EditTextWatcher implements TextWatcher {
        private SearchData searchData;

        public EditTextWatcher(SearchData searchData) {
            this.searchData = searchData;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            searchData.setSearchName(s.toString());
            searchData.isNameChanged = true;
        }
    }

    /**
     * Child views and gesture listeners cached per inflated view through its tag, plus the watcher
     * currently attached to the name field so the next bind can detach it.
     */
    private static class ViewHolder {
        SwitchCompat alertSwitch;
        RelativeLayout searchNameLayout;
        EditText searchNameEditText;
        ImageView flagImageView;
        TextView whatTextView;
        TextView withoutTextView;
        TextView companyJobTitleTextView;
        TextView locationTextView;
        TextView lastRunDateTextView;
        TextView providersTextView;
        EditTextWatcher editTextWatcher;
        OnCardClickListener onCardClickListener;
        Card.OnLongCardClickListener onLongCardClickListener;
        OnSwipeListener onSwipeListener;
        Card.OnUndoSwipeListListener onUndoSwipeListListener;
    }
}
