/*
 * Shows the saved job queries held in the application's jobList as a list, with instruction text
 * in their place when there are none, and lets the user add, edit, run or delete them through one
 * dialog. Dialog id 1 is the new-query form; any other id is the edit form for currentQuery, which
 * must be set before that dialog is requested. onCreateDialog builds each form once and tags its
 * inputs with ids 3 to 8, and onPrepareDialog finds them again by those ids on every showing to
 * fill in the name, country and site check boxes. saveQuery writes a form back into a SavedQuery
 * through the QueryStore. A list arriving from background task 1 in onTaskResult replaces jobList
 * and triggers a refresh through the handler.
 */
package com.cysanex.getajob;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.BELOW;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AddQueryClickListener;
import unnamed.BaseActivity;
import unnamed.CancelClickListener;
import unnamed.CountryItem;
import unnamed.CountrySelectedListener;
import unnamed.CountrySpinnerAdapter;
import unnamed.DeleteClickListener;
import unnamed.EditClickListener;
import unnamed.ErrorRunnable;
import unnamed.FormLayoutBuilder;
import unnamed.HostContext;
import unnamed.OrientationUtils;
import unnamed.Provider;
import unnamed.QueryException;
import unnamed.QueryItemClickListener;
import unnamed.QueryListAdapter;
import unnamed.QueryStore;
import unnamed.QuitClickListener;
import unnamed.RefreshRunnable;
import unnamed.RunQueryClickListener;
import unnamed.SavedQuery;
import unnamed.SaveQueryClickListener;
import unnamed.ViewFactory;

/**
 * The base class supplies host, handler, rootLayout and imageCache. host is cast to
 * GetAJobApplication wherever the saved list or its data loader is needed.
 */
public class ActivityFavorites extends BaseActivity {
    /**
     * Pixel sizes derived from density-independent units in onCreate. They are static, so every
     * instance and the static styling helpers share them, and they stay 0 until onCreate first
     * runs.
     */
    private static int iconPadding;
    private static int shadowWidth;
    private static int linePadding;
    
    /**
     * The query the edit dialog works on. onCreateDialog and onPrepareDialog dereference it for
     * any id other than 1, so it must be non-null by then. volatile makes a write from one thread
     * visible to reads on another.
     */
    public volatile SavedQuery currentQuery;
    
    private ListView listView;
    private TextView emptyView;
    private QueryListAdapter resultAdapter;
    private QueryStore queryStore;
    
    // //////////////////////////////////////////////////////////////
    // STATIC METHODS
    // //////////////////////////////////////////////////////////////
    
    /** Provide a new, unique name for a query.
        If the name passed in is used, determine the highest numeric
        ending and then form a new name based on this base-name */
    
    public static final String uniqueQueryName(GetAJobApplication app, String exceptThisName, String forName) {
        // Highest suffix seen among names that clash with forName. -1 means no clash, and forName
        // is then returned unchanged.
        int lastNumeric = -1;
        // A null list means no names exist, so forName comes back as it is.
        if (app.jobList != null) {    
            for (SavedQuery q : app.jobList) {
                // The excluded name is skipped so that a query keeping its own name does not clash
                // with itself. A null exceptThisName matches no entry, so every name is checked.
                if (!q.name.equals(exceptThisName)) {
                    // Only names beginning with forName matter. A name like forName plus "x"
                    // passes this test but is ignored below, because the next character is not
                    // '_'.
                    if (q.name.startsWith(forName)) {
                        int position = forName.length();
                        int nameLength = q.name.length();
                        
                        if (nameLength > position) {
                            if (q.name.charAt(position) == '_') {
                                // Steps past the '_' so the scan starts at the first character of
                                // the suffix.
                                position++;
                                boolean isNumeric = true;
                    
                                // Judge by character what the characters in this sequence are
                    
                                while (isNumeric && position < nameLength) {
                                    switch (q.name.charAt(position)) {
                                        case '0':
                                        case '1':
                                        case '2':
                                        case '3':
                                        case '4':
                                        case '5':
                                        case '6':
                                        case '7':
                                        case '8':
                                        case '9':
                                            position++; break;
                                        default:
                                            isNumeric = false;
                                            break;
                                    }
                                }
                                // A bare trailing '_' has no number to parse
                                if (!isNumeric || position == forName.length() + 1) {
                                    // A suffix containing any non-digit, such as "_x" or "_5x",
                                    // counts as a plain clash with value 0.
                                    lastNumeric = Math.max(lastNumeric, 0);
                                }
                                else {
                                    // The digits run to the end of the name, so their value is the
                                    // suffix. A run too long for an int makes parseInt throw
                                    // NumberFormatException.
                                    lastNumeric = Math.max(lastNumeric, 
                                        Integer.parseInt(q.name.substring(forName.length() + 1, position)));
                                }
                            } 
                        }
                        else {
                            // The name equals forName exactly, which counts as a clash with value
                            // 0.
                            lastNumeric = Math.max(lastNumeric, 0);
                        }
                    }
                }
            }
        }
        String nameProposal;
        if (lastNumeric == -1) {
            nameProposal = forName;
        }
        else {
            // Worked example: with forName "Query" and existing names "Query", "Query_2" and
            // "Query_x", lastNumeric ends at 2 and the result is "Query_3". With only "Query_2"
            // present, the result is also "Query_3".
            nameProposal = forName + "_" + Integer.toString(lastNumeric + 1);
        }
        return nameProposal;
    }
    
    /** Style a checkbox for user input */
    
    public static final void styleCheckBox(CheckBox cb, String text, boolean check) {
        // Text size 16 is in scaled pixels. shadowWidth supplies the radius and both offsets, and
        // it is 0 before onCreate has run.
        cb.setTextSize(16);
        cb.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        cb.setText(text);
        cb.setChecked(check);
        cb.setTextColor(Color.BLACK);
        cb.setShadowLayer(shadowWidth, shadowWidth, 
            shadowWidth, Color.LTGRAY);
    }
    
    /** Style a textview for user presentation */
    
    public static final void styleTextView(TextView tv, String text, int id, int color, boolean invert) {
        // A negative id leaves the view's id as it was; onCreateDialog relies on this by passing
        // -1.
        if (id >= 0) {
            tv.setId(id);
        }
        tv.setText(text);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        // invert swaps the roles: the text turns light gray and its shadow takes color, instead of
        // text in color with a light gray shadow.
        if (invert) tv.setTextColor(Color.LTGRAY);
        else tv.setTextColor(color);
        tv.setTextSize(14); 
        if (invert) tv.setShadowLayer(shadowWidth, shadowWidth, shadowWidth, color);
        else tv.setShadowLayer(shadowWidth, shadowWidth, shadowWidth, Color.LTGRAY);
        tv.setPadding(linePadding, 0, linePadding, 0);
        // Each call creates a new top-to-bottom gradient, so styled views never share one
        // background drawable.
        tv.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
            new int[] {GetAJobApplication.PALE_PINK, GetAJobApplication.GRAY_BLUE}));
    }
    
    /** Update the empty view */

    private void updateEmptyView() {
        // The instruction text is visible when jobList is null or empty, and removed from the
        // layout otherwise. emptyView must already exist, so this only works after onCreate.
        if (((GetAJobApplication) host).jobList == null 
            || ((GetAJobApplication) host).jobList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    // //////////////////////////////////////////////////////////////
    // PLATFORM CALLBACKS
    // //////////////////////////////////////////////////////////////
    
    /** Configure the Favorites Activity */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Resources resources = getResources();
        
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Worked example: at density 2.0 these give 2, 8 and 10 pixels. The int cast truncates, so
        // at density 0.75 the 1 dp shadow becomes 0 and the 4 and 5 dp paddings both become 3.
        shadowWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1.0f, 
            metrics);
        iconPadding = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 
            4.0f, 
            metrics);
        linePadding = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 
            5.0f, 
            metrics);
        
        ImageView addIcon = new ImageView(this);
        addIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        addIcon.setImageResource(R.drawable.new_selector);
        addIcon.setClickable(true);
        addIcon.setFocusable(true);
        // Title bar type 10 carries addIcon. Both the title bar and queryStore are set up before
        // super.onCreate runs.
        setupTitleBar(10, getString(R.string.favorites_activity_name), 
            null, null, addIcon, imageCache.getBitmap(resources, R.drawable.progress), true);

        // Create a new query store entry manager
        
        queryStore = new QueryStore(host, ((GetAJobApplication) host).dataLoader);

        super.onCreate(savedInstanceState);
        
        int emptyPadding = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 
            (float) 10.0, 
            metrics);
        // Used as the top padding of the instruction text, pushing it 50 dp down.
        int logoWidth = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 
        (float) 50.0, 
        metrics);
        
        // The instruction text wraps over several centred lines. updateEmptyView decides whether
        // it is shown.
        emptyView = ViewFactory.createTextView(host, getString(R.string.favorites_instructions), -1);
        emptyView.setTextSize(14);
        emptyView.setSingleLine(false);
        emptyView.setEllipsize(null);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setPadding(emptyPadding, logoWidth, emptyPadding, 0);
        
        listView = new ListView(host);
        resultAdapter = new QueryListAdapter(host, imageCache, this);
        // Automatic notification is switched off, so saveQuery calls notifyDataSetChanged itself
        // after each store.
        resultAdapter.setNotifyOnChange(false);
        
        // Add a new query when the add icon is clicked
        
        addIcon.setOnClickListener(new AddQueryClickListener(this));
        
        listView.setAdapter(resultAdapter);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
            new int[] {GetAJobApplication.GRAY_GREEN, GetAJobApplication.GRAY_GREEN}));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        // Tapping a row goes to QueryItemClickListener, which is given this activity.
        listView.setOnItemClickListener(new QueryItemClickListener(this));
        
        // Set the list view background

        if (OrientationUtils.isPortrait(host)) {
            listView.setBackgroundDrawable(new BitmapDrawable(host.getResources(),
                imageCache.getBitmap(getResources(), R.drawable.background_portrait)));
        }
        else {
            listView.setBackgroundDrawable(new BitmapDrawable(host.getResources(),
                imageCache.getBitmap(getResources(), R.drawable.background_landscape)));
        }
        
        // Compose the result list
        
        LayoutParams lp = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
        // Only the instruction text is placed below view id 101; the list takes the whole root
        // layout.
        lp.addRule(BELOW, 101);
        LayoutParams lpAll = new LayoutParams(FILL_PARENT, FILL_PARENT);
        rootLayout.addView(listView, lpAll);
        // Added after the list, so when it is visible it is drawn on top of it.
        rootLayout.addView(emptyView, lp);
        
        ((GetAJobApplication) host).showSearch(queryStore);
    }
    
    /** Create a dialog to create or modify an entry */
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 1 reads currentQuery here, so a null currentQuery fails at this point.
        if (id != 1) {
            Log.d(getClass().getName(), "OnCreate: id=" + id +
            " name=" + currentQuery.name +
            " isSimply=" + currentQuery.simplyHired);
        }
        
        // Form elements

        TextView label = new TextView(host);
        styleTextView(label, getString(R.string.favorites_select_country_title), -1, GetAJobApplication.PRIMARY_COLOR, false);
        label.setTextSize(14);
        
        // The ids 3 to 8 given to the spinner, name field and four site check boxes let
        // onPrepareDialog find these views again with findViewById.
        Spinner sp = new Spinner(this);
        sp.setId(3);
        int i = 0;
        // One entry per provider, keyed by its ordinal. onPrepareDialog rebuilds and sorts the
        // same list, so the positions it computes match this adapter's.
        CountryItem[] items = new CountryItem[Provider.PROVIDERS.length];
        for (Provider pr : Provider.PROVIDERS) {
            items[i] = new CountryItem(pr.ordinal(), 
                getString(pr.getNameResId()),
                pr.getIconResId());
            i++;
        }
        
        // Arrays.sort uses CountryItem's own ordering, and this sorted order is what the spinner
        // shows.
        Arrays.sort(items);

        CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(host, 
            imageCache, 
            items);
        sp.setAdapter(adapter);
        
        TextView label2 = new TextView(host);
        styleTextView(label2, getString(R.string.result_query_name), -1, GetAJobApplication.PRIMARY_COLOR, false);
        label2.setTextSize(14);
        
        EditText editText = new EditText(host);
        editText.setId(4);
        
        TextView label3 = new TextView(host);
        styleTextView(label3, getString(R.string.favorites_select_provider_title), -1, GetAJobApplication.PRIMARY_COLOR, false);
        
        CheckBox checkSiteSimply = new CheckBox(host);
        checkSiteSimply.setId(5);
    
        CheckBox checkSiteIndeed = new CheckBox(host);
        checkSiteIndeed.setId(6);
        
        CheckBox checkSiteAuthenticJobs = new CheckBox(host);
        checkSiteAuthenticJobs.setId(7);
        
        CheckBox checkSiteCareerBuilder = new CheckBox(host);
        checkSiteCareerBuilder.setId(8);
        
        // Style

        styleCheckBox(checkSiteSimply, getString(R.string.favorites_simplyhired_check_box), false);
        // These starting check states are replaced in onPrepareDialog before each showing.
        styleCheckBox(checkSiteIndeed, getString(R.string.favorites_indeed_check_box), true);
        styleCheckBox(checkSiteAuthenticJobs, getString(R.string.favorites_authenticjobs_check_box), false);
        styleCheckBox(checkSiteCareerBuilder, getString(R.string.favorites_careerbuilder_check_box), false);
        
        // The platform keeps the dialog made here for each id and calls onPrepareDialog on every
        // later showing. The structure belongs here and the values belong there.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
        // The title and left icon depend only on whether id is 1.
        if (id == 1) {
            dialog.setTitle(host.getString(R.string.favorites_new_query_title));
            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, new BitmapDrawable(
                imageCache.getBitmap(getResources(), R.drawable.add_item)));
        }
        else {
            dialog.setTitle(host.getString(R.string.favorites_modify_query_title));
            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, new BitmapDrawable(
                imageCache.getBitmap(getResources(), R.drawable.note_delete)));
        }
        
        Button buttonOkay = new Button(host);
        buttonOkay.setText(host.getString(R.string.dialog_box_ok));
        
        // The save listener receives every input view, together with the adapter, the id and the
        // dialog itself.
        buttonOkay.setOnClickListener(
            new SaveQueryClickListener(this, 
                adapter,
                sp, 
                id,
                editText, 
                checkSiteSimply, 
                checkSiteIndeed, 
                checkSiteAuthenticJobs,
                checkSiteCareerBuilder,
                dialog));
        
        Button buttonCancel = new Button(host);
        buttonCancel.setText(host.getString(R.string.dialog_box_cancel));
        buttonCancel.setOnClickListener(new CancelClickListener(this, dialog, id));
        
        LinearLayout linearLayoutOkayCancel = new LinearLayout(host);
        // Id 1 on the OK/Cancel bar is what the ABOVE rules inside this dialog point at.
        linearLayoutOkayCancel.setId(1);
        linearLayoutOkayCancel.setBackgroundColor(Color.DKGRAY);
        linearLayoutOkayCancel.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutOkayCancel.setPadding(0, linePadding, 0, 0);
        
        LinearLayout.LayoutParams lpu = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        lpu.gravity = Gravity.CENTER_VERTICAL;
        lpu.weight = 0.5f;
        linearLayoutOkayCancel.addView(buttonOkay, lpu);
        
        LinearLayout.LayoutParams lpu2 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        lpu2.gravity = Gravity.CENTER_VERTICAL;
        lpu2.weight = 0.5f;
        linearLayoutOkayCancel.addView(buttonCancel, lpu2);
        
        // In the new-query layout, the form scrolls in the space above the OK/Cancel bar, which is
        // pinned to the bottom.
        if (id == 1) {
            ScrollView entries = new ScrollView(host);
            entries.setBackgroundColor(Color.LTGRAY);
            entries.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            entries.addView(FormLayoutBuilder.build(host, label2, editText, label, sp, label3, 
                checkSiteSimply, checkSiteIndeed, checkSiteAuthenticJobs, checkSiteCareerBuilder));
        
            RelativeLayout rl = new RelativeLayout(host);
            LayoutParams lpz = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
            lpz.addRule(ALIGN_PARENT_BOTTOM);
            rl.addView(linearLayoutOkayCancel, lpz);
            LayoutParams lpz2 = new LayoutParams(FILL_PARENT, FILL_PARENT);
            lpz2.addRule(ABOVE, 1);
            rl.addView(entries, lpz2);

            dialog.setContentView(rl);
        }
        else {
            // The edit layout adds a second button row with id 2, stacked above the OK/Cancel bar,
            // and places the scrolling form above both rows.
            LinearLayout linearLayoutModifyDelete = new LinearLayout(host);
            linearLayoutModifyDelete.setId(2);
            linearLayoutModifyDelete.setBackgroundColor(Color.LTGRAY);
            linearLayoutModifyDelete.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutModifyDelete.setPadding(0, linePadding, 0, 0);
            
            Button buttonRun = new Button(host);
            buttonRun.setText(R.string.favorites_run);
            // The Run and Edit listeners get the same input views as Save, but not the dialog or
            // the id.
            buttonRun.setOnClickListener(
                new RunQueryClickListener(this, 
                    adapter,
                    sp,
                    editText, 
                    checkSiteSimply, 
                    checkSiteIndeed, 
                    checkSiteAuthenticJobs, 
                    checkSiteCareerBuilder));
            
            Button buttonModify = new Button(host);
            buttonModify.setText(R.string.favorites_edit);
            buttonModify.setOnClickListener(
                new EditClickListener(this, 
                    adapter, 
                    sp, 
                    editText, 
                    checkSiteSimply, 
                    checkSiteIndeed, 
                    checkSiteAuthenticJobs,
                    checkSiteCareerBuilder));
            
            Button buttonDelete = new Button(host);
            buttonDelete.setText(host.getString(R.string.dialog_box_delete));
            // Delete is given the dialog and the id, as Cancel is.
            buttonDelete.setOnClickListener(new DeleteClickListener(this, dialog, id));

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_VERTICAL;
            // Equal weights split the row into three equal buttons, ordered left to right as
            // Delete, Edit, Run.
            llp.weight = 0.33f;
            linearLayoutModifyDelete.addView(buttonDelete, llp);

            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            llp2.gravity = Gravity.CENTER_VERTICAL;
            llp2.weight = 0.33f;
            linearLayoutModifyDelete.addView(buttonModify, llp2);

            LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
            llp3.gravity = Gravity.CENTER_VERTICAL;
            llp3.weight = 0.33f;
            linearLayoutModifyDelete.addView(buttonRun, llp3);
            
            ScrollView entries = new ScrollView(host);
            entries.setBackgroundColor(Color.LTGRAY);
            entries.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            entries.addView(FormLayoutBuilder.build(host, label2, editText, label, sp, label3, 
                checkSiteSimply, checkSiteIndeed, checkSiteAuthenticJobs, checkSiteCareerBuilder));

            RelativeLayout rl2 = new RelativeLayout(host);
            LayoutParams lppx = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
            lppx.addRule(ALIGN_PARENT_BOTTOM); 
            rl2.addView(linearLayoutOkayCancel, lppx);
            LayoutParams lppx2 = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
            lppx2.addRule(ABOVE, 1);
            rl2.addView(linearLayoutModifyDelete, lppx2);
            LayoutParams lndx = new LayoutParams(FILL_PARENT, FILL_PARENT);
            lndx.addRule(ABOVE, 2);
            rl2.addView(entries, lndx);
            
            dialog.setContentView(rl2);
        }
        
        // Being cancelable lets the back key close the dialog without going through any button
        // listener.
        dialog.setCancelable(true);
            
        return dialog;
    }
    
    /** Prepare a dialog for display */
    
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        Provider authoritativeProvider;

        if (id != 1) {            
            Log.d(getClass().getName(), "OnPrepare: id=" + id +
                " name=" + currentQuery.name +
                " isSimply=" + currentQuery.simplyHired);
        }
        
        Provider restrictToProvider;
        
        CountryItem items[] = new CountryItem[Provider.PROVIDERS.length];
        
        if (id == 1) {
            // Both provider variables hold the same value: the default provider for a new query,
            // or the saved provider when editing.
            restrictToProvider = authoritativeProvider = Provider.getDefault();
        }
        else {
            restrictToProvider = authoritativeProvider = currentQuery.provider;
        }

        int i = 0;
        for (Provider pr : Provider.PROVIDERS) {
            items[i] = new CountryItem(pr.ordinal(), 
                getString(pr.getNameResId()),
                pr.getIconResId());
            i++;
        }
        
        Arrays.sort(items);
        i = 0;

        // Finds that provider's position in the sorted list. For example, if its item sorts third,
        // i ends at 2.
        for (CountryItem item : items) {
            if (authoritativeProvider.ordinal() == item.getId()) {
                break;
            }
            i++;
        }
        // If the provider is not found in the list, selection falls back to the first entry.
        if (i == items.length) {
            i = 0;
        }

        CheckBox checkSiteSimply, checkSiteIndeed, checkSiteAuthenticJobs, checkSiteCareerBuilder;

        // These lookups depend on the ids assigned in onCreateDialog; findViewById returns null
        // for an id that no view in the dialog carries.
        checkSiteSimply = (CheckBox) dialog.findViewById(5);
        checkSiteIndeed = (CheckBox) dialog.findViewById(6);
        checkSiteAuthenticJobs = (CheckBox) dialog.findViewById(7);
        checkSiteCareerBuilder = (CheckBox) dialog.findViewById(8);
        
        Spinner sp = (Spinner) dialog.findViewById(3);
        // The selection is set before the listener is attached. On each showing, the listener is
        // replaced with a new one bound to this dialog's views.
        sp.setSelection(i);
        CountrySpinnerAdapter adapter = (CountrySpinnerAdapter) sp.getAdapter();
        sp.setOnItemSelectedListener(new CountrySelectedListener(this, 
            sp, 
            adapter, 
            checkSiteSimply, 
            checkSiteIndeed, 
            checkSiteAuthenticJobs,
            checkSiteCareerBuilder));
        
        EditText name = (EditText) dialog.findViewById(4);

        // Populate the query name field

        if (id == 1) {
            // A new query starts with a unique name built from the default base; passing null
            // excludes no existing name.
            ActivityResult.configureEditText(name, R.string.result_query_name_hint,
                uniqueQueryName((GetAJobApplication) host, null, host.getString(R.string.favorites_new_query_name)));
        }
        else {
            // Editing shows the saved name as it is, so saveQuery later excludes it from the clash
            // check.
            ActivityResult.configureEditText(name, R.string.result_query_name_hint, 
                currentQuery.name);
        }
        
        // For a new query, each site box is both checked and enabled exactly when the chosen
        // provider supports that site.
        if (id == 1) {
            boolean simplyHired = Provider.supportsSimplyHired(restrictToProvider);
            checkSiteSimply.setChecked(simplyHired);
            checkSiteSimply.setEnabled(simplyHired);
            
            boolean indeed = Provider.supportsIndeed(restrictToProvider);
            checkSiteIndeed.setChecked(indeed);
            checkSiteIndeed.setEnabled(indeed);
            
            boolean authenticJobs = Provider.supportsAuthenticJobs(restrictToProvider);
            checkSiteAuthenticJobs.setChecked(authenticJobs);
            checkSiteAuthenticJobs.setEnabled(authenticJobs);
            
            boolean careerBuilder = Provider.supportsCareerBuilder(restrictToProvider);
            checkSiteCareerBuilder.setChecked(careerBuilder);
            checkSiteCareerBuilder.setEnabled(careerBuilder);
        }
        else {
            // When editing, whether a box is enabled still comes from the provider, but its
            // checked state comes from the saved query. A saved choice can therefore appear
            // checked on a disabled box.
            boolean simplyHired = Provider.supportsSimplyHired(restrictToProvider);
            checkSiteSimply.setEnabled(simplyHired);
            checkSiteSimply.setChecked(currentQuery.simplyHired);
            
            boolean indeed = Provider.supportsIndeed(restrictToProvider);
            checkSiteIndeed.setChecked(currentQuery.indeed);
            checkSiteIndeed.setEnabled(indeed);
            
            boolean authenticJobs = Provider.supportsAuthenticJobs(restrictToProvider);
            checkSiteAuthenticJobs.setChecked(currentQuery.authenticJobs);
            checkSiteAuthenticJobs.setEnabled(authenticJobs);
            
            boolean careerBuilder = Provider.supportsCareerBuilder(restrictToProvider);
            checkSiteCareerBuilder.setChecked(currentQuery.careerBuilder);
            checkSiteCareerBuilder.setEnabled(careerBuilder);
        }
    }
    
    /** Custom key handling */
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled;
        switch (keyCode) {
            // Back is consumed here and only opens a confirmation dialog. Leaving happens through
            // QuitClickListener on Yes; No just closes the dialog.
            case KeyEvent.KEYCODE_BACK:
                new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dialog_quit_title)
                    .setMessage(R.string.dialog_quit_message)
                    .setPositiveButton(R.string.dialog_yes, new QuitClickListener(this))
                    .setNegativeButton(R.string.dialog_no, null)
                    .show();
                    handled = true;
                    break;
            default:
                // Every other key gets the default handling.
                handled = super.onKeyDown(keyCode, msg);
        }
        return handled;        
    }
    
    /** Configure pop-up menu with initial screen commands */
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the value handleMenuItem receives when this entry is chosen.
        menu.add(Menu.NONE, 2, Menu.NONE, 
            getString(R.string.about_menu_title)).setIcon(new BitmapDrawable(getResources(), 
            imageCache.getBitmap(getResources(), R.drawable.menu_about)));
        return true;
    }
    
    /** Handle basic selection from the initial menu screen */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return GetAJobApplication.handleMenuItem(this, item);
    }
    
    /** Configure screen based on orientation changes */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the platform hands this activity a configuration change instead of recreating
        // it. Any orientation other than portrait gets the landscape image.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            listView.setBackgroundDrawable(new BitmapDrawable(host.getResources(),
                imageCache.getBitmap(getResources(), R.drawable.background_portrait)));
        }
        else {
            listView.setBackgroundDrawable(new BitmapDrawable(host.getResources(),
                imageCache.getBitmap(getResources(), R.drawable.background_landscape)));
        }
        super.onConfigurationChanged(newConfig);
    }
    
    /** Error handling */
    
    @Override
    public void onTaskError(int imitatorID, QueryException qe) {
        // The error display is posted to the handler instead of being shown inside this callback.
        // The base class still receives the error afterwards.
        handler.post(new ErrorRunnable(this, qe));

        super.onTaskError(imitatorID, qe);
    }
    
    /** Handle the result of a background task */
    
    @SuppressWarnings("unchecked")
    @Override
    public void onTaskResult(int imitatorId, Object paste) {
        // Only task 1 carries the saved-query list. Its result replaces jobList completely, even
        // when the result is null.
        if ((imitatorId == 1)) {
            ((GetAJobApplication) host).jobList = 
                (ArrayList<SavedQuery>) paste;
            
            // A null result leaves jobList null and skips the refresh, so the list and the empty
            // view stay as they were.
            if (((GetAJobApplication) host).jobList != null) {
                handler.post(new RefreshRunnable(this));
            }
        }
        // Every result, including task 1's, also reaches the base class.
        super.onTaskResult(imitatorId, paste);
    }
    
    /** Store the information from the favorites screen in a query record */
    
    public void saveQuery(SavedQuery query, EditText name,
        Provider provider, CheckBox checkSiteSimply, CheckBox checkSiteIndeed,
        CheckBox checkSiteAuthenticJobs, CheckBox checkSiteCareerBuilder) {
        // Old query name
        
        String oldName = query.name;
        
        // New title or Old title
        
        if (name.getText().toString().length() == 0) {
            // An empty field gets a unique name from the default base. The query's old name is
            // excluded so the query does not clash with itself.
            query.name = uniqueQueryName((GetAJobApplication) host, 
                query.name, host.getString(R.string.favorites_new_query_name));
        }
        else {
            // Worked example: renaming to "Dev" while another query is named "Dev" yields "Dev_1".
            // Keeping the name "Dev" when no other query clashes yields "Dev" unchanged.
            query.name = uniqueQueryName((GetAJobApplication) host,
                query.name, name.getText().toString());
        }

        // New provider
        
        query.provider = provider;
        
        // New site selections; none checked means the provider's defaults
        
        if (!checkSiteSimply.isChecked() && 
            !checkSiteIndeed.isChecked() && 
            !checkSiteAuthenticJobs.isChecked() &&
            !checkSiteCareerBuilder.isChecked()) {
            query.simplyHired = Provider.supportsSimplyHired(provider);
            query.indeed = Provider.supportsIndeed(provider);
            query.authenticJobs = Provider.supportsAuthenticJobs(provider);
            query.careerBuilder = Provider.supportsCareerBuilder(provider);
        }
        else {
            query.simplyHired = checkSiteSimply.isChecked();
            query.indeed = checkSiteIndeed.isChecked();
            query.authenticJobs = checkSiteAuthenticJobs.isChecked();
            query.careerBuilder = checkSiteCareerBuilder.isChecked();
        }
    
        try {
            // The previous name is passed along with the record, which may now carry a new name. A
            // failed store is shown as an error, and the list is still notified below.
            queryStore.storeQuery(query, oldName, true);
        } catch (QueryException ex) {
            handler.post(new ErrorRunnable(this, ex));
        }

        // Needed because automatic notification was turned off in onCreate.
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * These static accessors give listener and runnable classes access to this activity's
     * inherited host and its private fields. Every getHost variant returns the same host object.
     */
    public static HostContext getHostContext(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    public static HostContext getHostForQuery(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    public static HostContext getHostForSave(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    public static HostContext getHostForLoad(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    public static HostContext getHostForAdapter(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    public static HostContext getHostForDialog(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    public static HostContext getHostForList(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    public static HostContext getHostForCheck(ActivityFavorites activityFavorites) {
        return activityFavorites.host;
    }

    /**
     * Null until onCreate has created the store.
     */
    public static QueryStore getQueryStore(ActivityFavorites activityFavorites) {
        return activityFavorites.queryStore;
    }

    /**
     * Lets outside code re-run the empty-view check after the list changes. onCreate must already
     * have created emptyView.
     */
    public static void refreshEmptyView(ActivityFavorites activityFavorites) {
        activityFavorites.updateEmptyView();
    }

    /**
     * Hands out the list adapter so outside code can refresh it. Notification is manual, as set up
     * in onCreate.
     */
    public static QueryListAdapter getResultAdapter(ActivityFavorites activityFavorites) {
        return activityFavorites.resultAdapter;
    }
}
