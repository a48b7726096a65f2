/*
 * Holds an engineer's job report for a location inspection, with client sign-off fields and lists
 * of timesheets and parts.
 */
package com.welsazo.welsazo.models;

import java.util.ArrayList;

public class Engineer_Report {
    public Integer id;
    public String location_Inspection_Id;
    public String tabletUser_Id;
    public String job_No;
    public String works_Carried_Out;
    public String equipment;
    public String further_Works;
    public Boolean job_Completed;
    public String client_Name;
    public String client_Signature;
    public String crane_No;
    public String serial_No;

    /**
     * Neither list has an initializer, so both are null until assigned.
     */
    public ArrayList<Engineer_Report_Timesheet> timesheets;
    public ArrayList<Engineer_Report_Part> parts;
}
