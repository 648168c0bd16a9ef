/*
 * Comparator that orders Time values earliest first by delegating to Time.compare.
 */
package com.cysanex.common.data;

import android.text.format.Time;

import java.util.Comparator;

public class TimeAscendingComparator implements Comparator<Time> {

    @Override
    public int compare(Time object1, Time object2) {
        return Time.compare(object1, object2);
    }

}
