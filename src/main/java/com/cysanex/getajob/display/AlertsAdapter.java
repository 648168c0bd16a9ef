/*
 * Binds saved searches to alert rows: each row shows the search's keywords, excluded words, job
 * title and company, country flag, location with radius, allowed providers, an editable name and
 * an alert switch. getView reuses rows through an AlertsDataHolder stored in the view tag and
 * rebuilds text in one shared StringBuilder that is cleared before each use. onTouch lets the name
 * field take focus only when it is touched itself. The switch click writes the alert state to the
 * DbAdapter, and without a premium flag at most one alert can be turned on.
 */
package com.cysanex.getajob.display;

import android.support.v7.widget.SwitchCompat;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanex.common.unit.DistanceKilometersUnit;
import com.cysanex.common.unit.UnitSettings;
import com.cysanex.common.unit.UtilsConversion;
import com.cysanex.getajob.ActivityMain;
import com.cysanex.getajob.R;
import com.cysanex.getajob.data.DbAdapter;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.SearchData;

public class AlertsAdapter extends ArrayAdapter<SearchData> implements View.OnTouchListener {

    private final ActivityMain activity;

    private final DbAdapter dbAdapter;

    /**
     * Created once from the activity and used to inflate every new row.
     */
    private LayoutInflater layoutInflater;

    private UnitSettings unitSettings;

    /**
     * Shared scratch buffer for every row's text; each use starts with setLength(0).
     */
    private StringBuilder sb;

    /**
     * The three prefixes are read once in the constructor, each with a trailing space, and are
     * also passed to getDisplaySearchName.
     */
    private String withAll;

    private String withExact;

    private String without;

    public AlertsAdapter(ActivityMain activity, DbAdapter dbAdapter) {
        // ArrayAdapter needs a Context here, and -1 is passed as the layout because getView
        // inflates its own layout.
        super(activity.applicationTaskManager, -1);

        this.activity = activity;
        this.dbAdapter = dbAdapter;

        // add and remove calls no longer refresh the list by themselves, so callers must call
        // notifyDataSetChanged.
        setNotifyOnChange(false);

        layoutInflater = LayoutInflater.from(activity);

        unitSettings = new UnitSettings(activity);

        sb = new StringBuilder();

        without = activity.getString(R.string.search_history_without) + " ";
        withAll = activity.getString(R.string.search_history_with_all) + " ";
        withExact = activity.getString(R.string.search_history_with_exact) + " ";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the name field makes it focusable, while touching elsewhere on the row turns
        // its focus off. Returning false lets the touch continue to normal handling.
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        } else {
            // Only row views get this listener besides the name field, and each row's tag holds
            // its AlertsDataHolder.
            AlertsDataHolder dataHolder = (AlertsDataHolder) v.getTag();
            dataHolder.searchNameEditText.setFocusable(false);
            dataHolder.searchNameEditText.setFocusableInTouchMode(false);
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlertsDataHolder clickHolder;
        final SearchData searchData = getItem(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.alert_list_item, null);

            clickHolder = new AlertsDataHolder();
            clickHolder.whatTextView =
                    (TextView) convertView.findViewById(R.id.alert_list_item_what);
            clickHolder.withoutTextView =
                    (TextView) convertView.findViewById(R.id.alert_list_item_without);
            clickHolder.companyJobTitleTextView =
                    (TextView) convertView.findViewById(R.id.alert_list_item_company_job_title);
            clickHolder.flagImageView =
                    (ImageView) convertView.findViewById(R.id.alert_list_item_flag);
            clickHolder.locationTextView =
                    (TextView) convertView.findViewById(R.id.alert_list_item_location);
            clickHolder.providersTextView =
                    (TextView) convertView.findViewById(R.id.alert_list_item_providers);
            clickHolder.autoFetchSwitch =
                    (SwitchCompat) convertView.findViewById(R.id.alert_list_item_switch);
            clickHolder.searchNameEditText =
                    (EditText) convertView.findViewById(R.id.alert_list_item_name);

            convertView.setTag(clickHolder);
        } else {
            clickHolder = (AlertsDataHolder) convertView.getTag();
        }

        // Listeners are set on each bind because a recycled row may come from any position.
        convertView.setOnTouchListener(this);
        clickHolder.searchNameEditText.setOnTouchListener(this);

        if (searchData.withWords != null && searchData.withWords.length() > 0) {
            clickHolder.whatTextView.setVisibility(View.VISIBLE);
            // The search type picks the prefix; any other type shows the words alone.
            if (searchData.keywordsUseIndex == SearchData.SEARCH_TYPE_EXACT_PHRASE) {
                clickHolder.whatTextView.setText(withExact + searchData.withWords);
            } else if (searchData.keywordsUseIndex == SearchData.SEARCH_TYPE_ALL_THE_WORDS) {
                clickHolder.whatTextView.setText(withAll + searchData.withWords);
            } else {
                clickHolder.whatTextView.setText(searchData.withWords);
            }
        } else {
            clickHolder.whatTextView.setVisibility(View.GONE);
        }

        if (searchData.withoutWords != null && searchData.withoutWords.length() > 0) {
            sb.setLength(0);
            sb.append(without);
            sb.append(' ');
            sb.append(searchData.withoutWords);
            clickHolder.withoutTextView.setText(sb.toString());
            clickHolder.withoutTextView.setVisibility(View.VISIBLE);
        } else {
            clickHolder.withoutTextView.setVisibility(View.GONE);
        }

        boolean hasCompanyEntered =
                searchData.companyName != null && searchData.companyName.length() > 0;
        boolean hasJobTitleEntered =
                searchData.jobTitle != null && searchData.jobTitle.length() > 0;
        if (!hasCompanyEntered && !hasJobTitleEntered) {
            clickHolder.companyJobTitleTextView.setVisibility(View.GONE);
        } else {
            if (hasCompanyEntered) {
                if (hasJobTitleEntered) {
                    sb.setLength(0);
                    sb.append(searchData.jobTitle);
                    sb.append(" - ");
                    sb.append(searchData.companyName);

                    clickHolder.companyJobTitleTextView.setText(sb.toString());
                } else {
                    clickHolder.companyJobTitleTextView.setText(searchData.companyName);
                }
            } else {
                clickHolder.companyJobTitleTextView.setText(searchData.jobTitle);
            }
            clickHolder.companyJobTitleTextView.setVisibility(View.VISIBLE);
        }

        clickHolder.flagImageView.setImageResource(searchData.countryEnum.getImageId());

        sb.setLength(0);
        if (searchData.location != null && searchData.location.length() > 0) {
            sb.append(searchData.location);
            sb.append(", ");

            // Radius is stored in miles and converted to the user's distance unit before rounding.
            double radius = DistanceKilometersUnit.convertMilesTo(searchData.radiusInMiles,
                    unitSettings.getDistanceKmUnitEnum());

            sb.append(UtilsConversion.getRoundedValue(Double.valueOf(radius)));
            sb.append(' ');
            sb.append(unitSettings.getDistanceKmUnitLegend());
        }
        clickHolder.locationTextView.setText(sb.toString());

        sb.setLength(0);
        // Index i follows JobProviderEnum's values() order, so isProviderAllowed must use the same
        // order.
        for (int i = 0; i < JobProviderEnum.COUNT; i++) {
            if (searchData.isProviderAllowed[i]) {
                sb.append(JobProviderEnum.values()[i].getName());
                sb.append(", ");
            }
        }
        if (sb.length() > 0) {
            // Removes the final ", ", so "A, B, " becomes "A, B".
            sb.setLength(sb.length() - 2);
            clickHolder.providersTextView.setText(sb.toString());
            clickHolder.providersTextView.setVisibility(View.VISIBLE);
        } else {
            clickHolder.providersTextView.setVisibility(View.GONE);
        }

        clickHolder.autoFetchSwitch.setChecked(searchData.isAlertEnabled);

        // The old watcher belongs to whatever item this recycled row showed before; removing it
        // before setText keeps that item's name from being overwritten with this one.
        if (clickHolder.textWatcher != null) {
            clickHolder.searchNameEditText.removeTextChangedListener(clickHolder.textWatcher);
        }

        clickHolder.searchNameEditText
                .setText(searchData.getDisplaySearchName(without, withExact, withAll));

        // The watcher is cached on the SearchData so the same instance can be found and removed on
        // later binds.
        if (searchData.editTextWatcher == null) {
            searchData.editTextWatcher = new HistoryCard.EditTextWatcher(searchData);
        }

        clickHolder.textWatcher = searchData.editTextWatcher;
        // Added after setText, so filling in the name does not fire this item's own watcher.
        clickHolder.searchNameEditText.addTextChangedListener(clickHolder.textWatcher);

        // A new listener on each bind captures the current searchData, and isChecked already shows
        // the state after the click.
        clickHolder.autoFetchSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning an alert off, or having premium, only needs the new state saved.
                if (activity.isPremiumMonthly || activity.isPremiumYearly ||
                        !clickHolder.autoFetchSwitch.isChecked()) {
                    searchData.isAlertEnabled = clickHolder.autoFetchSwitch.isChecked();

                    dbAdapter.updateSearchIsAlertEnabled(searchData.id, searchData.isAlertEnabled);
                } else {
                    // Non-premium users may only have one alert enabled
                    int size = getCount();
                    int i;
                    // For example, with three alerts and the second already on, turning on the
                    // first stops at i = 1, turns the switch back off and shows the message.
                    for (i = 0; i < size; ++i) {
                        SearchData searchDataItem = getItem(i);
                        if (searchDataItem.isAlertEnabled) {
                            clickHolder.autoFetchSwitch.setChecked(false);
                            Toast.makeText(activity,
                                    activity.getString(R.string.alerts_premium_only),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        }
                    }

                    // Only reached when no item was found on, so this one is enabled and saved.
                    if (i == size) {
                        searchData.isAlertEnabled = true;
                        dbAdapter.updateSearchIsAlertEnabled(searchData.id,
                                searchData.isAlertEnabled);
                    }
                }
            }
        });

        return convertView;
    }

    class AlertsDataHolder {
        TextView whatTextView;

        TextView withoutTextView;

        TextView companyJobTitleTextView;

        ImageView flagImageView;

        TextView locationTextView;

        TextView providersTextView;

        SwitchCompat autoFetchSwitch;

        EditText searchNameEditText;

        /**
         * Tracks the watcher attached to searchNameEditText so it can be removed when the row is
         * rebound.
         */
        TextWatcher textWatcher;
    }
}
