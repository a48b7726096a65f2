/*
 * A user's timesheet week with its number, a text start date and its days.
 */
package com.welsazo.welsazo.models.timesheet;

import java.util.ArrayList;

public class Timesheet_Week {
    public String tabletUser_Id;
    public String id;
    public Integer weekNum;
    public String startDate;

    public ArrayList<Timesheet_Day> days;
}
