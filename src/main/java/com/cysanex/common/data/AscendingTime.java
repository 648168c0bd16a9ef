/*
 * A Time in a given zone, or in the default zone for the no-argument form. Equality and hashing
 * work by calendar day only, using year, month and day of month. compareTo orders by the full
 * instant through Time.compare.
 */
package com.cysanex.common.data;

import android.text.format.Time;

public class AscendingTime extends Time implements Comparable<AscendingTime> {

    public AscendingTime(String timezone) {
        super(timezone);
    }

    public AscendingTime(AscendingTime other) {
        super(other);
    }

    public AscendingTime() {
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof AscendingTime) {
            AscendingTime other = (AscendingTime) o;
            // The time of day is ignored here, so compareTo can return nonzero for two values this
            // method calls equal.
            eq = year == other.year && month == other.month && monthDay == other.monthDay;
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

    public int compareTo(AscendingTime another) {
        return Time.compare(this, another);
    }
}
