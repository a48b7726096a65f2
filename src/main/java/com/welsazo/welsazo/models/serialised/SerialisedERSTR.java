/*
 * Plain data holder with crane and serial numbers, works and further-works text, equipment, a
 * completion flag, parts and timesheets.
 */
package com.welsazo.welsazo.models.serialised;

import com.welsazo.welsazo.models.Engineer_Report_Timesheet;
import com.welsazo.welsazo.models.Part;

import java.util.ArrayList;

public class SerialisedERSTR {
    public String craneNo;
    public String serialNo;
    public String works;
    public String furtherWorks;
    public String equipment;
    public Boolean complete;

    /**
     * Starts null, unlike timesheets, so it must be assigned before items are added.
     */
    public ArrayList<Part> parts;
    public ArrayList<Engineer_Report_Timesheet> timesheets = new ArrayList<>();
}
