/*
 * One piece of equipment on a job: identifiers, safe-working-load text, description, category,
 * next inspection date, status, interval and powered or pendant flags.
 */
package com.welsazo.welsazo.models.viewmodels;

public class JobEquipViewModel {
    public String equipment_Id;
    public String asset_Num;
    public String serial_Num;
    public String swl;
    public String description;
    public String other_Details;
    public String category_Name;
    public String next_Inspection_Date;
    public String status;
    public Integer inspection_Interval;
    public Boolean cross_Powered;
    public Boolean slew_Powered;
    public Boolean pendant;

    /**
     * Defaults to false rather than null, so it can be read as a plain boolean without a null
     * check.
     */
    public Boolean selected = false;
}
