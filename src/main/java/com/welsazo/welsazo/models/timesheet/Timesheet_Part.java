/*
 * A part with a description and cost, tied to its entry through entry_Id.
 */
package com.welsazo.welsazo.models.timesheet;

public class Timesheet_Part {
    public Integer id;
    public Integer entry_Id;
    public String partDescription;
    public Float cost;
}
