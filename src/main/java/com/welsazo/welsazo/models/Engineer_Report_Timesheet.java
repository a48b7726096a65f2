/*
 * Holds one timesheet row for an engineer report; every time, hour and mile value is kept as a
 * string.
 */
package com.welsazo.welsazo.models;

public class Engineer_Report_Timesheet {
    public Integer id;
    public String day;
    public String arrived;
    public String home;
    public String depart;
    public String to_Site;
    public String hours;
    public String miles;
    public String excess_Miles;
}
