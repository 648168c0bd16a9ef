/*
 * Fills a job card's header with the job title and a favorite marker, taken from the ResultData
 * given to setResultData. That data must be set before the header is bound. The title may contain
 * HTML markup, which is rendered and then reduced to plain text.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanex.getajob.R;
import com.cysanex.getajob.data.ResultData;

import it.gmariotti.cardslib.library.internal.CardHeader;

public class JobHeaderCard extends CardHeader {
    private ResultData resultData;
    
    /**
     * Creates new card header.
     */
    public JobHeaderCard(Context context) {
        super(context, R.layout.card_job_header_layout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view == null) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        
        if (viewHolder == null) {
            viewHolder = new ViewHolder();

            viewHolder.titleTextView = (TextView) view.findViewById(R.id.job_title);
            viewHolder.isFavoriteImageView = (ImageView) view.findViewById(R.id.job_is_favorite);
        }
        
        // A null title clears the text, so a reused header view does not keep an earlier title.
        if (resultData.title != null) {
            viewHolder.titleTextView.setText(Html.fromHtml(resultData.title).toString());
        } else {
            viewHolder.titleTextView.setText(null);
        }

        // The favorite marker is visible only for favorite results and is hidden for all others.
        if (resultData.isFavorite) {
            viewHolder.isFavoriteImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isFavoriteImageView.setVisibility(View.GONE);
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
        this.resultData = data;
    }
    
    private static class ViewHolder {
        TextView titleTextView;
        ImageView isFavoriteImageView;
    }
}
