/*
 * Holds one fault found in a breakdown inspection, with the action taken, remarks and hours.
 */
package com.welsazo.welsazo.models;

public class Breakdown_Inspection_Fault {
    public Integer id;
    public Integer breakdown_Fault_Id;
    public String fault;
    public String action_Taken;
    public String remarks;
    public Float hours;
}
