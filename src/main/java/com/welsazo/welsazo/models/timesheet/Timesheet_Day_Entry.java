/*
 * One work entry within a day, tied to it by day_Id, with site, mileage, total and on-site times,
 * description and parts.
 */
package com.welsazo.welsazo.models.timesheet;

import java.util.ArrayList;

public class Timesheet_Day_Entry {
    public Integer id;
    public String day_Id;

    public String siteNum;
    public Integer mileage;
    public Float timeTotal;
    public Float timeOnSite;
    public String description;

    public ArrayList<Timesheet_Part> parts;
}
