package com.pelrotia.app.grade5.math.model;

import com.pelrotia.app.grade5.math.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A model class representing a future event having an expiry date
 *
 */
public abstract class DateWindow {

    /**
     * Subclasses supply the start and end text. Both are parsed with the shared DateFormatter
     * format and time zone.
     */
    private TimeZone timeZone() {
        return DateFormatter.getTimeZone();
    }

    private SimpleDateFormat dateFormat() {
        return DateFormatter.getDateFormat();
    }

    /**
     * Returns true if current promotion has started and has not expired
     *
     * @return true or false depending on current campaign range
     */
    public boolean isCurrent() {
        return hasStarted() && !isPastEnd();
    }

    /**
     * Returns true if current promotion has currently started
     *
     * @return true or false depending on current campaign range
     */
    public boolean hasStarted() {
        // An unparseable start yields -1, so the window counts as started.
        return System.currentTimeMillis() >= startMillis();
    }

    /**
     * Returns true if current promotion has expired.
     *
     * @return true or false depending on current campaign range
     */
    public boolean isPastEnd() {
        // The end is compared by calendar day, so the whole end day still counts as current. With
        // the end on day 120, day 120 is not past but day 121 is.
        boolean result = true;
        Calendar calendar = Calendar.getInstance(timeZone());
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

        // An unparseable end yields -1. That falls in a year long past, so the window counts as
        // ended.
        calendar.setTimeInMillis(endMillis());
        int promoYear = calendar.get(Calendar.YEAR);
        int promoDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Years are compared first because DAY_OF_YEAR restarts each year. An end on day 365 must
        // not count as future on day 2 of the next year.
        if (currentYear == promoYear) {
            // If current day is greater than the promo end date
            result = (currentDay > promoDay);
        } else if (currentYear > promoYear) {
            result = true;
        } else if (currentYear < promoYear) {
            result = false;
        }
        return result;
    }

    protected long endMillis() {
        long result = -1;
        try {
            // Any parse failure, including null text, is swallowed and leaves -1.
            result = dateFormat().parse(getEndDateText()).getTime();
        } catch (Exception ignore) {
        }
        return result;
    }

    protected long startMillis() {
        long result = -1;
        try {
            result = dateFormat().parse(getStartDateText()).getTime();
        } catch (Exception ignore) {
        }
        return result;
    }

    protected abstract String getStartDateText();

    protected abstract String getEndDateText();
}
