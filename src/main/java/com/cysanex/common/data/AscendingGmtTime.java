/*
 * A Time whose no-argument form uses the GMT zone. Two values are equal when their year, month and
 * day of month match, ignoring the time of day, while compareTo orders by the full instant through
 * Time.compare.
 */
package com.cysanex.common.data;

import android.text.format.Time;

public class AscendingGmtTime extends Time implements Comparable<AscendingGmtTime> {

    public AscendingGmtTime(AscendingGmtTime gmtDate) {
        super(gmtDate);
    }

    public AscendingGmtTime() {
        super("GMT");
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof AscendingGmtTime) {
            AscendingGmtTime gmtDate = (AscendingGmtTime) o;
            // The fields are compared directly, so two times in different zones are equal when
            // their local calendar dates match, and two equal values can still compare as nonzero.
            eq = year == gmtDate.year && month == gmtDate.month && monthDay == gmtDate.monthDay;
        }

        return eq;
    }

    /**
     * Hash of the year, month and day-of-month digits joined as text: year 10 with month 1 and
     * monthDay 5 gives the string "1015".
     */
    @Override
    public int hashCode() {
        StringBuilder s = new StringBuilder(7);
        s.append(this.year);
        s.append(this.month);
        s.append(this.monthDay);
        return s.toString().hashCode();
    }

    public int compareTo(AscendingGmtTime another) {
        return Time.compare(this, another);
    }

}
