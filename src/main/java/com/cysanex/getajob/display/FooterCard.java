/*
 * A card using the footer layout that shows one text string and ignores clicks, long clicks and
 * swipes. setupInnerViewElements caches the footer TextView in the view's tag so later calls skip
 * the lookup.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanex.getajob.R;

import it.gmariotti.cardslib.library.internal.Card;

public class FooterCard extends Card {

    private String legend;

    public FooterCard(Context context, String legend) {
        super(context, R.layout.card_footer_layout);
        this.legend = legend;

        setClickable(false);
        setLongClickable(false);
        setSwipeable(false);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view != null) {
            TextView tv = (TextView) view.getTag();
            if (tv == null) {
                tv = (TextView) parent.findViewById(R.id.footer);
                view.setTag(tv);
            }

            tv.setText(legend);
        }
    }

    public String getLegend() {
        return legend;
    }

    public void setLegend(String legend) {
        // Only changes the field; the text on screen changes at the next setupInnerViewElements
        // call.
        this.legend = legend;
    }
}
