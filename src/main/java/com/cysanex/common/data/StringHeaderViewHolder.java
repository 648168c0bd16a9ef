/*
 * Tag object that keeps a header row's TextView for reuse when the row is recycled.
 */
package com.cysanex.common.data;

import android.widget.TextView;

public class StringHeaderViewHolder {

	public TextView headerTextView;

}
