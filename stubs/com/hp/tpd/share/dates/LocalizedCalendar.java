/*
 * Stand-in for the server platform's LocalizedCalendar: a point in time with its display text.
 */
package com.hp.tpd.share.dates;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalizedCalendar {

    private final Date date;

    public LocalizedCalendar(Date date) {
        this.date = date;
    }

    public long getMilliseconds() {
        return date.getTime();
    }

    public String getFormatted() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(date);
    }
}
