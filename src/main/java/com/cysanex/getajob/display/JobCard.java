/*
 * Shows one job result as a swipeable card with a header holding the title and an overflow menu,
 * and a body with company, location, salary, open period, source or job type and an optional
 * description. setResultData must run before the card is bound, because setupInnerViewElements
 * reads the result without a null check and the same result is passed to the header. The popup
 * menu is rebuilt each time it opens, with titles reflecting the current favorite and description
 * state, and item clicks are forwarded with the card to the caller. Showing the description is a
 * per-card flag that takes effect on the next bind.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cysanex.common.thread.ICallback;
import com.cysanex.common.thread.ICallbackWithCaller;
import com.cysanex.getajob.R;
import com.cysanex.getajob.data.ResultData;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class JobCard extends Card {
    /**
     * Format string for the source row, read from resources by the first card and shared by all;
     * the source name is inserted through String.format.
     */
    private static String sourceFormat;

    private ResultData resultData;
    
    private JobHeaderCard header;
    
    private boolean showDescription;
    private boolean enableDescriptionMenu;
    
    private ICallback<ResultData> onClickCallback;
    private ICallback<JobCard> onSwipeCallback;
    private ICallback<JobCard> onUndoCallback;

    /**
     * @param onClickCallback callback for onClick action of whole card
     * @param onSwipeCallback callback for card swipe
     * @param onUndoCallback callback for onUndoSwipe
     */
    public JobCard(final Context context, boolean enableFavoriteMenu, boolean enableDescriptionMenu, ICallback<ResultData> onClickCallback, ICallback<JobCard> onSwipeCallback,
            ICallback<JobCard> onUndoCallback, final ICallbackWithCaller<JobCard, MenuItem> onClickPopupMenuListener) {

        super(context, R.layout.card_job_main_layout);
        
        if (sourceFormat == null) {
            sourceFormat = context.getString(R.string.jobs_source);
        }

        this.enableDescriptionMenu = enableDescriptionMenu;
        
        header = new JobHeaderCard(context);
        header.setButtonOverflowVisible(true);
        
        // Runs each time the popup opens, so the menu is inflated fresh and its titles follow the
        // state at that moment. An item whose feature is disabled is removed rather than retitled.
        header.setPopupMenuPrepareListener(new CardHeader.OnPrepareCardHeaderPopupMenuListener() {
            @Override
            public boolean onPreparePopupMenu(BaseCard card, PopupMenu popupMenu) {
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.job_card_menu, menu);
                
                MenuItem menuFavorite = menu.findItem(R.id.menu_job_card_favorite);
                if (enableFavoriteMenu) {
                    // The favorite item offers the opposite of the current state: remove for a
                    // favorite, add otherwise.
                    if (resultData.isFavorite) {
                        menuFavorite.setTitle(context.getString(R.string.menu_context_favorite_remove));
                    } else {
                        menuFavorite.setTitle(context.getString(R.string.menu_context_favorite_add));
                    }
                } else {
                    menu.removeItem(menuFavorite.getItemId());
                }
                
                MenuItem menuDescription = menu.findItem(R.id.menu_job_card_description);
                if (JobCard.this.enableDescriptionMenu) {
                    if (showDescription) {
                        menuDescription.setTitle(context.getString(R.string.menu_context_description_hide));
                    } else {
                        menuDescription.setTitle(context.getString(R.string.menu_context_description_show));
                    }
                } else {
                    menu.removeItem(menuDescription.getItemId());
                }
                
                return true;
            }
        });
        
        // Menu choices are not handled here; the card and the chosen item go to the caller's
        // listener.
        header.setPopupMenuListener(new CardHeader.OnClickCardHeaderPopupMenuListener() {
            @Override
            public void onMenuItemClick(BaseCard card, MenuItem item) {
                onClickPopupMenuListener.process((JobCard) card, item);
            }
        });
        
        addCardHeader(header);

        // Every job card is clickable and never long-clickable. Swiping is turned on only when a
        // swipe callback exists, and the undo callback is kept only alongside it.
        this.onClickCallback = onClickCallback;
        setClickable(true);
        setLongClickable(false);
        if (onSwipeCallback != null) {
            this.onSwipeCallback = onSwipeCallback;
            this.onUndoCallback = onUndoCallback;
            setSwipeable(true);
        } else {
            setSwipeable(false);
        }
        
        showDescription = false;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view == null) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        
        if (viewHolder == null) {
            viewHolder = new ViewHolder();

            viewHolder.companyTextView = (TextView) view.findViewById(R.id.job_company_name);
            viewHolder.locationTextView = (TextView) view.findViewById(R.id.job_location);
            viewHolder.salaryTextView = (TextView) view.findViewById(R.id.job_salary);
            viewHolder.periodTextView = (TextView) view.findViewById(R.id.job_open_period);
            viewHolder.descriptionTextView = (TextView) view.findViewById(R.id.job_description);
            viewHolder.sourceTextView = (TextView) view.findViewById(R.id.job_source);

            // The click listener is made once per view and reads resultData from the card
            // argument, so a recycled view reports the card currently bound to it.
            viewHolder.onCardClickListener = new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    onClickCallback.process(((JobCard) card).resultData);
                }
            };

            if (onSwipeCallback != null) {
                viewHolder.onSwipeListener = new OnSwipeListener() {
                    @Override
                    public void onSwipe(Card card) {
                        onSwipeCallback.process((JobCard) card);
                    }
                };
                
                viewHolder.onUndoSwipeListListener = new OnUndoSwipeListListener() {
                    @Override
                    public void onUndoSwipe(Card card) {
                        onUndoCallback.process((JobCard) card);
                    }
                };
            }

            view.setTag(viewHolder);
        }

        // Listeners are set on this card from the holder on every bind, because the holder
        // outlives any single card shown in the view.
        setOnClickListener(viewHolder.onCardClickListener);
        
        if (viewHolder.onSwipeListener != null) {
            setOnSwipeListener(viewHolder.onSwipeListener);
            setOnUndoSwipeListListener(viewHolder.onUndoSwipeListListener);
        }

        if (resultData.company != null && resultData.company.length() > 0) {
            viewHolder.companyTextView.setText(resultData.company);
            viewHolder.companyTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.companyTextView.setVisibility(View.GONE);
        }

        if (resultData.location != null && resultData.location.length() > 0) {
            viewHolder.locationTextView.setText(resultData.location);
            viewHolder.locationTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.locationTextView.setVisibility(View.GONE);
        }

        // Period and salary are hidden only when null, so an empty string still shows an empty
        // row. The salary is treated as HTML and rendered through Html.fromHtml.
        if (resultData.period == null) {
            viewHolder.periodTextView.setVisibility(View.GONE);
        } else {
            viewHolder.periodTextView.setText(resultData.period);
            viewHolder.periodTextView.setVisibility(View.VISIBLE);
        }

        if (resultData.salary == null) {
            viewHolder.salaryTextView.setVisibility(View.GONE);
        } else {
            viewHolder.salaryTextView.setText(Html.fromHtml(resultData.salary));
            viewHolder.salaryTextView.setVisibility(View.VISIBLE);
        }
        
        // A non-empty job type takes the source row's place. The source name is shown through
        // sourceFormat only when there is no job type.
        if (resultData.jobType != null && resultData.jobType.length() > 0) {
            viewHolder.sourceTextView.setText(resultData.jobType);
            viewHolder.sourceTextView.setVisibility(View.VISIBLE);
        } else if (resultData.source != null && resultData.source.length() > 0) {
            viewHolder.sourceTextView.setText(String.format(sourceFormat, resultData.source));
            viewHolder.sourceTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sourceTextView.setVisibility(View.GONE);
        }
        
        // The description shows only when the menu is enabled, the card's flag is on and there is
        // text. Every other case hides it, so disabling the menu hides descriptions even with the
        // flag set.
        if (enableDescriptionMenu) {
            if (showDescription) {
                if (resultData.description != null && resultData.description.length() > 0) {
                    viewHolder.descriptionTextView.setText(Html.fromHtml(resultData.description));
                    viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.descriptionTextView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.descriptionTextView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.descriptionTextView.setVisibility(View.GONE);
        }
        
        // New results get the highlight background and others get plain white, which also resets a
        // view recycled from a new result.
        if (resultData.isNew) {
            setBackgroundResourceId(R.color.cardNewBackgroundColor);
        } else {
            setBackgroundResourceId(android.R.color.white);
        }
    }

    /**
     * @return the data
     */
    public ResultData getResultData() {
        return resultData;
    }

    /**
     * @param data the data to set
     */
    public void setResultData(ResultData data) {
        // The header is the JobHeaderCard added in the constructor, so the header and the body
        // render the same result.
        this.resultData = data;
        
        ((JobHeaderCard) getCardHeader()).setResultData(data);
    }

    /**
     * @return the showDescription
     */
    public boolean isShowDescription() {
        return showDescription;
    }

    /**
     * @param showDescription the showDescription to set
     */
    public void setShowDescription(boolean showDescription) {
        // Only stores the flag; the description appears or disappears when the card is next bound.
        this.showDescription = showDescription;
    }

    private static class ViewHolder {
        TextView companyTextView;
        TextView locationTextView;
        TextView salaryTextView;
        TextView descriptionTextView;
        TextView periodTextView;
        TextView sourceTextView;
        OnCardClickListener onCardClickListener;
        OnSwipeListener onSwipeListener;
        OnUndoSwipeListListener onUndoSwipeListListener;
    }
}
