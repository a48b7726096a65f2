/*
 * One day of a timesheet week, tied to its week by week_Id, holding image strings and work
 * entries.
 */
package com.welsazo.welsazo.models.timesheet;

import java.util.ArrayList;

public class Timesheet_Day {
    public String id;
    public Integer day;
    public Boolean empty;
    public String week_Id;

    public ArrayList<String> images;

    public ArrayList<Timesheet_Day_Entry> entries;
}
