/*
 * Draws a clickable, non-swipeable card whose legend tells how many more jobs a provider's result
 * set still holds. When the card is tapped, it passes that result set to a callback. The caller
 * attaches the data with setResultSetData before the card library calls setupInnerViewElements.
 * That bind reads the data to fill the legend and registers a click listener that reads the
 * clicked card's data at tap time.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.common.thread.ICallback;
import com.cysanex.getajob.R;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultSetData;

import it.gmariotti.cardslib.library.internal.Card;

public class JobMoreCard extends Card {
    private ResultSetData resultSetData;
    private ICallback<ResultSetData> onClickCallback;

    public JobMoreCard(Context context, ICallback<ResultSetData> onClickCallback) {
        super(context, R.layout.card_more_layout);
        this.onClickCallback = onClickCallback;

        setClickable(true);
        setLongClickable(false);
        setSwipeable(false);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view == null) {
            return;
        }

        // The holder lives on the inflated view's tag, so the legend lookup and the listener
        // object are built once per view. The listener gets the clicked card as an argument, so it
        // passes that card's current result set rather than one captured at bind time.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.jobMoreTextView = (TextView) view.findViewById(R.id.job_more_legend);
            viewHolder.onCardClickListener = new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    onClickCallback.process(((JobMoreCard) card).resultSetData);
                }
            };
            view.setTag(viewHolder);
        }
        // The listener is set on the card rather than the view, so it is registered again on every
        // bind, including binds onto a recycled view.
        setOnClickListener(viewHolder.onCardClickListener);

        // With no data attached, the legend keeps whatever text the view last showed.
        if (resultSetData != null) {
            // For these two providers no remaining count is shown, so the legend is cleared. This
            // also clears text left behind by another card on a reused view.
            if (resultSetData.jobProviderEnum == JobProviderEnum.GITHUB_JOBS
                    || resultSetData.jobProviderEnum == JobProviderEnum.USA_JOBS) {
                viewHolder.jobMoreTextView.setText(null);
            } else {
                Resources resources = getContext().getResources();
                int remainingJobsCount = resultSetData.getRemainingJobsCount();
                // The count both picks the plural form and fills the format argument. For example,
                // 1 selects the singular form and 25 the plural form with 25 inserted.
                viewHolder.jobMoreTextView.setText(resources.getQuantityString(R.plurals.jobs_more_items, remainingJobsCount, remainingJobsCount));
            }
        }
    }

    public ResultSetData getResultSetData() {
        return resultSetData;
    }

    public void setResultSetData(ResultSetData resultSetData) {
        this.resultSetData = resultSetData;
    }

    private static class ViewHolder {
        TextView jobMoreTextView;
        OnCardClickListener onCardClickListener;
    }
}
