/*
 * Holds a week number with its start and end as Joda-Time DateTime values.
 */
package com.welsazo.welsazo.models.viewmodels;

import org.joda.time.DateTime;

public class TimesheetWeek {
    public Integer Week_No;
    public DateTime Start;
    public DateTime End;
}
