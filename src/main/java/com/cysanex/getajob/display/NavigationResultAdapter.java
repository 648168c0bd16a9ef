/*
 * Shows one row per provider result set in a selector, with getView for the collapsed item and
 * getDropDownView for the open list. The two differ only in layout and view ids. Each row shows
 * the provider name. While the total is not yet fetched it shows a progress bar; otherwise it
 * shows a count text built by setCount. Items come from the caller.
 */
package com.cysanex.getajob.display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanex.getajob.R;
import com.cysanex.getajob.data.JobProviderEnum;
import com.cysanex.getajob.data.ResultSetData;

public class NavigationResultAdapter extends ArrayAdapter<ResultSetData> {
    private LayoutInflater layoutInflater;

    public NavigationResultAdapter(Context context) {
        super(context, -1);
        // add and clear will not refresh the list; the caller must call notifyDataSetChanged after
        // changing items.
        setNotifyOnChange(false);

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ResultSetData resultSetData = getItem(position);

        SearchDataHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.job_navigation_list_item, null);
            holder = new SearchDataHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.job_navigation_list_item_name);
            holder.countTextView = (TextView) convertView.findViewById(R.id.job_navigation_list_item_count);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.job_navigation_list_item_progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (SearchDataHolder) convertView.getTag();
        }
        holder.nameTextView.setText(resultSetData.jobProviderEnum.getName());

        // Both visibilities are set on every bind, because a recycled view keeps the state of the
        // row it last showed.
        if (resultSetData.totalFoundCount == ResultSetData.TOTAL_NOT_FETCHED) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.countTextView.setVisibility(View.GONE);
        }
        else {
            holder.progressBar.setVisibility(View.GONE);
            holder.countTextView.setVisibility(View.VISIBLE);

            setCount(resultSetData, holder);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultSetData resultSetData = getItem(position);

        SearchDataHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.job_navigation_item, null);
            holder = new SearchDataHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.job_navigation_item_name);
            holder.countTextView = (TextView) convertView.findViewById(R.id.job_navigation_item_count);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.job_navigation_item_progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (SearchDataHolder) convertView.getTag();
        }
        holder.nameTextView.setText(resultSetData.jobProviderEnum.getName());

        // This is the same rule as the drop-down row, applied to the collapsed view.
        if (resultSetData.totalFoundCount == ResultSetData.TOTAL_NOT_FETCHED) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.countTextView.setVisibility(View.GONE);
        }
        else {
            holder.progressBar.setVisibility(View.GONE);
            holder.countTextView.setVisibility(View.VISIBLE);

            setCount(resultSetData, holder);
        }

        return convertView;
    }

    /**
     * setCount turns totalFoundCount into text. TOTAL_ERROR gives an empty text, and TOTAL_UNKNOW
     * falls back to the size of the loaded list. A SIMPLY_HIRED total of exactly 1000 shows as
     * "1000+", and any other total is shown as it is.
     */
    private void setCount(ResultSetData resultSetData, SearchDataHolder holder) {
        if (resultSetData.totalFoundCount == ResultSetData.TOTAL_ERROR) {
            holder.countTextView.setText(null);
        }
        else if (resultSetData.totalFoundCount == ResultSetData.TOTAL_UNKNOW) {
            int size = resultSetData.resultDataList.size();

            // For GITHUB_JOBS, a loaded list shorter than pageNumber * 50 is shown as an exact
            // count. For example, 73 results on page 2 are under 100 and show as "73", while 100
            // results show as "100+".
            if (resultSetData.jobProviderEnum == JobProviderEnum.GITHUB_JOBS
                    && size < resultSetData.pageNumber * 50) {
                holder.countTextView.setText(Integer.toString(size));
            }
            else {
                // For other providers with an unknown total, an empty list shows "0" and any
                // loaded results show the size with a "+".
                if (size > 0) {
                    holder.countTextView.setText(Integer.toString(size) + "+");
                } else {
                    holder.countTextView.setText("0");
                }
            }
        }
        else if (resultSetData.jobProviderEnum.equals(JobProviderEnum.SIMPLY_HIRED) && resultSetData.totalFoundCount == 1000) {
            holder.countTextView.setText("1000+");
        }
        else {
            holder.countTextView.setText(Integer.toString(resultSetData.totalFoundCount));
        }
    }

    class SearchDataHolder {
        TextView nameTextView;
        TextView countTextView;
        ProgressBar progressBar;
    }
}
